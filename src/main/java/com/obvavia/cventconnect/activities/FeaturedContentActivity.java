/*
 * Shows a skinned list screen that hosts FeaturedContentFragment, with an optional custom
 * action-bar title, a sliding menu, ads and a scrolling ticker. onCreate reads the intent extras,
 * picks per-instance background images, adds the fragment and, when the dashboard extra is
 * positive and the ticker is enabled, inflates the ticker and shrinks the list above it. onResume
 * picks an ad type from settings flags and starts an UpdateTickerTask when the ticker is enabled.
 * When that task finishes, refreshTicker reads the stored stories from a content provider and
 * hands them to the Ticker. onAdLoaded places a banner or shows an interstitial dialog; onPause
 * removes the current ad and onDestroy halts the ticker and cancels the task.
 */
package com.obvavia.cventconnect.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.advertisements.AdHandler;
import com.obvavia.cventconnect.advertisements.AdType;
import com.obvavia.cventconnect.advertisements.Advertisement;
import com.obvavia.cventconnect.advertisements.InterstitialAd;
import com.obvavia.cventconnect.asynctasks.UpdateFeedAsyncTask;
import com.obvavia.cventconnect.enums.AdDisplayFlags;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.fragments.FeaturedContentFragment;
import com.obvavia.cventconnect.fragments.dialogs.InterstitialDialogFragment;
import com.obvavia.cventconnect.models.Feed;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.models.Story;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.util.Ticker;
import com.obvavia.memory.MemoryManager;

import java.util.Vector;

public class FeaturedContentActivity extends BaseFragmentActivity implements AdHandler.AdLoadListener {

	/**
	 * Set true at the end of the first onResume and not reset anywhere in this class, so an
	 * interstitial is requested only on the first resume of each activity instance.
	 */
	private boolean mIsReturning = false;
	/**
	 * Set from the show_dashboard extra; when true it switches the background to the menu skin and
	 * allows the ticker to be built.
	 */
	private boolean mShowDashboard;

	// Ads
	private Advertisement mAdvertisement;

