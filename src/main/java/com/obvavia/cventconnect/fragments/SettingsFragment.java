/*
 * Builds a settings screen by stacking optional sections (reminders, contact capture, social
 * login, privacy and terms links, push topics) into the scroll view's inner layout, each wrapped
 * in a DetailContentHolderControl and shown according to SeedPreferences flags and stored
 * settings. It also runs a pull-down drawer above the scroll view: the touch listener measures the
 * drag while the scroll view is scrolled to the top, refreshPullDownLogic shifts both views by a
 * damped offset, and closeRefresh animates them back to fully closed or to a 50 scaled-pixel open
 * position. Holding the drawer past 90 scaled pixels for ten seconds starts
 * SecretPreferencesActivity, and releasing or pulling back cancels that timer. onResume swaps the
 * drawer logo for a test-mode label based on the "test_mode" default preference.
 */
package com.obvavia.cventconnect.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.SecretPreferencesActivity;
import com.obvavia.cventconnect.controllers.DetailContentHolderControl;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerScrollView;
import com.obvavia.cventconnect.drawables.LogoImageView;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DetailSettingsFlags;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.enums.OptionSettingsFlags;
import com.obvavia.cventconnect.sociallogin.SocialLoginApiType;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.views.SettingsListsView;
import com.obvavia.cventconnect.views.SettingsPullDownView;
import com.obvavia.cventconnect.views.SettingsReminderView;
import com.obvavia.memory.MemoryManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class SettingsFragment extends BaseFragment {
	private ImageView mLogoView;
	/**
	 * Both layout params are created lazily on the first touch at scroll offset zero, once the
	 * views have real sizes; refreshPullDownLogic and closeRefresh are only reached after that and
	 * rely on them being set.
	 */
	private RelativeLayout.LayoutParams mScrollViewLayoutParams;
	private FrameLayout.LayoutParams mPullDownLayout;
	/**
	 * Finger Y where the current drag began, shifted up by the stuck-drawer offset; 0 means unset,
	 * so the next MOVE captures it again.
	 */
	private float mTouchStartingY;
	private SettingsPullDownView mSettingsPullDown;
	private String mSkinPath;
	/**
	 * True after a drag went past 90 scaled pixels; the drawer then rests 50 scaled pixels open
	 * instead of closing fully.
	 */
	private Boolean mStickVersionDrawer;
	private TextView mTestModeTexView;
	/**
	 * True while the test-mode timer is pending, so a second timer is not scheduled during the
	 * same hold.
	 */
	private Boolean mInTestMode = false;
	private Timer mTestModeTimer;
	private CTContainerScrollView mScrollView;
	@SuppressWarnings("unused")
	private LinearLayout mListLayout;
	private LogoImageView mLogoBanner;

	public SettingsFragment() {
		setLayoutID(R.layout.settings_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout root = (RelativeLayout) inflater.inflate(getLayoutID(),
				container, false);
		setRootView(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstancesState) {
		super.onActivityCreated(savedInstancesState);
		// Must run before the drawer is initialized below, because initialize receives mSkinPath.
		setSkinPath(getSkin());
		getResources();
		mScrollView = (CTContainerScrollView) getRootView().findViewById(
				R.id.settings_scrollview);
		mScrollView.setOnTouchListener(touchListener);
		mScrollView.setFillViewport(true);
		mSettingsPullDown = (SettingsPullDownView) View.inflate(getActivity(),
				R.layout.settings_pull_down, null);
		mSettingsPullDown.initialize(getActivity(), getSettings(), mSkinPath);
		mLogoView = (ImageView) mSettingsPullDown
				.findViewById(R.id.logo_image);
		mTestModeTexView = (TextView) mSettingsPullDown
				.findViewById(R.id.test_mode_text);
		FrameLayout linearLayout = (FrameLayout) getView().findViewById(
				R.id.refresh_container);
		linearLayout.addView(mSettingsPullDown);
		// The drawer is added hidden; a touch DOWN at the top of the scroll view makes it visible.
		mSettingsPullDown.setVisibility(View.INVISIBLE);
		mStickVersionDrawer = false;
		mLogoBanner = (LogoImageView) getView().findViewById(
				R.id.seedlabs_logo);
		mLogoBanner.setImageDrawable(FileUtils.getDrawable(getActivity(),
				"obvavia_settings_footer.png"));
		if (SeedPreferences
				.hasFlag(GeneralSettingsFlags.HideSettingsBanner)) {
			mLogoBanner.setVisibility(View.GONE);
		}
		
		setupComponentViews();
	}
	
	/**
	 * All component views are built up front, but each one is added only when its condition holds,
	 * and the order of the addView calls fixes the on-screen order.
	 */
	@SuppressWarnings("unused")
	private void setupComponentViews(){
		//Add reminders
		SettingsReminderView settingCompnent = new SettingsReminderView(getActivity(), getSettings(), getSkin() , getSettings().getBoolean("alerts_reminders", true) && getSettings().getBoolean("alerts_calendar", true));
		// Header text for the social-login holder; stays null unless at least two login rows
		// exist.
		String tag = null;
		
		SettingsListsView settingCompnent3 = new SettingsListsView(getActivity(), getSettings(), getSkin() , SettingsComponentType.ContactCapture);
		// Each list is fed a cursor with the same three columns, _id, Name and URL.
		MatrixCursor arrayList3 = new MatrixCursor(
				new String[] { "_id", "Name", "URL"});
		// The event name is inserted into the label, with "App Name" as the fallback when it is
		// not stored.
		arrayList3.addRow(new Object[] { 1,
				String.format("Sign up to receive updates about %1$s in the future",getSettings().getString("EventName", "App Name")), "" });
		Cursor mergeCursor3 = new MergeCursor(
				new Cursor[] { arrayList3 });
		settingCompnent3.initializeCells(mergeCursor3);
		
		SettingsListsView settingCompnent2 = new SettingsListsView(getActivity(), getSettings(), getSkin() , SettingsComponentType.SocialLogin);
		MatrixCursor arrayList2 = new MatrixCursor(
				new String[] { "_id", "Name", "URL" });
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.SyncEnabled)) {
			arrayList2.addRow(new Object[] { 1, "Web Sync",
					SocialLoginApiType.DoStuff.toString() });
		}
		if (isUsingFourSquare()) {
			arrayList2.addRow(new Object[] { 2, "Foursquare",
					SocialLoginApiType.Foursquare.toString() });
		}
		// With no rows the view is set to null, and the null check before adding skips the
		// section; one row gets no header, two rows get "Manage social accounts".
		if (arrayList2.getCount() == 0) {
			settingCompnent2 = null;
		} else if (arrayList2.getCount() == 1) {
			Cursor mergeCursor2 = new MergeCursor(
					new Cursor[] { arrayList2 });
			settingCompnent2.initializeCells(mergeCursor2);
		} else if (arrayList2.getCount() >= 2) {
			tag = "Manage social accounts";
			Cursor mergeCursor2 = new MergeCursor(
					new Cursor[] { arrayList2 });
			settingCompnent2.initializeCells(mergeCursor2);
		}
		
		SettingsListsView settingCompnent4 = new SettingsListsView(getActivity(), getSettings(), getSkin() , SettingsComponentType.PrivatePolicyTandC);
		MatrixCursor arrayList4 = new MatrixCursor(
				new String[] { "_id", "Name", "URL" });
		// Both URLs come from settings and default to an empty string when not stored.
		arrayList4.addRow(new Object[] { 1, "View our privacy policy",
				getSettings().getString("PrivacyPolicyURL", ""), });
		arrayList4.addRow(new Object[] { 2, "View our Terms and Conditions",
				getSettings().getString("TermsOfUseURL", ""), });
		Cursor mergeCursor4 = new MergeCursor(
				new Cursor[] { arrayList4 });
		settingCompnent4.initializeCells(mergeCursor4);
		
		//Add push topic settings
		SettingsListsView settingCompnent5 = new SettingsListsView(getActivity(), getSettings(), getSkin() , SettingsComponentType.PushTopics);
		MatrixCursor arrayList5 = new MatrixCursor(
				new String[] { "_id", "Name", "URL" });
		arrayList5.addRow(new Object[] { 1,
				"Push Message Topics",
				"" });
		Cursor mergeCursor5 = new MergeCursor(
				new Cursor[] { arrayList5 });
		settingCompnent5.initializeCells(mergeCursor5);
		
		// The reminders section appears if event 0 has either reminders or calendar items enabled.
		if (SeedPreferences.hasFlag(DataType.Event, 0, OptionSettingsFlags.RemindersEnabled) || SeedPreferences.hasFlag(DataType.Event, 0, OptionSettingsFlags.CalendarItemsEnabled)){
			DetailContentHolderControl contentHolder2 = new DetailContentHolderControl(
					getActivity(), settingCompnent, null, false, null,
					getSettings(), null,20);
			((LinearLayout)mScrollView.findViewById(
					R.id.settings_scroll_layout)).addView(contentHolder2);
		}
		
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.ContactCaptureEnabled)){
			DetailContentHolderControl contentHolder3 = new DetailContentHolderControl(
					getActivity(), settingCompnent3, null, true, null,
					getSettings(), null,20);
			
			((LinearLayout)mScrollView.findViewById(
					R.id.settings_scroll_layout)).addView(contentHolder3);
		}
		
		if (settingCompnent2 != null){
			DetailContentHolderControl contentHolder4 = new DetailContentHolderControl(
					getActivity(), settingCompnent2, null, true, tag,
					getSettings(), null,20);
			((LinearLayout)mScrollView.findViewById(
					R.id.settings_scroll_layout)).addView(contentHolder4);
		}
		
		// The privacy and terms section is added in every case.
		DetailContentHolderControl contentHolder5 = new DetailContentHolderControl(
				getActivity(), settingCompnent4, null, true, null,
				getSettings(), null,20);

		((LinearLayout)mScrollView.findViewById(
				R.id.settings_scroll_layout)).addView(contentHolder5);
		
		// Push topics appear only when PushTopicsActivated is stored as a nonzero value.
		if (getSettings().getInt("PushTopicsActivated", 0) != 0){
			DetailContentHolderControl contentHolder7 = new DetailContentHolderControl(
					getActivity(), settingCompnent5, null, true, null,
					getSettings(), null,20);

			((LinearLayout)mScrollView.findViewById(
					R.id.settings_scroll_layout)).addView(contentHolder7);
		}
	}

	/**
	 * Runs the same 350 ms eased translation on the scroll view and the drawer, so the scroll
	 * view's top ends at closeAmount. For example, with the top at 150 and closeAmount 0, both
	 * move up by 150. The margins are committed only in onAnimationEnd, after clearing the
	 * animation, so the views stay where the animation left them.
	 */
	private void closeRefresh(final int closeAmount) {
		long aniDuration = 350;
		final AccelerateDecelerateInterpolator aniInterpolator = new AccelerateDecelerateInterpolator();
		TranslateAnimation translateAnimation1 = new TranslateAnimation(0, 0,
				0, -(mScrollView.getTop() - closeAmount));
		translateAnimation1.setDuration(aniDuration);
		translateAnimation1.setInterpolator(aniInterpolator);
		translateAnimation1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mScrollView.clearAnimation();
				// Mirrors the top margin with a negative bottom margin, in the same way
				// refreshPullDownLogic does.
				mScrollViewLayoutParams.setMargins(0, closeAmount, 0,
						-closeAmount);
				mScrollView.setLayoutParams(mScrollViewLayoutParams);
			}
		});
		
		TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0,
				0, -(mScrollView.getTop() - closeAmount));
		translateAnimation2.setDuration(aniDuration);
		translateAnimation2.setInterpolator(aniInterpolator);
		translateAnimation2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mSettingsPullDown.clearAnimation();
				// Leaves closeAmount of the drawer's height showing above the scroll view: none
				// when fully closed, 50 scaled pixels when stuck open.
				mPullDownLayout
						.setMargins(
								0,
								-(mSettingsPullDown.getHeight() - closeAmount),
								0, closeAmount);
				mSettingsPullDown.setLayoutParams(mPullDownLayout);
			}
		});

		mScrollView.startAnimation(translateAnimation1);
		mSettingsPullDown.startAnimation(translateAnimation2);
	}

	/**
	 * diff is the start Y minus the current Y, so it turns negative as the finger moves down and
	 * yPos grows. The offset is damped to yPos to the power 0.85; for example, a yPos of 100 gives
	 * a curve of about 50.
	 */
	private void refreshPullDownLogic(int diff) {

		// Read before this call's margins are applied, so the thresholds below use the previous
		// position.
		double pullDistance = mScrollView.getTop();
		double yPos = mScrollView.getTop() - diff;
		// apply the pull down effect logic
		double resistance = .15;

		double curve = yPos * Math.pow(yPos, -resistance);
		// When yPos is 0, pow(0, -0.15) is infinite and 0 times infinity is NaN, so the offset
		// falls back to 0.
		if (Double.isNaN(curve)) {
			curve = 0;
		}
		mScrollViewLayoutParams.setMargins(0, (int) (curve), 0,
				(int) (-(curve)));
		mScrollView.setLayoutParams(mScrollViewLayoutParams);

		// Places the drawer's top at minus its height plus the offset, so its lower edge follows
		// the scroll view's top.
		mPullDownLayout.setMargins(0, (int) (-(mSettingsPullDown.getHeight())
				+ (curve)), 0, (int) (-(mSettingsPullDown.getHeight())
				+ (2 * curve)));
		mSettingsPullDown.setLayoutParams(mPullDownLayout);

		mSettingsPullDown.setVisibility(View.VISIBLE);
		mSettingsPullDown.invalidate();

		// At 90 scaled pixels or less, both bands unstick the drawer and cancel a pending
		// test-mode timer; beyond 90 the drawer sticks and the timer starts once.
		if (pullDistance > SeedUtils.getScaledPixels(42, getActivity())
				&& pullDistance <= SeedUtils.getScaledPixels(90, getActivity())) {
			mStickVersionDrawer = false;
			if (mInTestMode){
				if (mTestModeTimer != null) {
					mTestModeTimer.cancel();
					mInTestMode = false;
				}
			}
		} else if (pullDistance <= SeedUtils.getScaledPixels(42, getActivity())) {
			mStickVersionDrawer = false;
			if (mInTestMode){
				if (mTestModeTimer != null) {
					mTestModeTimer.cancel();
					mInTestMode = false;
				}
			}
		} else {
			mStickVersionDrawer = true;

			// Holding the drawer fully open for a while opens the secret preferences
			if (!mInTestMode) {
				EnableTestMode testModeTask = new EnableTestMode();
				mTestModeTimer = new Timer();
				// Fires after 10000 ms unless it is cancelled first by pulling back, UP, or
				// dropping below the threshold.
				mTestModeTimer.schedule(testModeTask, 10000);
				mInTestMode = true;
			}
		}
	}

	/**
	 * Handles the drawer only while the scroll view is at scroll offset 0; otherwise it returns
	 * false so normal scrolling proceeds.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int scrollY = mScrollView.getScrollY();
			if (scrollY == 0) {
				if (mScrollViewLayoutParams == null) {
					mScrollViewLayoutParams = new RelativeLayout.LayoutParams(
							mScrollView.getWidth(), mScrollView.getHeight());
				}
				if (mPullDownLayout == null) {
					mPullDownLayout = new FrameLayout.LayoutParams(
							mSettingsPullDown.getWidth(),
							mSettingsPullDown.getHeight());
				}
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					int adjustment = 0;

					if (mStickVersionDrawer) {
						adjustment = SeedUtils.getScaledPixels(50,
								getActivity());
					}

					mPullDownLayout
							.setMargins(
									0,
									(-mSettingsPullDown.getHeight() + (adjustment)),
									0, 0);
					mSettingsPullDown.setLayoutParams(mPullDownLayout);
					mSettingsPullDown.setVisibility(View.VISIBLE);
					mSettingsPullDown.invalidate();
					// When the drawer is stuck open, the start point is shifted 50 scaled pixels
					// up so the drag continues from that offset; returning false lets the scroll
					// view still receive the gesture.
					mTouchStartingY = event.getY() - adjustment;
					return false;
				} else if (action == MotionEvent.ACTION_UP) {
					// On release the views snap to the stuck position or to closed, and any
					// pending test-mode timer is cancelled.
					if (mStickVersionDrawer) {
						closeRefresh(SeedUtils.getScaledPixels(50,
								getActivity()));
					} else {
						closeRefresh(0);
					}
					if (mInTestMode) {
						if (mTestModeTimer != null) {
							mInTestMode = false;
							mTestModeTimer.cancel();
						}
					}
				} else if (action == MotionEvent.ACTION_CANCEL) {
					mTouchStartingY = 0;

					if (mStickVersionDrawer && getActivity() != null) {
						closeRefresh(SeedUtils.getScaledPixels(50,
								getActivity()));
					} else {
						closeRefresh(0);
					}
				} else if (action == MotionEvent.ACTION_MOVE) {
					int adjustment = 0;

					if (mStickVersionDrawer) {
						adjustment = SeedUtils.getScaledPixels(50,
								getActivity());
					}
					float yPos = event.getY();
					float prevY = (float) mScrollView.getTop();

					// Recaptures the start point when no DOWN was seen after the last reset by UP
					// or CANCEL.
					if (mTouchStartingY == 0) {
						mTouchStartingY = event.getY() - adjustment;
					}

					int diff = (int) (mTouchStartingY - event.getY());

					float newYHeight = (float) (mScrollView.getTop() - diff);
					// Dragging at or below the top consumes the event; pushing above it closes the
					// drawer and returns false so the content scrolls.
					if (newYHeight >= 0) {
						refreshPullDownLogic(diff);
						return true;
					} else {
						if (mStickVersionDrawer) {
							closeRefresh(SeedUtils.getScaledPixels(50,
									getActivity()));
						} else {
							closeRefresh(0);
						}
						return false;
					}
				}
			}
			// Clears the start point on UP even when the scroll view was not at the top.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Reset the starting Y
				mTouchStartingY = 0;
			}
			return false;
		}

	};

	/**
	 * toInt returns the code given to each constant, while fromInt looks up by declaration
	 * position (0 to 3) in a cached values() array.
	 */
	public enum SettingsComponentType {
		ContactCapture(0), SocialLogin(1), PrivatePolicyTandC(2),  PushTopics(4);
		private static final SettingsComponentType[] mEnumValues;

		static {
			mEnumValues = SettingsComponentType.values();
		}

		private int mOrdinal;

		SettingsComponentType(int ordinal) {
			mOrdinal = ordinal;
		}

		public int toInt() {
			return mOrdinal;
		}

		public static SettingsComponentType fromInt(int ordinal) {
			return mEnumValues[ordinal];
		}
	}
	/**
	 * Timer tasks run on the timer's background thread, so the activity launch is posted to the UI
	 * thread.
	 */
	class EnableTestMode extends TimerTask {
		@Override
		public void run() {
			 getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					 Intent intent = new Intent(getActivity(),
					 SecretPreferencesActivity.class);
					 startActivity(intent);
				}		 
			 });
		}
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(getActivity());
		super.onResume();
		// Checked on every resume so a test-mode change made elsewhere shows up when returning to
		// this screen.
		if (PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean("test_mode", false)) {
			mTestModeTexView.setVisibility(View.VISIBLE);
			mLogoView.setVisibility(View.GONE); // GONE
		} else {
			mTestModeTexView.setVisibility(View.GONE);
			mLogoView.setVisibility(View.VISIBLE); // VISIBLE
		}
	}

	/**
	 * Returns true at the first listed data-type prefix that has the UseFourSquare flag, and false
	 * if none has it.
	 */
	protected boolean isUsingFourSquare() {
		String[] dataTypes = new String[] { "Event", "Item", "SubItem",
				"Vendor", "VendorItem", "Sponsor", "List1", "List2", "List3",
				"List4", "List5", "List6" };
		for (String dataTypePrefix : dataTypes) {
			if (SeedPreferences.hasFlag(dataTypePrefix,
					DetailSettingsFlags.UseFourSquare)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A value containing a path separator is used as is; otherwise the path becomes cache "skins"
	 * directory, then skin, then a %1$s pattern. For example, "blue" gives ".../skins/blue/%1$s",
	 * which is later formatted with a file name.
	 */
	protected void setSkinPath(String skin) {
		if (skin.contains(File.separator)) {
			// Assume it is a full path
			mSkinPath = skin;
		} else {
			StringBuilder builder = new StringBuilder(FileUtils
					.getCacheDirectory(getActivity(), "skins", false, true)
					.getPath());

			builder.append(File.separator);
			builder.append(skin);
			builder.append(File.separator);
			// The formatting will happen later once we have the filename
			builder.append("%1$s");

			mSkinPath = builder.toString();
		}
	}
}
