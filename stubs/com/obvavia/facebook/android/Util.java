/*
 * Stand-in for the maker's Facebook client com.obvavia.facebook.android.Util (not published): reads a Graph API
 * reply, whose "error" object becomes a FacebookError with its message.
 */
package com.obvavia.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
