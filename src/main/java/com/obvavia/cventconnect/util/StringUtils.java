package com.obvavia.cventconnect.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
