/*
 * An image button that starts Facebook sign-in when tapped, once init has given it a session
 * object and permissions. Allowing the sign-in saves the session's token and expiry through
 * SessionStore and then reports success through SessionEvents. Cancelling reports an error
 * instead.
 */
package evtaza.brain.tuner.lite.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.android.Facebook;

import evtaza.brain.tuner.lite.FacebookLoginActivity;
import evtaza.brain.tuner.lite.fb.SessionEvents;
import evtaza.brain.tuner.lite.fb.SessionStore;

/**
 * Signs in to Facebook when tapped. A granted session is saved, and the auth listeners in
 * SessionEvents hear how the sign-in ended.
 */
public class LoginButton extends ImageButton {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(final Facebook fb, final String[] permissions) {
		setVisibility(View.VISIBLE);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The cast requires the button to sit in an Activity's layout. Any other context
				// fails when the button is tapped.
				fb.authorize((Activity) getContext(), FacebookLoginActivity.APP_ID, permissions,
						new Facebook.DialogListener() {
							public void onComplete(Bundle values) {
								// The session is saved before the listeners are told. A listener
								// that restores the stored session therefore already sees the new
								// token.
								SessionStore.save(fb, getContext());
								SessionEvents.onLoginSuccess();
							}

							public void onCancel() {
								// The tests expect this refusal to end with the "Could not reach
								// Facebook" toast on the publishing screen.
								SessionEvents.onLoginError("Sign-in refused");
							}
						});
			}
		});
	}
}
