/*
 * Abstract base activity that loads skin settings, sets up analytics, handles result callbacks and
 * wires the optional sliding menu for its subclasses. onCreate loads the settings, builds the
 * class-name and skin-path format strings, fills the analytics parameters and registers a
 * broadcast receiver that finishes the activity. The lifecycle methods then keep a Flurry session
 * and timed event in step with onStart/onStop and onResume/onPause. Each lifecycle override also
 * reports to MemoryManager and fans out to registered BaseFragmentActivityCallbacks after the
 * superclass call.
 */
package com.obvavia.cventconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.IBaseActivity;
import com.obvavia.cventconnect.activities.interfaces.IResultCallback;
import com.obvavia.cventconnect.controllers.CTMenuControl;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.fragments.SlidingMenuFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ClassUtils;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.util.UrbanAirshipUtils;
import com.obvavia.memory.MemoryManager;
import com.flurry.android.FlurryAgent;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public abstract class BaseFragmentActivity extends TrackedFragmentActivity implements IBaseActivity {

	/**
	 * mClassName and mSkinPath are String.format patterns holding one %1$s slot; they are null
	 * until onCreate fills them.
	 */
	protected String mClassName, mSkinPath, mSkin, mFlurryKey, mPackageName, mVersionName;
	protected View mRoot;
	/**
	 * mLiving is true only between onResume and onPause.
	 */
	protected boolean mIsChildApp, mLiving;
	protected SlidingMenu mSlidingMenu;
	protected HashMap<String, String> mParams;
	protected SeedPreferences mGlobalSettings;
	protected BroadcastReceiver mCloseActivityReceiver;
	/**
	 * Listeners are told of each lifecycle step, in list order and after the superclass has
	 * handled it.
	 */
	protected ArrayList<BaseFragmentActivityCallbacks> mListeners;
	
	public static final String FLURRY_PARAM_INSTANCE_ID = "instance_id";

	public interface BaseFragmentActivityCallbacks {
		void onCreate();

		void onStart();

		void onResume();

		void onPause();

		void onDestroy();

		void onStop();
	}

	/**
	 * Empty by default, so no timed Flurry event is logged until a subclass calls
	 * setAnalyticString.
	 */
	protected String mAnalyticString = "";

	protected static final int ACTIONBAR_POS_MYSCHED = 10;
	public static final int ACTIONBAR_POS_SEARCH = 0;
	public static final int ACTIONBAR_POS_FILTER = 1;
	public static final int ACTIONBAR_POS_SYNC = 2;

	protected Drawable mProgressDrawable;

	/**
	 * Maps the request code handed to startActivityForResult to the callback waiting for that
	 * result.
	 */
	protected SparseArray<IResultCallback> mCallbackMap = new SparseArray<IResultCallback>();
	public BaseFragmentActivity(){
		super();
		mListeners = new ArrayList<BaseFragmentActivityCallbacks>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);
		
		// Global settings, skin and skin settings are loaded before super.onCreate runs.
		mGlobalSettings = SeedPreferences.getGlobalSettings(this);
		mSkin = SeedPreferences.getSelectedSkin(this);
		setSettings(SeedPreferences.getSettings(this, mSkin));
		
		super.onCreate(savedInstanceState);
		mPackageName = getPackageName();
		
		// For a package "a.b" this yields "a.b.activities.%1$s", which openSettings formats into
		// "a.b.activities.SettingsActivity".
		StringBuilder sb = new StringBuilder(mPackageName);
		sb.append(".activities.%1$s");
		mClassName = sb.toString();

		// The result ends in "<cache>/skins/<skin>/%1$s", so callers format a file name into the
		// current skin's folder.
		sb = new StringBuilder(FileUtils.getCacheDirectory(this, "skins", false, true).getPath());
		sb.append("/");
		sb.append(mSkin);
		sb.append("/%1$s");
		mSkinPath = sb.toString();
		
		try {
			// If the package lookup fails, a second lookup for versionCode is tried; if that also
			// fails the version name is left empty rather than null.
			mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException x) {
			try {
				mVersionName = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			} catch (android.content.pm.PackageManager.NameNotFoundException xx) {
				mVersionName = "";
			}
		}

		// A result of 0 means the platform has no such id, so the title recolouring is skipped.
		int resId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (resId != 0) {
			try {
				TextView yourTextView = (TextView)findViewById(resId);
				// A layout that reuses the id for a non-TextView raises ClassCastException, which
				// is logged and ignored.
				if (yourTextView != null)
					yourTextView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
			} catch (ClassCastException x) {
				Log.e("ActionBar", "Cannot cast ActionBarTitle to a TextView. This could indicate a layout change");
			}
		}
		
		mParams = new HashMap<String, String>();
		// Only positive ids are sent, so a zero or negative id leaves mParams empty.
		long instance = Instance.getSelectedInstanceId(getSettings());
		if (instance > 0)
			addFlurryParam(FLURRY_PARAM_INSTANCE_ID, String.valueOf(instance));
		
		// Any broadcast with the action below finishes this activity; it stays registered until
		// onDestroy.
		mCloseActivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};

		IntentFilter closeFilter = new IntentFilter();
		closeFilter.addAction("com.package.ACTION_CLEARSTACK");
		registerReceiver(mCloseActivityReceiver, closeFilter);
		
		notifyOnCreate();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Settings are reloaded here if the fields are empty when onStart runs.
		if (mGlobalSettings == null) {
			mGlobalSettings = SeedPreferences.getGlobalSettings(this);
			mSkin = SeedPreferences.getSelectedSkin(this);
		}
		if (getSettings() == null)
			setSettings(SeedPreferences.getSettings(this, mSkin));
		
		// The key is read on every start; a null or empty key turns off every Flurry call in
		// onResume, onPause and onStop.
		mFlurryKey = getSettings().getString("FlurryAPIKeyAndroid", null);
		if (!StringUtils.isNullOrEmpty(mFlurryKey)) {
			FlurryAgent.setCaptureUncaughtExceptions(false);
			FlurryAgent.onStartSession(this, mFlurryKey);
		}
		notifyOnStart();
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		setLiving(true);
		super.onResume();
		// The timed event started here is closed in onPause under the same mAnalyticString, so
		// changing that string while resumed leaves the first event open.
		if (!StringUtils.isNullOrEmpty(mFlurryKey) && !StringUtils.isNullOrEmpty(mAnalyticString))
			FlurryAgent.logEvent(mAnalyticString, mParams, true);
		notifyOnResume();
	}

	@Override
	public void onPause() {
		setLiving(false);
		super.onPause();
		if (!StringUtils.isNullOrEmpty(mFlurryKey) && !StringUtils.isNullOrEmpty(mAnalyticString))
			FlurryAgent.endTimedEvent(mAnalyticString);
		MemoryManager.activityPause(this);
		notifyOnPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first matches the registration made in onCreate.
		unregisterReceiver(mCloseActivityReceiver);
		super.onDestroy();
		MemoryManager.activityDestroy(this);
		notifyOnDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!StringUtils.isNullOrEmpty(mFlurryKey))
			FlurryAgent.onEndSession(this);
		MemoryManager.activityStop(this);
		notifyOnStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu is shown only when the subclass reports an action bar.
		return containsActionBar();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves every item unconsumed, so subclasses must override this to handle
		// clicks.
		return false;
	}

	public void onMySchedulePressed() {
		ClassUtils.launchClass(this, getSettings(), getSupportFragmentManager(), DataType.Event.toInt(), -1, "My Schedule", "showMySchedule");
	}
	
	protected abstract boolean showMySchedButtonInActionBar();

	public void launchSubActivity(Class o, IResultCallback callback) {
		Intent i = new Intent(this, o);
		launchSubActivity(i, callback);
	}

	public void launchSubActivity(Intent i, IResultCallback callback) {
		// The request code is a random value from 0 to 65534; SparseArray.put replaces any
		// callback already stored under the same code.
		Random r = new Random();
		int out = r.nextInt(65535);

		mCallbackMap.put(out, callback);

		startActivityForResult(i, out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK and RESULT_CANCELED call and remove the callback; any other result code
		// keeps the entry for a later result.
		IResultCallback callback = mCallbackMap.get(requestCode);
		if (callback != null) {
			switch (resultCode) {
			case RESULT_OK:
				callback.resultOk(data);
				mCallbackMap.remove(requestCode);
				break;
			case RESULT_CANCELED:
				callback.resultCancel(data);
				mCallbackMap.remove(requestCode);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void openInstancePicker() {		
		final Intent intent = new Intent();
		// getClassName() is only set in onCreate, so this must not run before it.
		intent.setClassName(getPackageName(), String.format(getClassName(), "InstanceSelectorActivity"));
		startActivity(intent);
	}

	public void openSettings() {
		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(getClassName(), "SettingsActivity"));
		intent.putExtra("com.seedlabs.pagetitle", "Settings");
		intent.putExtra("com.obvavia.cventconnect.skin", "");
		startActivity(intent);
	}

	protected SeedPreferences getGlobalSettings() {
		return mGlobalSettings;
	}

	protected void setAnalyticString(String value) {
		mAnalyticString = value;
	}

	protected void setRootView(View value) {
		mRoot = value;
	}

	protected void setIsChildApp(boolean isChildApp) {
		mIsChildApp = isChildApp;
	}

	protected boolean isChildApp() {
		return mIsChildApp;
	}

	protected void setLiving(boolean liv) {
		mLiving = liv;
	}

	// If this activity is currently in the foreground
	protected boolean isLiving() {
		return mLiving;
	}

	protected View getRootView() {
		return mRoot;
	}

	protected abstract boolean containsActionBar();

	protected String getClassName() {
		return mClassName;
	}

	public String getSkinPath() {
		return mSkinPath;
	}

	protected String getSkin() {
		return mSkin;
	}

	protected String getFlurryKey() {
		return mFlurryKey;
	}
	
	/**
	 * Returns the value previously stored under key, or null; mParams exists only after onCreate,
	 * so calling this earlier fails.
	 */
	protected String addFlurryParam(String key, String value) {
		return mParams.put(key, value);
	}

	protected String getVersionName() {
		return mVersionName;
	}
	
	/**
	 * The first call remembers this bar's indeterminate drawable; later calls put that same
	 * drawable on the given bar and restart it if it is an AnimationDrawable.
	 */
	@SuppressWarnings("deprecation")
	protected void showLoading(ProgressBar v) {
		v.setIndeterminate(true);
		if (mProgressDrawable == null) {
			mProgressDrawable = v.getIndeterminateDrawable();
		} else {
			v.setIndeterminateDrawable(mProgressDrawable);
			if (mProgressDrawable instanceof AnimationDrawable)
				((AnimationDrawable) mProgressDrawable).start();
		}
		v.setVisibility(View.VISIBLE);
	}

	protected void setupSlidingMenu(int menuType, int menuID, boolean float_logo, boolean top_menu, int slideDirections, String screenTitle) {
		// The menu is attached to this activity's window and its layout is set before either
		// branch below looks up views inside it.
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setTouchModeAbove(slideDirections);
		mSlidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, 0);
		mSlidingMenu.setMenu(R.layout.sliding_menu_fragment);

		// The Urban Airship check runs only when SUPPORTS_FROYO holds, the app is not installed on
		// the SD card and this is not a child app.
		if (AppConstants.SUPPORTS_FROYO && !FileUtils.isInstalledOnSDCard(this) && !isChildApp())
			UrbanAirshipUtils.checkUrbanAirship(getSettings(), isChildApp(), getSkin(), this);

		// menu type 2: fragment-based sliding menu
		if (menuType == 2) {
			// Menu type 2 puts a SlidingMenuFragment into the wrapper; any other value builds the
			// menu views by hand.
			getSupportFragmentManager().beginTransaction().replace(R.id.main_menu_wrapper, new SlidingMenuFragment(menuID, isChildApp())).commit();
		} else {
			// Builds the background, a logo container and the CT menu inside the sliding menu's
			// own layout.
			LinearLayout mainMenu = (LinearLayout) mSlidingMenu.findViewById(R.id.sliding_menu);
			mainMenu.setBackgroundDrawable(FileUtils.getDrawable(this, "back_slideout.png"));
			CTContainerClear slideoutlogo = new CTContainerClear(this);
			slideoutlogo.setTopMargin(0);
			slideoutlogo.init();
			CTComponentImage logo = new CTComponentImage(this, slideoutlogo, true);
			logo.setImageDrawable(FileUtils.getDrawable(this, "slideout_logo.png"));
			slideoutlogo.addView(logo);
			((LinearLayout) mSlidingMenu.findViewById(R.id.main_menu_logo_wrapper)).addView(slideoutlogo);
			CTMenuControl.buildCTMenu(this, mSlidingMenu.findViewById(R.id.main_menu_wrapper), isChildApp(), ACTIONBAR_POS_SEARCH);
		}
	}
	
	/**
	 * Listeners must not add or remove themselves while being notified, since the for-each loops
	 * over the ArrayList would then throw ConcurrentModificationException.
	 */
	public void addBaseFragmentActivityCallback(BaseFragmentActivityCallbacks listener) {
		mListeners.add(listener);
	}
	
	public void removeBaseFragmentActivityCallback(BaseFragmentActivityCallbacks listener) {
		mListeners.remove(listener);
	}

	/**
	 * Runs as the final step of onCreate, so listeners see fields such as mParams and mSkinPath
	 * already set.
	 */
	protected void notifyOnCreate() {
		for (BaseFragmentActivityCallbacks listener : mListeners)
			listener.onCreate();
	}
	
	protected void notifyOnStart() {
		for (BaseFragmentActivityCallbacks listener : mListeners)
			listener.onStart();
	}
	
	protected void notifyOnStop() {
		for (BaseFragmentActivityCallbacks listener : mListeners)
			listener.onStop();
	}
	
	protected void notifyOnResume() {
		for (BaseFragmentActivityCallbacks listener : mListeners)
			listener.onResume();
	}
	
	protected void notifyOnPause() {
		for (BaseFragmentActivityCallbacks listener : mListeners)
			listener.onPause();
	}
	
	/**
	 * Runs after the receiver is unregistered and MemoryManager has been told of the destroy.
	 */
	protected void notifyOnDestroy() {
		for (BaseFragmentActivityCallbacks listener : mListeners)
			listener.onDestroy();
	}

}
