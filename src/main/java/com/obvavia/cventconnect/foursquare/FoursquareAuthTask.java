/*
 * Gives the base sign-in task Foursquare's API type and its current-user URL, then parses the
 * reply. processResults keeps the user's id in the settings when the reply is a 200 with a
 * non-empty id. In every other case it stores an empty id and returns false.
 */
package com.obvavia.cventconnect.foursquare;

import android.os.Bundle;

import com.obvavia.cventconnect.sociallogin.SocialLoginApiType;
import com.obvavia.cventconnect.sociallogin.SocialLoginAuthTask;
import com.obvavia.cventconnect.sociallogin.SocialLoginManager;
import com.obvavia.cventconnect.util.SeedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks Foursquare credentials against its API's current user, {"response":{"user":{"id":...}}}, and keeps the
 * user's id. Foursquare signs in through OAuth (SocialLoginApiType.requiresOAuth), which SocialLoginActivity does
 * not offer yet.
 */
public class FoursquareAuthTask extends SocialLoginAuthTask {

    public FoursquareAuthTask(SeedPreferences settings, SocialLoginAuthListener listener) {
        super(settings, listener);
    }

    @Override
    protected SocialLoginApiType getApiType() {
        return SocialLoginApiType.Foursquare;
    }

    @Override
    protected String getApiUrl() {
        return "https://api.foursquare.com/v2/users/self";
    }

    @Override
    protected boolean processResults(Bundle b) {
        // The base task's bundle holds the HTTP status under STATUSCODE and the body under
        // RESPONSE. A missing bundle or any other status falls through to clearing the id.
        if (b != null && b.getInt("STATUSCODE") == 200) {
            try {
                String id = new JSONObject(b.getString("RESPONSE")).getJSONObject("response").getJSONObject("user").getString("id");
                // A task cancelled after the reply came in does not keep the id.
                if (!isCancelled() && id.length() > 0) {
                    SocialLoginManager.setUniqueId(mSettings, getApiType(), id);
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty id is stored on failure, so no id from an earlier sign-in is left behind.
        SocialLoginManager.setUniqueId(mSettings, getApiType(), "");
        return false;
    }
}
