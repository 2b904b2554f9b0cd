/*
 * Applies three versioned database updates for one skin in a fixed order: dynamic ("update"), feed
 * ("feedinatorupdate"), then static ("staticupdate"). For each, it builds the URL from the format
 * in params[1] and the stored version plus one, looks for that file under the skin's update cache
 * folder, and either parses it or downloads it first. processDBUpdateFile runs DatabaseXMLHandler
 * in the matching mode, deletes the file when the handler asks, and reloads settings after the
 * static or dynamic updates. An exception skips the remaining kinds, and the task still returns
 * true.
 */
package com.obvavia.cventconnect.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.network.HTTPRequestHelper;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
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

public class UpdateAsyncTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Copy buffer of 23552 bytes.
     */
    static final int BUFFER_SIZE = 23 * 1024;

    @Override
    protected Boolean doInBackground(String... params) {
	try {
	    String skin = params[0];
	    Context context = EventApplication.getContext();
	    SeedPreferences settings = SeedPreferences.getSettings(context, skin);
	    String updateURL = String.format(params[1], "update",
		    Integer.parseInt(settings.getString("UpdateVersion", "1")) + 1);
	    String staticURL = String.format(params[1], "staticupdate",
		    Integer.parseInt(settings.getString("StaticVersion", "1")) + 1);
	    String feedinatorUpdateURL = String.format(params[1], "feedinatorupdate",
		    Integer.parseInt(settings.getString("FeedsVersion", "1")) + 1);
	    File cacheDirectory = FileUtils
		    .getCacheDirectory(context, "skins", skin, false, false);
	    File updateFile = null;
	    StringBuilder updatePath = new StringBuilder(cacheDirectory.getPath());
	    updatePath.append(File.separator);
	    updatePath.append("update");
	    updatePath.append(File.separator);
	    updatePath.append(updateURL.substring(updateURL.lastIndexOf("/") + 1));
	    updateFile = new File(updatePath.toString());
	    if (updateFile.exists()) {
		processDBUpdateFile(context, settings, "Dynamic", updateFile);
	    } else {
		getDBUpdateFile(context, settings, "Dynamic", updateURL, updatePath.toString());
	    }
	    // The path is rebuilt from the cache root for each kind, so only the file name differs.
	    updatePath = new StringBuilder(cacheDirectory.getPath());
	    updatePath.append(File.separator);
	    updatePath.append("update");
	    updatePath.append(File.separator);
	    updatePath.append(feedinatorUpdateURL.substring(feedinatorUpdateURL.lastIndexOf("/") + 1));
	    updateFile = new File(updatePath.toString());
	    if (updateFile.exists()) {
		processDBUpdateFile(context, settings, "Feed", updateFile);
	    } else {
		getDBUpdateFile(context, settings, "Feed", feedinatorUpdateURL, updatePath.toString());
	    }
	    updatePath = new StringBuilder(cacheDirectory.getPath());
	    updatePath.append(File.separator);
	    updatePath.append("update");
	    updatePath.append(File.separator);
	    updatePath.append(staticURL.substring(staticURL.lastIndexOf("/") + 1));
	    updateFile = new File(updatePath.toString());
	    if (updateFile.exists()) {
		processDBUpdateFile(context, settings, "Static", updateFile);
	    } else {
		getDBUpdateFile(context, settings, "Static", staticURL, updatePath.toString());
	    }
	} catch (Exception e) {
	    // Errors are printed and the result is true anyway, so callers cannot tell from it whether
	    // the update succeeded.
	    e.printStackTrace();
	}
	return true;
    }

    protected void processDBUpdateFile(Context context, SeedPreferences settings, String mode, File updateFile)
	    throws Exception {
	SAXParserFactory spf = SAXParserFactory.newInstance();
	spf.setNamespaceAware(true);
	SAXParser sp = spf.newSAXParser();
	XMLReader xr = sp.getXMLReader();
	DatabaseXMLHandler databaseCacheHandler = new DatabaseXMLHandler(this, settings, mode);
	xr.setContentHandler(databaseCacheHandler);
	BufferedInputStream bis = new BufferedInputStream(new FileInputStream(updateFile));
	try {
	    InputSource is = new InputSource(bis);
	    xr.parse(is);
	} finally {
	    bis.close();
	}
	// The handler decides whether the file is kept; a kept file is found by the exists() check the
	// next time the same file name is computed.
	if (databaseCacheHandler.deleteFile()) {
	    updateFile.delete();
	}

	// The case-insensitive match accepts "Static" and "Dynamic", so feed updates never reload
	// settings.
	if (mode.equalsIgnoreCase("static") || mode.equalsIgnoreCase("Dynamic")) {
	    SeedPreferences.loadSettings(context, EventApplication.getClientEventID());
	}
    }

    protected void getDBUpdateFile(Context context, SeedPreferences settings, String mode, String updateURL,
	    String updatePath) throws Exception {
	HTTPRequestHelper request = new HTTPRequestHelper();
	InputStream in = request.performGetResponseStream(updateURL, null, null, null);
	if (in != null) {
	    File updateFile = new File(updatePath);
	    // Only the parent folders are created; FileOutputStream creates the file itself.
	    updateFile.getParentFile().mkdirs();
	    try {
		FileOutputStream fos = new FileOutputStream(updateFile);
		try {
		    byte[] buffer = new byte[BUFFER_SIZE];
		    int len = 0;
		    while ((len = in.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
		    }
		    fos.flush();
		    fos.getFD().sync();
		} catch (Exception e) {
		    fos.close();
		    updateFile.delete();
		    throw e;
		}
		fos.close();
	    } finally {
		request.disconnect();
		in.close();
	    }
	    // A fresh download is processed straight away in the same mode.
	    if (updateFile.exists()) {
		processDBUpdateFile(context, settings, mode, updateFile);
	    }
	}
    }

}
