/*
 * Checks each map's zip archive on the remote cloud directory and downloads and unpacks it when
 * its ETag differs from the one stored in preferences. doInBackground builds the remote directory
 * and the local cache subfolder first, then calls unzipFile for the "shared" archive and for each
 * map id. unzipFile reads the ETag from the response headers, skips maps whose stored ETag
 * matches, and saves the new ETag only after a successful unzip. A static flag tracks whether any
 * instance is running: it is set at the start of the background work and cleared on completion or
 * cancellation.
 */
package com.obvavia.cventconnect.maps;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.obvavia.cventconnect.factories.ContentFactory;
import com.obvavia.cventconnect.factories.contentfactory.CTMaps.CTAllMapsContent;
import com.obvavia.cventconnect.factories.contentfactory.Content;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Retrieves the ETag Header for each map, compares with the one in settings and
 * downloads the zip file if different or new.
 * 
 * The shared data comes in shared.zip, the data specific for each map in
 * {mapId}.zip.
 */

public class UpdateMapAssetsAsyncTask extends AsyncTask<Void, Integer, Void> {

    private static final String LOG_TAG = UpdateMapAssetsAsyncTask.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; isRunning reports it to callers.
     */
    private static boolean mIsRunning = false;
    private Activity mContext;
    private SeedPreferences mSettings;
    private Resources mResources;
    private String mRemoteDirectory;
    private String mSubFolder;
    /**
     * Preference key per archive, e.g. map "shared" gives "MAP_shared_ETAG".
     */
    private static final String SETTINGS_ETAG = "MAP_%1$s_ETAG";

    public UpdateMapAssetsAsyncTask(Activity context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        mIsRunning = true;

        // Initialize Configuration variables
        mSettings = SeedPreferences.getSettings(mContext);
        mResources = mContext.getResources();
        // An empty or missing CloudDirectory stops the task after logging, so nothing is
        // downloaded and no ETag changes.
        String cloudDirectory = mSettings.getString("CloudDirectory", "");
        if (StringUtils.isNullOrEmpty(cloudDirectory)) {
            Log.e(LOG_TAG, "CloudDirectory not set up");
        } else {
            // Continue with zip process
            mRemoteDirectory = new StringBuilder(cloudDirectory).append("Maps/").toString();
            // Defaults to "maps/0" when ClientEventID is not stored.
            mSubFolder = "maps/" + mSettings.getInt("ClientEventID", 0);

            // first the shared folder
            unzipFile("shared");

            // now the map ones
            Content allMaps = ContentFactory.getContent(mContext, CTAllMapsContent.class, null, null);

            // Each map row's "_id" names its archive.
            for (int i = 0; i < allMaps.getSize(); i++) {
                String mapId = allMaps.getValue(i, "_id").asString();
                unzipFile(mapId);
            }
        }

        return null;
    }

    /**
     * ret stays HTTP_OK unless an exception is thrown, so the ETag is written only after a full
     * download and unzip.
     */
    private void unzipFile(String map) {
        int ret = HttpURLConnection.HTTP_OK;

        // Download zip and retrieve E-Tag header
        String settingsEtag = String.format(SETTINGS_ETAG, map);
        String eTag = null;
        try {
            String url = new StringBuilder(mRemoteDirectory).append(map).append(".zip").toString();
            URL zipUrl = new URL(url);
            URLConnection urlConnection = zipUrl.openConnection();
            Map<String, List<String>> headers = urlConnection.getHeaderFields();
            // If the response has no ETag header, get returns null and the resulting exception is
            // caught below, so nothing is written.
            eTag = headers.get("ETag").get(0);

            // Check if file version is new
            if (mSettings.getString(settingsEtag, "").equals(eTag)) {
                Log.i(LOG_TAG, "No update for map " + map + " available");

                return;
            }
            // Each map unpacks into its own cache folder under the event subfolder.
            File dir = FileUtils.getCacheDirectory(mContext, mSubFolder, map, true, false);
            InputStream stream = urlConnection.getInputStream();
            FileUtils.unzip(stream, dir, true);

        } catch (Exception e) {
            // Any failure leaves the old ETag in place, so the next run tries this map again.
            ret = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
        if (ret == HttpURLConnection.HTTP_OK) {
            // commit writes synchronously, which is acceptable here because this runs on the
            // background thread.
            mSettings.edit().putString(settingsEtag, eTag).commit();
        }
    }

    public static boolean isRunning() {
        return mIsRunning;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Clearing the flag on completion, and in both cancel callbacks, lets a new task be
        // started afterwards.
        mIsRunning = false;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mIsRunning = false;
    }

    @Override
    protected void onCancelled(Void result) {
        super.onCancelled(result);
        mIsRunning = false;
    }

}
