/*
 * Runs one timed round of true-or-false arithmetic. After an optional countdown it shows a list of
 * generated equations, the player marks each one right or wrong with two buttons, and the round is
 * scored as elapsed time plus an accuracy penalty, which is stored and can be shared. A Handler
 * drives the countdown and a once-a-second clock. GameAdapter generates the equations and judges
 * each answer, and the last answer calls onFinish, which reads and writes SharedPreferences for
 * the per-level best and a five-entry local score table. Time spent paused is collected in onPause
 * and onResume and subtracted from the round time, while the Level intent extra picks the item
 * count and the preference keys used throughout.
 */
package evtaza.brain.tuner.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.heyzap.sdk.HeyzapLib;

import evtaza.brain.tuner.lite.util.MultiResolutionManager;
import evtaza.brain.tuner.lite.util.SoundManager;

import java.util.ArrayList;

/**
 * Main interface for math playing game
 */
public class MainActivity extends Activity 
{
	/**
	 * Extra keys under which onUploadToFacebook passes the problem count and the formatted time to
	 * FacebookLoginActivity.
	 */
	public static final String FACEBOOK_PROBLEMS	= "Problems"; 
	public static final String FACEBOOK_SECONDS	= "Seconds";
	
	private static final String TAG = "MainActivity";

	/**
	 * Operator codes, matching the 0 to 3 range returned by createRandomOperator and the cases in
	 * process and getOperatorFromRandomOperator.
	 */
	private static final int	DIVIDE 										= 3;
	private static final int	MULTIPLY 									= 2;
	private static final int	MINUS 										= 1;
	private static final int	PLUS												= 0;
	
	/**
	 * Request code for the Facebook activity; onActivityResult finishes on any result without
	 * checking it.
	 */
	private static final int PUBLISH_TO_FACEBOOK						= 1;

	/**
	 * Message codes for mHandler: one countdown step, one clock tick, and an immediate start used
	 * when the countdown is turned off.
	 */
	private static final int PREPARATION_CODE								= 0;
	private static final int TICKING_CLOCK_CODE							= 1;
	private static final int START_CODE												= 2;
	/**
	 * Delay in ms between countdown numbers; TICKING_CLOCK_TIME is the clock tick period.
	 */
	private static final int WAIT_TIME													= 800;
	private static final int TICKING_CLOCK_TIME									= 1000;
	/**
	 * Number of equations in the list from the one being judged onward; it also sets the countdown
	 * length through mnCount, which starts at this value plus one.
	 */
	private static final int PRE_EXPRESSION_NUMBER 					= 3;
	/**
	 * Upper bounds for the random operands of each operator; every operand is drawn from 1 up to
	 * this value.
	 */
	private static final int	LEVEL_DIVIDE						= 10;
	private static final int	LEVEL_MULTIPLY					= 10;
	private static final int	LEVEL_MINUS						= 10;
	private static final int	LEVEL_PLUS							= 10;
	
	/**
	 * Minimum gap in ms between two answers before the list's layout animation is set again.
	 */
	private static final int	ANIMATION_TIME 					= 300;
	/**
	 * Size of each level's local score table, and also the divisor that makes each list row and
	 * the problem indicator one fifth of the list height.
	 */
	private static final int NUMBER_OF_HIGH_SCORE 	= 5;

	/**
	 * Preference keys for the five local score slots of each level, best first;
	 * checkAndUpdateLocalHighScore picks the array by comparing mnNumberOfItems with the level
	 * item counts.
	 */
	private static final String[] mLevel1HighScoreListIndex =
	{
		"L1_SCORE_1",
		"L1_SCORE_2",
		"L1_SCORE_3",
		"L1_SCORE_4",
		"L1_SCORE_5"
	};

	private static final String[] mLevel2HighScoreListIndex =
	{
		"L2_SCORE_1",
		"L2_SCORE_2",
		"L2_SCORE_3",
		"L2_SCORE_4",
		"L2_SCORE_5"
	};
		
	private static final String[] mLevel3HighScoreListIndex =
	{
		"L3_SCORE_1",
		"L3_SCORE_2",
		"L3_SCORE_3",
		"L3_SCORE_4",
		"L3_SCORE_5"
	};	

	/**
	 * Sound ids registered in prepareSoundEffect and played for a right answer, a wrong answer and
	 * the end of the round.
	 */
	private static final int WRONG 													= 4;
	private static final int CORRECT 												= 3;
	private static final int FINISH													= 2;


	private GameAdapter											mGameAdapter;
	/**
	 * Count of correctly judged equations in this round; it feeds the penalty, the accuracy and
	 * both share texts.
	 */
	private int																mnResult												= 0;
	private Button														mbtWrong, mbtRight;
	private ListView													mListView;
	private ImageView													mProblemIndicatorView;
	private LayoutAnimationController					mLayoutAnimationController;
	/**
	 * Times of the previous and current answer, used only to throttle the layout animation.
	 */
	private long															mlPreviousSystemTime						= 0;
	private long															mlCurrentSystemTime							= 0;
	private boolean														mbIsDebugMode										= false;
    private SoundManager											mSoundManager;
    private boolean														mbIsSound												= true;
    /**
     * Loaded from the Countdown preference; when false the game starts 100 ms after creation with
     * no 3-2-1 count.
     */
    private boolean														mbIsCountdownShow								= true;
    /**
     * Set on the first Back press while the cancel dialog is open; while it is true the clock
     * stops advancing.
     */
    private boolean														mbIsCancel											= false;
    /**
     * Paused flag and pause bookkeeping: mlPauseTime sums every pause span so onFinish can remove
     * it from the round time.
     */
    private boolean														mbIsPause												= false;
    private boolean														mbIsFinish											= false;
    private TextView													mTickingClockMinutes, mTickingClockSeconds;
    private TextView													mPreparationView;
    /**
     * Digits shown on the clock; the score itself is measured with System.currentTimeMillis, not
     * with these.
     */
    private int																mnSeconds												= 0;
    private int																mnMinutes												= 0;
    private long 															mlStartTime 										= 0;
    private long                              mlLastPauseTime									= 0;
    private long                              mlPauseTime											= 0;
    private long                              mlTotalTime											= 0;
    /**
     * Penalty in seconds, equal to the percentage of wrong answers, and accuracy in whole percent;
     * both are set in onFinish.
     */
    private float                             mfPenalty												= 0;
    private int                               mnAccuracy											= 0;
    /**
     * Countdown counter; each PREPARATION_CODE message decrements it before showing it, so a start
     * of 4 shows 3, 2, 1 and 0.
     */
    private int                               mnCount 												= PRE_EXPRESSION_NUMBER + 1;
    /**
     * Number of equations to judge in this round, chosen from the Level extra in getItemsPerLevel.
     */
    public  int                               mnNumberOfItems									= 0;
    private Resources                         mResources  										= null;

