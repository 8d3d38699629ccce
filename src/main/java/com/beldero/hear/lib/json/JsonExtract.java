/*
 * Reads typed values out of an org.json JSONObject without throwing. Every getter returns its
 * fallback when the object is null or the key is null or empty, and otherwise hands off to the
 * matching opt method, which also yields the fallback for an absent key.
 */
package com.beldero.hear.lib.json;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract, with only a protected constructor and static members, so it acts as a holder rather
 * than an object to create.
 */
public abstract class JsonExtract {
	protected JsonExtract() {
		super();
	}

	public static boolean getBoolean(final JSONObject jObj, final String key) {
		return JsonExtract.getBoolean(jObj, key, false);
	}
	public static boolean getBoolean(final JSONObject jObj, final String key, final boolean defaultValue) {
		if (null == jObj) {
			return defaultValue;
		}
		if (TextUtils.isEmpty(key)) {
			return defaultValue;
		}
		return jObj.optBoolean(key, defaultValue);
	}

	public static JSONArray getJSONArray(final JSONObject jObj, final String key) {
		if (null == jObj) {
			return null;
		}
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return jObj.optJSONArray(key);
	}

	public static JSONObject getJSONObject(final JSONObject jObj, final String key) {
		if (null == jObj) {
			return null;
		}
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return jObj.optJSONObject(key);
	}

	public static long getLong(final JSONObject jObj, final String key) {
		return JsonExtract.getLong(jObj, key, 0L);
	}
	public static long getLong(final JSONObject jObj, final String key, final long defaultValue) {
		if (null == jObj) {
			return defaultValue;
		}
		if (TextUtils.isEmpty(key)) {
			return defaultValue;
		}
		return jObj.optLong(key, defaultValue);
	}

	public static String getString(final JSONObject jObj, final String key) {
		if (null == jObj) {
			return null;
		}
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		// The explicit null fallback makes an absent key return null rather than the empty string
		// that the one-argument optString gives.
		return jObj.optString(key, null);
	}
}
