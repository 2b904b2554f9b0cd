/*
 * Shows the web page named by the "com.seedlabs.url" extra in a WebView, under a skinned action
 * bar. onCreate derives a cache file name and cache folder from the URL. Each onResume first loads
 * the cached copy if it exists. Then, when the device is online, it runs GetStaticHTMLTask on the
 * same WebView, and the action bar spinner stays visible until that task's onPostExecute hides it.
 */
package com.obvavia.cventconnect.activities;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.asynctasks.GetStaticHTMLAsyncTask;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.views.SeedWebView;
import com.obvavia.memory.MemoryManager;

import java.io.File;

public class HTMLViewerActivity extends BaseFragmentActivity
{
	private File mCacheDir;

	private String mFileName;

	private String mURL;
	
	private FrameLayout mWebContainer;

	private SeedWebView mWebView;

	@Override
    public void onCreate(Bundle savedInstanceBundle)
    {
        MemoryManager.activityCreate(this);
        setAnalyticString("Local HTML");
        super.onCreate(savedInstanceBundle);

        setContentView(R.layout.html_viewer);
        String pageTitle = "";
        Bundle getIntentExtras = getIntent().getExtras();
        if (getIntentExtras != null)
        {
        	if (getIntentExtras.getString("com.seedlabs.pagetitle") != null)
            {
        		pageTitle = getIntentExtras.getString("com.seedlabs.pagetitle");
            }
        	mURL = getIntentExtras.getString("com.seedlabs.url");            
        }
        
		Resources res = getResources();
		View rootView = findViewById(R.id.html_viewer_layout_root);
        
        // The skin path is a format string, and the file name carries the selected instance id, so
        // each instance gets its own background image.
        rootView.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_detail_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
        
        setRootView(rootView);

        this.getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When HideTitles is set, the title is hidden entirely instead of showing the page title.
        if( !SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
	        this.getSupportActionBar().setTitle(pageTitle);
	        this.getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(this.getSettings().getString("TitleColor", "FF40FF00")));
        }
        else {
        	this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        
        // The file name is the text after the last slash: ".../info/about.html" gives
        // "about.html". The cache folder under "html" drops the last extension and becomes
        // "about", or takes the whole name when there is no dot. The URL extra must be present, or
        // this line throws.
        this.mFileName = mURL.substring(mURL.lastIndexOf("/") + 1, mURL.length());
        int dotIndex = mFileName.lastIndexOf(".");
        mCacheDir = FileUtils.getCacheDirectory (this, "html", dotIndex >= 0 ? mFileName.substring(0, dotIndex) : mFileName, true, false);
        
        this.mWebContainer = (FrameLayout)findViewById(R.id.html_viewer_browser);
        
    	this.mWebView = new SeedWebView(this);
        
        this.mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setBuiltInZoomControls(false);
    	this.mWebView.setInitialScale(0);
    	// The background colour comes from the WebViewColor setting and is transparent by default.
    	this.mWebView.setBackgroundColor(ColorUtils.parseColorSetting(this.getSettings().getString("WebViewColor", "00000000")));    	 		
    	this.mWebContainer.addView(mWebView);
		mWebContainer.setVisibility(View.VISIBLE);
    }

    @Override
	public void onResume()
    {
     	MemoryManager.activityResume(this);
     	super.onResume();

		// This runs on every resume, not only after creation, so coming back to the screen loads
		// the page again.
		StringBuilder cacheFilePath = new StringBuilder(mCacheDir.getPath());
		cacheFilePath.append("/").append(mFileName);
		
		File cacheFile = new File(cacheFilePath.toString());
		
		// A cached copy is shown at once, whether or not the network fetch below runs.
		if(cacheFile.exists())
		{
			cacheFilePath.insert(0, "file:///");
			this.mWebView.loadUrl(cacheFilePath.toString());		
		}
		getHTMLContent();	
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
 	   	MemoryManager.activityPause(this);
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
 	   	MemoryManager.activityStop(this);
 	   	
    }
    
	@Override
	protected void onDestroy() 
	{
		// The WebView is taken out of its container before it is destroyed, and the reference is
		// then cleared so onLowMemory skips it.
		if(mWebContainer != null)
		{
			mWebContainer.removeAllViews();
		}
		
		if(mWebView != null)
    	{
			this.mWebView.destroy();
		    this.mWebView = null;
    	}

    	SeedUtils.unbindDrawables(getRootView());
		setRootView(null);

		super.onDestroy();
		MemoryManager.activityDestroy(this);
	}
	
	@Override
	public void onLowMemory()
	{
    	// Indirectly attempting to free up some memory to prevent an OutOfMemory crash
		if (mWebView != null) {
			mWebView.clearCache(false);
			mWebView.freeMemory(); 
		}
	}
	    
    private void getHTMLContent() 
	{
    	// When offline, nothing is fetched and the spinner never appears; any cached copy already
    	// loaded stays on screen.
    	if (SeedUtils.isConnected(this)) {
			this.setSupportProgressBarIndeterminateVisibility(true);
			
			String[] asyncParams = new String[] {mURL};
			new GetStaticHTMLTask(mWebView).execute(asyncParams);
		}
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
        case android.R.id.home:
    		finish();
			break;
    	default:
    		handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Adds only one step to the base task: hiding the action bar spinner once the base
	 * onPostExecute has run.
	 */
	protected class GetStaticHTMLTask extends GetStaticHTMLAsyncTask {

        
        public GetStaticHTMLTask(WebView webView) {
			super(webView);

		}

        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
 
            // Hide the progress indicator
        	HTMLViewerActivity.this.setSupportProgressBarIndeterminateVisibility(false);
        }
	}
}
