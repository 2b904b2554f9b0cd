/*
 * Fetches a URL's body in the background as a trimmed string and returns an empty string for any
 * status other than 200; subclasses use getURL to find out which URL was requested.
 */
package com.obvavia.cventconnect.asynctasks;

import android.os.AsyncTask;
import android.os.Bundle;

import com.obvavia.cventconnect.network.HTTPRequestHelper;

public class GetHTMLAsyncTask extends AsyncTask<String, Void, String> {
    /**
     * Assigned in doInBackground, so getURL returns null before the task has run.
     */
    private String mURL;

    @Override
    protected String doInBackground(String... params) {
        String retVal = "";
        mURL = params[0];
        HTTPRequestHelper http = new HTTPRequestHelper();
        Bundle response = http.performGetResponse(mURL, null, null, null);
        if (response.getInt("STATUSCODE") == 200)
            retVal = response.getString("RESPONSE").trim();
        return retVal;
    }

    protected String getURL() {
        return mURL;
    }
}
