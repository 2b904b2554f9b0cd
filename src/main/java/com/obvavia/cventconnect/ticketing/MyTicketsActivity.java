package com.obvavia.cventconnect.ticketing;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.memory.MemoryManager;

/**
 * Screen that hosts the tickets layout under a skinned action bar. Sliding menu navigation applies
 * only when the MenuType setting is 0 or 2.
 */
public class MyTicketsActivity extends BaseFragmentActivity {
	private int mCurrentMenuID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnalyticString("MyTicketsActivity");
		// Extras must be present, because the menu id and page title are read from them without a
		// null check.
		Bundle extras = getIntent().getExtras();

		MemoryManager.activityCreate(this);
		Resources resources = getResources();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticketing_mytickets_layout);

		// Get the current MenuID
		mCurrentMenuID = extras.getInt("com.seedlabs.current_menu_id");
		// Get the root view,
		RelativeLayout root = (RelativeLayout) findViewById(R.id.ticketing_mytickets_layout_root);

		// Set Background Images
		root.setBackgroundDrawable(FileUtils.getDrawable(this, "back_scavenger.png"));
		setRootView(root);
		// Check what type of navigation should be shown based on the
		// application settings
		int menutype = getSettings().getInt("MenuType", 1);
		// If this is a sliding menu, set that up
		if (menutype == 0 || menutype == 2) {
			// MenuType defaults to 1, which skips this. onBackPressed and onOptionsItemSelected
			// repeat the 0-or-2 test and null-check mSlidingMenu.
			setupSlidingMenu(menutype, mCurrentMenuID, true, true, 0, getIntent().getExtras().getString("com.obvavia.pagetitle"));
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		// The skin path is a format template; instance id 3 puts "back_title_3.png" into it.
		actionBar.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		actionBar.setDisplayHomeAsUpEnabled(true);
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			actionBar.setCustomView(R.layout.temp_custom_actionbar);
			final TextView text = (TextView) (findViewById(R.id.invisible_action_bar_title));
			text.setText(extras.getString("com.obvavia.pagetitle"));
			text.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
			
		    text.setVisibility(View.VISIBLE);
			// Line count, widths and screen positions only hold after layout, so the title is
			// sized and padded from a global layout callback.
			ViewTreeObserver vto = text.getViewTreeObserver(); 
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
				    // Removed first so it runs once, since the size and padding changes below
				    // cause another layout pass.
				    text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    
					Display display = getWindowManager().getDefaultDisplay();
				    Point size = new Point();
				    display.getSize(size);
				    int screenWidth = size.x;
				    int screenHeight = size.y;
					
					ActionBar actionBar = getSupportActionBar();
				    final TextView text = (TextView) (actionBar.getCustomView().findViewById(R.id.invisible_action_bar_title));
		    		final LinearLayout ll = (LinearLayout)actionBar.getCustomView().findViewById(R.id.actionbar_holder);
		    		final int[] coords = new int[2];
		    		ll.getLocationOnScreen(coords);
		    		final int[] TVcoords = new int[2];
		    		text.getLocationOnScreen(TVcoords);
		    		
		    		// On-screen positions of the title holder and the title text
		    		final int containerAbsoluteLeft    = coords[0];
		    		final int containerAbsoluteRight   = coords[0] + ll.getWidth();
		    		final int tvAbsoluteLeft           = TVcoords[0];
		    		final int tvAbsoluteRight          = TVcoords[0] + text.getWidth();
		    		
		    		// The space remaining from the right end of the title holder to the right end of screen
		    		final int spaceLeftOver            = screenWidth - containerAbsoluteRight;
		    		final int spaceLeftOverAtBegin     = containerAbsoluteLeft;
		    		
				    // If the text is longer than 1 line, then we'll set the title size to be smaller then default
		    		if(text.getLineCount() > 1){
	    				// Apply smaller font size here
	    				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		    		}
	    			// Apply normal font size
	    			else{
	    				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
	    					    				
	    				// Let's use symmetrical look if we can, back padding at the begin side in order to catch up remaining space at the end side
	    				if(tvAbsoluteRight < screenWidth - spaceLeftOverAtBegin){
		    				ll.setPadding(0, 0, spaceLeftOverAtBegin, 0);
	    				}
	    			}
				}
			});
		} else {
			// Hide action bar title
			actionBar.setDisplayShowTitleEnabled(false);
		}
	}

	/**
	 * With a sliding menu, a child app never leaves on back and only opens a closed menu. A task
	 * root opens the menu first and goes back on the next press. Other instances go back at once.
	 */
	@Override
	public void onBackPressed() {
		int menuType = getSettings().getInt("MenuType", 1);
		if ((menuType == 0 || menuType == 2) && mSlidingMenu != null) {
			if (this.isChildApp()) {
				if (!mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.showMenu(true);
				}
			} else {
				if(this.isTaskRoot() && !mSlidingMenu.isMenuShowing()){
					mSlidingMenu.showMenu(true);
				}else{
					super.onBackPressed();
				}
			}
		} else {
			super.onBackPressed();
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
	
	/**
	 * Home toggles the sliding menu when there is one, otherwise finishes. Either way the event
	 * counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int menuType = getSettings().getInt("MenuType", 1);
		
		switch (item.getItemId()) {
			case android.R.id.home:
				if ((menuType == 0 || menuType == 2) && mSlidingMenu != null) {
					mSlidingMenu.toggle(true);
				} else {
					this.finish();
				}
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
