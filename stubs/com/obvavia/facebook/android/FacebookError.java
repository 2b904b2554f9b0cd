/*
 * Stand-in for the maker's Facebook client com.obvavia.facebook.android.FacebookError (not published):
 * an error that Facebook reported.
 */
package com.obvavia.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
