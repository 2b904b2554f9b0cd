/*
 * Asks AdHandler for an Advertisement off the UI thread, then passes it to the listener together
 * with the context it was built with. The context and ad types are cleared once the ad is
 * delivered or the task is cancelled, so the finished task holds no reference to them.
 */
package com.obvavia.cventconnect.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.cventconnect.advertisements.AdHandler;
import com.obvavia.cventconnect.advertisements.AdType;
import com.obvavia.cventconnect.advertisements.Advertisement;
import com.obvavia.cventconnect.util.SeedPreferences;

public class LoadAdTask extends AsyncTask<Void, Void, Advertisement> {

	private AdType[] mAdTypes;
	private Context mContext;
	private SeedPreferences mSettings;
	private AdHandler.AdLoadListener mListener;
	private AdHandler mAdHandler;
	
	public LoadAdTask(AdHandler adHandler, Context context, SeedPreferences settings, AdHandler.AdLoadListener listener, AdType[] adTypes) {			
		mAdHandler = adHandler;
		mContext = context;
		mSettings = settings;
		mListener = listener;
		mAdTypes = adTypes;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A null context cancels the task before doInBackground does any work.
		if (mContext == null)
			cancel(true);
	}

	@Override
	protected Advertisement doInBackground(Void... params) {
		Advertisement ad = mAdHandler.getAd(mContext, mSettings, mAdTypes, true);		
		return ad;
	}
		
	@Override
	protected void onPostExecute(Advertisement ad) {
		super.onPostExecute(ad);		
		if (mListener != null) {			
			mListener.onAdLoaded(mContext, ad);
		}
		// Cleared only after the listener has used the context.
		mContext = null;
		mAdTypes = null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();	
		mContext = null;
		mAdTypes = null;
	}
	
	
}
