/*
 * Posts a game result, the problem count and seconds passed in as intent extras, as a Facebook
 * stream message. onCreate restores a stored session. If it is still valid, a dialog offers to
 * publish or to switch accounts; otherwise auth and logout listeners are registered and the login
 * button is initialised, and a successful login publishes. publish sends the request on a
 * background thread and returns at once, so callers show a toast and finish without waiting for
 * the reply. Static helpers escape text for HTML or percent-encode it for URLs, and the nested
 * listeners handle Graph request and dialog replies.
 */
package evtaza.brain.tuner.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.flurry.android.FlurryAgent;

import evtaza.brain.tuner.lite.fb.BaseDialogListener;
import evtaza.brain.tuner.lite.fb.BaseRequestListener;
import evtaza.brain.tuner.lite.fb.SessionEvents;
import evtaza.brain.tuner.lite.fb.SessionStore;
import evtaza.brain.tuner.lite.view.LoginButton;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class FacebookLoginActivity extends Activity {
	
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	private static final String TAG = "FacebookLoginActivity";

	// Facebook related parameters
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Passed to the login button on both login paths: first login in onCreate and re-login after
	 * the user picks a new account.
	 */
	private static final String[] PERMISSIONS =
		new String[] {"publish_stream", "read_stream", "offline_access"};

	
	private Toast mToast;
    /**
     * Every Log call in this class is guarded by this flag, so with it false nothing is logged.
     */
    private boolean mbIsDebugMode = false;
    private Resources mResources;
	private LoginButton mLoginButton;
    /**
     * getStringExtra returns null when the extra is absent, so these can become null; publish
     * substitutes "0" for null.
     */
    private String mStrProblems = "";
    private String mStrSeconds = "";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// set the layout
		setContentView(R.layout.facebook);
		
		// find the UI widgets, initialize fields
		mLoginButton = (LoginButton) findViewById(R.id.login);
		// One Toast is reused so showToast can cancel the message on screen before showing the
		// next.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		// create the facebook mobile instance
		mFacebook = new Facebook();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		// get the resources
		mResources = this.getResources();

		// get the result time
		if (getIntent() != null) {
			mStrProblems = getIntent().getStringExtra("Problems");
			mStrSeconds = getIntent().getStringExtra("Seconds");
			if (mbIsDebugMode && mStrProblems != null) {
				Log.d(TAG, mStrProblems);
			}
		}
		// restore the previous session
		SessionStore.restore(mFacebook, this);
		
		// hide the buttons, make button invisible firstly
		mLoginButton.setVisibility(View.INVISIBLE);
		
		// A valid restored session skips the login button and asks whether to publish with the
		// current account.
		if (mFacebook.isSessionValid()) {
			// publish directly
			onPublishConfirm();
		} else {
			// first time, do login
			SessionEvents.addAuthListener(new SampleAuthListener());
			SessionEvents.addLogoutListener(new SampleLogoutListener());
			mLoginButton.init(mFacebook, PERMISSIONS);
		}
	}
	
	
    /*
     * Make a toast on screen.
     */
    private void showToast(final String message) {
    	// Toast calls are posted to the UI thread, so showToast works from the publish thread or
    	// listener callbacks. Cancelling first replaces a visible message instead of queueing a
    	// new one behind it.
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
					mToast.setText(message);
					mToast.show();
				}
			}
		});
    }
    
    /*
     * Ask user whether to publish the successful score.
     */
    private void onPublishConfirm() {

    	String title = mResources.getString(R.string.app_name);
    	String message = mResources.getString(R.string.facebook_confirm);
    	String yesBtn = mResources.getString(R.string.facebook_confirm_publish);
    	String noBtn = mResources.getString(R.string.facebook_confirm_new_account);
    	
    	// The dialog is not cancelable, so the user must pick publish or a new account; back
    	// cannot leave the activity blank.
    	new AlertDialog.Builder(this)
    	.setTitle(title)
    	.setMessage(message)
    	.setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// publish only starts a thread, so the success toast and finish come before
				// Facebook replies.
				publish(FacebookLoginActivity.this);
				showToast(mResources.getString(R.string.facebook_login_success));
				finish();
			}
		})
    	.setNegativeButton(noBtn, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
	        	// Clears the token, expiry, cookies and stored session so the next login cannot
	        	// reuse this account.
	        	mLoginButton.setVisibility(View.INVISIBLE);
	        	// logout the session
	            mFacebook.setAccessToken(null);
	            mFacebook.setAccessExpires(0);
	            Util.clearCookies(FacebookLoginActivity.this);
	            SessionStore.clear(FacebookLoginActivity.this);
	            // Auth listeners are cleared before one is added, so a later successful login runs
	            // publish only once from this activity.
	            SessionEvents.clearAuthListener();
	            // login again with a different account
				SessionEvents.addAuthListener(new SampleAuthListener());
				SessionEvents.addLogoutListener(new SampleLogoutListener());
				mLoginButton.init(mFacebook, PERMISSIONS);
			}
		})
		.setCancelable(false)
		.show();
    }

    /**
     * Escapes text for HTML. Each newline becomes a "<br />" tag, which is kept, and other
     * characters below 0x20 are dropped, while spaces, ASCII digits and ASCII letters are kept.
     * Every other character becomes a decimal entity padded to at least three digits, so '&' (38)
     * becomes "&#038;" and 'é' (233) becomes "&#233;". Codes above 999 are not padded, so 8364
     * becomes "&#8364;".
     */
    public static String transformToHTML(String str) {
		
		// Newlines are turned into tags first, so the second pass can recognise "<br />" and skip
		// it unescaped. A literal "<br />" typed in the input is kept the same way.
		StringBuffer strTemp = new StringBuffer(str);
		int ascii_value;
		String ascii_string;
		// check line break
		for (int i = 0; i < strTemp.length(); i++) {
		    if (strTemp.charAt(i) == '\n') {
		    	strTemp.replace(i, (i+1), "<br />");
		    }
		}
		// The index is advanced inside each branch. A dropped control character is not skipped,
		// because the next character shifts into position i.
		for (int i = 0; i < strTemp.length();) {
		    if (strTemp.charAt(i) < 0x20) {	// can not display
		    	strTemp.replace(i, (i+1), "");
		    } else if (strTemp.charAt(i) == '<' && strTemp.indexOf("<br />", i) == i) {	// line break
		    	i += 6;
		    } else if (strTemp.charAt(i) == 0x20) {	// space
		    	i++;		    	
		    } else if ((strTemp.charAt(i) >= '0' && strTemp.charAt(i) <= '9') ||
		    		   (strTemp.charAt(i) >= 'A' && strTemp.charAt(i) <= 'Z') ||
		    		   (strTemp.charAt(i) >= 'a' && strTemp.charAt(i) <= 'z') ) {
		    	i++;		    	
		    } else {
		    	// irregular characters, replace with html code format
				ascii_value = strTemp.charAt(i);
		    	
				ascii_string = String.valueOf(ascii_value);
				String temp = "";
				if (ascii_string.length() == 1) {
					temp = "00";
				} else if (ascii_string.length() == 2) {
					temp = "0";
				}
				strTemp.replace(i, (i+1), "&#" + temp + ascii_string + ";");
				// skip the whole inserted entity
				i += 3 + temp.length() + ascii_string.length();
		    }
		}
		String result = new String(strTemp);
		return result;
	}
	
	/**
	 * Percent-encodes a fixed set of ASCII punctuation, space and tab; letters, digits, newlines
	 * and non-ASCII characters pass unchanged. "a b&c" becomes "a%20b%26c".
	 */
	public static String transformToURL(String str) {
		
		StringBuffer strTemp = new StringBuffer(str);
		// Each replacement advances by 3 to step over the inserted "%XX", so its '%' is not
		// encoded again as "%25".
		for (int i = 0; i < strTemp.length(); ) {
			switch (strTemp.charAt(i)) {
			case 0x23:
				// #
				strTemp.replace(i, (i+1), "%23");
				i += 3;
				break;
			case 0x25:
				// %
				strTemp.replace(i, (i+1), "%25");
				i += 3;
				break;
			case 0x26:
				// &
				strTemp.replace(i, (i+1), "%26");
				i += 3;
				break;
			case 0x2B:
				// +
				strTemp.replace(i, (i+1), "%2B");
				i += 3;
				break;
			case 0x2C:
				// ,
				strTemp.replace(i, (i+1), "%2C");
				i += 3;
				break;
			case 0x2F:
				// /
				strTemp.replace(i, (i+1), "%2F");
				i += 3;
				break;
			case 0x3A:
				// :
				strTemp.replace(i, (i+1), "%3A");
				i += 3;
				break;
			case 0x3B:
				// ;
				strTemp.replace(i, (i+1), "%3B");
				i += 3;
				break;
			case 0x3C:
				// <
				strTemp.replace(i, (i+1), "%3C");
				i += 3;
				break;
			case 0x3D:
				// =
				strTemp.replace(i, (i+1), "%3D");
				i += 3;
				break;
			case 0x3E:
				// >
				strTemp.replace(i, (i+1), "%3E");
				i += 3;
				break;
			case 0x3F:
				// ?
				strTemp.replace(i, (i+1), "%3F");
				i += 3;
				break;
			case 0x40:
				// @
				strTemp.replace(i, (i+1), "%40");
				i += 3;
				break;
			case 0x5B:
				// [
				strTemp.replace(i, (i+1), "%5B");
				i += 3;
				break;
			case 0x5D:
				// ]
				strTemp.replace(i, (i+1), "%5D");
				i += 3;
				break;
			case 0x5E:
				// ^
				strTemp.replace(i, (i+1), "%5E");
				i += 3;
				break;
			case 0x7B:
				// {
				strTemp.replace(i, (i+1), "%7B");
				i += 3;
				break;
			case 0x7C:
				// |
				strTemp.replace(i, (i+1), "%7C");
				i += 3;
				break;
			case 0x7D:
				// }
				strTemp.replace(i, (i+1), "%7D");
				i += 3;
				break;
			case 0x7E:
				// ~
				strTemp.replace(i, (i+1), "%7E");
				i += 3;
				break;
			case 0x27:
				// '
				strTemp.replace(i, (i+1), "%27");
				i += 3;
				break;
			case 0x22:
				// "
				strTemp.replace(i, (i+1), "%22");
				i += 3;
				break;
			case 0x28:
				// (
				strTemp.replace(i, (i+1), "%28");
				i += 3;
				break;
			case 0x29:
				// )
				strTemp.replace(i, (i+1), "%29");
				i += 3;
				break;
			case 0x20:
				// space
				strTemp.replace(i, (i+1), "%20");
				i += 3;
				break;
			case 0x09:
				// tab
				strTemp.replace(i, (i+1), "%09");
				i += 3;
				break;
			default:
				i++;
				break;
			}
		}
		String result = new String(strTemp);
		return result;
	}
 
	/**
	 * Returns true only for a non-empty response that mentions neither "error_code" nor "error".
	 * An HTML response is read as a three-digit code at characters 6 to 8, and codes 200 or 102
	 * log the session out; a page without such a code is only reported.
	 */
	private boolean decodePublishReturn(String str) {
		
		// publish result
		if (str != null && str.length() > 0) {
			// For a page starting with "<HTML>", characters 6 to 8 are the three right after the
			// tag. A short or non-numeric page leaves errcode at 0, which matches no case and logs
			// nothing out.
			if (str.contains("<HTML>") || str.contains("<html>")) {
				// the error code is the next 3 digits
				int errcode = 0;
				try {
					errcode = Integer.parseInt(str.substring(6, 9));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				switch (errcode) {
				case 200:
				case 102:
				    try {
						mFacebook.logout(this);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}					
					break;
				}
			} else if (!str.contains("error_code") && !str.contains("error")) {
				// The HTML branch never reaches this return, so any HTML page yields false.
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * The return value means the thread started, not that the post succeeded. It is false without
	 * any request when the session is invalid.
	 */
	public boolean publish (final Context callingContext) {
		
		boolean bAlreadyPublished = false;
		
		if (mFacebook.isSessionValid()) {
			try {
		        // mFacebook.request returns the response string directly, so it runs off the UI
		        // thread.
		        Thread t = new Thread (new Runnable() {
					
					@Override
					public void run() {

				        try {
					    	// The parts are joined with spaces and then URL-encoded, so spaces
					    	// become "%20". With 20 problems and 45 seconds the text before
					    	// encoding is "<solved> 20 <problem> 45 <suffix> <link>".
					    	String strTemp = transformToURL(mResources.getString(R.string.solved) + " " + 
						        		((mStrProblems == null)? "0" : mStrProblems) + " " +
						        		mResources.getString(R.string.problem) + " " +
						        		((mStrSeconds == null)? "0" : mStrSeconds) + " " + 
						        		mResources.getString(R.string.suffix) + " " +
						        		mResources.getString(R.string.brain_tuner_link));	
					    	if (mbIsDebugMode) {
					    		Log.d(TAG, strTemp);
					    	}
				        	Bundle parameters = new Bundle();
				            parameters.putString("message", strTemp);
				            // The legacy REST method name goes in the parameters together with the
				            // message.
				            parameters.putString("method", "stream.publish");
				    		String response = mFacebook.request(parameters);
				    		// A 200 or 102 HTML reply logs the session out here; other replies
				    		// have no effect.
				    		decodePublishReturn(response);
		        		} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
				// if start, set result as true
				bAlreadyPublished = true;
	        } catch (IllegalThreadStateException e) {
				e.printStackTrace();
	        }

		}
		return bAlreadyPublished;
	}
	
	/**
	 * Registered with SessionEvents while the login button is shown; a successful login publishes,
	 * toasts and closes the activity.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			// mResources is set only in onCreate; the null check skips the callback if it fires
			// before that.
			if (mResources != null) {
				publish(FacebookLoginActivity.this);
				showToast(mResources.getString(R.string.facebook_login_success));
				finish();
			}
		}

		public void onAuthFail(String error) {
			// Any auth failure is reported as a network error and closes the activity.
			if (mResources != null) {
				showToast(mResources.getString(R.string.facebook_error_network));
				finish();
			}
		}
	}

	/**
	 * Registered alongside the auth listener; both logout callbacks take no action.
	 */
	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
		}

		public void onLogoutFinish() {
		}
	}
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and search are consumed by returning true, so their default handling never runs;
        // other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            	return true;
       case KeyEvent.KEYCODE_SEARCH:
            	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onStart()
	{
	    super.onStart();
	    // start Flurry Agent
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    
	}
	
	@Override
	protected void onStop()
	{
	    super.onStop();
	    // stop Flurry Agent
	    FlurryAgent.onEndSession(this);
	}	
	
    public class SampleRequestListener extends BaseRequestListener {
        public void onComplete(final String response) {
            try {
            	if (mbIsDebugMode) {
            		Log.d(TAG, "Response: " + response.toString());
            	}
                // The parsed JSON is discarded; parsing only surfaces JSON or Facebook errors,
                // which are logged only in debug mode.
                Util.parseJson(response);

            } catch (JSONException e) {
            	if (mbIsDebugMode) {
            		Log.w(TAG, "JSON Error in response");
            	}
            } catch (FacebookError e) {
            	if (mbIsDebugMode) {
            		Log.w(TAG, "Facebook Error: " + e.getMessage());
            	}
            }
        }
    }

	public class WallPostRequestListener extends BaseRequestListener {
        public void onComplete(final String response) {
        	if (mbIsDebugMode) {
        		Log.d(TAG, "Got response: " + response);
        	}
            try {
                // Reading "message" throws JSONException when the field is missing, which is
                // handled like malformed JSON.
                Util.parseJson(response).getString("message");
            } catch (JSONException e) {
            	if (mbIsDebugMode) {
            		Log.w(TAG, "JSON Error in response");
            	}
            } catch (FacebookError e) {
            	if (mbIsDebugMode) {
            		Log.w(TAG, "Facebook Error: " + e.getMessage());
            	}
            }
        }
    }	
    
    public class WallPostDeleteListener extends BaseRequestListener {
        public void onComplete(final String response) {
            // Only the exact body "true" counts as a successful delete; any other text is treated
            // as failure.
            if (response.equals("true")) {
            	if (mbIsDebugMode) {
            		Log.d(TAG, "Successfully deleted wall post");
            	}
            } else {
            	if (mbIsDebugMode) {  
            		Log.d(TAG, "Could not delete wall post");
            	}
            }
        }
    }	
   
    public class SampleDialogListener extends BaseDialogListener {
        public void onComplete(Bundle values) {
            final String postId = values.getString("post_id");
            if (postId != null) {
                // Fetches the new post asynchronously by its id and hands the reply to
                // WallPostRequestListener; nothing is requested when the dialog returns no
                // post_id.
                mAsyncRunner.request(postId, new WallPostRequestListener());
            }
        }
    }	
    	

}
