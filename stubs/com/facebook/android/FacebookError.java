/*
 * Stand-in for the Facebook client's error: an error answer from the (stand-in) service.
 */
package com.facebook.android;

public class FacebookError extends Exception {
	public FacebookError(String message) {
		super(message);
	}
}
