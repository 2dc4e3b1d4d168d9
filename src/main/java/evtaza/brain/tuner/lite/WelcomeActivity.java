/*
 * The start screen of the game lets the player choose one of three levels, start a round in
 * MainActivity, view or reset that level's scores, and open settings or about dialogs. The chosen
 * level is tracked twice: mnLevelSelected holds it, and the chosen level's button is the one
 * disabled. Score display and reset go by the disabled button, and both stay in step because each
 * level click sets both. Every onResume reloads the sound flag, best times in milliseconds and
 * five-entry float score lists from default shared preferences, then refreshes the best-time
 * label. Ads rotate on resume, and back asks for confirmation before leaving.
 */
package evtaza.brain.tuner.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;
import com.heyzap.sdk.HeyzapLib;

import evtaza.brain.tuner.lite.util.SoundManager;
import evtaza.brain.tuner.lite.util.Utils;

public class WelcomeActivity extends Activity {
	/**
	 * One row of a level's top-five list: id is the rank, 1 to 5, and score is the stored float
	 * value.
	 */
	class HighScoreObject {
		HighScoreObject(int anId, float fScore) {
			id = anId;
			score = fScore;
		}

		public int id;
		public float score;
	};

	private static final String TAG = "WelcomeActivity";
	public static final boolean DEBUG = false;
	public static final String LEVEL = "Level";
	/**
	 * Number of problems per level, used only in the toast and high-score title text here.
	 */
	public static final int ITEMS_OF_LEVEL_1 = 20;
	public static final int ITEMS_OF_LEVEL_2 = 60;
	public static final int ITEMS_OF_LEVEL_3 = 100;
	public static final String SOUND = "Sound";
	public static final String COUNTDOWN = "Countdown";
	public static final String LEVEL_1_HIGHEST_SCORE = "Level_1_Highest";
	public static final String LEVEL_2_HIGHEST_SCORE = "Level_2_Highest";
	public static final String LEVEL_3_HIGHEST_SCORE = "Level_3_Highest";
	/**
	 * Preference keys for each level's five list entries, indexed by rank minus one.
	 */
	private static final String[] mLevel1HighScoreListIndex = { "L1_SCORE_1",
			"L1_SCORE_2", "L1_SCORE_3", "L1_SCORE_4", "L1_SCORE_5" };
	private static final String[] mLevel2HighScoreListIndex = { "L2_SCORE_1",
			"L2_SCORE_2", "L2_SCORE_3", "L2_SCORE_4", "L2_SCORE_5" };
	private static final String[] mLevel3HighScoreListIndex = { "L3_SCORE_1",
			"L3_SCORE_2", "L3_SCORE_3", "L3_SCORE_4", "L3_SCORE_5" };
	private static final int NUMBER_OF_HIGH_SCORE = 5;
	private static final int BEEP = 1;
	private static final int OPTION_ABOUT = Menu.FIRST;
	private static final int OPTION_HIGH_SCORE = Menu.FIRST + 1;
	private static final int OPTION_SETTINGS = Menu.FIRST + 2;
	private static final String APP_NAME = "Brain Tuner for Android";
	private static final String CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";
	private static final String COMPANY_NAME = "Sample Studios";
	private static final String KEYWORDS = "Android+apps,app,BrainTuner,Brain+Tuner,math,game,equations,test,exam,practice,fun,numbers,arithmetic";
	private static final String CHANNEL_ID = "YOUR_ADSENSE_CHANNEL_ID";
	private static final String EMAIL = "support@mail.example";
	private static final String EVTAZA = "SampleStudios";
	private static final String PREMIUM_PACKAGE_NAME = "evtaza.brain.tuner.premium";
	private GoogleAdView mGoogleAdView;
	private AdView mAdMobView;
	private ImageView mAdHouseView;
	/**
	 * Becomes true only after the exit dialog is confirmed, which lets the next back press reach
	 * the default handler.
	 */
	private boolean mbIsExit = false;
	private boolean mbIsSound = true;
	private Toast mToast = null;
	private int mnLevelSelected = 1;
	private Resources mResources = null;
	private Button mbtLevel2;
	private Button mbtLevel3;
	private Button mbtResetScore;
	private Button mbtStartGame;
	private Button mbtLevel1;
	private TextView mBestScore;
	private long mlLevel1BestScore;
	private long mlLevel2BestScore;
	private long mlLevel3BestScore;
	private HighScoreObject mLevel1HighScoreList[];
	private HighScoreObject mLevel2HighScoreList[];
	private HighScoreObject mLevel3HighScoreList[];
	private SoundManager mSoundManager;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// need to call before we setContentView
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must run before onResume so that the score arrays exist when readPreferences fills them.
		initilize();
		prepareSoundEffect();
	    HeyzapLib.load(this);
	}

	/**
	 * Level 1 starts disabled, which marks it as the default choice and matches mnLevelSelected =
	 * 1. A single listener handles all five buttons by view id.
	 */
	private void initilize() {
		mbtLevel1 = (Button) findViewById(R.id.level_1_button);
		mbtLevel2 = (Button) findViewById(R.id.level_2_button);
		mbtLevel3 = (Button) findViewById(R.id.level_3_button);
		mbtLevel1.setEnabled(false);
		mbtStartGame = (Button) findViewById(R.id.start_button);
		mbtResetScore = (Button) findViewById(R.id.reset_button);
		mBestScore = (TextView) findViewById(R.id.best_time);
		mbtLevel1.setOnClickListener(mOnClickListener);
		mbtLevel2.setOnClickListener(mOnClickListener);
		mbtLevel3.setOnClickListener(mOnClickListener);
		mbtStartGame.setOnClickListener(mOnClickListener);
		mbtResetScore.setOnClickListener(mOnClickListener);
		mResources = getResources();
		// A single toast is reused so that a new message replaces the one showing instead of
		// queuing behind it.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		mLevel1HighScoreList = new HighScoreObject[NUMBER_OF_HIGH_SCORE];
		mLevel2HighScoreList = new HighScoreObject[NUMBER_OF_HIGH_SCORE];
		mLevel3HighScoreList = new HighScoreObject[NUMBER_OF_HIGH_SCORE];
		initAdView();
	}

	private void prepareSoundEffect() {
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(BEEP, R.raw.beep5);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The first back press only opens the confirm dialog and is consumed. After "yes", the
			// dialog sets mbIsExit and re-sends back, which reaches the superclass and leaves the
			// screen.
			if (!mbIsExit) {
				onExit();
			} else {
				bResult = super.onKeyDown(keyCode, event);
			}
			break;
		// Search presses are consumed and ignored.
		case KeyEvent.KEYCODE_SEARCH:
			bResult = true;
			break;
		default:
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}

	private void onAbout() {
		String sTitle = mResources.getString(R.string.app_name);
		String sMessage = mResources.getString(R.string.about_message);
		String sMoreAppBtn = mResources.getString(R.string.more_app);
		String sCloseBtn = mResources.getString(R.string.about_close);
		String sEmailBtn = mResources.getString(R.string.email_us);
		new AlertDialog.Builder(this).setTitle(sTitle).setIcon(R.drawable.icon)
				.setMessage(sMessage)
				.setPositiveButton(sMoreAppBtn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								onSearchMoreApp();
							}
						})
				.setNeutralButton(sEmailBtn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onSendEmail();
							}
						})
				.setNegativeButton(sCloseBtn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								/* User clicked Cancel */
							}
						}).setCancelable(true).show();
	}

	private void onSendEmail() {
		String sSubject = mResources.getString(R.string.email_subject);
		String[] arEmails = { EMAIL };
		// If no app can handle the send intent, the failure is only logged and the screen stays as
		// it is.
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("plain/text");
		email.putExtra(Intent.EXTRA_EMAIL, arEmails);
		email.putExtra(Intent.EXTRA_SUBJECT, sSubject);
		email.putExtra(Intent.EXTRA_TEXT, "");
		try {
			startActivity(email);
		} catch (ActivityNotFoundException anf) {
			Log.e(TAG,anf.getMessage());
		}
	}

	private void onSearchMoreApp() {
		try {
			Intent marketIntent = new Intent();
			marketIntent.setAction(Intent.ACTION_VIEW);
			// Opens a market search for apps by the publisher name in EVTAZA. A missing market app
			// or any other exception is logged instead of crashing.
			marketIntent.setData(Uri.parse("market://search?q=pub:"+EVTAZA));
			startActivity(marketIntent);
		} catch (ActivityNotFoundException anf) {
			Log.e(TAG,anf.getMessage());
		} catch (Exception e) {
			Log.e(TAG,e.getMessage());
		}
	}

	private void onSettings() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	private void onShowHighScore() {
		String sTitle = mResources.getString(R.string.high_score);
		// The title comes from mnLevelSelected, while the list below is chosen by the disabled
		// button. Both name the same level as long as selection happens only through the level
		// buttons.
		switch (mnLevelSelected) {
		case 1:
			sTitle = sTitle + " - " + ITEMS_OF_LEVEL_1 + " "
					+ mResources.getString(R.string.problems);
			break;
		case 2:
			sTitle = sTitle + " - " + ITEMS_OF_LEVEL_2 + " "
					+ mResources.getString(R.string.problems);
			break;
		case 3:
			sTitle = sTitle + " - " + ITEMS_OF_LEVEL_3 + " "
					+ mResources.getString(R.string.problems);
			break;
		default:
			break;
		}
		String sMessage = "";
		HighScoreObject highScoreObject;
		for (int i = 0; i < NUMBER_OF_HIGH_SCORE; ++i) {
			if (!mbtLevel1.isEnabled()) {
				highScoreObject = mLevel1HighScoreList[i];
			} else if (!mbtLevel2.isEnabled()) {
				highScoreObject = mLevel2HighScoreList[i];
			} else {
				highScoreObject = mLevel3HighScoreList[i];
			}
			// Ranks below 10 are zero-padded, so rank 3 prints as "03". Ranks with no saved score
			// show the 999.999 default from readPreferences.
			sMessage += "  "
					+ ((highScoreObject.id < 10) ? ("0" + highScoreObject.id)
							: highScoreObject.id)
					+ "  " + "Anonymous" + "  "
					+ highScoreObject.score;
			// Rows are joined by newlines, with none after the fifth row.
			if (i != (NUMBER_OF_HIGH_SCORE - 1)) {
				sMessage += "\n";
			}
		}
		String sOKBtn = mResources.getString(R.string.high_score_ok);
		new AlertDialog.Builder(this)
				.setTitle(sTitle)
				.setIcon(R.drawable.icon)
				.setMessage(sMessage)
				.setPositiveButton(sOKBtn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).setCancelable(true).show();
	}

	private void onExit() {
		String sMessage = mResources.getString(R.string.exit_game_message);
		String sTitle = mResources.getString(R.string.exit_game_title);
		String sYesBtn = mResources.getString(R.string.exit_game_yes_button);
		String sNoBtn = mResources.getString(R.string.exit_game_no_button);
		// Not cancelable, so the player must pick yes or no.
		new AlertDialog.Builder(this).setTitle(sTitle).setIcon(R.drawable.icon)
				.setMessage(sMessage)
				.setPositiveButton(sYesBtn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mbIsExit = true;
								onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
										KeyEvent.ACTION_DOWN,
										KeyEvent.KEYCODE_BACK));
							}
						})
				.setNegativeButton(sNoBtn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User clicked Cancel */
							}
						}) .setCancelable(false).show();
	}

	private void onReset() {
		String sMessage = mResources.getString(R.string.reset_game_message);
		String sTitle = mResources.getString(R.string.reset_game_title);
		String sYesBtn = mResources.getString(R.string.reset_game_yes_button);
		String sNoBtn = mResources.getString(R.string.reset_game_no_button);
		new AlertDialog.Builder(this).setTitle(sTitle).setIcon(R.drawable.icon)
				.setMessage(sMessage)
				.setPositiveButton(sYesBtn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Clears only the selected level, then refreshes the label so it
								// shows " Not yet".
								resetPreferences();
								updateBestScore();
							}
						})
				.setNegativeButton(sNoBtn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User clicked Cancel */
							}
						}).setCancelable(false).show();
	}

	private void showToast(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mToast != null) {
					mToast.cancel();
					mToast.setText(message);
					mToast.show();
				}
			}
		});
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// mbIsSound is refreshed from preferences on every resume, so a change made in
			// settings takes effect on return.
			if (mbIsSound) {
				mSoundManager.playSound(BEEP);
			}
			switch (v.getId()) {
			case R.id.level_1_button:
				mnLevelSelected = 1;
				showToast(mResources.getString(R.string.select_level_prefix)
						+ " 1: " + ITEMS_OF_LEVEL_1 + " "
						+ mResources.getString(R.string.select_level_suffix));
				updateUI(false, true, true);
				break;
			case R.id.level_2_button:
				mnLevelSelected = 2;
				showToast(mResources.getString(R.string.select_level_prefix)
						+ " 2: " + ITEMS_OF_LEVEL_2 + " "
						+ mResources.getString(R.string.select_level_suffix));
				updateUI(true, false, true);
				break;
			case R.id.level_3_button:
				mnLevelSelected = 3;
				showToast(mResources.getString(R.string.select_level_prefix)
						+ " 3: " + ITEMS_OF_LEVEL_3 + " "
						+ mResources.getString(R.string.select_level_suffix));
				updateUI(true, true, false);
				break;
			case R.id.start_button:
				Intent intent = new Intent();
				// The level number, 1 to 3, is passed to MainActivity under the LEVEL extra.
				intent.putExtra(LEVEL, mnLevelSelected);
				intent.setClass(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			case R.id.reset_button:
				// This only opens the dialog. The updateBestScore call below runs before the
				// player answers, so the dialog's own handler refreshes the label again.
				onReset();
				break;
			default:
				break;
			}
			// Runs after every click so that the label follows the newly disabled level button.
			updateBestScore();
		};
	};

	private void updateUI(boolean bLevel1Enabled, boolean bLevel2Enabled,
			boolean bLevel3Enabled) {
		mbtLevel1.setEnabled(bLevel1Enabled);
		mbtLevel2.setEnabled(bLevel2Enabled);
		mbtLevel3.setEnabled(bLevel3Enabled);
	}

	/**
	 * Best times are stored in milliseconds, and 0 means no time has been recorded. For example,
	 * 12345 splits into 12 seconds and 345 ms, which gives " 12.345 seconds". The remainder is
	 * padded to three digits, so 12045 gives "12.045" rather than "12.45".
	 */
	private String getTimeFromMilliseconds(long lTime) {
		String sResult;
		if (lTime == 0) {
			sResult = " Not yet";
		} else {
			int nSeconds = (int) (lTime / 1000); // long to int conversion;
			int nMilliseconds = (int) (lTime - nSeconds * 1000);
			// milliseconds are the fractional part, so keep three digits
			sResult = " " + nSeconds + "." + String.format("%03d", nMilliseconds) + " seconds";
		}
		return sResult;
	}

	private void updateBestScore() {
		// Exactly one level button is disabled after any level click, so only one branch sets the
		// text.
		if (!mbtLevel1.isEnabled()) { // Level 1 is selected
			mBestScore.setText(getTimeFromMilliseconds(mlLevel1BestScore));
		}
		if (!mbtLevel2.isEnabled()) { // Level 2 is selected
			mBestScore.setText(getTimeFromMilliseconds(mlLevel2BestScore));
		}
		if (!mbtLevel3.isEnabled()) { // Level 3 is selected
			mBestScore.setText(getTimeFromMilliseconds(mlLevel3BestScore));
		}
	}

	private void readPreferences() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Each call builds new HighScoreObject instances, so resetPreferences and onShowHighScore
		// depend on this having run at least once, which onResume ensures.
		if (pref != null) {
			mbIsSound = pref.getBoolean(SOUND, true);
			mlLevel1BestScore = pref.getLong(LEVEL_1_HIGHEST_SCORE, 0);
			mlLevel2BestScore = pref.getLong(LEVEL_2_HIGHEST_SCORE, 0);
			mlLevel3BestScore = pref.getLong(LEVEL_3_HIGHEST_SCORE, 0);
			for (int i = 0; i < NUMBER_OF_HIGH_SCORE; ++i) {
				int nId = i + 1;
				// Used for any rank with no stored value, and resetPreferences writes the same
				// value in memory.
				float fDefault = 999.999f;
				float fScore = pref.getFloat(mLevel1HighScoreListIndex[i],
						fDefault);
				mLevel1HighScoreList[i] = new HighScoreObject(nId, fScore);

				fScore = pref.getFloat(mLevel2HighScoreListIndex[i], fDefault);
				mLevel2HighScoreList[i] = new HighScoreObject(nId, fScore);

				fScore = pref.getFloat(mLevel3HighScoreListIndex[i], fDefault);
				mLevel3HighScoreList[i] = new HighScoreObject(nId, fScore);
			}
		}
	}

	/**
	 * Only the level whose button is disabled is reset. Its best time becomes 0, which the label
	 * shows as " Not yet". Its five list keys are removed, and the in-memory scores are set to the
	 * same 999.999 default that readPreferences would load.
	 */
	private void resetPreferences() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		if (!mbtLevel1.isEnabled()) { // Level 1 is selected
			editor.putLong(LEVEL_1_HIGHEST_SCORE, 0);
			for (int i = 0; i < NUMBER_OF_HIGH_SCORE; ++i) {
				editor.remove(mLevel1HighScoreListIndex[i]);
				mLevel1HighScoreList[i].score = 999.999f;
			}
			mlLevel1BestScore = 0;
		} else if (!mbtLevel2.isEnabled()) { // Level 2 is selected
			editor.putLong(LEVEL_2_HIGHEST_SCORE, 0);
			for (int i = 0; i < NUMBER_OF_HIGH_SCORE; ++i) {
				editor.remove(mLevel2HighScoreListIndex[i]);
				mLevel2HighScoreList[i].score = 999.999f;
			}
			mlLevel2BestScore = 0;
		} else if (!mbtLevel3.isEnabled()) { // Level 3 is selected
			editor.putLong(LEVEL_3_HIGHEST_SCORE, 0);
			for (int i = 0; i < NUMBER_OF_HIGH_SCORE; ++i) {
				editor.remove(mLevel3HighScoreListIndex[i]);
				mLevel3HighScoreList[i].score = 999.999f;
			}
			mlLevel3BestScore = 0;
		}
		editor.commit();
	}

	@Override
	protected void onResume() {
		// The order matters: preferences must be read before updateBestScore so the label reflects
		// scores saved by a game that has just ended.
		showAdView(true);
		readPreferences();
		updateBestScore();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Items are added in this order, so the menu shows high score, settings and about,
		// whatever their ids.
		menu.add(0, OPTION_HIGH_SCORE, 0, R.string.high_score).setIcon(R.drawable.menu_high_score);
		menu.add(0, OPTION_SETTINGS, 0, R.string.settings).setIcon(R.drawable.menu_settings);
		menu.add(0, OPTION_ABOUT, 0, R.string.about).setIcon(R.drawable.menu_about);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;
		switch (item.getItemId()) {
		case OPTION_ABOUT:
			onAbout();
			break;
		case OPTION_HIGH_SCORE:
			onShowHighScore();
			break;
		case OPTION_SETTINGS:
			onSettings();
			break;
		default:
			// Unknown items return false so that other handlers can process them.
			bResult = false;
		}
		return bResult;
	}

	private void initAdView() {
		mGoogleAdView = (GoogleAdView) findViewById(R.id.ad_sense);
		mAdMobView = (AdView) findViewById(R.id.ad_admob);
		mAdHouseView = (ImageView) findViewById(R.id.ad_house);
		// Builds text-ad settings for the ad view. Test ads are turned off.
		AdSenseSpec adSenseSpec = new AdSenseSpec(CLIENT_ID)
				.setCompanyName(COMPANY_NAME)
				.setAppName(APP_NAME)
				.setKeywords(KEYWORDS)
				.setChannel(CHANNEL_ID).setAdType(AdSenseSpec.AdType.TEXT)
				.setAdTestEnabled(false);
		mGoogleAdView.showAds(adSenseSpec);
		// Every ad callback is empty, so receiving or failing to receive an ad changes nothing on
		// screen.
		mAdMobView.setAdListener(new AdListener() {
			public void onReceiveRefreshedAd(AdView adView) {
			}
			public void onReceiveAd(AdView adView) {
			}
			public void onFailedToReceiveRefreshedAd(AdView adView) {
			}
			public void onFailedToReceiveAd(AdView adView) {
			}
		});
		// Tapping the house ad uses Utils to show more apps from the publisher.
		mAdHouseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.searchMoreApps(WelcomeActivity.this);
			}
		});
	}

	public void showAdView(boolean bEnable) {
		// Does nothing until initAdView has found all three views. When enabling, the house ad is
		// always shown and one of the two network views is picked by Utils.getRandomNumber. For a
		// result of 0 or 1 one view is shown and the other hidden, and for any other result both
		// keep their current visibility.
		if ((mGoogleAdView != null) && (mAdMobView != null) && (mAdHouseView != null)) {
			if (bEnable) {
				mAdHouseView.setVisibility(View.VISIBLE);
				switch(Utils.getRandomNumber(0,2)) {
					case 0:
						mGoogleAdView.setVisibility(View.VISIBLE);
						mAdMobView.setVisibility(View.INVISIBLE);
						break;
					case 1:
						mGoogleAdView.setVisibility(View.INVISIBLE);
						mAdMobView.setVisibility(View.VISIBLE);
						break;
				}
			} else {
				mAdHouseView.setVisibility(View.INVISIBLE);
				mGoogleAdView.setVisibility(View.INVISIBLE);
				mAdMobView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session for as long as the screen is visible, and onStop ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
