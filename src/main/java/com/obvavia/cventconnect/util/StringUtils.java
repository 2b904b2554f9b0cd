package com.obvavia.cventconnect.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Reads the stream to its end as UTF-8 text and closes it; no stream reads as ""
	 */
	public static String inputStreamToString(InputStream is) throws IOException {
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		try {
			while ((length = is.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}
}
