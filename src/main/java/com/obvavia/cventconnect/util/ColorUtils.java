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

	/**
	 * Parses a colour setting as parseColorSetting does, darkened by a fifth for the pressed state of a cell
	 */
	public static int parsePressedColorSetting(String value) {
		int color = parseColorSetting(value);
		return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
	}
}
