/*
 * Stand-in for the Heyzap social check-in client: there is no check-in service here, so a
 * check-in is only logged under the tag "Heyzap" with the message it was given.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

public class HeyzapLib {
	private static final String TAG = "Heyzap";

	public static void load(Context context) {
		Log.d(TAG, "Loaded for " + context.getPackageName());
	}

	public static void checkin(Context context, String message) {
		Log.i(TAG, "Check-in: " + message);
	}
}
