/*
 * Stand-in for the Facebook client: the sign-in and posting service can't be reached here, so
 * sign-in is a plain allow/cancel dialog that grants a locally made session, and posts are kept
 * in this process and logged under the tag "Facebook". No network is touched.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.UUID;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();
	}

	private static final String TAG = "Facebook";
	/** The posts made so far, by id. */
	private static final HashMap<String, String> sPosts = new HashMap<String, String>();

	private String mAccessToken;
	private long mAccessExpires;

	/** A session is valid with a token that has not expired; an expiry of 0 never expires. */
	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public void authorize(Activity activity, String appId, String[] permissions,
			final DialogListener listener) {
		new AlertDialog.Builder(activity).setTitle("Facebook")
				.setMessage("Allow " + appId + " to use: " + TextUtils.join(", ", permissions) + "?")
				.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mAccessToken = UUID.randomUUID().toString();
						mAccessExpires = 0;
						Bundle values = new Bundle();
						values.putString("access_token", mAccessToken);
						listener.onComplete(values);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).setCancelable(false).show();
	}

	/** Runs a REST method; only "stream.publish" is known. Answers the new post's id as JSON. */
	public String request(Bundle parameters) throws MalformedURLException, IOException {
		if (!"stream.publish".equals(parameters.getString("method"))) {
			return error("Unknown method " + parameters.getString("method"));
		}
		if (!isSessionValid()) {
			return error("No valid session");
		}
		String message = parameters.getString("message");
		String id;
		synchronized (sPosts) {
			id = String.valueOf(sPosts.size() + 1);
			sPosts.put(id, message);
		}
		Log.i(TAG, "Posted " + id + ": " + message);
		return JSONObject.quote(id);
	}

	/** Reads a graph object; only the posts made here are known. */
	public String request(String graphPath) throws MalformedURLException, IOException {
		String message;
		synchronized (sPosts) {
			message = sPosts.get(graphPath);
		}
		if (message == null) {
			return error("Unknown object " + graphPath);
		}
		return "{\"id\":" + JSONObject.quote(graphPath) + ",\"message\":" + JSONObject.quote(message) + "}";
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		Util.clearCookies(context);
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	private static String error(String message) {
		return "{\"error\":{\"message\":" + JSONObject.quote(message) + "}}";
	}
}
