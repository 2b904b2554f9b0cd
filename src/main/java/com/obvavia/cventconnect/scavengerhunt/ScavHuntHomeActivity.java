/*
 * Shows one scavenger hunt: the hunt's database record is loaded through a CursorLoader, and the
 * hosted ScavHuntHomeFragment reads it through the IScavengerHuntFragment getters. onCreate reads
 * the hunt id from saved state or the launching intent, finds the fragment and starts loader 0.
 * onLoadFinished fills the fields from the first row and only then calls the fragment's init, so
 * before that the getters return 0 or null. The action bar gets skinned backgrounds and a title
 * whose padding and size are worked out after layout, so that it sits centred between the home
 * button and the menu items.
 */
package com.obvavia.cventconnect.scavengerhunt;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

public class ScavHuntHomeActivity extends BaseFragmentActivity implements ScavHuntHomeFragment.IScavengerHuntFragment, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Id of the hunt being shown; written in onSaveInstanceState under the same key onCreate
	 * reads, so it survives recreation.
	 */
	private int mScavHuntId;
	private ScavHuntHomeFragment mFragment;

	/**
	 * This field and the five below are set only in onLoadFinished from the first cursor row;
	 * hasMap counts any id above zero as a map.
	 */
	private int mMapId;
	private String mMapName;
	private String mUnitText;
	private String mUnitsText;
	private String mAdminCode;
	private int mMaxScore;

	/**
	 * Column names looked up in the loader's cursor, so each must be in the
	 * scavenger_hunt_projection array that onCreateLoader requests.
	 */
	public static final String DB_COL_MAP_ID = "MapId";
	public static final String DB_COL_MAP_NAME = "MapName";
	public static final String DB_COL_UNIT = "Unit";
	public static final String DB_COL_UNITS = "Units";
	public static final String DB_COL_ADMIN_CODE = "AdminCode";
	public static final String DB_COL_MAX_SCORE = "MaxScore";

	@Override
	protected boolean containsActionBar(){
		return true;
	}
	
	@Override
	protected boolean showMySchedButtonInActionBar(){
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnalyticString("Scavenger Hunt Home");
		MemoryManager.activityCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scavhunt_home_activity);

		// Set up root view and background
		final View root = findViewById(R.id.scavhunt_home_activity_layout_root);
		// The image name carries the selected instance id, e.g. instance 7 gives
		// "back_list_7.png", placed into the skin path format string.
		root.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_list_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		// Registered so onDestroy can unbind this view's drawables.
		setRootView(root);

		// Setup actionbar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		actionBar.setDisplayHomeAsUpEnabled(true);

		//Set ActionBar Title.
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			// The measuring title below uses the fixed text "Scavenger Hunt"; addTitleAndCenter
			// later puts in a separate view showing the intent's page title.
			actionBar.setCustomView(R.layout.temp_custom_actionbar);	
			final TextView text = (TextView) findViewById(R.id.invisible_action_bar_title);
			text.setText("Scavenger Hunt");
			text.setTextColor(ColorUtils.parseColorSetting(getSettings().getString(
					"TitleColor", "FF40FF00")));
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			text.setVisibility(View.VISIBLE);
			// Positions and line count are valid only after layout, so measuring waits for the
			// first layout pass; the listener removes itself so it runs once.
			text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {

					text.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					// Screen dimensions
					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int screenWidth = size.x;
					int screenHeight = size.y;

					final ActionBar actionBar = getSupportActionBar();

					TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.invisible_action_bar_title);
					LinearLayout ll = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_holder);

					// Location of the title container
					int[] coords = new int[2];
					ll.getLocationOnScreen(coords);

					// Location of textview
					int[] TVcoords = new int[2];
					tv.getLocationOnScreen(TVcoords);

					// Pixels
					int containerAbsoluteLeft = coords[0];
					int containerAbsoluteRight = coords[0]+ll.getWidth();

					int tvAbsoluteLeft = TVcoords[0];
					int tvAbsoluteRight = TVcoords[0]+tv.getWidth();

					int menuItemsWidth = screenWidth - containerAbsoluteRight;
					int homeButtonWidth = containerAbsoluteLeft;

					// Text is too long
					if(tv.getLineCount() > 1){
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						ll.setPadding(0, 0, homeButtonWidth, 0);
					}else{
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						ll.setPadding(0, 0, homeButtonWidth, 0);
						if(tvAbsoluteRight + 10 > screenWidth - homeButtonWidth){
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						}
					}              
				}
			});

		}
		else{
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// Saved state wins over intent extras. If neither holds the key, Bundle.getInt gives 0.
		Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		mScavHuntId = args.getInt("com.obvavia.scavHuntId");

		// The fragment comes from the layout; it is initialised only once data arrives in
		// onLoadFinished.
		mFragment = (ScavHuntHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

		// onCreateLoader builds its URI from mScavHuntId, so the id must be set before this call.
		getLoaderManager().initLoader(0, null, this);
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
		// Drawables are unbound while the root reference is still held, then the reference is
		// dropped.
		if (getRootView() != null) {
			SeedUtils.unbindDrawables(getRootView());
		}
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("com.obvavia.scavHuntId", mScavHuntId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// Add info button to action bar
		final CTComponentActionBarButton infoButtonIcon = new CTComponentActionBarButton(this, "button_title_info.png");
		infoButtonIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchInfoActivity();	
			}
		});
		menu.add(Menu.NONE, R.id.scavhunt_info_action_item, Menu.NONE, getString(R.string.scavhunt_action_bar_info_hint))
		.setActionView(infoButtonIcon)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Once the first item's action view has been laid out, addTitleAndCenter can measure where
		// the menu starts; the listener removes itself so centring happens once.
		if (menu.size() > 0) {
			final View itemView = menu.getItem(0).getActionView();

			// Center the title once the menu item has been laid out
			itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {

					itemView.getViewTreeObserver()
					.removeGlobalOnLayoutListener(this);
					addTitleAndCenter();
				}
			});

		} else if (getSupportActionBar().getCustomView() != null) {
			TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.invisible_action_bar_title);
			tv.setVisibility(View.VISIBLE);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the activity, the info item opens the info screen, and anything else goes to
		// the superclass, whose result is returned.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.scavhunt_info_action_item:
			launchInfoActivity();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public CursorLoader onCreateLoader(int id, Bundle args) {
		// The format string gets the package name and hunt id, so each hunt maps to its own
		// content URI.
		String uri = String.format(getString(R.string.scavenger_hunt_uri), getPackageName(), mScavHuntId);
		String[] projection = getResources().getStringArray(R.array.scavenger_hunt_projection);
		return new CursorLoader(this, Uri.parse(uri), projection, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader loader, Cursor data) {

		// Only the first row is read; an empty cursor shows a toast and closes the activity.
		if (data.moveToFirst()) {
			mMapId = data.getInt(data.getColumnIndex(DB_COL_MAP_ID));
			mMapName = data.getString(data.getColumnIndex(DB_COL_MAP_NAME));
			mUnitText = data.getString(data.getColumnIndex(DB_COL_UNIT));
			mUnitsText = data.getString(data.getColumnIndex(DB_COL_UNITS));
			mAdminCode = data.getString(data.getColumnIndex(DB_COL_ADMIN_CODE));
			mMaxScore = data.getInt(data.getColumnIndex(DB_COL_MAX_SCORE));
			// Called after all fields are set so the fragment sees the loaded values through the
			// getters.
			mFragment.init();
		}
		else {
			Toast.makeText(getApplicationContext(), "Scavenger Hunt not found.", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {}

	@Override
	public int getScavHuntId() {
		return mScavHuntId;
	}

	@Override
	public boolean hasMap() {
		return mMapId > 0;
	}

	@Override
	public int getMapId() {
		return mMapId;
	}

	@Override
	public String getMapName() {
		return mMapName;
	}

	@Override
	public String getUnitText() {
		return mUnitText;
	}

	@Override
	public String getUnitsText() {
		return mUnitsText;
	}

	@Override
	public String getAdminCode() {
		return mAdminCode;
	}

	@Override
	public int getMaxScore() {
		return mMaxScore;
	}

	/**
	 * Replaces the measuring title with an inflated custom_actionbar whose padding offsets the
	 * width difference between the home button (left) and the menu items (right), so the title is
	 * centred on screen. It relies on the temp custom view set in onCreate and on both being laid
	 * out.
	 */
	public void addTitleAndCenter(){
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout relativeActionBar = (RelativeLayout) inflater.inflate(R.layout.custom_actionbar, null);
		final TextView newTextView = (TextView) relativeActionBar.findViewById(R.id.action_bar_title);
		newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		// Screen dimensions
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;

		final ActionBar actionBar = getSupportActionBar();
		TextView invis = (TextView) actionBar.getCustomView().findViewById(R.id.invisible_action_bar_title);
		LinearLayout ll = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_holder);

		// Location of the title container
		int[] coords = new int[2];
		ll.getLocationOnScreen(coords);

		// Pixels
		int containerAbsoluteLeft = coords[0];
		int containerAbsoluteRight = coords[0]+ll.getWidth();

		int menuItemsWidth = screenWidth - containerAbsoluteRight;
		int homeButtonWidth = containerAbsoluteLeft;

		int[] tvcoords = new int[2];
		invis.getLocationOnScreen(tvcoords);
		int invisAbsoluteLeft = tvcoords[0];
		int invisAbsoluteRight = tvcoords[0]+invis.getWidth();

		// Text is not too long
		if(invis.getLineCount() <= 1 && invis.getTextSize() == newTextView.getTextSize()){
			// No menu items to the right of the title
			if(screenWidth == containerAbsoluteRight){
				relativeActionBar.setPadding(0, 0, homeButtonWidth, 0);
				newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

				// Menu width is bigger than the size of the home button
			}else if(menuItemsWidth > homeButtonWidth){
				relativeActionBar.setPadding(menuItemsWidth - homeButtonWidth, 0, 0, 0);
				if(invisAbsoluteRight + 10 > screenWidth - menuItemsWidth){
					newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}else{
					newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				}

				// Size of home button is bigger than menu width
			}else if(homeButtonWidth > menuItemsWidth){
				relativeActionBar.setPadding(0, 0, homeButtonWidth - menuItemsWidth, 0);
				if(invisAbsoluteRight + 10 > screenWidth - homeButtonWidth){
					newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}else{
					newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				}

				// Don't need any padding
			}else{
				relativeActionBar.setPadding(0, 0, 0, 0);
			}

			// Text is too long
		}else{
			newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			if(menuItemsWidth > homeButtonWidth){
				relativeActionBar.setPadding(menuItemsWidth - homeButtonWidth, 0, 0, 0);
			}else if(homeButtonWidth > menuItemsWidth){
				relativeActionBar.setPadding(0, 0, homeButtonWidth - menuItemsWidth, 0);
			}
		}

		// Set the color and text of the title
		newTextView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString(
				"TitleColor", "FF40FF00")));
		// The shown text comes from the launching intent's "com.seedlabs.pagetitle" extra, not
		// from the measuring title.
		String titleName = getIntent().getExtras().getString("com.seedlabs.pagetitle");
		newTextView.setText(titleName);

		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			actionBar.setCustomView(relativeActionBar);
		} else {
			actionBar.setDisplayShowTitleEnabled(false);
		}

	}

	/**
	 * Opening the info screen is left to the ScavHuntUtils instance for this context.
	 */
	private void launchInfoActivity() {
		ScavHuntUtils.getInstance(this).launchInfo(this);
	}
}
