package evtaza.brain.tuner.lite.fb;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;

import java.io.IOException;

/**
 * Leaves onComplete to the subclass; a request that could not be sent is only logged.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	private static final String TAG = "BaseRequestListener";

	public void onIOException(IOException e) {
		Log.e(TAG, "Request failed: " + e.getMessage());
	}
}
