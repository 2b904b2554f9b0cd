/*
 * Shows one feed group as a list of JSON stories, switching between feeds in the group and
 * refreshing them from a cloud directory. setTypeInfo must run before onActivityCreated, because
 * all setup is skipped while the group id is null. A cursor loader reads the group's feed rows
 * plus a synthetic "All" row. Standard groups keep those rows in a map keyed by feed id; other
 * groups write them to feed_list.json as a top-level menu. Each feed is first shown from its
 * cached file, then GetFeedinatorFileAsyncTask is started with a stored last-modified value. Its
 * callbacks either reload the list or raise a "New stories available" button. A touch listener
 * drives pull-to-refresh by moving the list's top margin.
 */
package com.obvavia.cventconnect.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.FeedinatorActivity;
import com.obvavia.cventconnect.activities.interfaces.FeedinatorInterface;
import com.obvavia.cventconnect.adapters.FeedinatorJsonAdapter;
import com.obvavia.cventconnect.asynctasks.GetFeedinatorFileAsyncTask;
import com.obvavia.cventconnect.ctcontrols.CTAnimation;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.enums.FeedinatorFilterType;
import com.obvavia.cventconnect.models.FilterSettingsObject;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ClassUtils;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.views.FilterBarView;
import com.obvavia.cventconnect.views.ListFilterView;
import com.obvavia.cventconnect.views.RefreshPullDownView;
import com.obvavia.cventconnect.views.SeedWebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class FeedinatorFragment extends BaseListFragment implements FeedinatorInterface,
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, FilterBarView.OnFilterBarListener {

	/********************* STRETCH LIST VAR **********************/
	private static final int FEEDINATOR_FILTER_LOADER = 1;
	/**
	 * Suffix of the preference key that stores each feed's last-modified string; the full key is
	 * built identically in startFeedinatorFetch and feedinatorResults.
	 */
	private static final String LAST_MODIFIED_SUFFIX = "FeedinatorLastUpdate";
	private int mClientEventId;

	private ListView mListView;
	private ImageView mRefreshArrow;
	private TextView mRefreshLabel;
	private ProgressBar mRefreshProgress;
	private FrameLayout.LayoutParams mListViewLayoutParams;
	private FrameLayout.LayoutParams mRefreshLayout;
	private RefreshPullDownView mRefreshPullDown;
	private SeedWebView mWebView;
	/**
	 * Set true by refreshPullDownLogic once the pull passes the release threshold; read on release
	 * to decide between refreshing and springing back. It stays null until onActivityCreated sets
	 * it false.
	 */
	private Boolean mIsRefreshing;
	/**
	 * Finger Y recorded on ACTION_DOWN; each ACTION_MOVE measures its travel against this value.
	 */
	private float mTouchStartingY;

	/**
	 * Static, so the value is shared by every instance of this fragment. Together with the group
	 * type, it decides whether pull-to-refresh is allowed.
	 */
	private static Boolean mAtTopLevel;

	protected long mSliderID = 0;
	private long mInstanceID;
	private String mSkin;
	private String mSettingsPrefix;
	private String mGroupID;

	private int mGroupType;
	/**
	 * In Standard groups this is a key of mFilterHashMap, where -1 is the "All" row. In other
	 * groups it is an index into mListArray.
	 */
	private long mCurrentFeedSelected = -1;

	private FeedinatorJsonAdapter mFeedinatorAdapter;

	/**
	 * Standard groups only: every loader row, including the "All" row, keyed by its _id. Each
	 * entry also remembers the scroll position the user left that feed at.
	 */
	private Map<Long, FilterObject> mFilterHashMap = new HashMap<Long, FilterObject>();
	/**
	 * Non-Standard groups only: the real feed rows in cursor order, without the "All" row.
	 * feed_list.json is serialized from this list, so adapter positions in that file match these
	 * indices.
	 */
	private List<FilterObject> mListArray = new ArrayList<FilterObject>();

	/********************* OTHER VAR **********************/
	private FilterBarView mFilterBar;
	private FrameLayout mFilterContainer;
	private CTContainerClear mNewContentContainer;
	private CTComponentButton mNewContentButton;
	private String mEmptyDefault;
	private ListFilterView mFilters;

	public FeedinatorFragment() {
		setLayoutID(R.layout.feedinator_fragment);
	}

	/**
	 * Builds the keys "NoRecordsNewsFeed" and "NoRecordsNewsFeedSearch", fetches both through
	 * SeedPreferences, and keeps the entry stored under "News" as the empty-list text. The group
	 * id set here is what later enables onActivityCreated.
	 */
	public void setTypeInfo(int groupType, String groupID) {
		mGroupType = groupType;
		mGroupID = groupID;
		mSettingsPrefix = "News";

		String temp = String.format("NoRecords%1$sFeed", mSettingsPrefix);
		String temp2 = String.format("NoRecords%1$sFeedSearch",
				mSettingsPrefix);
		HashMap<String, String> emptyListDefaults = SeedPreferences
				.getLongStrings(temp, temp2);

		mEmptyDefault = emptyListDefaults.get("News");
	}

	public void setGroupType(int value) {
		mGroupType = value;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base fragment's list is inserted at child index 1 of the inflated layout and placed
		// below the filter info container, so the filter bar always sits above the list.
		View listContainer = super.onCreateView(inflater, container,
				savedInstanceState);
		RelativeLayout layoutContainer = (RelativeLayout) inflater.inflate(
				getLayoutID(), container, false);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		listParams.addRule(RelativeLayout.BELOW, R.id.list_filter_info_container);
		layoutContainer.addView(listContainer, 1, listParams);
		return layoutContainer;

	}

	@Override
	public void onActivityCreated(Bundle savedInstancesState) {
		super.onActivityCreated(savedInstancesState);

		// mSkin becomes a format template "<cache>/skins/<skin>/%1$s"; a file name is substituted
		// into it later with String.format.
		StringBuilder builder = new StringBuilder();
		builder.append(FileUtils.getCacheDirectory(getActivity(), "skins",
				false, true).getPath());
		builder.append("/");
		builder.append(getSkin());
		builder.append("/%1$s");
		mSkin = builder.toString();

		new BitmapDrawable(getActivity().getResources(),
				String.format(builder.toString(), "back_filter.png"));

		// Without a group id, none of the views, adapter or loader are set up. Later calls that
		// use them expect setTypeInfo to have run first.
		if (mGroupID != null) {
			mClientEventId = getSettings().getInt("ClientEventID", 0);
			mInstanceID = Instance.getSelectedInstanceId(getSettings());
			mAtTopLevel = true;
			setupListView();
			setupAdapter();

			// Standard groups show and fetch the whole group's file, <instanceID>.json, under the
			// current feed id (-1 at start). Other groups only show the cached feed_list.json
			// menu, which onLoadFinished rebuilds.
			if (mGroupType == FeedinatorFilterType.Standard.toInt()) {
				setListShown(getCachedFeed("Feedinator/" + mGroupID + "/",
						mInstanceID + ".json"));
				startFeedinatorFetch("Feedinator/" + mGroupID + "/", mInstanceID
						+ ".json", this, mCurrentFeedSelected, true);
			} else {
				setListShown(getCachedFeed("Feedinator/" + mGroupID + "/",
						"feed_list.json"));
			}

			getLoaderManager().initLoader(FEEDINATOR_FILTER_LOADER, null, this);

			// Position values -1 to 0 and 0 to -1 drive the slide-in and slide-out of the
			// new-content button as it is added to or removed from its container.
			CTAnimation openFilter = new CTAnimation(getActivity(),
					CTAnimation.AnimationProperty.Position, -1f, 0f);
			CTAnimation closeFilter = new CTAnimation(getActivity(),
					CTAnimation.AnimationProperty.Position, 0f, -1f);
			int newPadding = SeedUtils.getScaledPixels(10, getActivity());

			mNewContentContainer = (CTContainerClear) getView().findViewById(
					R.id.feedinator_new_content_animation_container);
			mNewContentContainer.setXPaddingForChildren(newPadding);
			mNewContentContainer.setTopMargin(0);
			mNewContentContainer.init();
			mNewContentContainer.setOnChildAddAnimation(openFilter);
			mNewContentContainer.setOnChildRemoveAnimation(closeFilter);

			mNewContentButton = new CTComponentButton(getActivity(),
					mNewContentContainer);
			mNewContentButton.setText("New stories available");
			mNewContentButton.setTopMargin(newPadding);
			mNewContentButton.init();
			mNewContentButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					newContentBarListener();

				}
			});
			// The pull-down indicator starts invisible. The touch listener positions it above the
			// list with a negative top margin before showing it.
			mRefreshPullDown = (RefreshPullDownView) View.inflate(
					getActivity(), R.layout.refresh_pull_down, null);
			mRefreshArrow = (ImageView) mRefreshPullDown
					.findViewById(R.id.refresh_arrow);
			mRefreshLabel = (TextView) mRefreshPullDown
					.findViewById(R.id.refresh_text_view);
			mRefreshProgress = (ProgressBar) mRefreshPullDown
					.findViewById(R.id.refresh_progress);

			FrameLayout parentLayout = (FrameLayout) getView().findViewById(
					R.id.refresh_container);
			parentLayout.addView(mRefreshPullDown);
			mRefreshPullDown.setVisibility(View.INVISIBLE);

			mIsRefreshing = false;

			mWebView = (SeedWebView) getView().findViewById(R.id.detail_web);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setBuiltInZoomControls(false);

			mFilterContainer = (FrameLayout) getView().findViewById(
					R.id.list_filter_info_container);

			mFilterBar = (FilterBarView) View.inflate(getActivity(),
					R.layout.filter_bar, null);
			mFilterContainer.addView(mFilterBar);

			// The host activity is cast to FeedinatorActivity, so this fragment only works inside
			// that activity. A null filter setting counts as unfiltered.
			boolean isFiltered = false;
			if(((FeedinatorActivity) getActivity()).getCurrentFilterSettingObject() != null)
				isFiltered = ((FeedinatorActivity) getActivity())
									.getCurrentFilterSettingObject().isCustomFiltered();
			
			mFilterBar.initialize(this, getSettings(), mSettingsPrefix,
					getSkin(), isFiltered);		}
		
	}

	/**
	 * Configures the list for clickable rows and adds a blank footer mBottomFooter scaled pixels
	 * tall, so the last row can scroll clear of the bottom edge. Field initializers run before
	 * onActivityCreated, so the height is 20 here.
	 */
	private void setupListView() {
		Resources res = getResources();

		mListView = getListView();
		mListView.setDividerHeight(res
				.getDimensionPixelSize(R.dimen.feed_list_divider));
		mListView.setSelector(android.R.color.transparent);
		mListView.setCacheColorHint(res
				.getColor(android.R.color.transparent));
		mListView.setClickable(true);
		mListView.setFocusable(true);
		mListView.setItemsCanFocus(true);
		mListView.setFastScrollEnabled(true);
		mListView.setOnTouchListener(touchListener);
		mListView.setOnItemClickListener(this);
		mListView.setOverscrollFooter(null);

		View footerView = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
		      AbsListView.LayoutParams.MATCH_PARENT, SeedUtils.getScaledPixels(mBottomFooter, getActivity()));
		footerView.setLayoutParams(params);
		mListView.addFooterView(footerView);
		
		// The empty view is styled after setEmptyText, using the TextColor setting (default
		// "FF40FF00").
		setEmptyText(mEmptyDefault);
		TextView empty = (TextView) mListView.getEmptyView();
		empty.setTextAppearance(getActivity(), R.style.feeds_empty_text);
		empty.setTextColor(ColorUtils.parseColorSetting(getSettings()
				.getString("TextColor", "FF40FF00")));
		empty.setBackgroundResource(android.R.color.transparent);
		empty.setPadding(25, 25, 25, 25);
		empty.setGravity(Gravity.CENTER);
	}

	private void setupAdapter() {

		// The adapter renders rows from a JSON file that getCachedFeed or onLoadFinished hand to
		// it later. Cell colour comes from CellForegroundColor (default "00000000"), and the
		// pressed colour is a fixed "#26000000".
		mFeedinatorAdapter = new FeedinatorJsonAdapter(getActivity(),
				getSettings(), getSkin(), ColorUtils
						.parseColorSetting(getSettings().getString(
								"CellForegroundColor", "00000000")),
				ColorUtils
						.parsePressedColorSetting("#26000000"));

		this.setListAdapter(mFeedinatorAdapter);
	}

	private int mBottomFooter = 20;

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		// Setting on Touch Listener for handling the touch inside List View
		// This will help in hide/display of pull down indicator and do
		// operations
		// to the adapter related to refreshing list and back button visibility.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Pull-to-refresh only engages when the list has rows and its first row sits exactly
			// at the top. It also needs SDK 11 or later, and either a Standard group or a view
			// below the top level. Otherwise the event is left to the list.
			if (mListView.getChildCount() > 0
					&& mListView.getFirstVisiblePosition() == 0
					&& mListView.getChildAt(0).getTop() == 0
					&& (!isAtTopLevel() || mGroupType == FeedinatorFilterType.Standard
							.toInt()) && Build.VERSION.SDK_INT >= 11) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Layout params are created once, on the first touch, from the list's and
					// indicator's size at that moment; closeRefresh and refreshPullDownLogic reuse
					// them.
					if (mListViewLayoutParams == null) {
						mListViewLayoutParams = new FrameLayout.LayoutParams(
								mListView.getWidth(), mListView.getHeight());
					}

					if (mRefreshLayout == null) {
						mRefreshLayout = new FrameLayout.LayoutParams(
								mRefreshPullDown.getWidth(), mRefreshPullDown
										.getHeight());
					}
					// A top margin equal to minus the indicator's height hides it just above the
					// list until the list is pulled down.
					mRefreshLayout.setMargins(0, -mRefreshPullDown.getHeight(),
							mRefreshPullDown.getRight(), 0);
					mRefreshPullDown.setLayoutParams(mRefreshLayout);
					mRefreshPullDown.setVisibility(View.VISIBLE);
					mRefreshPullDown.invalidate();
					mTouchStartingY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// On release, a pull past the threshold leaves the list 60 scaled pixels down
					// with the spinner showing; anything less springs back to 0.
					if (mIsRefreshing) {
						closeRefresh(SeedUtils.getScaledPixels(60, getActivity()));
					} else {
						closeRefresh(0);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mIsRefreshing) {
						closeRefresh(SeedUtils.getScaledPixels(60, getActivity()));
					} else {
						closeRefresh(0);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					// A downward drag gives a negative move: starting at Y 100 and moving to Y 300
					// gives move -200. The proposed top, getTop() - move, is then 200.
					int move = (int) (mTouchStartingY - event.getY());

					if (mListView.getTop() - move >= 0) {
						refreshPullDownLogic(move);
						// Consuming the event stops the list from scrolling while it is being
						// pulled. An upward drag past the top instead closes the indicator and
						// lets the list scroll.
						return true;
					} else {
						if (mIsRefreshing) {
							closeRefresh(SeedUtils.getScaledPixels(60, getActivity()));
						} else {
							closeRefresh(0);
						}
					}
				}
			}
			return false;
		}

	};

	/**
	 * closeAmount is the list's resting top after the slide: 0 closes fully, and 60 scaled pixels
	 * keeps the spinner visible during a refresh. When refreshing, reloadList starts a fetch whose
	 * callback calls closeRefresh(0) after clearing mIsRefreshing.
	 */
	private void closeRefresh(final int closeAmount) {
		final long aniDuration = 350L;
		final AccelerateDecelerateInterpolator aniInterpolator = new AccelerateDecelerateInterpolator();

		if (mIsRefreshing) {
			hideNewContentButton();
			mRefreshArrow.setVisibility(View.INVISIBLE);
			mRefreshProgress.setVisibility(View.VISIBLE);
			mRefreshLabel.setText("Refreshing...");

			reloadList(mCurrentFeedSelected, true);
		} else {
			Matrix matrix = new Matrix();
			int x = mRefreshArrow.getDrawable().getBounds().width() / 2;
			int y = mRefreshArrow.getDrawable().getBounds().height() / 2;
			matrix.postRotate(0, x, y);
			mRefreshArrow.setImageMatrix(matrix);
		}

		// Slide back up
		Animation slideUp = new TranslateAnimation(0, 0, 0,
				-(mListView.getTop() - closeAmount));
		slideUp.setDuration(aniDuration);
		slideUp.setInterpolator(aniInterpolator);
		slideUp.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mListView.clearAnimation();
				// mListViewLayoutParams exists here because mIsRefreshing can only turn true
				// inside refreshPullDownLogic, which runs after an ACTION_DOWN created the params.
				mListViewLayoutParams.setMargins(0, closeAmount,
						mListView.getRight(), mListView.getBottom());
				mListView.setLayoutParams(mListViewLayoutParams);

				// The arrow and label are reset only after a full close; during a refresh the
				// spinner stays up until the fetch callback closes it again.
				if (!mIsRefreshing) {
					mRefreshArrow.setVisibility(View.VISIBLE);
					mRefreshProgress.setVisibility(View.INVISIBLE);
					mRefreshLabel.setText("Pull To Refresh...");
				}
			}
		});

		Animation slideUp2 = new TranslateAnimation(0, 0, 0,
				-(mListView.getTop() - closeAmount));
		slideUp2.setDuration(aniDuration);
		slideUp2.setInterpolator(aniInterpolator);
		slideUp2.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mRefreshPullDown.clearAnimation();
				mRefreshLayout.setMargins(
						0,
						-(mRefreshPullDown.getHeight() - closeAmount),
						mRefreshPullDown.getRight(), closeAmount);
				mRefreshPullDown.setLayoutParams(mRefreshLayout);
			}
		});
		mListView.startAnimation(slideUp);
		mRefreshPullDown.startAnimation(slideUp2);
	}

	/**
	 * pullDistance is the list's top before this move, so the thresholds and arrow rotation follow
	 * the last applied position. The new top is yPos raised to 0.85, which damps the drag: a yPos
	 * of 200 gives about 90 pixels.
	 */
	private void refreshPullDownLogic(int move) {
		double pullDistance = mListView.getTop();
		double yPos = mListView.getTop() - move;
		double resistance = .15;
		double curve = yPos * (Math.pow(yPos, -resistance));
		// With yPos 0, the expression is 0 times infinity, which is NaN, so it is replaced by 0 to
		// keep the list at the top.
		if (Double.isNaN(curve))
			curve = 0;

		mListViewLayoutParams.setMargins(0, (int) curve,
				mListView.getRight(), mListView.getBottom());
		mListView.setLayoutParams(mListViewLayoutParams);

		// The indicator follows the list, with its top margin at minus its height plus the curve,
		// so it slides into view just above the list.
		mRefreshLayout.setMargins(0,
				(int) (-mRefreshPullDown.getHeight() + curve),
				mRefreshPullDown.getRight(),
				(int) (-mRefreshPullDown.getHeight() + (curve * 2)));
		mRefreshPullDown.setLayoutParams(mRefreshLayout);
		Matrix matrix = new Matrix();

		// Used to rotate the image of the pull down arrow
		int centerX = mRefreshArrow.getDrawable().getBounds().width() / 2;
		int centerY = mRefreshArrow.getDrawable().getBounds().height() / 2;

		// If the list is greater then 42 and less then 90 we will start
		// rotating the arrow
		if (pullDistance > SeedUtils.getScaledPixels(42, getActivity()) && pullDistance <= SeedUtils.getScaledPixels(90, getActivity())) {
			mIsRefreshing = false;
			mRefreshLabel.setText("Pull To Refresh...");
			// Between 42 and 90 scaled pixels, the arrow turns linearly from 0 to -180 degrees. At
			// scale 1, a distance of 66 gives (66 - 42) * 180 / 48 = 90 degrees counter-clockwise.
			double multiplier = 180.0
					/ (SeedUtils.getScaledPixels(90, getActivity()) - SeedUtils.getScaledPixels(42, getActivity()));
			matrix.postRotate(
					-(float) ((pullDistance - SeedUtils.getScaledPixels(42, getActivity())) * multiplier), centerX, centerY);
			mRefreshArrow.setImageMatrix(matrix);
		} else if (pullDistance <= SeedUtils.getScaledPixels(42, getActivity())) { // If the list is
			// below the
			// minimum reset
			// the arrow
			// rotation
			mIsRefreshing = false;
			mRefreshLabel.setText("Pull To Refresh...");
			matrix.postRotate(0, centerX, centerY);
			mRefreshArrow.setImageMatrix(matrix);
		} else { // If the list is above 90 rotate the arrow accordingly
			// Beyond 90 scaled pixels, release triggers a refresh; this flag is what the touch
			// listener checks on ACTION_UP.
			mIsRefreshing = true;
			mRefreshLabel.setText("Release To Refresh...");
			matrix.postRotate(180, centerX, centerY);
			mRefreshArrow.setImageMatrix(matrix);
		}
	}

	/**
	 * Hide the bar used to put feeds back to the current content
	 */
	private void hideNewContentButton() {
		// The parent check makes repeated calls harmless; the container's remove animation runs
		// only when the button is actually attached.
		if (mNewContentButton.getParent() != null) {
			mNewContentContainer.removeView(mNewContentButton);
		}
	}

	/**
	 * Show the bar used to return the user to the current list of items for the
	 * feed
	 */
	private void showNewContentButton() {
		// Adds the button only once; a second call while it is showing does nothing.
		if (mNewContentButton.getParent() == null) {
			mNewContentContainer.addView(mNewContentButton);
		}
	}

	/**
	 * Reload the list from the cached file and start fetching updates for the
	 * feed
	 */
	public void reloadList(long feedID, Boolean fetchNew) {
		hideNewContentButton();
		FilterObject object = null;

		// Standard groups look the id up in mFilterHashMap. Other groups treat it as a position in
		// mListArray and store it as the current feed, with out-of-range positions giving null.
		if (mGroupType == FeedinatorFilterType.Standard.toInt()) {
			object = mFilterHashMap.get(feedID);
		} else {
			mCurrentFeedSelected = feedID;
			object = (feedID >= 0 && feedID < mListArray.size()) ? mListArray.get((int) feedID) : null;
		}
		if (object == null) {
			// the group's feed came before the feed rows' loader: show it as it is
			setListShown(getCachedFeed("Feedinator/" + mGroupID + "/", mInstanceID + ".json"));
			return;
		}

		// A non-empty feed URL shows the web view over the list; an empty one, as on the "All"
		// row, hides it.
		testForThirdPartyFailSafe(object.url);

		// Id -1 is the "All" row and maps to the group's <instanceID>.json. Any other id uses
		// Feedinator/<group>/<id>/feed.json, for both the cached copy and the fetch. Without a
		// cached file, the list stays hidden until a fetch result arrives.
		if (feedID != -1) {
			if (getCachedFeed("Feedinator/" + mGroupID + "/" + object.id + "/",
					"feed.json"))
				setListShown(true);
			else
				setListShown(false);
			startFeedinatorFetch("Feedinator/" + mGroupID + "/" + object.id
					+ "/", "feed.json", this, feedID, true);
		} else {
			if (getCachedFeed("Feedinator/" + mGroupID + "/", mInstanceID
					+ ".json"))
				setListShown(true);
			else
				setListShown(false);
			startFeedinatorFetch("Feedinator/" + mGroupID + "/", mInstanceID
					+ ".json", this, feedID, true);
		}
		manageScrollPosition(object.scrollPosition, feedID);

		if(isAdded()) {
			// Action types -101, 1 and 2 select the news, video and photo texts, and 3 and 4 both
			// select the social text. Any other value keeps the previous empty text. Rows built in
			// onLoadFinished carry only -101 or 2.
			switch (object.actionType) {
				case -101:   mEmptyDefault = SeedPreferences
						.getLongString("NoRecordsNewsFeed");
					break;
				case 1:   mEmptyDefault = SeedPreferences
						.getLongString("NoRecordsVideoFeed");
					break;
				case 2:   mEmptyDefault = SeedPreferences
						.getLongString("NoRecordsPhotoFeed");
					break;
				case 3:   mEmptyDefault = SeedPreferences
						.getLongString("NoRecordsSocialFeed");
					break;
				case 4:   mEmptyDefault = SeedPreferences
						.getLongString("NoRecordsSocialFeed");
				break;
			}
			// Set the empty text based on action type
			setEmptyText(mEmptyDefault);
		}
	}

	public Boolean isAtTopLevel() {
		return mAtTopLevel;
	}

	/**
	 * With "all feeds" selected, the "All" row (-1) is reloaded. Otherwise only the first feed
	 * that the selectedFeeds iterator returns is loaded, which requires that set to be non-empty,
	 * since iterator().next() throws on an empty one.
	 */
	public void handleFilterSettings(FilterSettingsObject filterSettings) {

		// If all are selected then show all feeds
		if (filterSettings.selectAllFeeds) {
			reloadList(-1, true);
		}
		// Otherwise get the first feed (it can be any) then pass it to
		// reload list
		// to get the feed loaded in question
		else {
			com.obvavia.cventconnect.models.FilterObject passInObject = (com.obvavia.cventconnect.models.FilterObject) filterSettings.selectedFeeds
					.iterator().next();
			reloadList(passInObject._id, true);
		}

		// Show the filter bar that will fill up with text based on feeds
		// selected
		if (filterSettings.isFiltering())
			mFilterBar.showInfoBar(filterSettings.toString());
		else
			mFilterBar.hideInfoBar();
	}

	/**
	 * Returns to the group level and hides the web view. Non-Standard groups re-show the cached
	 * menu, and restarting the loader rebuilds the feed rows through onLoadFinished.
	 */
	public void setListViewToTopLevel() {
		mAtTopLevel = true;
		mWebView.setVisibility(View.GONE);

		if (mGroupType == FeedinatorFilterType.List.toInt()) {
			setListShown(getCachedFeed("Feedinator/" + mGroupID + "/",
					"feed_list.json"));
		}
		// Refresh the filters and refresh the ListView
		getLoaderManager().restartLoader(FEEDINATOR_FILTER_LOADER, null, this);
	}

	/**
	 * Standard groups only. When switching feeds, the old feed's first visible row is saved into
	 * its map entry and the new feed's saved row is restored. This expects mCurrentFeedSelected to
	 * be a key in mFilterHashMap. Reloading the same feed scrolls smoothly to the top instead.
	 */
	private void manageScrollPosition(int newScrollPos, long newFeedId) {
		if (mGroupType == FeedinatorFilterType.Standard.toInt()) {
			// If the feeds don't match then update the scroll position for
			// start and then change the list to the new scroll
			if (mCurrentFeedSelected != newFeedId) {
				FilterObject object = mFilterHashMap
						.get(mCurrentFeedSelected);
				object.scrollPosition = getListView().getFirstVisiblePosition();

				getListView().setSelection(newScrollPos);

				mCurrentFeedSelected = newFeedId;
			} else
				mListView.smoothScrollToPosition(0);
		}
	}

	/**
	 * Returns whether the file exists under the event's feed cache directory. Only an existing
	 * file is handed to the adapter, so a miss leaves the previous rows in place, and callers pass
	 * the result to setListShown.
	 */
	private Boolean getCachedFeed(String subFolder, String fileName) {
		File cacheDir = FileUtils.getFeedCacheDirectory(
				EventApplication.getContext(), getSettings().getInt(
						"ClientEventID", 0), "feeds",
				subFolder, true, true);
		File file = new File(cacheDir, fileName);

		if (file.exists()) {
			mFeedinatorAdapter.setJsonFile(file);
			mFeedinatorAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	@Override
	public <T> void startFeedinatorFetch(T subFolder, T fileName,
			FeedinatorInterface callBack, Long id, boolean onlyIfUpdated) {

		// The key concatenates event id, group id, feed id and instance id without separators.
		// Event 12, group "7", feed -1 and instance 3 give "127-13FeedinatorLastUpdate". When
		// onlyIfUpdated is false, an empty string is sent instead of the stored value.
		String lastModifiedDate = onlyIfUpdated ? getSettings().getString(
				mClientEventId + mGroupID + id + mInstanceID
						+ LAST_MODIFIED_SUFFIX, "") : "";
		GetFeedinatorFileAsyncTask getFeedFile = new GetFeedinatorFileAsyncTask(
				callBack);
		String urlString = getSettings().getString("CloudDirectory", "");
		// The generic arguments are cast to String, so callers must pass strings. The URL is
		// CloudDirectory + "Feeds/" + subFolder + fileName, for example
		// ".../Feeds/Feedinator/<group>/<id>/feed.json".
		urlString = urlString.concat("Feeds/") + (String) subFolder
				+ (String) fileName;
		getFeedFile.execute(urlString, id, lastModifiedDate, mClientEventId);
	}

	@Override
	public <T> void feedinatorCancelled(T error) {
		// Only the no-connection cancel code raises a dialog; other cancellations just end any
		// refresh and show the list.
		if (error == GetFeedinatorFileAsyncTask.CancelCode.NoDataConnection)
			SeedUtils.showNoConnectionDialog(getActivity());

		if (mIsRefreshing) {
			mIsRefreshing = false;
			closeRefresh(0);
		}

		setListShown(true);
	}

	@Override
	public <T> void feedinatorResults(T fileObject) {
		FeedinatorInterface.FeedinatorInterfaceObject object = (FeedinatorInterface.FeedinatorInterfaceObject) fileObject;

		// Results carrying id 1001 do not update a last-modified key and are not treated as a feed
		// refresh. Instead, they open the slideshow for the adapter's first node.
		if (object.id != 1001L) {
			SharedPreferences.Editor editor = getSettings().edit();

			editor.putString(mClientEventId + mGroupID + object.id
					+ mInstanceID + LAST_MODIFIED_SUFFIX,
					object.lastModifiedDateString);
			editor.commit();
		}

		
		// For the current feed, an active pull-to-refresh is closed and the list reloads from
		// cache. If the list is hidden, empty or has no rows, it reloads directly. Otherwise the
		// user gets the new-content button rather than having the list jump under them.
		if (object.id == mCurrentFeedSelected) {
			if (mIsRefreshing) {
				mIsRefreshing = false;
				closeRefresh(0);
				reloadList(mCurrentFeedSelected, false);
			} else if (!mListView.isShown() || mFeedinatorAdapter.isEmpty() || mListView.getChildCount() == 0) {
				reloadList(mCurrentFeedSelected, false);
			} else
				showNewContentButton();
		} else if (object.id == 1001L) {
			JsonNode slideShowNode = mFeedinatorAdapter.getNode(0);

			if (slideShowNode != null) {
				String name = slideShowNode.get("Title").getValueAsText();
				String id = slideShowNode.get("FeedID").getValueAsText();

				openSlideShow(id, name);
			}
		}
	}

	/***************************************
	 * CALLBACKS
	 ***************************************/

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		Resources res = getActivity().getResources();
		CursorLoader loader = null;
		String sql = null;

		if (id == FEEDINATOR_FILTER_LOADER) {
			long instanceId = mInstanceID;
			String groupId = mGroupID;

			// The "All" row is a synthetic first choice with _id -1, ActionType -101 and an empty
			// URL. It is unioned with the group's feeds for instance 0 or the current instance, in
			// SortID order. Its leading spaces in the name are kept as written.
			sql = "SELECT -1 AS _id, 1 AS InstanceID, -1 AS FeedinatorGroupID, '   All' AS Name, '' AS Description, '' AS URL, -101 AS ActionType, 0 AS ApiType, 0 AS DisplayFormat, 0 AS ShowImage, 0 AS ShowPostData, 0 AS SortID UNION "
					+ "SELECT * FROM FeedinatorFeeds "
					+ "WHERE (FeedinatorFeeds.InstanceID = 0 OR  FeedinatorFeeds.InstanceID = "
					+ instanceId
					+ ") AND FeedinatorFeeds.FeedinatorGroupId = '"
					+ groupId
					+ "' ORDER BY FeedinatorFeeds.SortID";

			// The query goes through a content URI built from the sql_uri string and the package
			// name. Loader ids other than FEEDINATOR_FILTER_LOADER get null.
			loader = new CursorLoader(getActivity(), Uri.parse(String.format(
					res.getString(R.string.sql_uri), getActivity()
							.getPackageName())), res
					.getStringArray(R.array.feedinator_projection), sql, null,
					null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		Log.w("TEST", "HERE HERE HERE");
		FilterObject object;
		Boolean pushToSlideShow = false;
		int itemCount = 0;
		switch (loader.getId()) {
		case FEEDINATOR_FILTER_LOADER:
			if (data != null) {

				// Rows are handled only when there is at least one real feed besides "All", so a
				// count of 1 or an empty cursor leaves the previous state untouched.
				if (data.moveToFirst() && data.getCount() > 1) {
					itemCount = data.getCount();

					if (mGroupType == FeedinatorFilterType.Standard.toInt()) {
						// Add items to hashmap for holding data related to the
						// list, including the "All" row
						do {
							object = new FilterObject();
							object.id = data.getInt(data.getColumnIndex("_id"));
							object.feedinatorGroupID = data.getInt(data
									.getColumnIndex("FeedinatorGroupID"));
							object.name = data.getString(data
									.getColumnIndex("Name"));
							object.description = data.getString(data
									.getColumnIndex("Description"));
							object.url = data.getString(data
									.getColumnIndex("URL"));
							object.scrollPosition = 0;

							// A count of 2 means exactly one real feed. If it has a URL, that page
							// is shown in the web view straight away.
							if (itemCount == 2 && object.id != -1)
								testForThirdPartyFailSafe(object.url);
							mFilterHashMap.put((long) object.id, object);
						} while (data.moveToNext());
					} else {
						// Check to see if there is only one item in the cursor
						// besides the "All" row
						if (data.getCount() == 2) {
							pushToSlideShow = true;
							setListShown(getCachedFeed("Feedinator/"
									+ mGroupID + "/", "feed_list.json"));
						}
						mListArray.clear();
						do {
							object = new FilterObject();

							if (data.getInt(data.getColumnIndex("_id")) != -1) {
								object.id = data.getInt(data
										.getColumnIndex("_id"));
								object.feedinatorGroupID = data.getInt(data
										.getColumnIndex("FeedinatorGroupID"));
								object.name = data.getString(data
										.getColumnIndex("Name"));
								object.description = data.getString(data
										.getColumnIndex("Description"));
								object.url = data.getString(data
										.getColumnIndex("URL"));

								// If we're not on photo action type then go
								// forth
								// and start caching the feed for this object
								if (data.getInt(data
										.getColumnIndex("ActionType")) != 2) {
									startFeedinatorFetch("Feedinator/"
											+ mGroupID + "/" + object.id + "/",
											"feed.json", null, null, false);
								} else
									object.actionType = data.getInt(data
											.getColumnIndex("ActionType"));

								mListArray.add(object);
							}
						} while (data.moveToNext());

						File cacheDir = FileUtils.getCacheDirectory(
								EventApplication.getContext(),
								String.format("%1$s/feeds",
										EventApplication.getClientEventID()),
								"Feedinator/" + mGroupID + "", true, false);
						File file = new File(cacheDir, "feed_list.json");

						// Jackson writes mListArray through FilterObject's annotated getters,
						// giving the keys the adapter and onItemClick read, such as Title, FeedID
						// and ActionType. On any write error, the trace is printed and the list
						// keeps its previous content.
						ObjectMapper mapper = new ObjectMapper();

						try {
							mapper.writeValue(file, mListArray);
							mFeedinatorAdapter.setJsonFile(file);
							mFeedinatorAdapter.notifyDataSetChanged();
							setListShown(true);
						} catch (JsonGenerationException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		JsonNode detailsNode = mFeedinatorAdapter.getNode(index);
		String name = "";
		// Taps are ignored while the list is pulled down (top not 0). The node's ActionType
		// chooses the behaviour, and values other than -101 and 1 to 4 do nothing.
		if (detailsNode != null && mListView.getTop() == 0) {
			int action = detailsNode.get("ActionType").getValueAsInt();
			name = detailsNode.get("Title").getValueAsText();

			switch (action) {
			case -101: // Show group feed
				Log.v("TEST", "Item Clicked " + index + "     action " + action + "  Show group feed");
				// The adapter position is passed to reloadList as the feed id. In non-Standard
				// groups, it indexes mListArray in the same order that feed_list.json was written.
				reloadList(index, false);
				mAtTopLevel = false;
				break;
			case 1: // Video
				String videoURL;

				// Only the first entry of LinkList is used; an empty list gives an empty URL, and
				// nothing is launched.
				if (detailsNode.get("LinkList").size() > 0)
					videoURL = detailsNode.get("LinkList").get(0).getTextValue();
				else
					videoURL = "";

				if (videoURL.length() > 0) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse(videoURL), "video/mp4");
					startActivity(i);
				}
				break;
			case 2: // Open slide show
				String groupID = detailsNode.get("FeedID").getValueAsText();
				openSlideShow(groupID, name);
				break;
			case 3: // Native social media
				Intent intent = new Intent();
				// The target activity's class name comes from formatting getClassName() with
				// "StoryDetailActivity". The whole node goes along as a JSON string extra.
				intent.setClassName(getActivity().getPackageName(),
						String.format(getClassName(), "StoryDetailActivity"));
				intent.putExtra("com.seedlabs." + "json_object",
						detailsNode.toString());

				startActivity(intent);
				break;
			case 4: // External link
				String URL;

				if (detailsNode.get("LinkList").size() > 0)
					URL = detailsNode.get("LinkList").get(0).getTextValue();
				else
					URL = "";

				if (URL.length() > 0) {
					SeedUtils.launchUrl(getActivity(), URL);
				}
				break;
			}
		}
	}

	/**
	 * Returns true when the web view was shown for a non-empty URL, and false after hiding it.
	 * Showing it also sets the top-level flag, which blocks pull-to-refresh in non-Standard
	 * groups.
	 */
	private boolean testForThirdPartyFailSafe(String failSafeURL) {
		boolean result = true;
		// If the failsafe URL has a string of length greater than 0
		if (failSafeURL.length() > 0) {
			mAtTopLevel = true;
			mWebView.setVisibility(View.VISIBLE);

			// If the URL doesn't start with "http://" or "https://" then add that to
			// the  URL string
			if(!failSafeURL.startsWith("http://") && !failSafeURL.startsWith("https://")) {
				failSafeURL = "http://" + failSafeURL;
			}
			mWebView.loadUrl(failSafeURL);
		} else {
			mWebView.setVisibility(View.GONE);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Points at the cached Feedinator/<group>/<id>/feed.json that onLoadFinished prefetched. The
	 * path, title, 1001 and -1 are passed to ClassUtils.launchClass.
	 */
	private void openSlideShow(String id, String name) {
		File cacheDir = FileUtils.getCacheDirectory(
				EventApplication.getContext(), "feeds", "Feedinator/" + mGroupID
						+ "/" + id + "/", true, true);
		File file = new File(cacheDir, "feed.json");
		
		ClassUtils.launchClass(getActivity(), getSettings(),
				getFragmentManager(), 1001, -1L, name, file.getPath());
	}

	/************************************************************************************
	 ** Class to store the data related to a feed filter
	 ***********************************************************************************/
	private class FilterObject {

		String description;
		int feedinatorGroupID;
		int id;
		String name;
		String url = "";
		String profileImageUrl = "";
		int displayFormat = -101;
		int actionType = -101; // -101 News, 1 Video, 2 Photo, 3 and 4 Social Media
		long creationDate = 0;
		int scrollPosition;

		@JsonProperty("FeedID")
		public int getId() {
			return id;
		}

		@JsonProperty("FeedGroupID")
		public int getFeedinatorGroupID() {
			return feedinatorGroupID;
		}

		@JsonProperty("Title")
		public String getName() {
			return name;
		}

		@JsonProperty("Content")
		public String getDescription() {
			return description;
		}

		@JsonProperty("ProfileImageURL")
		public String getUrl() {
			return profileImageUrl;
		}

		@JsonProperty("DisplayFormat")
		public int getDisplayFormat() {
			return displayFormat;
		}

		@JsonProperty("ActionType")
		public int getActionType() {
			return actionType;
		}

		@JsonProperty("ShowImage")
		public Boolean getShowImage() {
			return false;
		}

		@JsonProperty("ShowPostDate")
		public Boolean ShowPostDate() {
			return false;
		}

		@JsonProperty("CreationDate")
		public long getCreationDate() {
			return creationDate;
		}
	}

	/**
	 * Clearing the filter resets the activity's filter state, hides the info bar and goes back to
	 * the "All" row (-1).
	 */
	@Override
	public void filterInfoBarClear() {
		((FeedinatorActivity) getActivity()).filterReset();
		mFilterBar.hideInfoBar();
		reloadList(-1, false);
	}
	
	@Override
	public void filterInfoBarOpenFilterControl() {
		((FeedinatorActivity) getActivity()).filterOpen();
	}

	/**
	 * Declares the calls this fragment makes on its host activity: resetting and opening the
	 * filter, and reading the current filter settings.
	 */
	public interface OnDataListFragmentListener {

		public void filterReset();

		public void filterOpen();

		FilterSettingsObject getCurrentFilterSettingObject();

	}

	/**
	 * Scrolls to the top, then reloads only once the first row sits exactly at the top. The scroll
	 * listener removes itself after that single reload, so later scrolling does not reload again.
	 */
	public void newContentBarListener() {
		// If we're at an odd scroll position because of the phone tapping, then
		// wait until it finishes
		// then reload the list from the top and insure the new content button
		// is hidden
		mListView.smoothScrollToPosition(0);
		hideNewContentButton();

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mListView.getFirstVisiblePosition() == 0
						&& mListView.getChildAt(0).getTop() == 0) {
					reloadList(mCurrentFeedSelected, false);
					mListView.setOnScrollListener(null);
				}
			}
		});
	}

	public long getCurrentFeedSelected() {
		return mCurrentFeedSelected;
	}

}