	// Ticker
	protected View mTickerView;
	/**
	 * Created only in onCreate's dashboard branch and null otherwise, so every use checks for
	 * null.
	 */
	protected Ticker mTicker;
	protected UpdateTickerTask mUpdateTickerTask;
	private int mCurrentMenuID;
	/**
	 * Read once in onCreate; a value of -1 skips every ticker refresh.
	 */
	private long mInstanceID;
	/**
	 * When true, getTickerFeed asks for the "-test.xml" variant of the ticker URL.
	 */
	private boolean mIsTest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);
		setAnalyticString("Info List");
		Bundle extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.featured_content_list);

		Resources res = getResources();
		View v = findViewById(R.id.featured_content_layout_root);
		// The skin path is a format string that takes the file name, so selected instance 3 loads
		// back_list_3.png.
		v.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_list_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		// Registered as the root so onDestroy can unbind the drawables of this view tree.
		setRootView(v);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		actionBar.setDisplayHomeAsUpEnabled(true);

		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			actionBar.setCustomView(R.layout.temp_custom_actionbar);

			//Title view of the custom action bar; its size is adjusted once it has been laid out
			final TextView text = (TextView) findViewById(R.id.invisible_action_bar_title);
			text.setText(extras.getString("com.seedlabs.pagetitle"));
			// The TitleColor setting is parsed as a color string, with FF40FF00 as the fallback.
			text.setTextColor(ColorUtils.parseColorSetting(getSettings().getString(
					"TitleColor", "FF40FF00")));
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			text.setVisibility(View.VISIBLE);
			// Line count, widths and screen positions are known only after layout, so the sizing
			// runs in a global layout callback.
			text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// Removed first so the sizing runs once; otherwise each change of text size
					// would trigger another layout pass and another call.
					text.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int width = size.x;
					int height = size.y;
					ActionBar actionBar = getSupportActionBar();
					final TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.invisible_action_bar_title);
					final LinearLayout ll = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_holder);
					int[] coordinates= new int[2];
					ll.getLocationOnScreen(coordinates);
					int[] TVcoordinates = new int[2];
					tv.getLocationOnScreen(TVcoordinates);

					int containerAbsoluteLeft = coordinates[0];
					int containerAbsoluteRight = coordinates[0] + ll.getWidth();
					int tvLeft = TVcoordinates[0];
					int tvAbsoluteRight = TVcoordinates[0] + tv.getWidth();

					int spaceRight = width - containerAbsoluteRight;

					// The container starts right after the home button, so its left screen edge is
					// used as that button's width.
					int homeButtonWidth = containerAbsoluteLeft;

					if(tv.getLineCount()>1) { //If more than one line, decrease font size
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						// Right padding equal to the home button width mirrors the left offset in
						// both branches.
						ll.setPadding(0, 0, homeButtonWidth, 0);
					} else { //Pad the right side by the width of the home button
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						ll.setPadding(0, 0, homeButtonWidth, 0);
						// Example: width 720 and homeButtonWidth 96 give a limit of 624; a title
						// ending at 620 gives 630, which exceeds it, so the text drops to 14dip.
						if(tvAbsoluteRight + 10 > width - homeButtonWidth) { //If the window is too small, shrink the text by one step
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						}
					}
				}
			});
		}
		else {
			actionBar.setDisplayShowTitleEnabled(false);
		}


		mCurrentMenuID = extras.getInt("com.seedlabs.current_menu_id");
		mInstanceID = Instance.getSelectedInstanceId(getSettings());
		setIsChildApp(extras.getBoolean("com.seedlabs.is_child_app", false));
		// Any positive value turns on the dashboard mode used further down.
		setShowDashBoardParam(extras.getInt("com.seedlabs.show_dashboard", 0));

		if (extras != null) {
			extras.getLong("com.seedlabs.id");

			FragmentManager fragManager = getSupportFragmentManager();
			FragmentTransaction fragTransaction = fragManager.beginTransaction();

			Fragment fragmentDemo = FeaturedContentFragment.newInstance();

			// Build fragment content
			fragTransaction.add(R.id.featured_content_list_fragment_container, fragmentDemo);

			// Execute pending transactions
			fragTransaction.commit();
		}

		//Set up sliding menu
		int menutype = getSettings().getInt("MenuType", 1);
		// Menu types 0 and 2 use a sliding menu; the default 1 does not. onBackPressed tests the
		// same values.
		if (menutype == 0 || menutype == 2) {
			setupSlidingMenu(menutype, mCurrentMenuID, false, true, 1, getIntent().getExtras().getString("com.seedlabs.pagetitle"));
		}

		if(mShowDashboard) {
			v.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_menu_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));

			if (SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled) &&
					!StringUtils.isNullOrEmpty(getSettings().getString("TickerUrl", ""))) {
				// A ViewStub can be inflated only once; the returned view replaces it in the
				// layout.
				mTickerView = ((ViewStub) findViewById(R.id.ticker_container)).inflate(); //Inflate the ticker layout from the ViewStub
				mTickerView.setVisibility(View.VISIBLE);
				mTickerView.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_ticker.png")));

				mTicker = new Ticker(this, mTickerView, ColorUtils.parseColorSetting(getSettings().getString(
						"TickerTextColor", "FF40FF00")));

				RelativeLayout fragmentContainer = (RelativeLayout) findViewById(R.id.featured_content_list_fragment_container);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				// The bottom margin equals the ticker height so the list is not drawn under the
				// ticker.
				lp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ticker_height));

				fragmentContainer.setLayoutParams(lp);

				// Shows the stories already stored right away, before the network update started
				// in onResume finishes.
				if(getInstanceID().longValue() != -1L) {
					refreshTicker();
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		MemoryManager.activityStop(this);
	}

	@Override
	protected void onDestroy() {
		if (mTicker != null) {
			// Stopped before the drawables are unbound so the ticker no longer draws into views
			// being torn down.
			mTicker.halt();
		}
		SeedUtils.unbindDrawables(getRootView());

		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		if (mUpdateTickerTask != null) {
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no refresh runs
			// against a destroyed activity.
			mUpdateTickerTask.cancel(true);
		}
		MemoryManager.activityDestroy(this);
	}

	@Override
	public void onPause() {
		if (mAdvertisement != null) {
			// The ad is detached and dropped so the next onResume requests a fresh one.
			mAdvertisement.removeFromLayout(false);
			mAdvertisement = null;
		}
		super.onPause();
		MemoryManager.activityPause(this);
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();

		// Interstitials are allowed only on the first resume; banners are requested on every
		// resume while enabled.
		boolean showInterstitial =  !mIsReturning && SeedPreferences.hasFlagWithKey(
				"InterstitialsEnabledFor", AdDisplayFlags.ListPages);
		boolean showAds = SeedPreferences.hasFlagWithKey("AdsEnabledFor", AdDisplayFlags.ListPages);
		AdType adType = null;
		if(showInterstitial && showAds) {
			// ANY lets the handler return either kind; onAdLoaded then dispatches on the type of
			// the ad it receives.
			adType = AdType.ANY;
		}
		else if(showInterstitial) {
			adType = AdType.INTERSTITIAL;
		}
		else if(showAds) {
			adType = AdType.BANNER_BOTTOM;
		}
		if(adType != null) {
			AdHandler.requestAd(this, getSettings(), this, adType);
		}
		mIsReturning = true;

		//Ticker
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.TickerEnabled) &&
				!StringUtils.isNullOrEmpty(getSettings().getString("TickerUrl", ""))) {
			// A new task is made on each resume because an AsyncTask instance can be executed only
			// once.
			mUpdateTickerTask = new UpdateTickerTask();
			mUpdateTickerTask.execute(getTickerFeed());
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
		boolean wasHandled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// With a sliding menu the home button opens or closes it; without one it just closes
			// this screen.
			if (mSlidingMenu != null) {
				mSlidingMenu.toggle(true);
			}
			else {
				finish();
			}
			break;
		default:
			wasHandled = super.onOptionsItemSelected(item);
		}
		return wasHandled;
	}

	// Ad functions

	@Override
	public void onAdLoaded(Context context, final Advertisement ad) {
		// The callback may arrive after the screen has ended, so nothing is shown unless
		// isLiving() holds.
		if (ad != null && isLiving()) {
			mAdvertisement = ad;
			switch (ad.getAdType()) {
			case BANNER_BOTTOM:
				ViewGroup adContainer = (ViewGroup) findViewById(R.id.banner_ad_container);
				if (adContainer != null) {
					Animation.AnimationListener adShownListener = new Animation.AnimationListener(){

						@Override
						public void onAnimationEnd(Animation animation) {
							// The close timer starts only once the banner's show animation has
							// ended.
							AdHandler.scheduleAdClose(ad, getSettings());
						}

						@Override
						public void onAnimationRepeat(
								Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}
					};
					ad.addToLayout(context, adContainer, true, adShownListener);
				}
				break;
			case INTERSTITIAL:
				if(ad.getView(context)!=null) {
					// mAdvertisement is the same object as ad here, and its type was checked as
					// INTERSTITIAL before the cast.
					InterstitialDialogFragment messageFragment = InterstitialDialogFragment.newInstance((InterstitialAd) mAdvertisement);
					messageFragment.show(getSupportFragmentManager(), "interstitial");
					// The dialog is scheduled to close through the handler, using the same
					// settings as the request.
					AdHandler.scheduleAdDialogClose(ad, messageFragment, getSettings());
				}
				break;
			default:
				break;
			}
		}
	}

	// Ticker functions

	protected class UpdateTickerTask extends UpdateFeedAsyncTask {
		@Override 
		protected void onPostExecute(Boolean wasSuccessful) {
			// wasSuccessful is ignored, so the ticker re-reads the stored stories whether or not
			// the update worked.
			if(getInstanceID().longValue() != -1L) {
				refreshTicker();
			}
		}
	}

	protected Feed[] getTickerFeed() {
		Feed[] feedList = null;
		String title = "Ticker Feed";
		String xml_url = getSettings().getString("TickerUrl", "");

		if(mIsTest) {
			// Example: ".../ticker.xml" becomes ".../ticker-test.xml"; every ".xml" in the string
			// is replaced.
			xml_url = xml_url.replace(".xml", "-test.xml"); //Convert to "-test.xml" version of the file
		}

		// One feed is built from the TickerUrl setting; its numeric fields are fixed constants.
		feedList = new Feed[] { new Feed(25261L, title, xml_url, Integer.valueOf(2001), false, "") };

		return feedList;
	}

	protected void refreshTicker() {
		Vector<Story> ticker_titles = new Vector<Story>();

		Resources resources = getResources();
		String[] projection = resources.getStringArray(R.array.ticker_projection);

		// The ticker_uri resource is a format string filled with the package name and instance id,
		// so each instance's stories are queried on their own.
		String uri = String.format(resources.getString(R.string.ticker_uri), getPackageName(), getInstanceID());
		Cursor c = getContentResolver().query(Uri.parse(uri), projection, null, null, null);

		// An empty cursor leaves the vector empty, and the empty list is still passed to the
		// ticker.
		if(c.moveToFirst()) {
			do {
				Story story = new Story();
				story.setTitle(c.getString(c.getColumnIndex("Title")));
				story.setLink(c.getString(c.getColumnIndex("Link")));
				ticker_titles.add(story);
			} while(c.moveToNext());
		}
		c.close();

		// The first data set starts the ticker; later refreshes only swap in new stories.
		if(mTicker != null && !mTicker.isStarted()) {
			mTicker.startTicking(ticker_titles);
		}
		else if (mTicker != null) {
			mTicker.resetData(ticker_titles);
		}
	}

	public Long getInstanceID() {
		return mInstanceID;
	}

	public long getCurrentMenuID() {
		return mCurrentMenuID;
	}

	public void setShowDashBoardParam(int showDashboardParam) {
		// Zero or any negative value turns the dashboard off.
		if(showDashboardParam>0) {
			mShowDashboard = true;
		}
		else {
			mShowDashboard = false;
		}
	}

	public boolean getShowDashboard() {
		return mShowDashboard;
	}

	public void openInstancePicker(View v){
		Intent i = new Intent();
		// The class-name format string gets "InstanceSelectorActivity" filled in, and the activity
		// is started by that name.
		i.setClassName(getPackageName(), String.format(getClassName(), "InstanceSelectorActivity"));
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		int menutype = getSettings().getInt("MenuType", 1);
		if ((menutype == 0 || menutype == 2) && mSlidingMenu != null) {
			// In a child app, back never leaves this screen; it opens the menu if it is closed and
			// otherwise does nothing.
			if (isChildApp()) {
				if (!mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.showMenu(true);
				}
			}
			else {
				if(isTaskRoot() && !mSlidingMenu.isMenuShowing()) { //At the task root, back opens the menu instead of leaving
					mSlidingMenu.showMenu(true);
				}
				else {
					super.onBackPressed();
				}
			}
		} else {
			// Without a sliding menu, back behaves normally.
			super.onBackPressed();
		}
	}
}
