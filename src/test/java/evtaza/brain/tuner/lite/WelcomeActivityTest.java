package evtaza.brain.tuner.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private WelcomeActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("evtaza.brain.tuner.lite");
		return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
	}

	@Test
	public void opensAtLevelOneWithItsBestTime() {
		WelcomeActivity activity = launch();
		assertFalse(((Button) activity.findViewById(R.id.level_1_button)).isEnabled());
		assertTrue(((Button) activity.findViewById(R.id.level_2_button)).isEnabled());
		assertEquals(" Not yet", ((TextView) activity.findViewById(R.id.best_time)).getText().toString());

		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putLong(WelcomeActivity.LEVEL_1_HIGHEST_SCORE, 12345).commit();
		assertEquals(" 12.345 seconds", ((TextView) launch().findViewById(R.id.best_time)).getText().toString());
	}
}
