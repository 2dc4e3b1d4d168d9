/*
 * Tests of the welcome screen. It is launched with the package's launcher intent, and the tests
 * cover level choice, the best-time line, reset, the menu items, the back question and the ad
 * views. clickDialog and soundPool are package-level helpers that the other screen tests also use.
 * State is read from the default preferences, where a level's best time is kept in milliseconds
 * and its top five as float seconds.
 */
package evtaza.brain.tuner.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	/**
	 * Item ids passed to clickMenuItem. They must match the ids the screen gives its options menu
	 * items.
	 */
	private static final int MENU_ABOUT = 1, MENU_HIGH_SCORE = 2, MENU_SETTINGS = 3;

	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private WelcomeActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("evtaza.brain.tuner.lite");
		return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
	}

	/**
	 * Taps a button of the latest dialog, then runs the main looper so work posted by the click is
	 * done before the caller asserts. The dialog is returned so a caller can check it closed.
	 */
	static AlertDialog clickDialog(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Reaches the pool through the activity's mSoundManager field and SoundManager's mSoundPool
	 * field. Renaming either field breaks every test that checks sounds.
	 */
	static ShadowSoundPool soundPool(Object activity) {
		return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(
				ReflectionHelpers.getField(activity, "mSoundManager"), "mSoundPool"));
	}

	private String bestTime(WelcomeActivity activity) {
		return ((TextView) activity.findViewById(R.id.best_time)).getText().toString();
	}

	@Test
	public void opensAtLevelOneWithItsBestTime() {
		WelcomeActivity activity = launch();
		// Level one is chosen at start, so its button is the disabled one. With no stored best the
		// line reads " Not yet".
		assertFalse(activity.findViewById(R.id.level_1_button).isEnabled());
		assertTrue(activity.findViewById(R.id.level_2_button).isEnabled());
		assertEquals(" Not yet", bestTime(activity));

		prefs.edit().putLong(WelcomeActivity.LEVEL_1_HIGHEST_SCORE, 12345).commit();
		assertEquals(" 12.345 seconds", bestTime(launch()));
	}

	@Test
	public void choosingALevelShowsItsCountAndBestTimeWithABeep() {
		prefs.edit().putLong(WelcomeActivity.LEVEL_2_HIGHEST_SCORE, 5007).commit();
		WelcomeActivity activity = launch();
		activity.findViewById(R.id.level_2_button).performClick();
		// Level two has 60 problems. The chosen button becomes disabled and the other level
		// buttons are enabled again.
		assertEquals("Level 2: 60 problems", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.level_2_button).isEnabled());
		assertTrue(activity.findViewById(R.id.level_1_button).isEnabled());
		// 5007 ms shows as 5.007 seconds. The beep shows that sound is on by default.
		assertEquals(" 5.007 seconds", bestTime(activity));
		assertTrue(soundPool(activity).wasResourcePlayed(R.raw.beep5));
	}

	@Test
	public void startPassesTheChosenLevel() {
		WelcomeActivity activity = launch();
		activity.findViewById(R.id.level_3_button).performClick();
		activity.findViewById(R.id.start_button).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// The chosen level travels to the game as an int extra.
		assertEquals(3, started.getIntExtra(WelcomeActivity.LEVEL, 0));
	}

	@Test
	public void resetClearsOnlyTheChosenLevelOnYes() {
		prefs.edit().putLong(WelcomeActivity.LEVEL_1_HIGHEST_SCORE, 30000).putFloat("L1_SCORE_1", 30f)
				.putLong(WelcomeActivity.LEVEL_2_HIGHEST_SCORE, 90000).putFloat("L2_SCORE_1", 90f).commit();
		WelcomeActivity activity = launch();
		activity.findViewById(R.id.reset_button).performClick();
		// Answering no keeps both the stored best and the shown text.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(30000, prefs.getLong(WelcomeActivity.LEVEL_1_HIGHEST_SCORE, 0));
		assertEquals(" 30.000 seconds", bestTime(activity));

		activity.findViewById(R.id.reset_button).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The default of -1 tells a stored 0 apart from a missing key: yes writes 0 for the best
		// and removes level one's top five. Level two is left untouched.
		assertEquals(0, prefs.getLong(WelcomeActivity.LEVEL_1_HIGHEST_SCORE, -1));
		assertFalse(prefs.contains("L1_SCORE_1"));
		assertEquals(" Not yet", bestTime(activity));
		assertEquals(90000, prefs.getLong(WelcomeActivity.LEVEL_2_HIGHEST_SCORE, 0));
		assertEquals(90f, prefs.getFloat("L2_SCORE_1", 0), 0);
	}

	@Test
	public void highScoreMenuListsTheChosenLevelsTopFive() {
		prefs.edit().putFloat("L1_SCORE_1", 31.5f).putFloat("L1_SCORE_2", 40.25f).commit();
		WelcomeActivity activity = launch();
		shadowOf(activity).clickMenuItem(MENU_HIGH_SCORE);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("High score - 20 problems", shadowOf(dialog).getTitle().toString());
		// Two stored scores are followed by three 999.999 fillers. Positions use two digits, and
		// the floats print in their shortest form, 31.5 and 40.25.
		assertEquals("  01  Anonymous  31.5\n  02  Anonymous  40.25\n  03  Anonymous  999.999\n"
				+ "  04  Anonymous  999.999\n  05  Anonymous  999.999", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void settingsBoxesReachTheGameAndWelcomeScreen() {
		WelcomeActivity activity = launch();
		shadowOf(activity).clickMenuItem(MENU_SETTINGS);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		ListView list = settings.getListView();
		for (int position = 0; position < 2; position++) {
			// Taps the first two preference rows. Sound and countdown both end false afterwards.
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		}
		assertFalse(prefs.getBoolean(WelcomeActivity.SOUND, true));
		assertFalse(prefs.getBoolean(WelcomeActivity.COUNTDOWN, true));

		activity = launch();
		activity.findViewById(R.id.level_2_button).performClick();
		// With sound off, choosing a level plays no beep.
		assertFalse(soundPool(activity).wasResourcePlayed(R.raw.beep5));
	}

	@Test
	public void aboutOffersMoreAppsEmailAndClose() {
		WelcomeActivity activity = launch();
		shadowOf(activity).clickMenuItem(MENU_ABOUT);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The positive answer of the about dialog opens a market search with ACTION_VIEW.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:SampleStudios", market.getDataString());

		shadowOf(activity).clickMenuItem(MENU_ABOUT);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		// The neutral answer starts an ACTION_SEND mail with the support address as the first
		// recipient.
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		shadowOf(activity).clickMenuItem(MENU_ABOUT);
		// The negative answer only closes the dialog.
		assertFalse(clickDialog(AlertDialog.BUTTON_NEGATIVE).isShowing());
	}

	@Test
	public void backAsksBeforeLeaving() {
		WelcomeActivity activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		// Answering no keeps the screen; answering yes finishes it.
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(back);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void houseAdOpensTheMarketAndOneNetworkAdShows() {
		WelcomeActivity activity = launch();
		View house = activity.findViewById(R.id.ad_house);
		assertEquals(View.VISIBLE, house.getVisibility());
		// Exactly one of the two network ad views is shown, so their visibilities must differ.
		assertNotEquals(activity.findViewById(R.id.ad_sense).getVisibility(),
				activity.findViewById(R.id.ad_admob).getVisibility());
		house.performClick();
		assertEquals("market://search?q=pub:Examplesoft", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
