/*
 * Downloads and applies the next ads update for one skin in the background. The task reads the
 * skin's stored ads version, formats the next version number into a URL template, and names a
 * cache file after the URL's last path segment. A cached file is parsed directly; otherwise
 * getDBUpdateFile saves the download first. processDBUpdateFile then checks the XML, clears the
 * Ads table and streams the file into DatabaseXMLHandler. A static flag is set when work starts
 * and cleared when the task finishes or is cancelled.
 */
package com.obvavia.cventconnect.asynctasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.network.HTTPRequestHelper;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.xml.DatabaseXMLHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateAdsAsyncTask extends AsyncTask<String, Void, Void> {
    static final int BUFFER_SIZE = 23 * 1024;
    public final static String SETTING_ADS_VERSION = "AdsVersion";
    /**
     * Shared by every instance; set on the worker thread and cleared in the main-thread callbacks.
     */
    private static boolean mIsRunning;

    @Override
    protected Void doInBackground(String... params) {
	mIsRunning = true;
	try {
	    // params[0] is the skin and params[1] a template taking a string and an integer; fewer
	    // params throw and land in the catch below.
	    String skin = params[0];
	    Context context = EventApplication.getContext();
	    SeedPreferences settings = SeedPreferences.getSettings(context, skin);
	    String version = settings.getString(SETTING_ADS_VERSION, "");
	    // A missing version counts as 0, so the first request asks for version 1; a stored "3"
	    // formats the URL with 4.
	    if (StringUtils.isNullOrEmpty(version)) {
		version = "0";
	    }
	    String url = String.format(params[1], "update",
		    Integer.valueOf(version) + 1);
	    File cacheDirectory = FileUtils.getCacheDirectory(context, "skins", skin, false, false);
	    File updateFile = null;
	    StringBuilder updatePath = new StringBuilder(cacheDirectory.getPath());
	    updatePath.append(File.separator);
	    updatePath.append("update");
	    updatePath.append(File.separator);
	    updatePath.append(url.substring(url.lastIndexOf("/") + 1));
	    updateFile = new File(updatePath.toString());
	    // A file left by an earlier download is reused without fetching again.
	    if (updateFile.exists()) {
		processDBUpdateFile(context, settings, updateFile);
	    } else {
		getDBUpdateFile(context, settings, url, updatePath.toString());
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    private void processDBUpdateFile(Context context, SeedPreferences settings, File updateFile) throws Exception {
	SAXParserFactory spf = SAXParserFactory.newInstance();
	spf.setNamespaceAware(true);
	SAXParser sp = spf.newSAXParser();
	// a malformed file throws here, before the ads that it would replace are deleted
	sp.parse(updateFile, new DefaultHandler());
	XMLReader xr = sp.getXMLReader();
	DatabaseXMLHandler databaseCacheHandler = new DatabaseXMLHandler(this, settings, "Ads");
	xr.setContentHandler(databaseCacheHandler);
	// The file is read a second time, because the first parse only checked it.
	BufferedInputStream bis = new BufferedInputStream(new FileInputStream(updateFile));
	ContentValues queryValues = new ContentValues();
	Resources res = context.getResources();
	queryValues.put("sql", "DELETE FROM Ads");
	context.getContentResolver().update(
		Uri.parse(String.format(res.getString(R.string.sql_uri), context.getPackageName())), queryValues,
		null, null);
	try {
	    InputSource is = new InputSource(bis);
	    xr.parse(is);
	} finally {
	    bis.close();
	}
    }

    private void getDBUpdateFile(Context context, SeedPreferences settings, String url, String updatePath)
	    throws Exception {
	HTTPRequestHelper request = new HTTPRequestHelper();
	InputStream in = request.performGetResponseStream(url, null, null, null);
	// A null stream leaves the table and the cache untouched.
	if (in != null) {
	    File updateFile = new File(updatePath);
	    updateFile.getParentFile().mkdirs();
	    updateFile.createNewFile();
	    try {
		FileOutputStream fos = new FileOutputStream(updateFile);
		try {
		    byte[] buffer = new byte[BUFFER_SIZE];
		    int len = 0;
		    while ((len = in.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
		    }
		    fos.flush();
		    // Syncing makes sure the whole file reaches storage before it is parsed or reused
		    // later.
		    fos.getFD().sync();
		} catch (Exception e) {
		    fos.close();
		    // Deleting the partial file makes the next run download again rather than reuse a
		    // truncated copy.
		    updateFile.delete();
		    throw e;
		}
		fos.close();
	    } finally {
		request.disconnect();
		in.close();
	    }
	    if (updateFile.exists()) {
		processDBUpdateFile(context, settings, updateFile);
	    }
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
