package com.obvavia.cventconnect.fb;

import android.util.Log;

import com.obvavia.facebook.android.AsyncFacebookRunner;
import com.obvavia.facebook.android.FacebookError;

/**
 * A Facebook request's listener that logs the errors Facebook reports; subclasses handle the reply in onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		Log.e("Facebook", e.getMessage());
	}
}
