/*
 * Tests of the game screen, driven the way a player would drive it. start() picks a level on the
 * welcome screen and taps start. play() also turns the countdown off. answer() taps right or wrong
 * according to the oldest open equation's expectedResult. Main-looper time is advanced with
 * idle(). Results are read from the default preferences. The best time is kept there in
 * milliseconds under the level's key, and the top five are kept as float seconds under L1_SCORE_1
 * to L1_SCORE_5, where 999.999 marks an empty slot. The private rating and top-five methods are
 * reached through reflection.
 */
package evtaza.brain.tuner.lite;

import static evtaza.brain.tuner.lite.WelcomeActivityTest.clickDialog;
import static evtaza.brain.tuner.lite.WelcomeActivityTest.soundPool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The tail that the check-in text is expected to end with, after the seconds.
	 */
	private static final String LINK = " seconds. Try it: market://details?id=evtaza.brain.tuner.lite";

	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Starts the game as the welcome screen does, at the level of the given button. */
	private MainActivity start(int levelButton) {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(levelButton).performClick();
		welcome.findViewById(R.id.start_button).performClick();
		return Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
				.setup().get();
	}

	private MainActivity play() {
		prefs.edit().putBoolean(WelcomeActivity.COUNTDOWN, false).commit();
		MainActivity game = start(R.id.level_1_button);
		idle(100);
		return game;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static ListView list(MainActivity game) {
		return (ListView) game.findViewById(R.id.list_view);
	}

	/** The oldest equation still open. */
	private static MainActivity.GameObject open(MainActivity game) {
		ListView list = list(game);
		// At the start the adapter holds three rows, so this is row 0. Each answer appends a row,
		// so after one answer the next open equation is row 1.
		return (MainActivity.GameObject) list.getAdapter().getItem(list.getAdapter().getCount() - 3);
	}

	/** Answers n equations, the first `wrong` of them wrongly. */
	private static void answer(MainActivity game, int n, int wrong) {
		for (int i = 0; i < n; i++) {
			// XOR with the round's "wrong" flag. With wrong = 2, rounds 0 and 1 tap the opposite
			// of the expected result, and every later round taps the correct button.
			boolean right = open(game).expectedResult != (i < wrong);
			game.findViewById(right ? R.id.right_button : R.id.wrong_button).performClick();
		}
	}

	private static String text(MainActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private static String message() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static String title() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	private static String lastLog(String tag) {
		return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
	}

	/** The total time as the game screen writes it, from the stored best. */
	private String storedSeconds() {
		long best = prefs.getLong(WelcomeActivity.LEVEL_1_HIGHEST_SCORE, 0);
		// Turns milliseconds into seconds with three decimals: 12345 becomes 12.345, and %03d
		// keeps the zeros of 5007 as 5.007.
		return String.format("%d.%03d", best / 1000, best % 1000);
	}

	@Test
	public void countsDownThenPlaysOrStartsAtOnceWithoutCountdown() {
		// The countdown is on here because play() is not used.
		MainActivity game = start(R.id.level_1_button);
		for (String count : new String[] { "3", "2", "1" }) {
			assertEquals(count, text(game, R.id.prepapation_view));
			assertEquals(View.INVISIBLE, list(game).getVisibility());
			// Each 800 ms of looper time steps the count down by one while the list stays hidden.
			idle(800);
		}
		assertEquals("0", text(game, R.id.prepapation_view));
		assertEquals(View.VISIBLE, list(game).getVisibility());

		// This second game is destroyed after one step. Five more seconds leave it at "2" with the
		// list hidden, so a destroyed screen's countdown does not go on.
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		idle(800);
		left.pause().stop().destroy();
		idle(5000);
		assertEquals("2", text(left.get(), R.id.prepapation_view));
		assertEquals(View.INVISIBLE, list(left.get()).getVisibility());

		game = play();
		// With the countdown off, the text is empty and the list shows at once.
		assertEquals("", text(game, R.id.prepapation_view));
		assertEquals(View.VISIBLE, list(game).getVisibility());
	}

	@Test
	public void answerJudgesTheOldestEquationAndTheClockTicks() {
		MainActivity game = play();
		MainActivity.GameObject first = open(game);
		game.findViewById(R.id.right_button).performClick();
		// realResult is 1 when tapping "right" was the correct answer and 0 when it was not.
		assertEquals(first.expectedResult ? 1 : 0, first.realResult);
		assertEquals(4, list(game).getAdapter().getCount());
		assertTrue(soundPool(game).wasResourcePlayed(first.expectedResult ? R.raw.right : R.raw.wrong));
		View row = list(game).getAdapter().getView(0, null, list(game));
		assertEquals(first.expectedResult ? R.drawable.right : R.drawable.wrong,
				shadowOf(((ImageView) row.findViewById(R.id.result_image)).getDrawable()).getCreatedFromResId());

		// One second of looper time makes the clock read 00:01.
		idle(1000);
		assertEquals("00", text(game, R.id.ticking_clock_minutes));
		assertEquals("01", text(game, R.id.ticking_clock_seconds));
	}

	@Test
	public void finishingLevelOneShowsTheResultAndStoresTheBest() {
		MainActivity game = play();
		answer(game, 19, 0);
		// After 19 of level one's 20 answers, no result dialog may be showing yet.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		answer(game, 1, 0);
		assertEquals("Congratulations", title());
		// The seconds are taken from the stored best, so the shown time and the stored time must
		// agree to the millisecond.
		assertEquals("20 problems in " + storedSeconds() + " seconds \nAccuracy in percent: 100.\nA new best time.",
				message());
		long best = prefs.getLong(WelcomeActivity.LEVEL_1_HIGHEST_SCORE, 0);
		assertTrue(best > 0);
		// The top-five slot holds the same time as float seconds: the best in milliseconds divided
		// by 1000.
		assertEquals(best / 1000f, prefs.getFloat("L1_SCORE_1", 0), 0);
		// Only one game has been played, so slot 2 is either absent or holds the 999.999 filler.
		assertEquals(999.999f, prefs.getFloat("L1_SCORE_2", 999.999f), 0);
	}

	@Test
	public void backAsksToCancelAndPausedTimeIsNotCounted() throws Exception {
		prefs.edit().putBoolean(WelcomeActivity.COUNTDOWN, false).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class, intent).setup();
		MainActivity game = controller.get();
		idle(100);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		game.dispatchKeyEvent(back);
		idle(1000);
		// While the leave question is open the clock stands still: a full second later it still
		// reads 00.
		assertEquals("00", text(game, R.id.ticking_clock_seconds));
		// Answering no resumes the game, and the next second is counted.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		idle(1000);
		assertEquals("01", text(game, R.id.ticking_clock_seconds));

		controller.pause();
		// Real time spent while paused. A best under 2000 ms afterwards shows that this pause is
		// not added to the played time.
		Thread.sleep(2000);
		controller.resume();
		answer(game, 20, 0);
		assertTrue(prefs.getLong(WelcomeActivity.LEVEL_1_HIGHEST_SCORE, 0) < 2000);

		game = play();
		game.dispatchKeyEvent(back);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void okWithoutANewBestChecksInWithHeyzap() {
		// A stored best of 1 ms cannot be beaten. OK therefore logs the check-in directly and
		// closes, and the best stays at 1.
		prefs.edit().putLong(WelcomeActivity.LEVEL_1_HIGHEST_SCORE, 1).commit();
		MainActivity game = play();
		answer(game, 20, 0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Check-in: I solved 20 equations in " + prefs.getFloat("L1_SCORE_1", 0) + LINK,
				lastLog("Heyzap"));
		assertTrue(game.isFinishing());
		assertEquals(1, prefs.getLong(WelcomeActivity.LEVEL_1_HIGHEST_SCORE, 0));
	}

	/** Plays a first game to the end, takes OK, then answers the publish question with the button. */
	private MainActivity newBest(int publishButton) {
		// Clearing every preference makes any finished game a new best, so OK is followed by the
		// publish question.
		prefs.edit().clear().commit();
		MainActivity game = play();
		answer(game, 20, 0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		clickDialog(publishButton);
		return game;
	}

	@Test
	public void newBestAsksToPublish() {
		MainActivity game = newBest(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Check-in: I solved 20 equations in " + storedSeconds() + LINK, lastLog("Heyzap"));
		assertTrue(game.isFinishing());

		game = newBest(AlertDialog.BUTTON_POSITIVE);
		// Publishing with a network starts the Facebook screen with the problem count and the
		// seconds as string extras.
		Intent facebook = shadowOf(game).getNextStartedActivity();
		assertEquals(FacebookLoginActivity.class.getName(), facebook.getComponent().getClassName());
		assertEquals("20", facebook.getStringExtra(MainActivity.FACEBOOK_PROBLEMS));
		assertEquals(storedSeconds(), facebook.getStringExtra(MainActivity.FACEBOOK_SECONDS));

		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		game = newBest(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Could not reach Facebook. Please check the network.", ShadowToast.getTextOfLatestToast());
		assertTrue(game.isFinishing());
	}

	@Test
	public void wrongAnswersAddAPenaltyAndAFasterTimeReplacesTheBest() {
		// Ten million milliseconds is far more than twice any played time, which selects the
		// "Twice as fast" rating.
		prefs.edit().putLong(WelcomeActivity.LEVEL_1_HIGHEST_SCORE, 10000000).commit();
		MainActivity game = play();
		answer(game, 20, 2);
		// Two wrong answers out of 20 give 90 percent accuracy and a 10.0 sec penalty in the
		// message.
		Matcher m = Pattern.compile("(\\d+)\\.(\\d{3}) sec \\+ 10\\.0 sec penalty = (\\d+)\\.(\\d{3}) seconds \n"
				+ "Accuracy in percent: 90\\.\nTwice as fast as your best\\. Tell us how you did it\\.")
				.matcher(message());
		assertTrue(message(), m.matches());
		// Joining the whole seconds with their three-digit fraction gives milliseconds, for
		// example "3" and "042" become 3042.
		long played = Long.parseLong(m.group(1) + m.group(2));
		assertEquals(played + 10000, Long.parseLong(m.group(3) + m.group(4)));
		// The stored best includes the penalty.
		assertEquals(played + 10000, prefs.getLong(WelcomeActivity.LEVEL_1_HIGHEST_SCORE, 0));
	}

	@Test
	public void ratingFollowsTheTimeAgainstTheLastBest() {
		MainActivity game = play();
		// With a best of 10000 ms, the times sit just past 2.5, 2 and 1.5 times the best, then
		// just past it, equal to it, and at half of it. Accuracy changes the wording in the slower
		// bands. A last best of 0 makes any time a new best.
		Object[][] cases = { // last best, time, accuracy, title, message
				{ 0L, 9000L, 100, "Congratulations", "A new best time." },
				{ 10000L, 25001L, 100, "All right, but slow", "" },
				{ 10000L, 25001L, 90, "Not good", "Try again." },
				{ 10000L, 20001L, 100, "All right, now more speed", "" },
				{ 10000L, 20001L, 90, "Try harder", "Practice makes better." },
				{ 10000L, 15001L, 90, "Good job", "A good time." },
				{ 10000L, 10001L, 90, "Great speed", "Close to your best." },
				{ 10000L, 10000L, 90, "Congratulations", "A new best time." },
				{ 10000L, 5000L, 90, "Expert", "Twice as fast as your best. Tell us how you did it." } };
		for (Object[] c : cases) {
			// The rating call takes no accuracy argument, so accuracy is set on the field before
			// each call.
			ReflectionHelpers.setField(game, "mnAccuracy", c[2]);
			String[] rating = ReflectionHelpers.callInstanceMethod(game, "getMessageFromTime",
					ClassParameter.from(long.class, c[0]), ClassParameter.from(long.class, c[1]),
					ClassParameter.from(int.class, 20), ClassParameter.from(int.class, 20));
			assertEquals(c[3] + " / " + c[4], rating[0] + " / " + rating[1]);
		}
	}

	@Test
	public void topFiveShiftsSlowerScoresDownAndDropsTheSixth() {
		MainActivity game = play();
		prefs.edit().putFloat("L1_SCORE_1", 30f).putFloat("L1_SCORE_2", 40f).commit();
		// Each row gives a new score followed by the expected slots 1 to 5. Starting from 30 and
		// 40, the score 35 is inserted between them, and 50 and 60 fill the slots. 70 is slower
		// than all five and is dropped. 10 goes first and pushes 60 out.
		float[][] steps = { { 35f, 30f, 35f, 40f, 999.999f, 999.999f }, { 50f, 30f, 35f, 40f, 50f, 999.999f },
				{ 60f, 30f, 35f, 40f, 50f, 60f }, { 70f, 30f, 35f, 40f, 50f, 60f },
				{ 10f, 10f, 30f, 35f, 40f, 50f } };
		for (float[] step : steps) {
			ReflectionHelpers.callInstanceMethod(game, "checkAndUpdateLocalHighScore",
					ClassParameter.from(float.class, step[0]));
			for (int slot = 1; slot <= 5; slot++) {
				assertEquals(step[slot], prefs.getFloat("L1_SCORE_" + slot, 999.999f), 0);
			}
		}
	}
}
