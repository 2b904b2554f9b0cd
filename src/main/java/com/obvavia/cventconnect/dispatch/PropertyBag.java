package com.obvavia.cventconnect.dispatch;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a set of properties that can be added to and retrieved
 */
public class PropertyBag {

	/**
	 * Stays null when the constructor's JSON fails to parse. The scalar getters then return -1, ""
	 * or null instead of throwing.
	 */
	JSONObject mObject;

	public PropertyBag() {
		mObject = new JSONObject();
	}

	public PropertyBag(String json) {
		// parse the URI into json
		String basicUri = json.substring(json.indexOf("json=") + 5);
		try {
			mObject = new JSONObject(basicUri);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <b>Method</b>: getDoubleByKey<br>
	 * <b>Description</b>: Returns double value based on key
	 * 
	 * @throws JSONException
	 */
	public double getDoubleByKey(String key) throws JSONException {
		return mObject != null ? mObject.getDouble(key) : -1;
	}

	/**
	 * <b>Method</b>: getIntByKey<br>
	 * <b>Description</b>: Returns int value based on key
	 * 
	 * @throws JSONException
	 */
	public int getIntByKey(String key) throws JSONException {
		// org.json converts numeric strings, so quoted values written by URIBuilder, such as "5",
		// still read as 5.
		return mObject != null ? mObject.getInt(key) : -1;
	}

	/**
	 * <b>Method</b>: getLongByKey<br>
	 * <b>Description</b>: Returns long value based on key
	 * 
	 * @throws JSONException
	 */
	public Long getLongByKey(String key) throws JSONException {
		return mObject != null ? mObject.getLong(key) : (long) -1;
	}

	/**
	 * <b>Method</b>: getStringByKey<br>
	 * <b>Description</b>: Returns string value based on key
	 * 
	 * @throws JSONException
	 */
	public String getStringByKey(String key) throws JSONException {
		return mObject != null ? mObject.getString(key) : "";
	}

	/**
	 * <b>Method</b>: getIntArrayByKey<br>
	 * <b>Description</b>: Returns an int array based on key
	 * 
	 * @throws JSONException
	 */
	public int[] getIntArrayByKey(String key) throws JSONException {
		// The value is read as text and parsed again, so both a JSON array and a string holding
		// one are accepted. Each element goes through Integer.parseInt, so ["3","7"] gives {3,7}.
		// An element that does not parse stays 0, so ["3","x"] gives {3,0}.
		JSONArray jArray = new JSONArray((mObject.getString(key)));
		int[] intArray = new int[jArray.length()];
		for (int i = 0; i < jArray.length(); i++) {
			try {
				intArray[i] = Integer.parseInt(jArray.getString(i));
			} catch (NumberFormatException e) {
				Log.e("Dispatch", "Expecting an array of ints from URI");
			}
		}
		return intArray;
	}

	public JSONObject getJSONObjectByKey(String key) throws JSONException {
		return mObject != null ? mObject.getJSONObject(key) : null;
	}

	/**
	 * <b>Method</b>: getStringArrayByKey<br>
	 * <b>Description</b>: Returns a String array based on a key
	 * 
	 * @throws JSONException
	 */
	public String[] getStringArrayByKey(String key) throws JSONException {
		JSONArray jArray = new JSONArray((mObject.getString(key)));
		String[] stringArray = new String[jArray.length()];
		for (int i = 0; i < jArray.length(); i++) {
			try {
				stringArray[i] = jArray.getString(i);
			} catch (NumberFormatException e) {
				Log.e("Dispatch", "Expecting an array of Strings from URI");
			}
		}
		return stringArray;
	}

	/**
	 * <b>Method</b>: putDoubleByKey <br>
	 * <b>Description</b>: put a double value into the bag by key
	 */
	public void putDoubleByKey(String key, double value) {
		try {
			mObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <b>Method</b>: putIntByKey <br>
	 * <b>Description</b>: put a int value into the bag by key
	 */
	public void putIntByKey(String key, int value) {
		try {
			mObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <b>Method</b>: putLongByKey <br>
	 * <b>Description</b>: put a long value into the bag by key
	 */
	public void putLongByKey(String key, long value) {
		try {
			mObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <b>Method</b>: putStringByKey <br>
	 * <b>Description</b>: put a String value into the bag by key
	 */
	public void putStringByKey(String key, String value) {
		try {
			mObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <b>Method</b>: putIntArrayByKey <br>
	 * <b>Description</b>: put a int array into the bag by key
	 */
	public void putIntArrayByKey(String key, int[] value) {
		try {
			JSONArray jArray = new JSONArray();
			for (int v : value) {
				jArray.put(v);
			}
			mObject.put(key, jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
