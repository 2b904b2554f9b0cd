/*
 * Downloads every asset row from the assets content provider that is not yet cached and marks each
 * one cached once its download finishes without an exception. The row's Type picks the handler: 10
 * saves a single file, 11 unzips into the row's target folder, 12 downloads and unpacks the
 * selected skin bundle, and 13 unzips into the selected skin's overlays folder. Rows whose handler
 * throws keep their flag, so a later run tries them again. saveSkinBundle publishes percent
 * progress while downloading and -1 before unzipping. The static mIsRunning flag works as in the
 * ads task: it is set at the start and cleared on completion or cancellation.
 */
package com.obvavia.cventconnect.asynctasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.network.HTTPRequestHelper;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateAssetsAsyncTask extends AsyncTask<String, Integer, Void>  {   
    /**
     * Copy buffer size of 23552 bytes.
     */
    static final int BUFFER_SIZE = 23 * 1024; 
    private static boolean mIsRunning = false;
   
    @Override
    protected Void doInBackground(String... params) {       
	mIsRunning = true;	
	Context context = EventApplication.getContext();
	Resources res = context.getResources();	
	ContentResolver resolver = context.getContentResolver();
	int success;
	// Only rows whose IsCached value is not 1 are selected, so assets already cached are skipped.
	Cursor c = resolver.query(Uri.parse(String.format(res.getString(R.string.assets_uri), context.getPackageName())), res.getStringArray(R.array.assets_projection), "IsCached <> 1", null, null);
	// An empty cursor skips the loop and is simply closed.
	if(c.moveToFirst()){
	    do{
		try{
		    String URL = c.getString(c.getColumnIndex("URL"));
		    // The SCREENSIZE placeholder becomes "xhdpi" at density 1.5 or above (for example 2.0)
		    // and "mdpi" below that (for example 1.0).
		    if (context.getResources().getDisplayMetrics().density >= 1.5 ) {
    			URL = URL.replace("SCREENSIZE", "xhdpi");
    		} else {
    			URL = URL.replace("SCREENSIZE", "mdpi");
    		}
		    String folder = c.getString(c.getColumnIndex("Target"));
		    // A Type outside 10 to 13 does no work but still reaches success = 200, so the row is
		    // marked cached.
		    switch(c.getInt(c.getColumnIndex("Type"))){
			case 10:
			    saveCacheFile(context, URL, folder);
			    break;
			case 11:
			    saveZippedCacheFile(context, URL, folder);
			    break;
			case 12:
			    saveSkinBundle(context, URL);
			    break;
			case 13:
				String skinFolder = "skins/" + SeedPreferences.getSelectedSkin(context) + "/overlays";
				saveZippedCacheFile(context, URL, skinFolder);
				break;
		    }
		    success = 200;		    
		}catch(Exception e){
		    success = 500;
		}
		if(success == 200){
		    ContentValues updateValues = new ContentValues();
		    updateValues.put("IsCached", 1);
		    int assetID = c.getInt(c.getColumnIndex("_id"));
		    // The single-asset URI is formatted with the package name and the row's _id.
		    resolver.update(Uri.parse(String.format(res.getString(R.string.asset_uri), context.getPackageName(), assetID)), updateValues, null, null);
		}      
	    }while(c.moveToNext());
	}
	c.close();
	return null;
    }
    
    private void saveCacheFile(Context context, String url, String targetFolder) throws Exception{
	HTTPRequestHelper request = new HTTPRequestHelper();
	InputStream in = request.performGetResponseStream(url, null, null, null);
	File directory = FileUtils.getCacheDirectory(context, targetFolder, true, false);	
	if (in != null) {
	    try {
			// The saved file takes the URL's last path segment as its name.
			File updateFile = new File(directory,url.substring(url.lastIndexOf("/") + 1));
			FileOutputStream fos = new FileOutputStream(updateFile);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
			    fos.write(buffer, 0, len);
			}
			fos.flush();
			fos.getFD().sync();
			fos.close();
	    }finally{
	    	request.disconnect();
		    in.close();	
	    }
	}   
    }
    
    private void saveZippedCacheFile(Context context, String url, String targetFolder) throws Exception{
    	HTTPRequestHelper request = null;
    	InputStream in = null;
    	// Targets containing "maps/" go through unzipMap, and a null stream is turned into an
    	// exception so the row stays uncached.
    	if(targetFolder.contains("maps/")){
    		FileUtils.getCacheDirectory(context, targetFolder, null, true, false);	
        	try{
            	request = new HTTPRequestHelper();
	        	in = request.performGetResponseStream(url, null, null, null);
	        	if(in == null)
	        		throw new Exception();
	    	    else
	    	    	FileUtils.unzipMap(context, targetFolder, in, true);
            }finally{
            	// Cleanup failures are rethrown, so they also mark the asset as failed.
            	try {
            	if(request != null)
            		request.disconnect();
            	in.close();	
            	} catch (Exception e) {
            		throw e;
				}
            }
    	}else{
	    	try{
	    		request = new HTTPRequestHelper();
	        	in = request.performGetResponseStream(url, null, null, null);
	    	    // Other zips are unpacked with FileUtils.unzip into the target cache directory.
	    	    File directory = FileUtils.getCacheDirectory(context, targetFolder, null, true, false);	    	    
	    	    if(in != null)
	    	    	FileUtils.unzip(in, directory);
	        }finally{
	        	try {
	        	if(request != null)
	        		request.disconnect();
	        	in.close();	
	        	} catch (Exception e) {
	        		throw e;
				}
	        }
    	}
    }
    
    private void saveSkinBundle(Context context, String url) throws Exception{
	String skin = SeedPreferences.getSelectedSkin(context);
	String targetFolder = "skins/" + skin + "/overlays";
	InputStream in = null;
	// The bundle is downloaded into the skin's own cache directory and unpacked there;
	// targetFolder is not used further.
	File directory = FileUtils.getCacheDirectory(EventApplication.getContext(), "skins", skin, true, false);
	// When there is no connection the method returns without an exception, so the caller counts
	// the asset as done.
	if (SeedUtils.isConnected(context)) {
	    File updateFile = new File(directory, url.substring(url.lastIndexOf("/") + 1));
	    try {
		long contentLength;
		// SUPPORTS_GINGERBREAD chooses HttpURLConnection; otherwise the Apache DefaultHttpClient
		// is used.
		if (AppConstants.SUPPORTS_GINGERBREAD) {
		    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		    c.setRequestMethod("GET");
		    c.connect();
		    contentLength = c.getContentLength();
		    in = c.getInputStream();
		} else {
		    DefaultHttpClient client = new DefaultHttpClient();
		    HttpGet method = new HttpGet(url);
		    HttpResponse response = client.execute(method);
		    HttpEntity entity = response.getEntity();
		    contentLength = entity.getContentLength();
		    if(entity != null)
		    	in = entity.getContent();
		}
		if (in != null) {
		    FileOutputStream fos = new FileOutputStream(updateFile);
		    byte[] buffer = new byte[BUFFER_SIZE];
		    int len = 0;
		    long total = 0;
		    while ((len = in.read(buffer)) > 0) {
			total += len;
			// Percent of the reported length; for example 11776 bytes read out of 47104 gives 25.
			int percentComplete = (int) ((total * 100) / contentLength);
			publishProgress(percentComplete);
			fos.write(buffer, 0, len);
		    }
		    fos.flush();
		    fos.getFD().sync();
		    fos.close();
		    in.close();		    
		    // -1 follows the last percent value, telling progress listeners that the download is
		    // over and unzipping begins.
		    publishProgress(-1);
		    FileUtils.unzip(updateFile, directory, true);
		}
	    } catch (Exception e) {
		e.printStackTrace();
		// Rethrown so doInBackground marks the asset as failed.
		throw e;
	    }
	    // The downloaded zip is removed only after a successful unzip, because an exception leaves
	    // the method before this line.
	    updateFile.delete();	   
	}
    }
    
    public static boolean isRunning() {
	return mIsRunning;
    }
    
    @Override
    protected void onPostExecute(Void result) {
    	super.onPostExecute(result);
	mIsRunning = false;
    }

    @Override
    protected void onCancelled(Void result) {
    	super.onCancelled(result);
	mIsRunning = false;   	
    }

    @Override
	protected void onCancelled() {
    	super.onCancelled();
    	mIsRunning = false;			
	}
    
    
    
}
