/*
 * A settings screen with two checkboxes, sound and countdown, whose values are mirrored into the
 * default shared preferences under the keys that WelcomeActivity reads. On each resume the
 * checkboxes are reloaded from those mirrored keys, and only then is a change listener registered.
 * Each later toggle is copied back to the mirrored key. The listener is removed on pause, and an
 * analytics session spans onStart to onStop.
 */
package evtaza.brain.tuner.lite;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;

public class SettingActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {
	/**
	 * Preference keys the checkboxes use in the settings XML; these differ from
	 * WelcomeActivity.SOUND and COUNTDOWN, which hold the values the game reads.
	 */
	static final String KEY_SOUND = "sound";
	static final String KEY_COUNTDOWN = "countdown";
	private CheckBoxPreference mCheckBoxPreferenceSound;
	private CheckBoxPreference mCheckBoxPreferenceCountdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		mCheckBoxPreferenceSound = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(KEY_SOUND);
		
		mCheckBoxPreferenceCountdown = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(KEY_COUNTDOWN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Both settings default to on when nothing is stored yet. The listener is registered after
		// these setChecked calls, so syncing the boxes here does not trigger a copy.
		mCheckBoxPreferenceSound.setChecked(pref.getBoolean(
				WelcomeActivity.SOUND, true));		
		
		mCheckBoxPreferenceCountdown.setChecked(pref.getBoolean(WelcomeActivity.COUNTDOWN, true));

		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharePreference,
			String key) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		// Only the two checkbox keys are copied. If writing a mirrored key calls back here, that
		// key matches neither branch, so the chain stops. Any other key commits an empty edit.
		if (key.equals(KEY_SOUND)) {
			editor.putBoolean(WelcomeActivity.SOUND, mCheckBoxPreferenceSound
					.isChecked());
		} else if (key.equals(KEY_COUNTDOWN)) {
			editor.putBoolean(WelcomeActivity.COUNTDOWN,
					mCheckBoxPreferenceCountdown.isChecked());
		}
		editor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = true;
		switch (keyCode) {
		// Menu and search presses are consumed, so they do nothing on this screen.
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			bResult = true;
			break;
		default:
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
