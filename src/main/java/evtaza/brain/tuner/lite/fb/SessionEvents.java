/*
 * Keeps a static list of sign-in listeners and tells each one, in the order added, how a Facebook
 * sign-in ended. Callers such as LoginButton report the result through onLoginSuccess or
 * onLoginError. Listeners stay registered until clearAuthListener removes them all.
 */
package evtaza.brain.tuner.lite.fb;

import java.util.LinkedList;

/**
 * Keeps the listeners that want to hear how a Facebook sign-in ended, and tells them.
 */
public class SessionEvents {
	/**
	 * Static, so one list is shared by every caller in the process and outlives the activity that
	 * added each listener. A listener added twice hears each event twice.
	 */
	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void clearAuthListener() {
		mAuthListeners.clear();
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	/**
	 * With no listener registered, this does nothing.
	 */
	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
