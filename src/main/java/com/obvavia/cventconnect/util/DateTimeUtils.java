package com.obvavia.cventconnect.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

	private static final String[] INTERNET_DATE_TIME_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ",
			"yyyy-MM-dd'T'HH:mmZ" };

	/**
	 * Parses an Internet date/time (RFC 3339, e.g. 2013-05-01T18:30:00Z or 2013-05-01T18:30:00-05:00)
	 * 
	 * @return the date, or null if the text is not in that format
	 */
	public static Date getDateFromInternetDateTimeString(String value) {
		// Z stands for +0000 and the offset loses its colon, as SimpleDateFormat reads it
		String text = value.trim().replaceFirst("[zZ]$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		for (String format : INTERNET_DATE_TIME_FORMATS) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(text);
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}

	/**
	 * The date and time as a list or story shows when it was published
	 */
	public static String getDisplayDate(Date date) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
	}

	/**
	 * The header of a grid schedule time column: the time of day in the instance's time zone
	 */
	public static String getGridScheduleTimeHeader(long timeInMillis, String timeZone) {
		SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.getDefault());
		if (timeZone != null) {
			format.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		return format.format(new Date(timeInMillis));
	}
}
