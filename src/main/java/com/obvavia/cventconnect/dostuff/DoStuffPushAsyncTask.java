package com.obvavia.cventconnect.dostuff;

import android.os.AsyncTask;

import com.obvavia.cventconnect.models.SyncRequest;

/**
 * Web sync's push: sends the app's votes, the XML <votes><vote><event>SyncID</event><action>0|1</action></vote>...</votes>
 * of the sync request, to the DoStuff user's schedule and hands the reply to DoStuffActivity (it holds "true" when
 * the votes were taken). The result is null when the server has no such account or can't be reached.
 */
public class DoStuffPushAsyncTask extends AsyncTask<SyncRequest, Void, String> {

	protected DoStuffActivity mActivity;

	public DoStuffPushAsyncTask(DoStuffActivity activity) {
		mActivity = activity;
	}

	@Override
	protected String doInBackground(SyncRequest... params) {
		return DoStuffPullAsyncTask.request(mActivity, "POST", "users/%1$s/votes.xml?key=%2$s", params[0], params[0].getXML());
	}

	@Override
	protected void onPostExecute(String result) {
		mActivity.restfulResults(result);
	}

	@Override
	protected void onCancelled() {
		mActivity.restfulCancelled(null);
	}
}
