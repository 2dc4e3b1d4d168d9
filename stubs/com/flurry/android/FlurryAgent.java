/*
 * Stand-in for the Flurry analytics client: there is no analytics service here, so a session's
 * start and end are only logged under the tag "Flurry".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static final String TAG = "Flurry";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "Session started: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "Session ended: " + context.getClass().getSimpleName());
	}
}
