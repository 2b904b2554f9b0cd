/*
 * Unpacks a zipped starter-pack raw resource into the base cache folder once, guarded by its own
 * marker file. After a successful unzip it adds the store version to the local assets JSON and
 * then merges the downloaded-pack info into it. It returns false for a missing or zero resource
 * id, or when unzipping fails.
 */
package com.obvavia.cventconnect.photoflair.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.cventconnect.photoflair.Constants;
import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UnzipStarterPackAsyncTask extends AsyncTask<Integer, Void, Boolean> {
	final static int BUFFER_SIZE = 23 * 1024;
	
	private Context mContext;
	
	public UnzipStarterPackAsyncTask(Context context) {
		mContext = context;
	}
	
	@Override
	protected Boolean doInBackground(Integer... params) {
		// Android never assigns 0 as a resource id, so 0 is rejected like an absent argument.
		if(params.length == 0 || params[0] == 0)
			return false;

		File filesDir = PfFileUtils.getCacheDirectory(mContext, PfFileUtils.getPfBaseFolder(), false);
		File completed = new File(filesDir.getPath(), ".starter_pack_unpack_completed");
		
		if(!completed.exists()) {
        	InputStream raw = mContext.getResources().openRawResource(params[0]);
			if(PfFileUtils.unzipStarterPack(raw, filesDir)) {
				// The scripts JSON path is a format template, and the local assets JSON file name
				// is filled into it.
				File scriptsDir = new File(String.format(PfFileUtils.getPfScriptsJSONPath(mContext.getApplicationContext()), Constants.STRING_LOCAL_ASSETS_JSON_FILE));
				
				// The store version is written first and the downloaded-pack info is merged
				// afterwards, both into the assets JSON.
				PfFileUtils.addStoreVersionToAssetsJson(mContext, scriptsDir, false);
				PfFileUtils.updateAssetsJsonWithDownloadedPacksInfo(mContext); 
				try {
					// If the marker cannot be created, the error is swallowed and the unpack and
					// JSON updates repeat on the next run.
					completed.createNewFile();
				} catch (IOException e) {
				}
			} else {
				return false;
			}
        } 
		
		return true;
	}
}
