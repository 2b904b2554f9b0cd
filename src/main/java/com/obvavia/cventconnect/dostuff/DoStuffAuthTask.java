/*
 * Authenticates the DoStuff login type. It builds a current-user request URL from settings and,
 * from a successful XML reply, stores the user's id with SocialLoginManager under this type. That
 * is the id DoStuffActivity reads on resume, and any other outcome clears the stored id.
 */
package com.obvavia.cventconnect.dostuff;

import android.os.Bundle;
import android.text.TextUtils;

import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.sociallogin.SocialLoginApiType;
import com.obvavia.cventconnect.sociallogin.SocialLoginAuthTask;
import com.obvavia.cventconnect.sociallogin.SocialLoginManager;
import com.obvavia.cventconnect.util.SeedPreferences;

public class DoStuffAuthTask extends SocialLoginAuthTask {

    public DoStuffAuthTask(SeedPreferences settings) {
        this(settings, null);
    }

    public DoStuffAuthTask(SeedPreferences settings, SocialLoginAuthListener listener) {
        super(settings, listener);
    }

    protected SocialLoginApiType getApiType() {
        return SocialLoginApiType.DoStuff;
    }

    /**
     * Requires status 200, then takes the text between the first <id> and the first </id>, with
     * start advanced past the 4 characters of <id>. For <user><id>123</id></user> the stored id is
     * 123. A cancelled task, an empty id, a missing tag or another status clears the stored id and
     * returns false.
     */
    protected boolean processResults(Bundle b) {
        if (b.getInt("STATUSCODE") == 200) {
            String response = b.getString("RESPONSE");

            int start = response.indexOf("<id>");

            if (start != -1) {
                start += 4;
                int end = response.indexOf("</id>");

                String id = response.substring(start, end);

                if (!isCancelled() && !TextUtils.isEmpty(id)) {
                    SocialLoginManager.setUniqueId(mSettings, getApiType(), id);
                    return true;
                }
            }
        }

        SocialLoginManager.setUniqueId(mSettings, getApiType(), "");
        return false;
    }

    @Override
    protected String getApiUrl() {
        // The base URL comes from the DoStuffApiUrl setting and defaults to the pull task's
        // DEFAULT_API_URL. The selected instance's DoStuff key is appended as the key query
        // parameter.
        return mSettings.getString("DoStuffApiUrl", DoStuffPullAsyncTask.DEFAULT_API_URL) + "current_user.xml?key=" + Instance.getSelectedInstanceDoStuffKey(mSettings);
    }
}
