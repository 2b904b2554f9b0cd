/*
 * Downloads a list of packs one after another into a single temp zip and unzips each into its own
 * target folder before fetching the next. Progress is spread evenly over the downloads. After the
 * loop, versions are recorded for the fully downloaded packs and the assets JSON is refreshed. Any
 * exception or missing connection cancels the task, and the result is true only if it was never
 * cancelled.
 */
package com.obvavia.cventconnect.photoflair.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.cventconnect.photoflair.Constants;
import com.obvavia.cventconnect.photoflair.objects.DownloadObject;
import com.obvavia.cventconnect.photoflair.utils.PfConnectionUtils;
import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PackDownloadAsyncTask extends AsyncTask<ArrayList<DownloadObject>, Integer, Boolean> {
	final static int BUFFER_SIZE = 23 * 1024;

	private Context mContext;
	
	public PackDownloadAsyncTask(Context context) {
		mContext = context;
	}
	
	@Override
	protected Boolean doInBackground(ArrayList<DownloadObject>... params) {
		ArrayList<DownloadObject> downloadArray = params[0];
		ArrayList<DownloadObject> successfulArray = new ArrayList<DownloadObject>();
		
		int totalDls = downloadArray.size();
		// This is each download's share of the bar; for example, 4 packs give 25.0 each.
		double percentPerDownload = 100.0/totalDls;
		
		for(int i = 0; i < downloadArray.size(); i++) {
			DownloadObject downloadObject = downloadArray.get(i);
			String urlString = downloadObject.getDownloadUrlString();
			final File filesDir = PfFileUtils.getCacheDirectory(mContext, PfFileUtils.getPfTempZipPath(mContext), false);
			File newFile = null;
			HttpURLConnection urlConnection = null;

			if(PfConnectionUtils.isConnected(mContext)) {
			
				// Every pack reuses the same temp file name, so each zip must be unzipped before
				// the next iteration overwrites it.
				newFile = new File(filesDir, Constants.STRING_LOCAL_TEMP_PACK_ZIP_FILE);
				
				try {
					URL url = new URL(urlString);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					urlConnection.setRequestProperty("Accept", "application/x-www-form-urlencoded");
					
					long contentLength = urlConnection.getContentLength();					
					
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());				
					FileOutputStream fos = new FileOutputStream(newFile);
					
					byte[] buffer = new byte[BUFFER_SIZE];
					int len;
					long total = 0;
					
					// Checking before the read loop lets a task cancelled from another thread stop
					// before copying any bytes.
					if(isCancelled()) {						
						return false;
					}
					while ((len = in.read(buffer)) > 0) {
						if(isCancelled()) {						
							return false;
						}
						total += len;						
						// Overall percent is the finished packs' share plus this pack's percent
						// divided by the pack count; e.g. with i = 1 of 4 packs and half
						// downloaded, 1 * 25.0 + 50 / 4 = 25.0 + 12 = 37.
						publishProgress((int) (i * percentPerDownload + (((total * 100) / contentLength) / totalDls)));
						fos.write(buffer, 0, len);
					}
					fos.flush();
					fos.getFD().sync();
					fos.close();
					in.close();
					
					// A pack is recorded as successful once its download is written, before the
					// unzip step runs.
					successfulArray.add(downloadObject);
					
				} catch (Exception e) {
					// One failed download ends the whole batch, so the remaining packs are not
					// attempted.
					cancel(true);
					return false;
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
				
				// Unzipping sits outside the download try, so a missing file is only logged and
				// the loop goes on.
				try {
					InputStream input;
					input = new FileInputStream(newFile);
					PfFileUtils.unzipHTML(input, new File(downloadObject.getUnzipPathString()));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			} else {
				// Being offline cancels the task, but the loop keeps iterating, and the final
				// isCancelled check then returns false.
				cancel(true); //couldn't access due to network
			}
		}
		
		// Cancellation is re-checked between the steps, so one that arrives mid-way skips the
		// later JSON updates.
		if(isCancelled()) {
			return false;
		} else {
			PfFileUtils.updateVersionForNewlyDownloadedPacks(mContext, successfulArray);
			
			if(isCancelled()) {
				return false;
			} else {
				PfFileUtils.updateAssetsJsonWithDownloadedPacksInfo(mContext);
				return isCancelled() ? false : true;				
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {		
		super.onPostExecute(result);
	}
}
