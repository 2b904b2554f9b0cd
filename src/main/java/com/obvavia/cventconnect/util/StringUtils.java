package com.obvavia.cventconnect.util;

import android.database.Cursor;

import com.obvavia.cventconnect.enums.CellLineType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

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

	/**
	 * The text of a cell or detail line of the given CellLineType for the row the cursor is on, its times shown
	 * in the row's TimeZone column
	 */
	public static String formatCellLine(int lineType, Cursor cursor) {
		int index = cursor.getColumnIndex("TimeZone");
		return formatCellLine(lineType, index == -1 ? null : cursor.getString(index), cursor);
	}

	/**
	 * The text of a cell or detail line of the given CellLineType for the row the cursor is on, its times shown
	 * in the given time zone (the device's when null); null for no line or a column the row lacks
	 */
	public static String formatCellLine(int lineType, String timeZone, Cursor cursor) {
		CellLineType type = CellLineType.fromInt(lineType);
		if (type == null) {
			return null;
		}
		switch (type) {
		case Name:
		case Location:
		case Description:
			return getColumnText(cursor, type.name());
		case StartDate:
			return formatTime(cursor, "StartDate", timeZone);
		case EndDate:
			return formatTime(cursor, "EndDate", timeZone);
		case DateRange:
			String start = formatTime(cursor, "StartDate", timeZone);
			String end = formatTime(cursor, "EndDate", timeZone);
			return start == null || end == null ? start : start + " - " + end;
		case AverageRatings:
			return getColumnText(cursor, "AverageRating");
		case TotalVotes:
			return getColumnText(cursor, "TotalVotes");
		default:
			if (type.toInt() >= CellLineType.CustomAtt1.toInt() && type.toInt() <= CellLineType.CustomAtt10.toInt()) {
				return getColumnText(cursor, type.name());
			}
			return null;
		}
	}

	private static String getColumnText(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index == -1 ? null : cursor.getString(index);
	}

	private static String formatTime(Cursor cursor, String column, String timeZone) {
		int index = cursor.getColumnIndex(column);
		if (index == -1) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE h:mm a", Locale.getDefault());
		format.setTimeZone(isNullOrEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
		return format.format(new Date(cursor.getLong(index) * 1000L));
	}

	/**
	 * A user-data total (favourites, votes) as a cell shows it
	 */
	public static String formatUserDataText(int total) {
		return String.valueOf(total);
	}

	/**
	 * A scavenger hunt score or maximum as the game selector shows it, with thousands separators
	 */
	public static String formatScavHuntScore(int score) {
		return String.format(Locale.getDefault(), "%,d", score);
	}

	/**
	 * An average rating as a cell shows it, with one decimal
	 */
	public static String formatUserDataText(float average) {
		return String.format(Locale.getDefault(), "%.1f", average);
	}

	/**
	 * Encodes a value for the tiled map page (SeedMapView): it travels inside a quoted JavaScript string and
	 * back in the page's slash-separated callback URLs, so it is percent-encoded.
	 */
	public static String encodeMapString(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** Decodes a value that the tiled map page sent back (see encodeMapString) */
	public static String decodeMapString(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
