/*
 * Runs the "Pre" database update for a skin. It works out the next pre-update version, builds that
 * file's URL from a format pattern, and looks for the file in the skin's update cache folder. A
 * cached file is processed directly; otherwise getDBUpdateFile fetches it. The result is always
 * true, and errors are only logged.
 */
package com.obvavia.cventconnect.asynctasks;

import android.content.Context;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;

public class PreUpdateAsyncTask extends UpdateAsyncTask {
    /**
     * Buffer size used when downloading update files.
     */
    static final int BUFFER_SIZE = 23552;

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String skin = params[0];
            Context context = EventApplication.getContext();
            SeedPreferences settings = SeedPreferences.getSettings(context, skin);
            String preUpdateDirectory = "preupdate";
            // The stored version plus one; with no stored value, "0" gives 1.
            int nextver = Integer.parseInt(settings.getString("PreUpdateVersion", "0")) + 1;
            // params[1] is a format pattern that takes the directory name and then the version;
            // for example, "%s/v%d.sql" with stored version 2 gives "preupdate/v3.sql".
            String preURL = String.format(params[1], preUpdateDirectory, nextver);
            File cacheDir = FileUtils.getCacheDirectory(context, "skins", skin, false, false);
            StringBuilder sb = new StringBuilder(cacheDir.getPath());
            sb.append(File.separator);
            sb.append("update");
            sb.append(File.separator);
            // The local path is the cache directory, then "update", then the URL's last path
            // segment.
            sb.append(preURL.substring(preURL.lastIndexOf("/") + 1));
            File file = new File(sb.toString());
            if (file.exists()) {
                processDBUpdateFile(context, settings, "Pre", file);
            } else {
                getDBUpdateFile(context, settings, "Pre", preURL, sb.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }
}
