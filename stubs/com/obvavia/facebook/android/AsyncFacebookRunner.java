/*
 * Stand-in for the maker's Facebook client com.obvavia.facebook.android.AsyncFacebookRunner (a sign-in service's
 * Graph API, not published): a request with a valid session is kept here, in the order received, instead of being
 * sent, and answered on a background thread with the id of the new object, {"id":"..."}; one without a session is
 * answered with a FacebookError.
 */
package com.obvavia.facebook.android;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AsyncFacebookRunner {

	/** Callbacks of a request, called on the runner's thread */
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	/** A request that reached the stand-in */
	public static class Request {
		public final String graphPath;
		public final Bundle parameters;
		public final String httpMethod;

		Request(String graphPath, Bundle parameters, String httpMethod) {
			this.graphPath = graphPath;
			this.parameters = parameters;
			this.httpMethod = httpMethod;
		}
	}

	private static final List<Request> sRequests = new ArrayList<Request>();

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	/** The requests received so far */
	public static synchronized List<Request> getRequests() {
		return new ArrayList<Request>(sRequests);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread("AsyncFacebookRunner") {
			@Override
			public void run() {
				if (!mFacebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("An active access token must be used"), state);
					return;
				}
				int id;
				synchronized (AsyncFacebookRunner.class) {
					sRequests.add(new Request(graphPath, new Bundle(parameters), httpMethod));
					id = sRequests.size();
				}
				listener.onComplete("{\"id\":\"" + id + "\"}", state);
			}
		}.start();
	}
}
