/*
 * Downloads the server assets JSON over an HTTP GET into a fixed file in the base cache folder and
 * publishes percent progress while copying. The download file is returned whenever the device is
 * connected, even if the copy then fails. Failure is signalled by the task cancelling itself, both
 * when offline and on any exception. A helper also compares two textual dates to decide whether
 * local data is older than the server's.
 */
package com.obvavia.cventconnect.photoflair.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.cventconnect.photoflair.Constants;
import com.obvavia.cventconnect.photoflair.utils.PfConnectionUtils;
import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;
import com.obvavia.cventconnect.photoflair.utils.PfStringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetJSONfromCloudAsyncTask extends AsyncTask<String, Integer, File> {
	/**
	 * Each read pulls at most 23 * 1024 = 23552 bytes.
	 */
	final static int BUFFER_SIZE = 23 * 1024;
	
	private Context mContext;
	public boolean mNoUpdate;
	
	public GetJSONfromCloudAsyncTask(Context context) {
		mContext = context;
	}
	
	@Override
	protected File doInBackground(String... params) {
		String urlString = params[0];
		final File filesDir = PfFileUtils.getCacheDirectory(mContext, PfFileUtils.getPfBaseFolder(), false);
		File newFile = null;
		HttpURLConnection urlConnection = null;

		if(PfConnectionUtils.isConnected(mContext)) {
			// A fixed name with a non-appending stream means each run truncates and overwrites the
			// previous copy.
			newFile = new File(filesDir, Constants.STRING_SERVER_ASSETS_JSON_FILE);
			try {
				URL url = new URL(urlString);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlConnection.setRequestProperty("Accept", "application/x-www-form-urlencoded");
				
				// The Content-Length header value is the denominator for the progress percentage
				// below.
				long contentLength = urlConnection.getContentLength();					
				
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());				
				FileOutputStream fos = new FileOutputStream(newFile);
				
				byte[] buffer = new byte[BUFFER_SIZE];
				int len;
				long total = 0;				
				
				// The loop ends when read returns -1 at end of stream, and also on a zero-length
				// read.
				while ((len = in.read(buffer)) > 0) {
					total += len;					
					// The multiply happens in long before dividing, so large totals do not
					// overflow int; e.g. 11776 of 47104 bytes gives 1177600 / 47104 = 25.
					publishProgress((int) ((total * 100) / contentLength));
					fos.write(buffer, 0, len);
				}			
				fos.flush();
				// sync forces the bytes to storage before close, so the file is complete on disk
				// by the time the task returns.
				fos.getFD().sync();
				fos.close();
				in.close();
				
				// -1 marks completion, distinct from the 0 to 100 percent values.
				publishProgress(-1);				
				
			} catch (Exception e) {
				// cancel(true) makes AsyncTask deliver onCancelled instead of onPostExecute, even
				// though newFile is still returned.
				cancel(true);
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		} else {
			cancel(true); //couldn't access due to network
		}
		return newFile;
	}

	@Override
	protected void onCancelled() {	    	
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {		
		super.onProgressUpdate(values);
	}

	/**
	 * Returns true when the local date is missing, when either date fails to parse, or when the
	 * local time is strictly earlier; e.g. local 1000 ms against server 2000 ms updates, while
	 * equal times do not.
	 */
	private boolean verifyUpdateRequired(String dateServer, String dateLocalApp) {
		boolean update = false;
		
		if(PfStringUtils.isNullOrEmpty(dateLocalApp)) {
			update = true; //local app has no date in the JSON file yet. Let's update
		} else {		
			// Locale.ENGLISH keeps day and month names parseable whatever the device locale is.
			SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
			Date date_server_app;
			long server_milliSeconds = 0;
			Date date_local_app;
			long local_app_milliSeconds = 0;
			
			try {
				date_server_app = formatter.parse(dateServer);
				server_milliSeconds = date_server_app.getTime();
				
				date_local_app = formatter.parse(dateLocalApp);
				local_app_milliSeconds = date_local_app.getTime();
			} catch (ParseException e) {
				e.printStackTrace();				
			}

			// Zero doubles as the parse-failure marker, so a date at exactly the epoch is also
			// treated as a failure.
			if(server_milliSeconds == 0 || local_app_milliSeconds == 0)
				update = true; //something went wrong. Let's make sure we update
			else if(local_app_milliSeconds < server_milliSeconds)
				update = true; //local app DATE value is less than server. Let's update			
		}
		
		return update;		
	}
	
	public enum CancelCode {
		NoDataConnection,
		Failed,
		NoUpdate
	}
}
