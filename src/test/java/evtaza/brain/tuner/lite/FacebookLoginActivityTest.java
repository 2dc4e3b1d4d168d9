/*
 * Robolectric tests of the Facebook publishing screen. open() starts the screen with 20 problems
 * and 12.345 seconds as intent extras. signIn taps the login button and answers the sign-in
 * dialog. posts() counts the lines logged under the "Facebook" tag that end with the expected
 * text. Publishing happens on another thread, so successful posts are awaited by polling. The
 * saved session is shared across open() calls within one test, which the last test relies on.
 */
package evtaza.brain.tuner.lite;

import static evtaza.brain.tuner.lite.WelcomeActivityTest.clickDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import evtaza.brain.tuner.lite.fb.SessionEvents;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginActivityTest {
	/**
	 * Built with the screen's own transformToURL, so the expected text does not depend on how that
	 * method encodes the message.
	 */
	private static final String POSTED = FacebookLoginActivity.transformToURL(
			"I solved 20 equations in 12.345 seconds. Try it: market://details?id=evtaza.brain.tuner.lite");

	@Before
	public void forgetListenersOfEarlierTests() {
		// The listener list in SessionEvents is static and survives from one test to the next.
		// Clearing it stops activities from earlier tests from reacting to this test's sign-in.
		SessionEvents.clearAuthListener();
	}

	private FacebookLoginActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookLoginActivity.class)
				.putExtra(MainActivity.FACEBOOK_PROBLEMS, "20").putExtra(MainActivity.FACEBOOK_SECONDS, "12.345");
		return Robolectric.buildActivity(FacebookLoginActivity.class, intent).setup().get();
	}

	/** Waits for the publishing thread to have posted the score `count` times. */
	private static void awaitPosts(int count) throws InterruptedException {
		// Polls at most 100 times at 50 ms, about five seconds, then checks the exact count. An
		// extra post fails the test as well as a missing one.
		for (int i = 0; i < 100 && posts() < count; i++) {
			Thread.sleep(50);
		}
		assertEquals(count, posts());
	}

	private static long posts() {
		// Posts are logged as "Posted <id>: <message>". Matching only the ": " + message suffix
		// counts this score whatever ids were handed out.
		return ShadowLog.getLogsForTag("Facebook").stream().filter(l -> l.msg.endsWith(": " + POSTED)).count();
	}

	private static FacebookLoginActivity signIn(FacebookLoginActivity activity, int button) {
		View login = activity.findViewById(R.id.login);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		clickDialog(button);
		// Either answer to the sign-in dialog must close the screen.
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void allowedSignInPostsTheScore() throws Exception {
		signIn(open(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Your time was posted to Facebook", ShadowToast.getTextOfLatestToast());
		awaitPosts(1);
	}

	@Test
	public void refusedSignInShowsTheNetworkError() throws Exception {
		signIn(open(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Could not reach Facebook. Please check the network.", ShadowToast.getTextOfLatestToast());
		// There is no post to wait for, so a fixed pause gives any stray publishing thread time to
		// log one before the count is checked against zero.
		Thread.sleep(200);
		assertEquals(0, posts());
	}

	@Test
	public void storedSessionPublishesOrSignsOut() throws Exception {
		signIn(open(), AlertDialog.BUTTON_POSITIVE);
		awaitPosts(1);

		FacebookLoginActivity activity = open();
		// The session saved by the first sign-in is found, so the login button stays hidden. A
		// dialog is shown in its place and answered next.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.login).getVisibility());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		awaitPosts(2);
		// A reply that is not the expected JSON, such as an HTML error page, must read as a failed
		// publish.
		assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(activity, "decodePublishReturn",
				ClassParameter.from(String.class, "<html><body>Service Unavailable</body></html>")));

		activity = open();
		// Answering no to the stored-session dialog keeps the screen open and shows the login
		// button again. Opening once more then adds no dialog, so the stored session is gone.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login).getVisibility());
		int dialogs = ShadowDialog.getShownDialogs().size();
		assertEquals(View.VISIBLE, open().findViewById(R.id.login).getVisibility());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
