/*
 * Builds log tags from class names and logs through android.util.Log, printing a null message as
 * "null".
 */
package com.obvavia.cventconnect.util;

import android.util.Log;

public class LogUtils {

	private static final int MAX_LOG_TAG_LENGTH = 23;

	public static String makeLogTag(Class<?> cls) {
		String tag = cls.getSimpleName();
		// Some Android releases reject tags longer than 23 characters, so a 30-character class
		// name keeps only its first 23.
		return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
	}

	public static void LOGV(String tag, String message) {
		Log.v(tag, String.valueOf(message));
	}

	public static void LOGI(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void LOGI(String tag, String message, Throwable cause) {
		Log.i(tag, String.valueOf(message), cause);
	}

	public static void LOGW(String tag, String message) {
		Log.w(tag, String.valueOf(message));
	}

	public static void LOGE(String tag, String message, Throwable cause) {
		Log.e(tag, String.valueOf(message), cause);
	}
}
