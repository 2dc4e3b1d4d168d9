/*
 * Stand-in for the Facebook client's helpers.
 */
package com.facebook.android;

import android.content.Context;
import android.webkit.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}

	/** Parses an answer; an error answer throws FacebookError with its message. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}
