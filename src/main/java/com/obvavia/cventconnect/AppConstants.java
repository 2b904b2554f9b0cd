package com.obvavia.cventconnect;

import android.os.Build;

/**
 * Platform feature flags, by the API level the device runs.
 */
public class AppConstants {

	public static final boolean SUPPORTS_ECLAIR = Build.VERSION.SDK_INT >= 5;
	public static final boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= 8;
	public static final boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= 9;
	public static final boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= 11;
	public static final boolean SUPPORTS_JELLY_BEAN = Build.VERSION.SDK_INT >= 16;
}
