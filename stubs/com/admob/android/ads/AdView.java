/*
 * Stand-in for the AdMob ad view: there is no ad server here, so it shows a plain "Ad" box and
 * tells its listener that no ad was received.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
	}

	public void setAdListener(AdListener listener) {
		listener.onFailedToReceiveAd(this);
	}
}
