/*
 * Shows a photo slideshow for one feed inside a WebView. onCreate unpacks the bundled slideshow
 * page into the cache. It then drives two request types through startFeedinatorFetch: FETCH_FEED
 * downloads feed.json, and its result triggers PARSE_PHOTOS, whose result string is spliced into
 * the cached slideshow.html before the page is loaded. The page's script reports the photo it
 * shows through the "androidSlideshow" bridge into mSlideshowPosition, which survives recreation
 * and is handed back to the caller when Back is pressed.
 */
package com.obvavia.cventconnect.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.FeedinatorInterface;
import com.obvavia.cventconnect.asynctasks.GetFeedinatorFileAsyncTask;
import com.obvavia.cventconnect.asynctasks.GetFeedinatorPhotosAsyncTask;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.views.SeedWebView;
import com.obvavia.memory.MemoryManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FeedinatorSlideShowActivity extends BaseFragmentActivity implements FeedinatorInterface {

	/**
	 * Request id passed into the async tasks and read back from the result object, so
	 * feedinatorResults can tell which step finished; this step reads the cached feed file into
	 * the slideshow data.
	 */
	private static final long PARSE_PHOTOS = 1;
	
	/**
	 * Request id for downloading the feed file; its result only starts a PARSE_PHOTOS pass.
	 */
	private static final long FETCH_FEED = 2;
	
	private boolean mUseDescAsCaption;
	
	private String mFileName;
	
	private String mDirectory;
	
	/**
	 * Stores current position of iterations to previous screen
	 */
	private int mSlideshowPosition;

	private FrameLayout mWebContainer;

	private SeedWebView mWebView;

	private ProgressDialog mProgressDialog;

	private int mClientEventId;

	/**
	 * Attached to the loading dialog, which can be cancelled, so dismissing it closes the whole
	 * slideshow instead of leaving an empty page.
	 */
	DialogInterface.OnCancelListener mCancelHandler = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			FeedinatorSlideShowActivity.this.finish();
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceBundle)
    {
        MemoryManager.activityCreate(this);
        setAnalyticString("Slideshow");
        super.onCreate(savedInstanceBundle);

        setContentView(R.layout.slideshow);
        // A failed unpack is only logged and the activity carries on; if the page is then missing,
        // the read in feedinatorResults logs the error and nothing is loaded.
        try {
        	// the slideshow's page, unpacked into the cache where the photos are put into it
        	FileUtils.unzipSlideshow(this, "slideshow", getResources().openRawResource(R.raw.slideshow));
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        Bundle getIntentExtras = getIntent().getExtras();
        String fileUri = getIntentExtras.getString("com.seedlabs.fileuri");
        
        // Keeps the text between the last "feeds" and the last slash, with both slashes: for
        // ".../feeds/abc/feed.json" the +5 skips "feeds" and gives "/abc/". The URI extra must be
        // present, or this line throws.
        mDirectory = fileUri.substring(fileUri.lastIndexOf("feeds") + 5, fileUri.lastIndexOf("/") + 1);
        mFileName = "feed.json";
        mClientEventId = this.getSettings().getInt("ClientEventID", 0);
        
        // A cached feed starts PARSE_PHOTOS at once inside getCachedFeed. The download runs in
        // both cases, but this activity is its callback only when there was no cached copy, so
        // only then does a FETCH_FEED result arrive here and chain a parse.
        Boolean hasCurrentFeed = getCachedFeed(fileUri);
        if (!hasCurrentFeed.booleanValue())
        	startFeedinatorFetch(mDirectory, mFileName, this, FETCH_FEED, false);
        else
        	startFeedinatorFetch(mDirectory, mFileName, null, FETCH_FEED, false);
        
        mUseDescAsCaption = getIntentExtras.getBoolean("com.seedlabs.use_desc", false);
        mSlideshowPosition = getIntentExtras.getInt("com.seedlabs.slideshow_position", 0);
        
        // A position saved before recreation wins over the one the caller passed in.
        if (savedInstanceBundle != null) {
        	mSlideshowPosition = savedInstanceBundle.getInt("currentPosition", mSlideshowPosition);
        }
        
        View rootView = findViewById(R.id.slideshow_layout_root);
        setRootView(rootView);
        
        mWebContainer = (FrameLayout)findViewById(R.id.slideshow_browser);
    	this.mWebView = new SeedWebView(this);
        this.mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setBuiltInZoomControls(false);
    	this.mWebView.setInitialScale(0);
    	this.mWebView.setBackgroundColor(ColorUtils.parseColorSetting("00000000"));        
    	// The page's script calls setSlideshowIndex on this object under the name androidSlideshow
    	// to keep mSlideshowPosition current; JavaScript is enabled above for this and for the
    	// injected data.
    	this.mWebView.addJavascriptInterface(new SlideshowJavaScriptInterface() , "androidSlideshow");
        this.mWebContainer.addView(mWebView);

		mWebContainer.setVisibility(View.VISIBLE);
		// Stays up until a PARSE_PHOTOS result arrives, and cancelling it runs mCancelHandler.
		mProgressDialog = ProgressDialog.show(this, "", "Loading...", true, true);
        mProgressDialog.setOnCancelListener(mCancelHandler);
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
	public void onResume() 
    {
     	MemoryManager.activityResume(this);
     	super.onResume();
    }
    
	@Override
    protected void onDestroy()
    {
    	MemoryManager.activityDestroy(this);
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

	@Override
	protected boolean containsActionBar() {
		return false;
	}
	
	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}
	    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
        // Up finishes without setting a result, unlike Back, so the caller gets no position on
        // this path.
        case android.R.id.home:
    		finish();
			break;
    	default:
    		handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
    
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt("currentPosition", mSlideshowPosition);

	}
	
    final class SlideshowJavaScriptInterface
    {
    	public void setSlideshowIndex(int currentID)
    	{	
    		mSlideshowPosition = currentID;
    	}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Back returns the last reported position under "com.seedlabs.slideshow_position", the
	    // same key the start position is read from, so the caller can reopen at that photo.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) 
	    {
	    	Intent returnIntentSuccess = new Intent();
	    	returnIntentSuccess.putExtra("com.seedlabs.slideshow_position", mSlideshowPosition);
	    	setResult(Activity.RESULT_OK, returnIntentSuccess);
	    	finish();
	    	
	        return true;
	    }
	    else
	    {
		    return super.onKeyDown(keyCode, event);
	    }
	}
	
	protected ProgressDialog getProgressDialog()
	{
		return this.mProgressDialog;
	}
	
	protected SeedWebView getWebView()
	{
		return this.mWebView;
	}

	public void setSlideshowIndex(int currentID) {
		mSlideshowPosition = currentID;		
	}

	/**
	 * Reports whether the file at the URI exists, and starts parsing the cached feed when it does;
	 * mDirectory and mFileName must be set before the call.
	 */
	private Boolean getCachedFeed(String fileUri) {
		
		File file = new File(fileUri);
		Boolean fileExists = file.exists();
		if (fileExists)
			startFeedinatorFetch(mDirectory, mFileName, this, PARSE_PHOTOS, false);
		return fileExists;
	}	
	
    @Override
    public <T> void startFeedinatorFetch(T subDir, T fileName, FeedinatorInterface callBack, Long id, boolean isAsyncCheck)
    {
       	// id is unboxed for this comparison, so a null id throws; subDir and fileName are cast to
       	// String, so any other T throws ClassCastException.
       	if (id == PARSE_PHOTOS)
    	{
    		// No task starts unless feed.json is already in this event's cache folder, and then
    		// nothing comes back to dismiss the loading dialog.
    		File cacheDir = FileUtils.getFeedCacheDirectory(this, mClientEventId, "feeds", (String)subDir, true, true); //get folder for this client event
    		File feedFile = new File(cacheDir, (String) fileName);
    		if (feedFile.exists()) {
    			GetFeedinatorPhotosAsyncTask feedTask = new GetFeedinatorPhotosAsyncTask(callBack);
    	    	feedTask.execute(feedFile, id);
    		}
    	}
    	else if (id == FETCH_FEED)
    	{
    		GetFeedinatorFileAsyncTask getFeedFile = new GetFeedinatorFileAsyncTask(callBack);
    		// For subDir "/abc/" the path is the CloudDirectory setting followed by
    		// "Feeds/abc/feed.json".
    		String fullPath = this.getSettings().getString("CloudDirectory", "") + "Feeds" + (String)subDir + (String)fileName;
    		getFeedFile.execute(fullPath, id, "", mClientEventId);
     	}
    }

	@Override
	public <T> void feedinatorCancelled(T msg) {
		
		// Only a missing data connection is reported to the user; any other cancellation is
		// silent.
		if (msg == GetFeedinatorFileAsyncTask.CancelCode.NoDataConnection)
			SeedUtils.showNoConnectionDialog(this);
	}	
	
	@Override
	public <T> void feedinatorResults(T result) {


		FeedinatorInterfaceObject resultObj = (FeedinatorInterfaceObject)result;
		
		if (resultObj.id == PARSE_PHOTOS)
		{
	        String slideshowJsonArray = resultObj.resultString;
	        try
	        {
	        	// A null or empty result skips loading the page, but the dialog below is still
	        	// dismissed.
	        	if (!StringUtils.isNullOrEmpty(slideshowJsonArray)) {
					String path = FileUtils.getCacheDirectory (this, "slideshow", null, true, false).getPath();
					StringBuilder slideshowRawHTML = new StringBuilder();

					try {
						FileReader reader = new FileReader(path + "/slideshow.html");
						BufferedReader breader = new BufferedReader(reader);

						String line;
						while ((line = breader.readLine()) != null) {
							slideshowRawHTML.append(line).append('\n');
						} 
						
						// Only the first "%%javascript%%" marker, 14 characters long, is replaced:
						// with the result string followed by "slideshowPosition = N;", so the page
						// starts at the saved photo. Without the marker the page loads with no
						// data.
						int arrayTagIndex = slideshowRawHTML.indexOf("%%javascript%%");
						
						String position = String.format("slideshowPosition = %1$s;", mSlideshowPosition);
						if (arrayTagIndex != -1)
							slideshowRawHTML.replace(arrayTagIndex, arrayTagIndex + 14, slideshowJsonArray + position);
						
						getWebView().loadDataWithBaseURL("file:///" + path + "/", slideshowRawHTML.toString(), "text/html","UTF-8", null);

					} catch (Exception e) {
						e.printStackTrace();
					}					
	        	}
	        	if (getProgressDialog() != null && getProgressDialog().isShowing()) {
	        		getProgressDialog().dismiss(); 
	        	}
	        }
	        catch(Exception ex)
	        {
	            ex.printStackTrace();
	        }
			
		} else if (resultObj.id == FETCH_FEED) {
			
			// After a download, the newly cached feed.json is parsed with this activity as
			// callback.
			startFeedinatorFetch(mDirectory, mFileName, this, PARSE_PHOTOS, false);
		}
	}

}
