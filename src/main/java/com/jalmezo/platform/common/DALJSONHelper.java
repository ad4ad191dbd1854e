/*
 * Wraps the org.json getters so they never throw. Each returns a default (0, null or true) when
 * the container is null, the key is empty, the index is out of range, or the value is missing or
 * cannot be converted.
 */
package com.jalmezo.platform.common;

import org.json.JSONArray;
import org.json.JSONObject;

public class DALJSONHelper {
	
	
	/**
	 * 获取json对象中key对应的int value
	 */

	public static int getInt(JSONObject json, String key) {
		return getInt(json, key, 0);
	}

	public static int getInt(JSONObject json, String key, int defaultValue) {
		int value = defaultValue;
		if (json == null) {
			return value;
		}

		if (DALUtils.isNullOrEmpty(key)) {
			return value;
		}

		// isNull is true both for an absent key and for an explicit JSON null, so either case
		// keeps the default.
		if (!json.isNull(key)) {
			try {
				// Numeric strings are coerced, so "12" gives 12. A non-numeric value throws and
				// leaves the default.
				value = json.getInt(key);
			} catch (Exception e) {
			}
		}

		return value;
	}
	
	static public String getString(JSONObject json,
			String key) {
		return getString(json, key, null);
	}
	
	static public String getString(JSONObject json,
			String key,String defaultValue) {
		String value = defaultValue;
		if (json == null) {
			return value;
		}

		if (DALUtils.isNullOrEmpty(key)) {
			return value;
		}

		if (!json.isNull(key)) {
			try {
				// Non-string values are converted to text, so the number 5 gives "5".
				value = json.getString(key);
			} catch (Exception e) {
			}
		}

		return value;
	}

	static public JSONObject getJSONObject(JSONObject json, String key) {
		JSONObject value = null;
		if (json == null) {
			return value;
		}

		if (DALUtils.isNullOrEmpty(key)) {
			return value;
		}

		try {
			// A missing key, or a value that is not an object, throws here and null is returned.
			value = json.getJSONObject(key);
		} catch (Exception e) {
		}

		return value;
	}
	static public JSONObject getJSONObject(JSONArray json, int index) {
		JSONObject value = null;
		if (json == null) {
			return value;
		}

		// Only indexes from 0 to length-1 reach the lookup.
		if (index < 0 || index > json.length() - 1) {
			return value;
		}

		try {
			value = json.getJSONObject(index);
		} catch (Exception e) {
		}

		return value;
	}
	static public String getString(JSONArray json, int index) {
		String value = null;
		if (json == null) {
			return value;
		}

		// An index equal to length passes this check, but getString then throws and null is
		// returned.
		if (index < 0 || index > json.length()) {
			return value;
		}

		try {
			value = json.getString(index);
		} catch (Exception e) {
		}

		return value;
	}
	
	
	static public JSONArray getJSONArray(JSONObject json, String key) {
		JSONArray value = null;
		if (json == null) {
			return value;
		}

		if (DALUtils.isNullOrEmpty(key)) {
			return value;
		}

		try {
			value = json.getJSONArray(key);
		} catch (Exception e) {
		}

		return value;
	}
	
	static public boolean isNull(JSONObject json, String key)
	{
		boolean value = true;
		if(json == null)
		{
			return value;
		}
		
		if (DALUtils.isNullOrEmpty(key)) {
			return value;
		}
		
		value = json.isNull(key);
		return value;
	}
	
}
