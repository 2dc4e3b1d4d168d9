/*
 * Stand-in for the AdSense for Mobile Apps request settings.
 */
package com.google.ads;

/**
 * Keeps only the app name, ignoring settings the real spec sends with ad requests.
 */
public class AdSenseSpec {
	public enum AdType {
		TEXT
	}

	private String mAppName;

	public AdSenseSpec(String clientId) {
	}

	public AdSenseSpec setCompanyName(String companyName) {
		return this;
	}

	public AdSenseSpec setAppName(String appName) {
		mAppName = appName;
		return this;
	}

	public AdSenseSpec setKeywords(String keywords) {
		return this;
	}

	public AdSenseSpec setChannel(String channel) {
		return this;
	}

	public AdSenseSpec setAdType(AdType adType) {
		return this;
	}

	public AdSenseSpec setAdTestEnabled(boolean enabled) {
		return this;
	}

	@Override
	public String toString() {
		return "Ad: " + mAppName;
	}
}
