/*
 * Posts a scavenger hunt entry as a form to the URL in params[0] and returns the HTTP status code.
 * Field names come from the selected skin's settings, with fallback defaults. params[1] to
 * params[7] fill key, event name, unique id, name, email, phone and score, in that order. The
 * URL-encoded body is built only to work out Content-Length; the raw values are what go to
 * HTTPRequestHelper.
 */
package com.obvavia.cventconnect.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.network.HTTPRequestHelper;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Async task that posts a scavenger hunt entry to the configured form URL
 */
public class PostScavengerHuntAsyncTask extends AsyncTask<String, Void, Integer> {
	
	@Override
	protected Integer doInBackground(String... params) {
		Context context = EventApplication.getContext();
		SeedPreferences settings = SeedPreferences.getSettings(context, SeedPreferences.getSelectedSkin(context));
		// Each default is used only when the skin's preferences lack that key.
		String keyEntryParam = settings.getString("ScavPostParamKey", "entry.1000000");
		String appidEntryParam = settings.getString("ScavPostParamEventName", "entry.1000001");
		String uniqueidEntryParam = settings.getString("ScavPostParamUID", "entry.1000002");
		String nameEntryParam = settings.getString("ScavPostParamName", "entry.1000003");
		String emailEntryParam = settings.getString("ScavPostParamEmail", "entry.1000004");
		String phoneEntryParam = settings.getString("ScavPostParamPhone", "entry.1000005");		
		String scoreEntryParam = settings.getString("ScavPostParamScore", "entry.1000007");
		StringBuilder sb = new StringBuilder();
		
        /**
         * Create the request
         */
        try { 
        	sb.append(keyEntryParam + "="); 
        	// URLEncoder turns spaces into '+' and reserved characters into %XX, so "a b&c"
        	// becomes "a+b%26c".
        	sb.append(URLEncoder.encode(params[1], "UTF-8")); 
        	sb.append("&" + appidEntryParam + "="); 
        	sb.append(URLEncoder.encode(params[2], "UTF-8")); 
        	sb.append("&" + uniqueidEntryParam + "="); 
        	sb.append(URLEncoder.encode(params[3], "UTF-8")); 
        	sb.append("&" + nameEntryParam + "="); 
        	sb.append(URLEncoder.encode(params[4], "UTF-8")); 
        	sb.append("&" + emailEntryParam + "="); 
        	sb.append(URLEncoder.encode(params[5], "UTF-8"));          	         	
        	sb.append("&" + phoneEntryParam + "="); 
        	sb.append(URLEncoder.encode(params[6], "UTF-8"));
        	sb.append("&" + scoreEntryParam + "="); 
        	sb.append(URLEncoder.encode(params[7], "UTF-8"));
        } catch (UnsupportedEncodingException ex) { 
        	ex.printStackTrace(); 
        }
        
		HashMap<String, String> headerParams = new HashMap<String, String>();
		// Uses the length of the encoded body; the encoded values are all ASCII.
		headerParams.put("Content-Length", String.valueOf(sb.length()));
		headerParams.put("Content-Type", "application/x-www-form-urlencoded");
		headerParams.put("Accept", "application/xml");
		HashMap<String, String> postParams = new HashMap<String, String>();
		// The same seven fields under the same names, but without URL encoding.
		postParams.put(keyEntryParam, params[1]);
		postParams.put(appidEntryParam, params[2]);
		postParams.put(uniqueidEntryParam, params[3]);		
		postParams.put(nameEntryParam, params[4]);
		postParams.put(emailEntryParam, params[5]);
		postParams.put(phoneEntryParam, params[6]);
		postParams.put(scoreEntryParam, params[7]);
		HTTPRequestHelper httpRequestHelper = new HTTPRequestHelper();
		Bundle bundle = httpRequestHelper.performPostResponse(params[0], null, null, headerParams, postParams);
		// The caller receives only the status code, not the response body.
		return bundle.getInt("STATUSCODE");
	}	
}
