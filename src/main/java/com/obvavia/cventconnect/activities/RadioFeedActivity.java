/*
 * Hosts the radio feed screen. onCreate skins the root view and the action bar with per-instance
 * images, sets up a sliding menu for some menu types, shows the page title from the intent extras,
 * adds RadioFeedFragment to the root layout and sends volume keys to the music stream. Title
 * sizing happens twice: a one-shot layout listener in onCreate sizes a placeholder title, then the
 * About button added in onCreateOptionsMenu triggers addTitleAndCenter after its first layout. The
 * "MenuType" setting is read again in onCreate, onOptionsItemSelected and onBackPressed, and the
 * lifecycle callbacks report to MemoryManager.
 */
package com.obvavia.cventconnect.activities;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.Radio.AboutFeedfmDialog;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.fragments.RadioFeedFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

public class RadioFeedActivity extends BaseFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);
		Resources resources = getResources();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.radio_feed_activity);

		RelativeLayout root = (RelativeLayout) findViewById(R.id.ct_container_test_layout_root);
		// The image path puts "back_detail_<instanceId>.png" into the skin path format string, so
		// each instance gets its own background; for example, instance id 7 gives
		// back_detail_7.png.
		root.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_detail_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));	
		// The stored root view has its drawables unbound and is cleared in onDestroy.
		setRootView(root);	
		
		// The menu type defaults to 1, which skips the sliding menu. Only 0 and 2 set it up, and
		// the same test guards the home and back handling below.
		int menutype = getSettings().getInt("MenuType", 1);
		if(menutype == 0 || menutype == 2)
		{
		    // The extras must be present here, because the title string is read from them.
		    setupSlidingMenu(menutype, 28, true, false, 0, getIntent().getExtras().getString("com.seedlabs.pagetitle"));
		}
		//Initialize the extras.
		Bundle extras = getIntent().getExtras();

		//grab the support action bar
		ActionBar actionBar = getSupportActionBar();		
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));			
		actionBar.setDisplayHomeAsUpEnabled(true);
		// When titles are hidden no custom view is set here, and the standard title is turned off
		// instead.
		if(!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			actionBar.setCustomView(R.layout.temp_custom_actionbar);
			final TextView text = (TextView) findViewById(R.id.invisible_action_bar_title);
			text.setText(extras.getString("com.seedlabs.pagetitle"));
			text.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			text.setVisibility(View.VISIBLE);
			// Screen positions and line counts are only valid after the first layout. The listener
			// removes itself so it runs only once.
			text.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			    @Override
			    public void onGlobalLayout() {
			    	text.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			    	Display display = getWindowManager().getDefaultDisplay();
			    	Point size = new Point();
			    	display.getSize(size);
			    	int screenWidth = size.x;
			    	int screenHeight = size.y;

			    	ActionBar actionBar = getSupportActionBar();
			    	TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.invisible_action_bar_title);
			    	LinearLayout ll = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_holder);
			    	
			    	int[] coords = new int[2];
					ll.getLocationOnScreen(coords);
					int[] TVcoords = new int[2];
					tv.getLocationOnScreen(TVcoords);
					int containerAbsoluteLeft = coords[0];
					int containerAbsoluteRight = coords[0] + ll.getWidth();
					int tvAbsoluteLeft = TVcoords[0];
					int tvAbsoluteRight = TVcoords[0] + tv.getWidth();
					int menuItemsWidth = screenWidth - containerAbsoluteRight;
					int homeButtonWidth = containerAbsoluteLeft;
					// A wrapped title drops to 14sp. A one-line title stays at 18sp unless its
					// right edge plus 10px passes screenWidth minus homeButtonWidth; for example,
					// with width 1080, home 120 and right edge 955, 965 > 960 gives 14sp. In both
					// cases a right padding equal to the home gap offsets the holder's left
					// offset.
					if(tv.getLineCount() > 1) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						ll.setPadding(0, 0, homeButtonWidth, 0);
					} else {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						ll.setPadding(0, 0, homeButtonWidth, 0);
						if(tvAbsoluteRight + 10 > screenWidth - homeButtonWidth) {
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						}
					}
			    }
			});
		} else {
			actionBar.setDisplayShowTitleEnabled(false);
		}
		
		// The fragment goes into the same root layout that was skinned above.
		getSupportFragmentManager().beginTransaction().add(R.id.ct_container_test_layout_root, RadioFeedFragment.newFragment()).commit();

		// While this activity is in front, the volume keys change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	}
	
	/**
	 * Opens the About dialog for the Event data type with the current settings and skin. It is
	 * called from the action bar button created in onCreateOptionsMenu.
	 */
	public void showAbout() {
		
		@SuppressWarnings("deprecation")
		AboutFeedfmDialog aboutFeed = new AboutFeedfmDialog(this, DataType.Event, getSettings(), getSkin(), getResources().getString(R.string.about_feed_title));
		aboutFeed.show();

	}
	

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		
		
		// handled starts as true so the home case consumes the event, and every other id is passed
		// to the superclass.
		boolean handled = true;
		int menutype = getSettings().getInt("MenuType", 1);
		switch (item.getItemId()) { 
			
			case android.R.id.home: 
			// With a sliding menu, home toggles the menu with animation; otherwise it closes the
			// screen.
			if((menutype == 2 || menutype == 0) && mSlidingMenu != null)
			{
				mSlidingMenu.toggle(true);
			}
			else
			{
				finish();
			} 
			break;
			default: handled = super.onOptionsItemSelected(item);
		}
	
		return handled;
		
	
	} 
	
	@Override
	public void onBackPressed() {
		int menutype = getSettings().getInt("MenuType", 1);
		// With a sliding menu in a child app, back only opens a closed menu and never leaves the
		// screen. Otherwise back opens the menu only when this is the task root and the menu is
		// closed, and in every other case it does the normal back.
		if((menutype == 2 || menutype == 0) && mSlidingMenu != null)
		{
			if(isChildApp())
			{
				if (!mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.showMenu(true);
				}
			}
			else
			{
				if (isTaskRoot() && !mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.showMenu(true);
				} else {
					super.onBackPressed();
				}
			
			}
		} else {
			super.onBackPressed();
		}
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The About button is added only when there is no sliding menu or the menu is closed.
		if(mSlidingMenu == null || !mSlidingMenu.isMenuShowing()) {
			CTComponentActionBarButton syncDrawable = new CTComponentActionBarButton(this, "menu_eventinfolist.png");
			syncDrawable.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAbout();
				}
			});
			
			// The custom action view takes over the item's look, and SHOW_AS_ACTION_ALWAYS keeps
			// it in the bar instead of an overflow menu.
			menu.add(Menu.NONE, R.id.about_feed_fm, 1,"About").setActionView(syncDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			if(menu.size() > 0) {
				final View itemView = menu.getItem(0).getActionView();
				// Waits for the button's first layout so that addTitleAndCenter measures the bar
				// with the menu items in place.
				itemView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						addTitleAndCenter();
					}
				});
			} else if (getSupportActionBar().getCustomView() != null) {
				TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.invisible_action_bar_title);
				tv.setVisibility(View.VISIBLE);
			}
		}
		// Returning true lets the menu be shown.
		return true;
	}
	
	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();
	}

	@Override 		
	public void onPause() { 		
		super.onPause(); 
		MemoryManager.activityPause(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		MemoryManager.activityStop(this);
	}

	
	@Override
	protected void onDestroy() {	
		// Drawables are unbound and the root reference is cleared before super.onDestroy.
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}
	
	@Override
	protected boolean containsActionBar() {
		return true;
	}
	
	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void addTitleAndCenter() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		RelativeLayout relativeActionBar = (RelativeLayout) inflater.inflate(R.layout.custom_actionbar, null);
		TextView newTextView = (TextView) relativeActionBar.findViewById(R.id.action_bar_title);
		newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;

		ActionBar actionBar = getSupportActionBar();
		if(actionBar.getCustomView() == null) {
			return;
		}
		TextView invis = (TextView) actionBar.getCustomView().findViewById(R.id.invisible_action_bar_title);
		LinearLayout ll = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_holder);

		int[] coords = new int[2];
		ll.getLocationOnScreen(coords);
		int containerAbsoluteLeft = coords[0];
		int containerAbsoluteRight = coords[0] + ll.getWidth();
		// menuItemsWidth is the screen space to the right of the holder, and homeButtonWidth is
		// the space to its left.
		int menuItemsWidth = screenWidth - containerAbsoluteRight;
		int homeButtonWidth = containerAbsoluteLeft;
		int[] tvcoords = new int[2];
		invis.getLocationOnScreen(tvcoords);
		int tvAbsoluteLeft = tvcoords[0];
		int invisAbsoluteRight = tvcoords[0] + invis.getWidth();

		// getTextSize is in pixels, so this finds a placeholder that onCreate shrank from 18sp. In
		// that case the title uses 14sp and the narrower side is padded by the difference; for
		// example, menu 200 and home 120 give a left padding of 80.
		if(invis.getLineCount() > 1 || invis.getTextSize() != 	newTextView.getTextSize()) {	
			newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			if(menuItemsWidth > homeButtonWidth) {
				relativeActionBar.setPadding(menuItemsWidth - homeButtonWidth, 0, 0, 0);
			} else if(homeButtonWidth > menuItemsWidth) {
				relativeActionBar.setPadding(0, 0, homeButtonWidth - menuItemsWidth, 0);
			}
		} else {
			// When the holder reaches the screen's right edge there are no menu items, so only the
			// home gap is offset, on the right.
			if(screenWidth == containerAbsoluteRight) {
				relativeActionBar.setPadding(0, 0, homeButtonWidth, 0);
				newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			} else if(menuItemsWidth > homeButtonWidth) {
				relativeActionBar.setPadding(menuItemsWidth - homeButtonWidth, 0, 0, 0);
				if(invisAbsoluteRight + 10 > screenWidth - menuItemsWidth) {
					newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				} else {
					newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}
			} else if(homeButtonWidth > menuItemsWidth) {
				relativeActionBar.setPadding(0, 0, homeButtonWidth - menuItemsWidth, 0);
				if(invisAbsoluteRight + 10 > screenWidth - homeButtonWidth) {
					newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				} else {
					newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}
			} else {
				relativeActionBar.setPadding(0, 0, 0, 0);
			}
		}

		//populate the title of the feed in the actionbar, using the skins custom color
		newTextView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		String titleName = getIntent().getExtras().getString("com.seedlabs.pagetitle");
		newTextView.setText(titleName);


		// With titles hidden, the bar's current view is kept and the default title text is turned
		// off.
		if(!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			actionBar.setCustomView(relativeActionBar);
		} else {
			actionBar.setDisplayShowTitleEnabled(false);
		}
	}
}
