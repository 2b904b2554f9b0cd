/*
 * Downloads a feed file into a per-event cache folder, but only when the server's Last-Modified
 * header is newer than the client's stored date, and publishes a percentage after each buffer it
 * reads. doInBackground expects these parameters in order: a URL, an optional Long filter id, the
 * client's last-modified string and an Integer event id. Three cases cancel the task: no
 * connection, a server copy that is not newer, or any exception. onCancelled turns these into a
 * CancelCode by checking connectivity again and reading mNoUpdate. On success the delegate
 * receives the file, the id and the server's date.
 */
package com.obvavia.cventconnect.asynctasks;

import android.os.AsyncTask;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.activities.interfaces.FeedinatorInterface;
import com.obvavia.cventconnect.network.HTTPRequestHelper;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Async task to download a Feedinator html file. 
 */
public class GetFeedinatorFileAsyncTask extends AsyncTask<Object, Integer, FeedinatorInterface.FeedinatorInterfaceObject> {

    /**
     * Buffer size used when downloading the feed file.
     */
    static final int BUFFER_SIZE = 23552;

    /**
     * Receives either the result or a cancel code; when it is null, no callback is made.
     */
    private FeedinatorInterface mDelegate = null;
    /**
     * Set on the background thread only when the server copy is not newer, and read in onCancelled
     * so NoUpdate is chosen instead of Failed.
     */
    private boolean mNoUpdate;

    public enum CancelCode {
        NoDataConnection,
        Failed,
        NoUpdate
    }

    public GetFeedinatorFileAsyncTask(FeedinatorInterface delegate) {
        mDelegate = delegate;
    }

    @Override
    protected FeedinatorInterface.FeedinatorInterfaceObject doInBackground(Object... params) {
        String urlString = (String) params[0];
        // The sentinel -9999 is kept when params[1] is missing, null or not a Long.
        long filterId = -9999;
        if ((params.length > 1) && (params[1] != null && params[1] instanceof Long))
            filterId = (Long) params[1];
        // Adding 5 skips the letters of "Feeds", so ".../Feeds/abc/page.html" gives the subfolder
        // "/abc/", the text up to and including the last slash.
        int beginningOfFolder = urlString.lastIndexOf("Feeds") + 5;
        int endOfSubfolder = urlString.lastIndexOf("/") + 1;
        // params[2] must be a String or null, and params[3] must be an Integer.
        String lastClientModifiedDate = (String) params[2];
        String lastServerModifiedDate = "";
        int clientEventId = (Integer) params[3];
        String subFolder = urlString.substring(beginningOfFolder, endOfSubfolder);
        File cacheDir = FileUtils.getFeedCacheDirectory(EventApplication.getContext(), clientEventId, "feeds", subFolder, true, false);
        HttpURLConnection urlConnection = null;
        File file = null;
        if (SeedUtils.isConnected(EventApplication.getContext())) {
            // The cached file takes the name of the URL's last path segment.
            file = new File(cacheDir, urlString.substring(urlString.lastIndexOf("/") + 1));
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Used as the divisor for the progress percentage below.
                long contentLength = urlConnection.getContentLength();
                // A missing header gives null, and verifyUpdateRequired treats null as needing a
                // download.
                lastServerModifiedDate = urlConnection.getHeaderField("Last-Modified");
                if (verifyUpdateRequired(lastServerModifiedDate, lastClientModifiedDate)) {
                    HTTPRequestHelper httpRequestHelper = new HTTPRequestHelper();
                    // The body comes from a second request made through HTTPRequestHelper, so the
                    // first connection only supplies the headers.
                    InputStream in = httpRequestHelper.performGetResponseStream(urlString, null, null, null);
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len;
                    long total = 0;
                    while ((len = in.read(buffer)) > 0) {
                        total += len;
                        /** Updates the View with download progress **/
                        publishProgress((int) ((total * 100) / contentLength));
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    // Forces the bytes to storage before the file is handed to the delegate.
                    fos.getFD().sync();
                    fos.close();
                    in.close();
                    // -1 marks a finished download, not a percentage.
                    publishProgress(-1);
                } else {
                    mNoUpdate = true;
                    // Returning here skips building the result, and onCancelled sees mNoUpdate
                    // set.
                    cancel(true);
                    return null;
                }
            } catch (Exception e) {
                // Any failure during the request or the write cancels the task, and onCancelled
                // reports Failed if the device is still connected.
                cancel(true);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } else {
            // Without a connection nothing is fetched and file stays null.
            cancel(true);
        }
        FeedinatorInterface.FeedinatorInterfaceObject fileObject = new FeedinatorInterface.FeedinatorInterfaceObject();
        fileObject.file = file;
        fileObject.id = filterId;
        fileObject.lastModifiedDateString = lastServerModifiedDate;
        return fileObject;
    }

    @Override
    protected void onCancelled() {
        if (mDelegate != null) {
            // Connectivity is checked first, so an offline device reports NoDataConnection even
            // when mNoUpdate is set.
            if (!SeedUtils.isConnected(EventApplication.getContext())) {
                mDelegate.feedinatorCancelled(CancelCode.NoDataConnection);
            } else if (mNoUpdate) {
                mDelegate.feedinatorCancelled(CancelCode.NoUpdate);
            } else {
                mDelegate.feedinatorCancelled(CancelCode.Failed);
            }
        }
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(FeedinatorInterface.FeedinatorInterfaceObject retval) {
        // A cancelled task reports through onCancelled and never through feedinatorResults.
        if (!this.isCancelled()) {
            if (mDelegate != null) {
                mDelegate.feedinatorResults(retval);
            }
            super.onPostExecute(retval);
        } else
            onCancelled();
    }

    /**
     * Returns true when either date is empty, when either fails to parse, or when the client's
     * time is strictly earlier; for example, client 1000 ms and server 2000 ms give true, while
     * equal times give false.
     */
    private boolean verifyUpdateRequired(String serverModifiedDate, String clientModifiedDate) {
        boolean updateRequired = false;
        if (StringUtils.isNullOrEmpty(clientModifiedDate) || StringUtils.isNullOrEmpty(serverModifiedDate)) {
            updateRequired = true;
        } else {
            long serverMilliSeconds = 0;
            long clientMilliSeconds = 0;
            try {
                // This is the HTTP date pattern; Locale.ENGLISH lets the day and month names parse
                // whatever the device locale is.
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                Date serverDate = format.parse(serverModifiedDate);
                serverMilliSeconds = serverDate.getTime();
                format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                Date clientDate = format.parse(clientModifiedDate);
                clientMilliSeconds = clientDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A zero means the date was not parsed, because a ParseException leaves the value at
            // 0, so the download is forced.
            if (serverMilliSeconds == 0 || clientMilliSeconds == 0) {
                updateRequired = true;
            } else {
                if (clientMilliSeconds < serverMilliSeconds)
                    updateRequired = true;
            }
        }
        return updateRequired;
    }
}
