/*
 * Static helpers that draw a bounded random integer from a shared generator and open a market
 * search for the publisher's apps.
 */
package evtaza.brain.tuner.lite.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.Random;

public class Utils {
	private static final String EVTAZA = "Examplesoft";
	private static Random generator = new Random();

	public static int getRandomNumber(final int min, final int max) {
		int result = -1;
		if (generator == null) {
			generator = new Random();
		}
		// Returns -1 when min is negative, max is not positive or max is below min, so (0, 0)
		// gives -1; otherwise the result lies in [min, max), e.g. min 3 and max 7 give 3 to 6, and
		// equal bounds give min.
		if (max >= min && max > 0 && min >= 0) {
			final int len = max - min;
			if (len != 0) {
				result = min + generator.nextInt(len);
			} else {
				result = min;
			}
		}
		return result;
	}

	public static void searchMoreApps(Activity activity) {
		try {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			// Any failure to start the activity is swallowed silently.
			i.setData(Uri.parse("market://search?q=pub:" + EVTAZA));
			activity.startActivity(i);
		} catch (ActivityNotFoundException anfe) {
		} catch (Exception e) {
		}
	}
}
