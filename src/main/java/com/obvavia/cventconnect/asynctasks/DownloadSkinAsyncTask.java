/*
 * Streams the file at the first URL into the skin's cache folder, publishing the percentage as it
 * goes. It then unzips the file in place, deletes the archive and creates a .skin_completed
 * marker. The result is true only when the unzip succeeded and the marker exists.
 */
package com.obvavia.cventconnect.asynctasks;

import android.os.AsyncTask;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a skin bundle (".../Skins/<skin>_android_<density>.zip") and unpacks it into the skin's folder,
 * marking the folder complete. Progress is the percentage downloaded, then -1 while the files are copied.
 */
public class DownloadSkinAsyncTask extends AsyncTask<String, Integer, Boolean> {

	static final int BUFFER_SIZE = 23 * 1024;

	@Override
	protected Boolean doInBackground(String... urls) {
		String url = urls[0];
		// The skin name is the file name before "_android_", so ".../Skins/42_android_mdpi.zip"
		// gives "42".
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		String skin = fileName.substring(0, fileName.indexOf("_android_"));
		File directory = FileUtils.getCacheDirectory(EventApplication.getContext(), "skins", skin, true, false);
		File zipFile = new File(directory, fileName);
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.connect();
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long contentLength = c.getContentLength();
			InputStream in = c.getInputStream();
			FileOutputStream fos = new FileOutputStream(zipFile);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			long total = 0;
			// Cancellation is checked after each read, and a cancelled task returns false.
			while ((len = in.read(buffer)) > 0 && !isCancelled()) {
				total += len;
				// getContentLength gives -1 when the server sends no length, and then no
				// percentage is published. Otherwise 46 KB received of 92 KB publishes 50.
				if (contentLength > 0) {
					publishProgress((int) ((total * 100) / contentLength));
				}
				fos.write(buffer, 0, len);
			}
			fos.close();
			in.close();
			if (isCancelled()) {
				return false;
			}

			// -1 tells listeners that downloading is done and unzipping has begun.
			publishProgress(-1);
			boolean unzipped = FileUtils.unzip(zipFile, directory, true);
			zipFile.delete();
			File completed = new File(directory, ".skin_completed");
			return unzipped && (completed.exists() || completed.createNewFile());
		} catch (Exception e) {
			e.printStackTrace();
			zipFile.delete();
			return false;
		}
	}
}
