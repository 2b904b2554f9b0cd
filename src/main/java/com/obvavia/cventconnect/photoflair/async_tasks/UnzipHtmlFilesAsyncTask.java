/*
 * Unpacks a zipped raw resource of HTML files into the base cache folder once. A marker file
 * records success so later runs skip the work. The task returns false when given no resource id or
 * when unzipping fails.
 */
package com.obvavia.cventconnect.photoflair.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UnzipHtmlFilesAsyncTask extends AsyncTask<Integer, Void, Boolean> {
	final static int BUFFER_SIZE = 23 * 1024;
	
	private Context mContext;
	
	public UnzipHtmlFilesAsyncTask(Context context) {
		mContext = context;
	}
	
	@Override
	protected Boolean doInBackground(Integer... params) {
		if(params.length == 0)
			return false;
		
		Context aContext = mContext;
		File filesDir = PfFileUtils.getCacheDirectory(mContext, PfFileUtils.getPfBaseFolder(), false);
		// When this marker exists, the task returns true without unzipping.
		File completed = new File(filesDir.getPath(), ".html_unpack_completed");
		
		if(!completed.exists()) {
        	// params[0] is the raw resource id of the zip.
        	InputStream raw = aContext.getResources().openRawResource(params[0]);
        	
			if(PfFileUtils.unzipHTML(raw, filesDir)) {
				try {
					// The marker is written only after a successful unzip, so a failed run is
					// retried next time.
					completed.createNewFile();
				} catch (IOException e) {
					//marker file is optional; the unpacked files are usable, so continue
				}
			} else {
				return false;
			}
        }
		
		return true;
	}
}
