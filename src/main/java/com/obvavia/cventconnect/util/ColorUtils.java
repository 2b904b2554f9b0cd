package com.obvavia.cventconnect.util;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * Parses a colour setting: "AARRGGBB" or "RRGGBB", with or without a leading '#'
	 */
	public static int parseColorSetting(String value) {
		String color = value.trim();
		if (!color.startsWith("#")) {
			color = "#" + color;
		}
		return Color.parseColor(color);
	}
}
