/*
 * Stand-in for the AdSense ad view: there is no ad server here, so it shows a plain box naming
 * the ad request it was given.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class GoogleAdView extends TextView {
	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void showAds(AdSenseSpec spec) {
		setText(spec.toString());
	}
}
