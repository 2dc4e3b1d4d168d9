package evtaza.brain.tuner.lite.fb;

import com.facebook.android.Facebook;

/**
 * Leaves onComplete to the subclass; a cancelled dialog needs nothing done.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {
	public void onCancel() {
	}
}
