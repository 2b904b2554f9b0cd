package com.obvavia.cventconnect.dostuff;

import android.os.AsyncTask;

import com.obvavia.cventconnect.models.SyncRequest;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Web sync's pull: fetches the DoStuff user's upcoming events, the JSON
 * {"user":{"upcoming_events":{"event":[{"id":...},...]}}}, and hands it to DoStuffActivity. The result is null when
 * the server has no such account or can't be reached.
 */
public class DoStuffPullAsyncTask extends AsyncTask<SyncRequest, Void, String> {

	/** The DoStuff API that DoStuffAuthTask signs in to */
	public static final String DEFAULT_API_URL = "http://api.dostuffmedia.com/";

	protected DoStuffActivity mActivity;

	public DoStuffPullAsyncTask(DoStuffActivity activity) {
		mActivity = activity;
	}

	@Override
	protected String doInBackground(SyncRequest... params) {
		return request(mActivity, "GET", "users/%1$s.json?key=%2$s", params[0], null);
	}

	@Override
	protected void onPostExecute(String result) {
		mActivity.restfulResults(result);
	}

	@Override
	protected void onCancelled() {
		mActivity.restfulCancelled(null);
	}

	/**
	 * Sends a request about the sync request's account to the DoStuff API (setting DoStuffApiUrl).
	 * 
	 * @param path the path under the API's URL, with %1$s for the account's id and %2$s for the API key
	 * @param body the XML to send, or null
	 * @return the reply, or null unless the server answered 200
	 */
	static String request(DoStuffActivity activity, String method, String path, SyncRequest sync, String body) {
		HttpURLConnection connection = null;
		try {
			String url = activity.getSettings().getString("DoStuffApiUrl", DEFAULT_API_URL)
					+ String.format(path, URLEncoder.encode(sync.getID(), "UTF-8"), URLEncoder.encode(sync.getAPIKey(), "UTF-8"));
			if (sync.getUseFacebook()) {
				url += "&facebook=1";
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(data.length);
				connection.setRequestProperty("Content-Type", "application/xml");
				OutputStream out = connection.getOutputStream();
				out.write(data);
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return StringUtils.inputStreamToString(connection.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
