/*
 * Stand-in for the Facebook client's background runner: it runs a Facebook (stand-in) request
 * on its own thread and hands the answer to the listener.
 */
package com.facebook.android;

import java.io.IOException;

public class AsyncFacebookRunner {
	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);
	}

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					listener.onComplete(mFacebook.request(graphPath));
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}
}
