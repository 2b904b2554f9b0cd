/*
 * After the parent class has fetched the HTML, writes it into an "html" cache subfolder named
 * after the URL's file name without its extension, then loads that local file into the WebView. An
 * empty result, such as one from a status other than 200, leaves the WebView untouched.
 */
package com.obvavia.cventconnect.asynctasks;

import android.webkit.WebView;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class GetStaticHTMLAsyncTask extends GetHTMLAsyncTask {
    private WebView mWebView;

    public GetStaticHTMLAsyncTask(WebView wwwView) {
        mWebView = wwwView;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (!StringUtils.isNullOrEmpty(result)) {
                File out = null;
                String url = getURL();
                // For ".../pages/agenda.html", fileName is "agenda.html" and subFolder is
                // "agenda"; a name with no dot is used whole as the subfolder.
                String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                int dotIndex = fileName.lastIndexOf(".");
                String subFolder = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
                File cacheDir = FileUtils.getCacheDirectory(EventApplication.getContext(), "html", subFolder, true, false);
                FileOutputStream fOut = null;
                OutputStreamWriter osw = null;
                try {
                    out = new File(cacheDir, fileName);
                    fOut = new FileOutputStream(out);
                    osw = new OutputStreamWriter(fOut);
                    osw.write(result);
                    osw.flush();
                    // Syncs the file to storage so the WebView reads the complete contents.
                    fOut.getFD().sync();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        osw.close();
                        fOut.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                String rootDir = cacheDir.getPath();
                // onPostExecute runs on the UI thread, which is where the WebView can be driven.
                mWebView.loadUrl("file:///" + rootDir + "/" + fileName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
