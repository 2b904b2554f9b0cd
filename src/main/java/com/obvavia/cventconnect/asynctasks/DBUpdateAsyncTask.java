package com.obvavia.cventconnect.asynctasks;

/**
 * The database update that UpdateHelper starts: params are the skin and the update URL pattern
 * (%1$s the file's kind, %2$s its version). Runs the pre-update file first (PreUpdateAsyncTask), then
 * the dynamic, feed and static update files (UpdateAsyncTask), and tells whether it is still running.
 */
public class DBUpdateAsyncTask extends UpdateAsyncTask {
    private static boolean mIsRunning;

    @Override
    protected Boolean doInBackground(String... params) {
	mIsRunning = true;
	new PreUpdateAsyncTask().doInBackground(params);
	return super.doInBackground(params);
    }

    public static boolean isRunning() {
	return mIsRunning;
    }

    @Override
    protected void onPostExecute(Boolean result) {
	super.onPostExecute(result);
	mIsRunning = false;
    }

    @Override
    protected void onCancelled(Boolean result) {
	super.onCancelled(result);
	mIsRunning = false;
    }

    @Override
    protected void onCancelled() {
	super.onCancelled();
	mIsRunning = false;
    }
}
