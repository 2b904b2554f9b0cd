/*
 * Pages through the images bundled in one asset folder, named by the "com.seedlabs.folder_name"
 * extra. onCreate lists the files under "images/<folder>", puts one asset URL per file into a
 * single-column MatrixCursor, and gives it to a cursor-backed fragment pager adapter. The Previous
 * and Next action items move the pager by one page, and the page change listener then enables or
 * disables them at the two ends.
 */
package com.obvavia.cventconnect.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.adapters.ImageStatePagerCursorAdapter;
import com.obvavia.cventconnect.drawables.GenericStateListDrawable;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.views.ViewPager;
import com.obvavia.memory.MemoryManager;

import java.io.File;
import java.io.IOException;

public class ImageViewerActivity extends BaseFragmentActivity
{
	/**
	 * Folder prefix inside the assets; it is also embedded in each URL after IMAGE_URL_PREFIX.
	 */
	public static final String IMAGE_DIR_PREFIX = "images/";
	/**
	 * URL scheme that a WebView uses for files packaged in the app's assets.
	 */
	public static final String IMAGE_URL_PREFIX = "file:///android_asset/";
	private static final String PREF_FILE = "WebViewSettings";

	/** Preference key for the double tap toast count */
	private static final String DOUBLE_TAP_TOAST_COUNT = "double_tap_toast_count";
	
	private ImageStatePagerCursorAdapter mAdapter;
	
	private ViewPager mPager;
	
	private MenuItem mPageLeftIcon;

	private MenuItem mPageRightIcon;
	
	@Override
    public void onCreate(Bundle savedInstanceBundle)
    {
        MemoryManager.activityCreate(this);
        setAnalyticString("Image Viewer");
        super.onCreate(savedInstanceBundle);

        setContentView(R.layout.image_viewer);

        Resources res = getResources();
        
        View rootView = findViewById(R.id.image_viewer_layout_root);
        setRootView(rootView);
        
        Bundle getIntentExtras = getIntent().getExtras();
        String directory = getIntentExtras.getString("com.seedlabs.folder_name");
        // A folder name "logos" becomes "images/logos"; a null extra value becomes "images/null".
        directory = IMAGE_DIR_PREFIX + directory;
        
        //Set up the image URL cursor
        MatrixCursor cursor = new MatrixCursor (new String[]{"url"});
    	String[] fileList;
		try {
			// An empty folder gives no rows and so an empty pager. On IOException the user sees
			// the crash toast, and the activity finishes before any view is wired up.
			fileList = getAssets().list(directory);

			
	    	for (int i = 0; i < fileList.length; i++)
	    	{
	    		// Format the file path for the URL
	    		String foldername = File.separator + fileList[i];
	    		cursor.addRow(new Object[]{ImageViewerActivity.IMAGE_URL_PREFIX + directory + foldername});
	    	}
	    	
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.crash_toast_text, Toast.LENGTH_LONG).show();
			finish();
			return;
		}    	
    	
		mAdapter = new ImageStatePagerCursorAdapter(getSupportFragmentManager(), cursor);
		mPager = (ViewPager)findViewById(R.id.pager);
	    mPager.setAdapter(mAdapter);	    
	    mPager.setPagingEnabled(false);	
	    
		// Both menu items must already exist when this fires, since they are assigned only in
		// onCreateOptionsMenu. Until the first page change they keep their default state.
		mPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When scrolling to first page, disable left nav button. Enable left nav button on all other pages
				mPageLeftIcon.setEnabled(((position > 0))? true : false);
				// When scrolling to last page, disable right nav button. Enable right nav button on all other pages
				mPageRightIcon.setEnabled(((position < (mAdapter.getCount() - 1)))? true : false);
			}
		});
        
        this.getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(this.getSettings()) + ".png")));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The title appears only when titles are not hidden and a page title was passed; in every
        // other case the title area is hidden.
        if( !SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles) && getIntentExtras.getString("com.seedlabs.pagetitle") != null)
            {
	        this.getSupportActionBar().setTitle(getIntentExtras.getString("com.seedlabs.pagetitle"));  
	        this.getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(this.getSettings().getString("TitleColor", "FF000000")));
        }	
        else {
        	this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        
		// Finally, get the double tap toast count
		SharedPreferences preferences = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		// The default of 1 means "not yet shown", and writing 0 makes later launches skip this
		// write; no toast is shown in this method.
		int toastShownCount = preferences.getInt(DOUBLE_TAP_TOAST_COUNT, 1);
		// and if its not already marked as shown, mark it as shown
		if (toastShownCount > 0) {
			preferences.edit().putInt(DOUBLE_TAP_TOAST_COUNT, 0).commit();			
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each arrow is a state-list drawable built from the skin's normal and pressed images, and
		// both items always sit in the action bar.
		Drawable leftDrawable = new GenericStateListDrawable(this, getSkinPath(), "button_title_left.png", "button_title_left_pressed.png", "button_title_left.png", "button_title_left.png", "button_title_left_pressed.png");
		mPageLeftIcon = menu.add(Menu.NONE, R.id.page_left_action_item, Menu.NONE, "Previous Page");
	    mPageLeftIcon.setIcon(leftDrawable);
	    mPageLeftIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		Drawable rightDrawable = new GenericStateListDrawable(this, getSkinPath(), "button_title_right.png", "button_title_right_pressed.png", "button_title_right.png", "button_title_right.png", "button_title_right_pressed.png");
		mPageRightIcon = menu.add(Menu.NONE, R.id.page_right_action_item, Menu.NONE, "Next Page");
	    mPageRightIcon.setIcon(rightDrawable);
	    mPageRightIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    
		super.onCreateOptionsMenu(menu);
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
    		finish();
		}
    	else if (item.getItemId() == R.id.page_left_action_item) {
        	// Moves one page from the current item; the listener disables whichever arrow sits at
        	// an end after each page change.
        	mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
    	else if (item.getItemId() == R.id.page_right_action_item) {
        	mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		}
    	else {
    		handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
    public void onResume()
    {
        MemoryManager.activityResume(this);
        super.onResume();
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
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		// The adapter is detached from the pager before the pager reference is dropped.
		if (mPager != null) {
			mPager.setAdapter(null);
		}
		mPager = null;

		super.onDestroy();
		// Asks SQLite to free the memory it can release, once the screen is torn down.
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}
}