    /**
     * Filled by checkAndUpdateLocalHighScore with the slot number and score it writes.
     */
    private HighScoreObject[] mHighScoreList;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Sets scaling from a 480 by 800 reference to the real display size; getView later reads
		// its text size from the same manager.
		MultiResolutionManager.getMultiResolutionManagerInstance().setScalingRatio(
			480, 
			800, 
			this.getWindowManager().getDefaultDisplay().getWidth(), 
			this.getWindowManager().getDefaultDisplay().getHeight());

		// Android requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// Order matters: the item count and the Sound and Countdown settings must be loaded before
		// initilize posts the first handler message.
		initializeOrientation();
		getItemsPerLevel();
		readSettingsPreferences();
		prepareSoundEffect();
		initilize();
	}
	
	private void initializeOrientation()
	{
		// Locks the orientation to whichever one the display has at creation, so the screen does
		// not rotate during the round.
		Display display = ((WindowManager) getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		
		int nWidth  = display.getWidth();
		int nHeight = display.getHeight();
		
		if(nWidth < nHeight)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
		else
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	private void getItemsPerLevel()
	{
		// The Level extra defaults to 1, and any value other than 2 or 3 also falls back to the
		// level 1 item count.
		int nLevel = this.getIntent().getIntExtra("Level", 1);
		switch (nLevel)
		{
			case 1:
				mnNumberOfItems = WelcomeActivity.ITEMS_OF_LEVEL_1;
				break;
			case 2:
				mnNumberOfItems = WelcomeActivity.ITEMS_OF_LEVEL_2;
				break;
			case 3:
				mnNumberOfItems = WelcomeActivity.ITEMS_OF_LEVEL_3;
				break;
			default:
				mnNumberOfItems = WelcomeActivity.ITEMS_OF_LEVEL_1;
				break;
		}
	}

	private void initilize()
	{
		if(mbIsDebugMode)
		{
			Log.d(TAG, "Initialize UI");
		}
	    
		// Views come from R.layout.main, so setContentView must already have run.
		mListView 										= (ListView) 				findViewById(R.id.list_view);
		mLayoutAnimationController 		= AnimationUtils.loadLayoutAnimation(this, R.anim.layout_controller);
		mbtWrong 											= (Button)             findViewById(R.id.wrong_button);
		mbtRight 											= (Button)             findViewById(R.id.right_button);
		mTickingClockMinutes					= (TextView)						findViewById(R.id.ticking_clock_minutes);
		mTickingClockSeconds					= (TextView)						findViewById(R.id.ticking_clock_seconds);
		mPreparationView							= (TextView)						findViewById(R.id.prepapation_view);
		
		mbtWrong.setEnabled(true);
		mbtRight.setEnabled(true);
		
		mResources												= getResources();
		
		mHighScoreList = new HighScoreObject[NUMBER_OF_HIGH_SCORE];
		
		// Both paths reach startGame through mHandler: START_CODE directly after 100 ms, or
		// PREPARATION_CODE once the countdown reaches zero.
		if(!mbIsCountdownShow)
		{
			mHandler.sendEmptyMessageDelayed(START_CODE, 100);
  	}
  	else
  	{
  		mHandler.sendEmptyMessage(PREPARATION_CODE);
  	}
  }

	private void prepareSoundEffect()
	{
		mSoundManager = new SoundManager();
		// Sounds are keyed by the FINISH, CORRECT and WRONG constants that the later playSound
		// calls use.
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(FINISH, R.raw.trumpets_fanfar);
		mSoundManager.addSound(CORRECT, R.raw.right);
		mSoundManager.addSound(WRONG, R.raw.wrong);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = true;
		boolean bIsHandledKey = false;
		
		switch(keyCode)
		{
			// The first Back press shows the cancel dialog and consumes the key. While mbIsCancel
			// stays true, a second Back press, including the one the dialog's Yes button sends,
			// goes to the default handling, which finishes the activity.
			case KeyEvent.KEYCODE_BACK:
			{
				if(!mbIsCancel)
				{
					bIsHandledKey = true;
					mbIsCancel = true;
					onCancel();
				}
				break;
			}
			// Menu and Search are consumed so they do nothing during a round.
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
			{
				bIsHandledKey = true;
				break;
			}
		}

		if(!bIsHandledKey)
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	
	@Override
	protected void onPause()
	{
	  // Records when the pause began; the clock message skips ticks while mbIsPause is true.
	  mbIsPause = true;
		mlLastPauseTime = System.currentTimeMillis();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		if(mbIsPause)
		{
		  // Example: paused at 10000 ms and resumed at 14500 ms adds 4500 ms, which onFinish
		  // subtracts from the round time.
		  mlPauseTime += System.currentTimeMillis() - mlLastPauseTime;
		  mbIsPause   = false;
		}
		super.onResume();
	}

	private void startGame()
	{
		// The round time starts here, after any countdown, not in onCreate.
		mlStartTime = System.currentTimeMillis();

		// GameAdapter throws NullPointerException when no inflater is returned; the catch then
		// closes the activity.
		try
		{
			// Initialize game adapter
			mGameAdapter = new GameAdapter(this, new ArrayList<GameObject>());
	
			// Assign adapter to list view
			mListView.setAdapter(mGameAdapter);
			mListView.setVisibility(View.VISIBLE);
			mListView.setSelected(true);
			
      // Sizes the indicator to one row, the list height divided by five. If the list has not been
      // laid out yet its size reads 0, and the clock handler fixes it on a later tick.
      mProblemIndicatorView = (ImageView)findViewById(R.id.problem_indicator);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProblemIndicatorView.getLayoutParams();
			layoutParams.width 				= mListView.getWidth();
			layoutParams.height				= mListView.getHeight() / NUMBER_OF_HIGH_SCORE;
			mProblemIndicatorView.setScaleType(ImageView.ScaleType.FIT_XY);
			mProblemIndicatorView.setLayoutParams(layoutParams);
			mProblemIndicatorView.setVisibility(View.VISIBLE);
			
			mPreparationView.setVisibility(View.GONE);

			// Consuming every touch keeps the player from scrolling the list; only setSelection in
			// the button listeners moves it.
			mListView.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					return true;
				}
			});
			
			mbtWrong.setOnClickListener(mWrongClickListener);
			mbtRight.setOnClickListener(mCorrectClickListener);
		} 
		catch (NullPointerException e)
		{
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Each button judges the current equation and then scrolls to the newest row.
	 */
	private View.OnClickListener mWrongClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			mGameAdapter.addWrong();
			mListView.setSelection(mGameAdapter.mExpression.size() - 1);
		}
	};
	
	private View.OnClickListener mCorrectClickListener = new View.OnClickListener()
	{
		
		public void onClick(View v)
		{
			mGameAdapter.addCorrect();
			mListView.setSelection(mGameAdapter.mExpression.size() - 1);
		}
	};

	private void onFinish()
	{
		if(mbIsSound)
		{
			mSoundManager.playSound(FINISH);
		}
		
		// Round time in ms with paused spans removed; the score then adds the penalty seconds
		// converted to ms.
		mlTotalTime 		= System.currentTimeMillis() - mlStartTime - mlPauseTime;

    // Previous best for this level, read before writePreferences can overwrite it below; 0 means
    // none was stored.
    final long  lLastBestScore = readPreferences();
		// Example: 20 items with 18 correct gives a penalty of 10.0 and accuracy 90, so a 30000 ms
		// round scores 40000 ms, shown as 40.0 seconds.
		mfPenalty 	= getPenalty(mnResult, mnNumberOfItems);
		mnAccuracy 	= getAccuracy(mnResult, mnNumberOfItems);

		final long 		lCurrentBestScore = (long)(mlTotalTime + (mfPenalty * 1000));
		final float   fCurrentTime      = (float)lCurrentBestScore / 1000.0f;
		
		// Updates the five-slot table in seconds, separately from the per-level best in ms written
		// by writePreferences.
		checkAndUpdateLocalHighScore(fCurrentTime);
		
		boolean  bIsNewScore = false;
		// A new best is recorded when nothing was stored yet or when the new score in ms is lower;
		// only then is publishing offered.
		if(lLastBestScore == 0)
		{
			bIsNewScore = true;
			writePreferences();
		}
		else if(lCurrentBestScore < lLastBestScore)
		{
			bIsNewScore = true;
			writePreferences();
		}
		final boolean bUploadToFacebook = bIsNewScore;
		String[]  information = getMessageFromTime(lLastBestScore, lCurrentBestScore, mnResult, mnNumberOfItems);
		String 		title   		= information[0];
		// With a penalty, the message shows raw time plus penalty equals score; without one, it
		// shows the item count and the score. Both versions end with the accuracy and the text
		// from getMessageFromTime.
		String 		message 		= (mfPenalty > 0) ? getSecondFromMilliseconds(mlTotalTime) 
			           + " "+ mResources.getString(R.string.finish_game_sec) + ((mfPenalty > 0) ?
	             (" + " + mfPenalty + " " +mResources.getString(R.string.finish_game_penalty) +" ") : " ") 
	             + "= " + getSecondFromMilliseconds(lCurrentBestScore) 
	             + " " +  mResources.getString(R.string.finish_game_second) +" " + "\n"
	             + mResources.getString(R.string.finish_game_accuracy) +" " 
	             + mnAccuracy +".\n" 
	             + information[1] 
	             : 
	             mnNumberOfItems + " " + mResources.getString(R.string.problems) + " " + mResources.getString(R.string.in) + " "+getSecondFromMilliseconds(lCurrentBestScore) 
	             + " " +  mResources.getString(R.string.finish_game_second) +" " + "\n"
	             + mResources.getString(R.string.finish_game_accuracy) +" " 
	             + mnAccuracy +".\n" 
	             + information[1] ;
		final String totalTime		= getSecondFromMilliseconds(lCurrentBestScore);             
		String buttonText = mResources.getString(R.string.finish_game_ok_button);

		// popup score
		final String msg = mResources.getString(R.string.solved) + " " + mnResult + " " + mResources.getString(R.string.problem) + " " + fCurrentTime + " " + mResources.getString(R.string.suffix) + " " + mResources.getString(R.string.brain_tuner_link);
		// The dialog can only be closed with its button. A new best leads to the publish prompt;
		// any other result posts a Heyzap check-in with msg and closes the activity.
		new AlertDialog.Builder(MainActivity.this)
			.setTitle(title)
			.setIcon(R.drawable.icon)
			.setMessage(message)
			.setPositiveButton(buttonText, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					if(bUploadToFacebook)
					{
					  onUploadToFacebook(mnResult + "", totalTime);
					}
					else
					{
						HeyzapLib.checkin(getApplicationContext(), msg);					
					  finish();
					}
				}
			})
			.setCancelable(false)
			.show();
	}

	/**
	 * Offers to publish the result. Each of its paths reaches finish, either directly or through
	 * onActivityResult after FacebookLoginActivity returns.
	 */
	private void onUploadToFacebook(final String strProblems, final String totalTime)
	{
		String title        = mResources.getString(R.string.app_name);
		String message      = mResources.getString(R.string.publish_to_facebook);
		String yesBtn       = mResources.getString(R.string.publish_yes);
		String noBtn        = mResources.getString(R.string.publish_no);

		new AlertDialog.Builder(MainActivity.this)
			.setTitle(title)
			.setIcon(R.drawable.icon)
			.setMessage(message)
			.setPositiveButton(yesBtn, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// If user agrees to upload result to Facebook, launch
					// an Facebook activity and pass the result into that
					// activity
					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
					// A null active network means there is no connection, so the player gets a
					// toast and the activity closes without publishing.
					NetworkInfo   nwInfo = connectivityManager.getActiveNetworkInfo();
					if(nwInfo != null)
					{
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, FacebookLoginActivity.class);
						intent.putExtra(FACEBOOK_PROBLEMS , strProblems);
						intent.putExtra(FACEBOOK_SECONDS 	, totalTime);

						startActivityForResult(intent, PUBLISH_TO_FACEBOOK);
					}
					else
					{
						Toast.makeText(MainActivity.this, mResources.getString(R.string.facebook_error_network), Toast.LENGTH_SHORT).show();	
						finish();				
					}
				}
			})
			.setNegativeButton(noBtn, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// This text uses the formatted totalTime string, while the check-in text in
					// onFinish uses the float seconds.
					final String msg = mResources.getString(R.string.solved) + " " + strProblems + " " + mResources.getString(R.string.problem) + " " + totalTime + " " + mResources.getString(R.string.suffix) + " " + mResources.getString(R.string.brain_tuner_link);
					HeyzapLib.checkin(getApplicationContext(), msg);					
					MainActivity.this.finish();
				}
			})
			.setCancelable(false)
			.show();		
	}

	
	/**
	 * Picks a title and message by comparing the current score with the previous best, both in ms.
	 * Example: with a best of 20000 and a current score of 45000, the score exceeds 40000 but not
	 * 50000, so the twice-as-slow tier applies and the accuracy decides between the more_speed
	 * title alone and the try_harder pair.
	 */
	private String[] getMessageFromTime(final long lLastBestTime, final long lCurrentTime, final int nNumberOfCorrectAnswer, final int nTotalNumber)
	{
		String title = "";
		String message = "";

		if(mResources != null)
		{
			// With no previous best, the result gets the same congratulations text as a score at
			// or below the best but above half of it.
			if(lLastBestTime == 0)
			{
				title    = mResources.getString(R.string.congratulations);
				message  = mResources.getString(R.string.amazing_explanation);
			}
			else if(lCurrentTime > (lLastBestTime * 2.5))
			{
				// Perfect but very slow rounds get only a title, and the message stays empty.
				if(mnAccuracy == 100)
				{
					title    = mResources.getString(R.string.perfect_slow);
				}
				else
				{
					title    = mResources.getString(R.string.not_good);
					message  = mResources.getString(R.string.try_again);
				}
			}
			else if(lCurrentTime > (lLastBestTime * 2))
			{
				if(mnAccuracy == 100)
				{
				  title    = mResources.getString(R.string.more_speed);
				}
				else
				{
					title    = mResources.getString(R.string.try_harder);
					message  = mResources.getString(R.string.better_practice);
				}
			}
			else if(lCurrentTime > (lLastBestTime * 1.5))
			{
				title    = mResources.getString(R.string.good_job);
		    message  = mResources.getString(R.string.good_time);
			}
			else if(lCurrentTime > (lLastBestTime))
			{
				title    = mResources.getString(R.string.great_speed);
		    message  = mResources.getString(R.string.nice_explanation);
			}
			else if(lCurrentTime > (lLastBestTime * 0.5))
			{
				title    = mResources.getString(R.string.congratulations);
		    message  = mResources.getString(R.string.amazing_explanation);
			}
			else
			{
				// Reached only when the score is at most half the previous best.
				title    = mResources.getString(R.string.expert);
		    message  = mResources.getString(R.string.send_feedback);
			}
		}
		// Both strings stay empty when resources have not been loaded.
		return new String[] {title, message};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any return from the publishing activity, whatever its result, closes this screen.
		finish();
	}

	/**
	 * The penalty in seconds is the percentage of wrong answers, 100 times wrong divided by total,
	 * so 3 wrong out of 15 gives 20.0; zero items gives 0.
	 */
	private float getPenalty(float numberOfCorrectAnswer, float totalNumber)
	{
		return (totalNumber > 0) ? (100.0f * (totalNumber - numberOfCorrectAnswer) / totalNumber) : 0;
	}
	
	/**
	 * The result is truncated, so 2 correct out of 3 gives 66; zero items gives 0.
	 */
	private int getAccuracy(float numberOfCorrectAnswer, float totalNumber)
	{
		return (totalNumber > 0) ? (int)((numberOfCorrectAnswer / totalNumber) * 100.0f) : 0;
	}
	
	/**
	 * Yes replays Back through onKeyDown, which now reaches the default handling because
	 * mbIsCancel is set. No clears the flag, so the clock resumes and the next Back press shows
	 * this dialog again.
	 */
	private void onCancel()
	{
		String message      = mResources.getString(R.string.cancel_game_message);
		String title        = mResources.getString(R.string.cancel_game_title);
		String yesBtn       = mResources.getString(R.string.cancel_game_yes_button);
		String noBtn        = mResources.getString(R.string.cancel_game_no_button);

		new AlertDialog.Builder(MainActivity.this)
			.setTitle(title)
			.setIcon(R.drawable.icon)
			.setMessage(message)
			.setPositiveButton(yesBtn, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
			})
			.setNegativeButton(noBtn, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
				  mbIsCancel = false;
				}
			})
			.setCancelable(false)
			.show();				
	}
	
	/**
	 * Archive for queued object in 'Expresion list' in list view
	 */
	class GameObject
	{
		/**
		 * realResult is -1 until the equation is judged, then 1 for a right answer and 0 for a
		 * wrong one; expectedResult tells whether the shown equation is true.
		 */
		int				realResult;
		String		expression;
		boolean		expectedResult;

		public GameObject(int userSelection, String expression, boolean expectedResult)
		{
			this.realResult = userSelection;
			this.expression = expression;
			this.expectedResult = expectedResult;
		}
	}
	
	/**
	 * Array adapter for 'Expression list' in list view
	 */
	class GameAdapter extends BaseAdapter
	{
		/**
		 * Holds every equation shown so far plus the newer ones below it; the one being judged
		 * sits at size minus PRE_EXPRESSION_NUMBER.
		 */
		public ArrayList<GameObject> mExpression;

		private LayoutInflater       mInflater   = null;
		private Context              mContext    = null;

		/**
		 * Seeds the list with three equations so the first judged item has two more shown below
		 * it. It throws NullPointerException when no inflater service is returned, and with a null
		 * context it leaves every field null.
		 */
		public GameAdapter(Context context, ArrayList<GameObject> expression) throws NullPointerException
		{
			if(context != null)
			{
				mContext = context;
				mExpression = expression;
				for (int i = 0; i < PRE_EXPRESSION_NUMBER; i++)
				{
					mExpression.add(process());
				}
				mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (mInflater == null)
				{
					throw new NullPointerException();
				}
			}
		}
		
		/**
		 * Wrong button: it scores a point when the judged equation is false. Whether or not it
		 * scores, it appends one new equation unless this was the last item.
		 */
		public boolean addWrong()
		{
			boolean bRet = true;
			if(mExpression != null)
			{
				// The item three places from the end is the one being judged; the two after it are
				// the upcoming rows.
				GameObject object = mExpression.get(mExpression.size() - PRE_EXPRESSION_NUMBER);
				if(object.expectedResult == false)
				{
					// correct
					mExpression.get(mExpression.size() - PRE_EXPRESSION_NUMBER).realResult = 1;

					if(mbIsSound)
					{
						mSoundManager.playSound(CORRECT);
					}
					mnResult++;
					if(mbIsDebugMode)
					{
						Log.d(TAG, "Right!");
					}
				}
				else if(object.expectedResult == true)
				{
					// wrong
					mExpression.get(mExpression.size() - PRE_EXPRESSION_NUMBER).realResult = 0;
					if(mbIsSound)
					{
						mSoundManager.playSound(WRONG);
					}
					if(mbIsDebugMode)
					{
						Log.d(TAG, "Wrong!");
					}
				}

				// Finish test: the list starts with three items, so item k is judged when the size
				// is k plus three, and this test matches when k is mnNumberOfItems minus 1, the
				// last item. No new equation is appended then. Example: a 20-item round ends when
				// the size is 22.
				if (mExpression.size() == (mnNumberOfItems - 1 + PRE_EXPRESSION_NUMBER))
				{
					mbIsFinish    = true;
					mbtWrong.setEnabled(false);
					mbtRight.setEnabled(false);
					mbtWrong.setVisibility(View.INVISIBLE);
					mbtRight.setVisibility(View.INVISIBLE);
					
					// Refreshes the list before onFinish so the final mark is drawn under the
					// result dialog.
					notifyDataSetChanged();

					onFinish();
				}
				else
				{
					mlCurrentSystemTime = System.currentTimeMillis();
					// Sets the layout animation only when answers come more than ANIMATION_TIME ms
					// apart.
					if(mlCurrentSystemTime - mlPreviousSystemTime > ANIMATION_TIME)
					{
						mListView.setLayoutAnimation(mLayoutAnimationController);
					}
					mlPreviousSystemTime = System.currentTimeMillis();
	
					mExpression.add(process());
					
					notifyDataSetChanged();
				}
			}
			else
			{
				bRet = false;
			}
			return bRet;
		}

		/**
		 * Mirror of addWrong for the Right button: it scores a point when the judged equation is
		 * true.
		 */
		public boolean addCorrect()
		{
			boolean bRet = true;
			if(mExpression != null)
			{
				GameObject object = mExpression.get(mExpression.size() - PRE_EXPRESSION_NUMBER);
				if(object.expectedResult == true)
				{
					// correct
					mExpression.get(mExpression.size() - PRE_EXPRESSION_NUMBER).realResult = 1;

					if(mbIsSound)
					{
						mSoundManager.playSound(CORRECT);
					}
					mnResult++;
					if(mbIsDebugMode)
					{
						Log.d(TAG, "Right!");
					}
				}
				else if(object.expectedResult == false)
				{
					// wrong
					mExpression.get(mExpression.size() - PRE_EXPRESSION_NUMBER).realResult = 0;

					if(mbIsSound)
					{
						mSoundManager.playSound(WRONG);
					}
					if(mbIsDebugMode)
					{
						Log.d(TAG, "Wrong!");
					}
				}

				if (mExpression.size() == (mnNumberOfItems - 1 + PRE_EXPRESSION_NUMBER))
				{
					mbIsFinish    = true;
					
					notifyDataSetChanged();
					
					mbtWrong.setEnabled(false);
					mbtRight.setEnabled(false);
					mbtWrong.setVisibility(View.INVISIBLE);
					mbtRight.setVisibility(View.INVISIBLE);

					onFinish();
				}
				else
				{
					mlCurrentSystemTime = System.currentTimeMillis();
					if(mlCurrentSystemTime - mlPreviousSystemTime > ANIMATION_TIME)
					{
						mListView.setLayoutAnimation(mLayoutAnimationController);
					}
					mlPreviousSystemTime = System.currentTimeMillis();
	
					mExpression.add(process());
					
					notifyDataSetChanged();
				}
			}
			else
			{
				bRet = false;
			}
			return bRet;
		}

		
		/**
		 * Rounds a uniform value scaled to the range, so for 1 to 10 the result is 1 to 10
		 * inclusive, with the two end values half as likely as the others. Example: 0.95 times 9
		 * is 8.55, which rounds to 9, plus 1 gives 10.
		 */
		private int createRandomValue(int nMin, int nMax)
		{
			int nRange    = nMax - nMin;			
			float fRandom = (float) (Math.random());
			int nRand     = Math.round(fRandom * nRange) + nMin;
			
		  return nRand;
		}
		
		/**
		 * Maps an operator code to its spaced symbol; codes outside 0 to 3 fall back to plus.
		 */
		private String getOperatorFromRandomOperator(int nValue)
		{
			String string = " + ";

			switch (nValue)
			{
				case PLUS:
				{
					string = " + ";
				}
				break;
	
				case MINUS:
				{
					string = " - ";
				}
				break;
	
				case MULTIPLY:
				{
					string = " x ";
				}
				break;
	
				case DIVIDE:
				{
					string = " / ";
				}
				break;
			}
			return string;
		}
		
		/**
		 * Returns 0 to 3. Because of rounding, 0 and 3 each cover half the width that 1 and 2 do,
		 * so plus and divide come up less often than minus and multiply.
		 */
		private int createRandomOperator()
		{
			float fRandom = (float) (Math.random());
			return Math.round(fRandom * 3);			
		}
		
		/**
		 * True when the random value is below 0.5, so true and false equations are about equally
		 * likely.
		 */
		private boolean createRandomWrongOrCorrect()
		{
			boolean bRet 	 = false;
			float fRandom = (float) (Math.random());
			if(Math.round(fRandom) < 1)
			{
				bRet = true;
			}
			return bRet;
		}
		
		/**
		 * Returns plus or minus one with about equal odds; process uses it to make a false
		 * equation off by one.
		 */
		private int createRandomIncreaseOrDecrease()
		{
			int nRet 			= -1;
			float fRandom = (float) (Math.random());
			if(Math.round(fRandom) == 1)
			{
				nRet = 1;
			}
			return nRet;
		}
		
		private GameObject process()
		{
			// Decides first whether the equation will be true, then builds a correct equation and
			// shifts it by one if it must be false.
			boolean bExpetedResult = createRandomWrongOrCorrect();
			if(mbIsDebugMode)
			{
				Log.d(TAG, "Expect Result: " + ((bExpetedResult) ? "Correct" : "Wrong"));
			}
			int nOperator = createRandomOperator();

			// Calculate result
			// for PLUS		: number1 + number2 = candidate number
			// for MINUS	: number1 - number2 = candidate number
			// for MULTIPLY	: number1 * number2 = candidate number
			// for DIVIDE	: number1 / number2 = candidate number
			int nNumber1 = 0;
			int nNumber2 = 0;
			int nResult  = 0;

			// get operator
			final String operator = getOperatorFromRandomOperator(nOperator);

			switch (nOperator)
			{
				case PLUS:
				{
					nNumber1  = createRandomValue(1, LEVEL_PLUS);
					nNumber2  = createRandomValue(1, LEVEL_PLUS);
					nResult   = nNumber1 + nNumber2;
				}
				break;

				case MINUS:
				{
					nNumber1 = createRandomValue(1, LEVEL_MINUS);
					nNumber2 = createRandomValue(1, LEVEL_MINUS);
					nResult = nNumber1 - nNumber2;
				}
				break;

				case MULTIPLY:
				{
					nNumber1 = createRandomValue(1, LEVEL_MULTIPLY);
					nNumber2 = createRandomValue(1, LEVEL_MULTIPLY);
					nResult = nNumber1 * nNumber2;
				}
				break;

				case DIVIDE:
				{
					// Division is built backward from the quotient and the divisor so the dividend
					// is an exact multiple. Example: 7 and 6 give 42 / 6 = 7.
					nResult  = createRandomValue(1, LEVEL_DIVIDE);
					nNumber2 = createRandomValue(1, LEVEL_DIVIDE);
					nNumber1 = nResult * nNumber2;
				}
				break;
			}

			if (bExpetedResult == false)
			{
				// For division the dividend is shifted instead of the result, so a false item such
				// as 43 / 6 = 7 is not exactly divisible. The other operators shift the result, so
				// 6 x 7 = 42 can show 41 or 43.
				if (nOperator == DIVIDE)
				{
					nNumber1 += createRandomIncreaseOrDecrease();
				}
				else
				{
					nResult += createRandomIncreaseOrDecrease();
				}
			}

			// realResult starts at -1, which getView treats as not yet judged.
			GameObject object = new GameObject(-1, nNumber1 + operator + nNumber2 + " = "+ nResult, bExpetedResult);
			return object;
		}

		public int getCount()
		{
			return (mExpression == null) ? 0 : mExpression.size();
		}

		public Object getItem(int position)
		{
			Object item = null;
			if ((mExpression == null) || (position < 0) || (position >= mExpression.size()))
			{
				// Do nothing
			}
			else
			{
				item = mExpression.get(position);
			}
			return item;
		}

		public long getItemId(int position)
		{
			// Row ids are the positions themselves; out-of-range positions and a missing list give
			// -1.
			return (mExpression == null) ? -1 : (((position < 0) || (position >= mExpression.size())) ? -1 : position);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			
			View view = convertView;
			if (view == null)
			{
				view = mInflater.inflate(R.layout.list_item, parent, false);
			}

			// Every row gets the list width and one fifth of its height, so five rows fill the
			// list.
			AbsListView.LayoutParams layoutParams = ((AbsListView.LayoutParams)view.getLayoutParams());
			layoutParams.width 				= mListView.getWidth();
			layoutParams.height				= mListView.getHeight() / NUMBER_OF_HIGH_SCORE;
			
			view.setLayoutParams(layoutParams);
			// Rows are returned unfilled when the list or context is missing or the context is not
			// this activity.
			if ((mExpression == null) || (mContext == null) || !(mContext instanceof MainActivity))
			{
				return view;
			}

			final TextView expressionView = (TextView)view.findViewById(R.id.expression);
			
			expressionView.setTextSize(MultiResolutionManager.getMultiResolutionManagerInstance().getTextSizeForScrollView());
			final ImageView image = (ImageView)view.findViewById(R.id.result_image);
			
			final GameObject  object  = mExpression.get(position);
			// Judged rows show the right or wrong image; unjudged rows hide it.
			if (object.realResult == 1)
			{
				view.setVisibility(View.VISIBLE);
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.right);
				if(mbIsDebugMode)
				{
					Log.d(TAG, "Correct");
				}
			}
			else if (object.realResult == 0)
			{
				view.setVisibility(View.VISIBLE);
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.wrong);
				if(mbIsDebugMode)
				{
					Log.d(TAG, "Wrong");
				}
			}
			else
			{
				image.setVisibility(View.INVISIBLE);
				// Unjudged rows past position mnNumberOfItems minus 1 are generated equations
				// beyond the round's last item, and they are drawn in white instead of black.
				if(position > mnNumberOfItems-1)
				{
				  expressionView.setTextColor(Color.WHITE);
				}
				else
				{
			    expressionView.setTextColor(Color.BLACK);				
				}
			}
			expressionView.setText(object.expression);
			return view;
		}
	}

	/*
	 * Start game when finish preparation step.
	 */
	private Handler mHandler = new Handler()
	{
  	public void handleMessage(Message msg)
  	{
  		super.handleMessage(msg);
  		switch(msg.what)
  		{
  			case PREPARATION_CODE:
  			{
  				// Example with mnCount at 4: the handler shows 3, 2 and 1 at 800 ms steps, then
  				// reaches 0, schedules the first clock tick one second later and calls startGame,
  				// which hides the countdown view.
  				mnCount--;
  				mPreparationView.setText("" + mnCount);
  				if(mnCount != 0)
  				{
  					mHandler.sendEmptyMessageDelayed(PREPARATION_CODE, WAIT_TIME);
  				}
  				else
  				{
  					// Drops any other pending countdown messages so the game starts only once.
  					mHandler.removeMessages(PREPARATION_CODE);
  					mHandler.sendEmptyMessageDelayed(TICKING_CLOCK_CODE, TICKING_CLOCK_TIME);
  					startGame();
  				}
  				break;
  			}
  			case TICKING_CLOCK_CODE:
  			{
  			  // The clock advances only while minutes are at most 99 and the round is neither
  			  // finished, cancelled nor paused; the message still re-posts itself every second
  			  // either way.
  			  if(mnMinutes <= 99)
  			  {
  				  if(!mbIsFinish)
  				  {
  				    if(!mbIsCancel)
  				    {
  				      if(!mbIsPause)
  				      {
  		            if(mnSeconds < 59)
   		            {
  		              mnSeconds++;
   		            }
   		            else
   		            {
      		          mnSeconds = 0;
       		        mnMinutes++;
       		      }
  				      // getTimeStringFromDigit returns "00" for values above 59, so minutes past
  				      // 59 show as 00.
  				      mTickingClockSeconds.setText(getTimeStringFromDigit(mnSeconds));
  				      mTickingClockMinutes.setText(getTimeStringFromDigit(mnMinutes));
  				      }
  		        }
  				  }
  			  }

  					// Retries the indicator size on each tick while its height is still 0, which
  					// happens when the list had not been laid out when startGame ran.
  					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProblemIndicatorView.getLayoutParams();
  					if(layoutParams.height == 0)
  					{
  						layoutParams.width = mListView.getWidth();
  						layoutParams.height = mListView.getHeight() / NUMBER_OF_HIGH_SCORE;
 	            
  						mProblemIndicatorView.setScaleType(ImageView.ScaleType.FIT_XY);
  						mProblemIndicatorView.setLayoutParams(layoutParams);
  						mProblemIndicatorView.setVisibility(View.VISIBLE);
  					}    				  

  					// Keeps ticking until onDestroy removes the pending messages.
  					sendEmptyMessageDelayed(TICKING_CLOCK_CODE, TICKING_CLOCK_TIME);	
  			  break;
  			}
  			// Used when the countdown is off: starts the clock schedule and the game at once.
  			case START_CODE:
  			{
					sendEmptyMessageDelayed(TICKING_CLOCK_CODE, TICKING_CLOCK_TIME);
  				startGame();
  				break;
  			}
  		}
   	}
  	
	};

	@Override
  protected void onDestroy()
	{
		// Drops the pending countdown, start and tick messages once the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private String getSecondFromMilliseconds(long milliseconds)
	{
		// Example: 12345 ms gives 12 seconds and 345 ms, formatted as "12.345".
		int    aSecond  	   = (int)(milliseconds / 1000);
		int    aMilliseconds = (int)(milliseconds - (aSecond * 1000));
		// Pad the fraction to three digits so e.g. 5005 ms reads "5.005"
		String strFraction = (aMilliseconds < 10) ? "00" : ((aMilliseconds < 100) ? "0" : "");
		return aSecond + "." + strFraction + aMilliseconds;
	}
	
	/**
	 * Stores the round score in ms as this level's best; onFinish calls it only for a new best,
	 * and a level outside 1 to 3 writes nothing.
	 */
	private void writePreferences()
	{
		SharedPreferences  preferences	= PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();

		final int nLevel = this.getIntent().getIntExtra("Level", 1);
		switch(nLevel)
		{
			case 1:
			{
				// The same score in ms that onFinish compares: a 1.67 s penalty adds 1670 ms.
				editor.putLong("Level_1_Highest",       (long) (mlTotalTime + (mfPenalty * 1000)));
				break;
			}
  		case 2:
  		{
  			editor.putLong("Level_2_Highest",       (long) (mlTotalTime + (mfPenalty * 1000)));
  			break;
  		}
  		case 3:
  		{
  			editor.putLong("Level_3_Highest",       (long) (mlTotalTime + (mfPenalty * 1000)));
  			break;
  		}
		}
		
		editor.commit();		
	}

	/**
	 * Inserts a score in seconds into the level's five sorted slots. It finds the first slot
	 * holding a larger score, writes the new score there, then re-inserts the displaced score the
	 * same way, so the lower entries shift down one place.
	 */
	private void checkAndUpdateLocalHighScore(final float fNewScore)
	{
		SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if(prefs != null)
		{
			int     nId   = 0;

			for(int nIndex = 0; nIndex < NUMBER_OF_HIGH_SCORE; ++nIndex)
			{
				nId = nIndex + 1;
				String indexName;
				
				if(mnNumberOfItems == WelcomeActivity.ITEMS_OF_LEVEL_1)
				{
					indexName = mLevel1HighScoreListIndex[nIndex];
				}
				else if(mnNumberOfItems == WelcomeActivity.ITEMS_OF_LEVEL_2)
				{
					indexName = mLevel2HighScoreListIndex[nIndex];
				}
				else if(mnNumberOfItems == WelcomeActivity.ITEMS_OF_LEVEL_3)
				{
					indexName = mLevel3HighScoreListIndex[nIndex];
				}
				else
				{
					// When the item count matches no level, nothing is stored.
					break;					
				}
				
				// Empty slots read as 999.999, so any real score fills the first empty slot it
				// reaches.
				float   fOldScore = prefs.getFloat(indexName, 999.999f);
				
				if(mbIsDebugMode)
				{
					Log.d(TAG, "Old Score=" + fOldScore);
					Log.d(TAG, "New Score=" + fNewScore);
				}

				if(fNewScore < fOldScore)
				{
					mHighScoreList[nIndex] = new HighScoreObject(nId, fNewScore);
					writePreferences(indexName, fNewScore);
					// Example: with slots 10, 12, 15, 18 and 20 and a new score of 11, 11 goes to
					// slot 2, then 12 to slot 3, 15 to slot 4 and 18 to slot 5, and 20 finds no
					// larger slot and is dropped.
					checkAndUpdateLocalHighScore(fOldScore);
				 	break;
				}
			}
		}
	}
	
	/**
	 * One table entry: the slot number counted from 1 and the score in seconds.
	 */
	class HighScoreObject
	{
		public int id;
		public float score;
		
		HighScoreObject(int _id, float _score)
		{
			id    = _id;
			score = _score;
		}
	}	

	/**
	 * Overload that writes one float score slot and commits it at once.
	 */
	private void writePreferences(String indexString, float fValue)
	{
		SharedPreferences  preferences	 = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor  editor = preferences.edit();
		
		editor.putFloat(indexString, fValue);
		editor.commit();		   	
	}

	/**
	 * Reads this level's best in ms; it returns 0 when none is stored and also for a Level outside
	 * 1 to 3, and onFinish treats 0 as no previous best.
	 */
	private long readPreferences()
	{
		long returnValue     = 0;
		SharedPreferences	preferences	= PreferenceManager.getDefaultSharedPreferences(this);

		if(preferences != null)
		{
		  final int nLevel = this.getIntent().getIntExtra("Level", 1);
		  switch(nLevel)
		  {
		  	case 1:
		  	{
		  		returnValue   = preferences.getLong("Level_1_Highest", 0);			  				
		  		break;
		  	}
  		  case 2:
  		  {
  		  	returnValue   = preferences.getLong("Level_2_Highest", 0);			  				
  		  	break;
  		  }
  		  case 3:
  		  {
  		  	returnValue   = preferences.getLong("Level_3_Highest", 0);			  				
  		  	break;
  		  }
		  }
		}
		return returnValue;
	}

	private void readSettingsPreferences()
	{
		SharedPreferences	preferences	= PreferenceManager.getDefaultSharedPreferences(this);
		if(preferences != null)
		{
			// Both settings default to true when they have never been saved.
			mbIsSound 					= preferences.getBoolean("Sound", true);
			mbIsCountdownShow 	= preferences.getBoolean("Countdown", true);
		}
	}
	
	/**
	 * Builds two-digit clock text: 7 gives "07", and values below 0 or above 59 give "00".
	 */
	private String getTimeStringFromDigit(int nValue)
	{
		String strReturn = "00";
	
		if( !(nValue < 0 || nValue > 59) )
		{
			if(nValue < 10)
			{
			  strReturn = "0" + nValue;
			}
			else
			{
				strReturn = nValue + "";
			}
		}
		return strReturn;
	}

  @Override
  protected void onStart()
  {
      super.onStart();
      // The analytics session is tied to onStart and onStop, so it covers the time the activity is
      // visible.
      FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
  }
   
  @Override
  protected void onStop()
  {
      super.onStop();
      FlurryAgent.onEndSession(this);
  }
 
}
