/*
 * Shows a timeline feed in an expandable list, with a hand-built pull-to-refresh gesture and a
 * "New stories available" button. onActivityCreated builds the list, its dashboard header, the
 * new-content container, the pull-down view and the adapter. It then shows any cached JSON file
 * and starts a background fetch that carries the stored last-modified string. The async task calls
 * back into feedinatorResults or feedinatorCancelled, which record the new date and either reload
 * the list or show the button. The touch listener, refreshPullDownLogic and closeRefresh share
 * mIsRefreshing and the two lazily created layout params to drive the pull gesture. The id from
 * setInstanceId names the cache file and the settings key, so it should be set before
 * onActivityCreated, otherwise 0 is used.
 */
package com.obvavia.cventconnect.fragments;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.activities.TimelineActivity;
import com.obvavia.cventconnect.activities.interfaces.FeedinatorInterface;
import com.obvavia.cventconnect.adapters.TimelineAdapter;
import com.obvavia.cventconnect.asynctasks.GetFeedinatorFileAsyncTask;
import com.obvavia.cventconnect.controllers.CTDashboardControl;
import com.obvavia.cventconnect.controllers.ListViewHeaderControl;
import com.obvavia.cventconnect.ctcontrols.CTAnimation;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellTimeline;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.views.NewContentBarView;
import com.obvavia.cventconnect.views.RefreshPullDownView;
import com.obvavia.cventconnect.views.SeedWebView;

import java.io.File;

/**
 * Acts as its own fetch callback, cell click listener and new-content listener, so the adapter and
 * async task report back here.
 */
public class TimelineFragment extends BaseFragment implements
		FeedinatorInterface, AbsListView.OnScrollListener, CTCellTimeline.OnTimelineTouchedListener,
		NewContentBarView.NewContentBarListener {

	/**
	 * Builds the empty-text preference key: String.format("NoRecords%1$sFeed", "Timeline") gives
	 * "NoRecordsTimelineFeed".
	 */
	protected static final String TIMELINE_SETTINGS_PREFIX = "Timeline";

	/**
	 * Appended to mClientEventId + mInstanceId. Both are numeric, so they are added before
	 * concatenation: event 12 and instance 5 give "17FeedinatorLastUpdate".
	 */
	private static final String LAST_MODIFIED_SUFFIX = "FeedinatorLastUpdate";

	protected static final int TIMELINE_FILTER_LOADER = 1;
	protected long mSliderID = 0;
	private ExpandableListView mListView;
	private TimelineAdapter mTimelineAdapter;
	private String mSettingsPrefix;
	private String mEmptyDefault;
	private long mInstanceId;
	private ProgressDialog mProgressIndicator;
	/**
	 * Height of the bottom spacer footer before SeedUtils.getScaledPixels scales it.
	 */
	private int mBottomFooter = 20;
	private int mClientEventId;

	ListViewHeaderControl mContentHeader;

	/**
	 * Stays null until the first touch with the list at its top; closeRefresh and
	 * refreshPullDownLogic depend on it being set by then.
	 */
	private FrameLayout.LayoutParams mRefreshLayout;

	private FrameLayout.LayoutParams mListViewLayoutParams;

	private SeedWebView mWebView;

	private RefreshPullDownView mRefreshPullDown;

	private ImageView mRefreshArrow;
	private TextView mRefreshLabel;
	private ProgressBar mRefreshProgress;
	/**
	 * Becomes true once the pull passes the 90 scaled-pixel threshold. On release it decides
	 * whether the list holds open and reloads, and the fetch callbacks clear it.
	 */
	private Boolean mIsRefreshing;

	
	
	public TimelineFragment() {
		super();
		// onCreateView inflates whatever layout id is set here.
		setLayoutID(R.layout.timeline_fragment);
	}

	private CTContainerClear mNewContentContainer;
	private CTComponentButton mNewContentButton;

	/**
	 * Y of the ACTION_DOWN event; each move is measured against it.
	 */
	private float mTouchStartingY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View root = inflater.inflate(getLayoutID(), container, false);
		this.setRootView(root);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstancesState) {
		super.onActivityCreated(savedInstancesState);

		mSettingsPrefix = TIMELINE_SETTINGS_PREFIX;

		// The list must exist before the header is added. The header is added before setupAdapter
		// because older Android releases reject addHeaderView after setAdapter.
		setupListExpandableView();
		
		// adds the Event Campaign banner & header
		View viewHolder = CTDashboardControl.buildCTDashboard(
				(BaseFragmentActivity) getActivity(), 
				((TimelineActivity) getActivity()).getShowDashboard());
		// Null data and false make the dashboard header unselectable.
		mListView.addHeaderView(viewHolder, null, false);

		// Add runs the position property from -1 to 0, and removal runs it back from 0 to -1.
		CTAnimation addAnimation = new CTAnimation(getActivity(), CTAnimation.AnimationProperty.Position, -1f, 0f);
		CTAnimation removeAnimation = new CTAnimation(getActivity(), CTAnimation.AnimationProperty.Position, 0f, -1f);
		int padding = SeedUtils.getScaledPixels(10, getActivity());
		
		mNewContentContainer = (CTContainerClear) getRootView().findViewById(R.id.new_content_animation_container);
		mNewContentContainer.setXPaddingForChildren(padding);
		mNewContentContainer.setTopMargin(0);
		mNewContentContainer.init();
		mNewContentContainer.setOnChildAddAnimation(addAnimation);
		mNewContentContainer.setOnChildRemoveAnimation(removeAnimation);
		
		mNewContentButton = new CTComponentButton(getActivity(), mNewContentContainer);
		mNewContentButton.setText("New stories available");
		mNewContentButton.setTopMargin(padding);
		mNewContentButton.init();
		mNewContentButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
		    public void onClick(View v) {
				newContentBarListener();
		    }
			
		});
		
		

		// Inflated without a parent and added to refresh_container. It stays invisible until the
		// touch listener gives it layout params above the list.
		mRefreshPullDown = (RefreshPullDownView) RefreshPullDownView.inflate(getActivity(), R.layout.refresh_pull_down, null);
		mRefreshArrow = (ImageView) mRefreshPullDown.findViewById(R.id.refresh_arrow);
		mRefreshLabel = (TextView) mRefreshPullDown.findViewById(R.id.refresh_text_view);
		mRefreshProgress = (ProgressBar) mRefreshPullDown.findViewById(R.id.refresh_progress);
		FrameLayout parentLayout = (FrameLayout) getView().findViewById(R.id.refresh_container);
		parentLayout.addView(mRefreshPullDown);
		mRefreshPullDown.setVisibility(View.INVISIBLE);
		
		mIsRefreshing = false;

		mWebView = (SeedWebView)this.getView().findViewById(R.id.detail_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		
		// Read once here and used in the settings key and the fetch arguments; getCachedFeed reads
		// it again from settings.
		mClientEventId = getSettings().getInt("ClientEventID", 0); 
		
		// The adapter must exist before getCachedFeed and startFeedinatorFetch, which call
		// setJsonFile and isEmpty on it.
		setupAdapter();

		// show the cached feed, then check for an updated one in the background
		getCachedFeed();
		// true sends the stored last-modified string with the request rather than an empty one.
		startFeedinatorFetch(true);

	}

	private void setupListExpandableView() {
		Resources r = getResources();
		mListView = (ExpandableListView) getView().findViewById(
				R.id.timeline_expandable_list);
		
		mListView.setDividerHeight(r.getDimensionPixelSize(R.dimen.feed_list_divider));
		mListView.setSelector(android.R.color.transparent);
		mListView.setCacheColorHint(r.getColor(android.R.color.transparent));
		mListView.setClickable(true);
		mListView.setFastScrollEnabled(true);
		// Carries the whole pull-to-refresh gesture.
		mListView.setOnTouchListener(this.touchListener);

		mListView.setChildIndicator(null);
		mListView.setGroupIndicator(null);

		// add spacer to bottom of list
		mListView.setOverscrollFooter(null);
		// Spacer view that keeps the last row clear of the bottom edge; -1 is MATCH_PARENT width.
		View footerView = new View(getActivity());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1,
				SeedUtils.getScaledPixels(mBottomFooter, getActivity()));
		footerView.setLayoutParams(lp);
		mListView.addFooterView(footerView);

		String feedKey = String.format("NoRecords%1$sFeed", mSettingsPrefix);
		mEmptyDefault = SeedPreferences.getLongString(feedKey);

		// A bare TextView is used as the empty view and styled below with the configured text
		// colour and the preference string.
		mListView.setEmptyView(new TextView(getActivity()));
		TextView empty = (TextView) mListView.getEmptyView();
		empty.setTextAppearance(getActivity(), R.style.feeds_empty_text);
		empty.setTextColor(ColorUtils.parseColorSetting(getSettings().getString(
				"TextColor", "FF40FF00")));
		empty.setBackgroundResource(android.R.color.transparent);
		empty.setPadding(25, 25, 25, 25);
		empty.setGravity(Gravity.CENTER); // CENTER_HORIZONTAL | CENTER_VERTICAL
		empty.setText(mEmptyDefault);

	}

	private void setupAdapter() {
		// Passes this fragment so cell taps come back through onCellClicked.
		mTimelineAdapter = new TimelineAdapter(getActivity(), 
				getSettings(),
				getSkin(), 
				this);
		mListView.setAdapter(mTimelineAdapter);
	}

	
	

	
	
    /**
     * closeAmount is the list's final top offset. 0 collapses the pull fully, and 60 scaled pixels
     * keeps the refresh view showing while a reload runs.
     */
    private void closeRefresh(final int closeAmount) {
		
		final int duration = 350;
		final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		
		// On release past the threshold, show the spinner and fetch with no last-modified check
		// (reloadList(true) calls startFeedinatorFetch(false)).
		if(mIsRefreshing) {
			hideNewContentButton();
			mRefreshArrow.setVisibility(View.INVISIBLE);
			mRefreshProgress.setVisibility(View.VISIBLE);
			mRefreshLabel.setText("Refreshing...");
			//Do Refresh Logic
			reloadList(true);
		} else { 
			Matrix matrix = new Matrix();
			// Resets the arrow to unrotated when the pull is let go short of the threshold.
			int pivotX = mRefreshArrow.getDrawable().getBounds().width()/2;
			int pivotY = mRefreshArrow.getDrawable().getBounds().height()/2;
			matrix.postRotate(0, pivotX, pivotY);
			mRefreshArrow.setImageMatrix(matrix);
		}

		
		// Both views move by -(top - closeAmount). For example, top 150 and closeAmount 60 slide
		// each up by 90.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -(mListView.getTop() - closeAmount));
		translateAnimation.setDuration(duration);
		translateAnimation.setInterpolator(interpolator);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				mListView.clearAnimation();
				// A TranslateAnimation only moves drawing, so the real margins are set after
				// clearAnimation to keep the views where the animation ended.
				mListViewLayoutParams.setMargins(0, closeAmount, mListView.getRight(), mListView.getBottom());
				mListView.setLayoutParams(mListViewLayoutParams);
				// While refreshing, the spinner and label stay. A fetch callback clears the flag
				// and calls closeRefresh(0) to restore them.
				if(!mIsRefreshing) {
					mRefreshArrow.setVisibility(View.VISIBLE);
					mRefreshProgress.setVisibility(View.INVISIBLE);
					mRefreshLabel.setText("Pull To Refresh...");
				}
			}
		});

		TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, 0, -(mListView.getTop() - closeAmount));
		translateAnimation2.setDuration(duration);
		translateAnimation2.setInterpolator(interpolator);
		translateAnimation2.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				mRefreshPullDown.clearAnimation();
				// Top margin -(height - closeAmount) hides the view fully at 0 and leaves its
				// bottom 60 scaled pixels visible when held open.
				mRefreshLayout.setMargins(0, -(mRefreshPullDown.getHeight()-closeAmount), mRefreshPullDown.getRight(), closeAmount);
				mRefreshPullDown.setLayoutParams(mRefreshLayout);
			}
		});

		mListView.startAnimation(translateAnimation);
		mRefreshPullDown.startAnimation(translateAnimation2);
		
	}

	/**
	 * dY is start Y minus current Y, so a downward drag makes d = top - dY larger. The offset is
	 * damped to d^0.85, for example d = 100 gives about 50.
	 */
	private void refreshPullDownLogic(int dY) { 
		double pullDistance = mListView.getTop();
		double d = mListView.getTop() - dY;
		double exponent = -.15;
		double curvedPullDown = d * (Math.pow(d, exponent));
		// At d = 0, 0 times 0^-0.15 (infinity) is NaN, so this resets the offset to 0.
		if (Double.isNaN(curvedPullDown)) {
			curvedPullDown = 0;
		}
		mListViewLayoutParams.setMargins(0, (int)curvedPullDown, mListView.getRight(), mListView.getBottom());
		mListView.setLayoutParams(mListViewLayoutParams);
		// The refresh view's top margin moves down by the same damped amount, so it slides in
		// above the list.
		mRefreshLayout.setMargins(0, (int)(-mRefreshPullDown.getHeight()+curvedPullDown), mRefreshPullDown.getRight(), (int)(-mRefreshPullDown.getHeight()+2*curvedPullDown));
		
		mRefreshPullDown.setLayoutParams(mRefreshLayout);        
		Matrix matrix = new Matrix();

		int pivotX = mRefreshArrow.getDrawable().getBounds().width()/2;
		int pivotY = mRefreshArrow.getDrawable().getBounds().height()/2;

		// Thresholds read the list's top from before this move's margins were applied. From 42 to
		// 90 scaled pixels, the arrow turns in proportion; at scale 1, a top of 66 gives -90
		// degrees.
		if(pullDistance>SeedUtils.getScaledPixels(42, getActivity()) && pullDistance<=SeedUtils.getScaledPixels(90, getActivity())) {
			mIsRefreshing = false;
			mRefreshLabel.setText("Pull To Refresh...");
			double rotationAmount = 180.0/(SeedUtils.getScaledPixels(90, getActivity())-SeedUtils.getScaledPixels(42, getActivity()));
			matrix.postRotate((float)-((pullDistance-SeedUtils.getScaledPixels(42, getActivity()))*rotationAmount), pivotX, pivotY);
			mRefreshArrow.setImageMatrix(matrix);
		}
		else if(pullDistance<=SeedUtils.getScaledPixels(42, getActivity())) {
			mIsRefreshing = false;
			mRefreshLabel.setText("Pull To Refresh...");
			matrix.postRotate(0, pivotX, pivotY);
			mRefreshArrow.setImageMatrix(matrix);
		} else {
			// Beyond 90 scaled pixels the arrow is flipped and a release will refresh.
			mIsRefreshing = true;
			mRefreshLabel.setText("Release To Refresh...");
			matrix.postRotate(180, pivotX, pivotY);
			mRefreshArrow.setImageMatrix(matrix);
		}
	}

	
	private void hideNewContentButton() { 
		// Removes only when attached, so repeated calls do nothing.
		if(mNewContentButton.getParent() != null) {
			mNewContentContainer.removeView(mNewContentButton);
		}
	}
	
	private void showNewContentButton() { 
		if(mNewContentButton.getParent() == null) {
			mNewContentContainer.addView(mNewContentButton);
		}
		// Keeps the button drawn above the list.
		mNewContentContainer.bringToFront();
	}
	
	@Override
	public void newContentBarListener() { 				
		// The temporary scroll listener below reloads from the cache only once the first row sits
		// exactly at the top. It then removes itself, which also clears any other scroll listener.
		mListView.smoothScrollToPosition(0);
		hideNewContentButton();
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() { 
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if ((mListView.getFirstVisiblePosition() == 0) && (mListView.getChildAt(0).getTop() == 0)) {
					reloadList(false);
					mListView.setOnScrollListener(null);
				}
			}
		});		
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only Do Refresh if the user has scrolled to the top, otherwise
			// the list should behave normally
			if (mListView.getChildCount() > 0
					&& mListView.getFirstVisiblePosition() == 0
					&& mListView.getChildAt(0).getTop() == 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					int action = event.getAction();
					
					
					// First qualifying touch: sizes the params from the current views and parks
					// the refresh view one height above its container.
					if(mListViewLayoutParams == null || mRefreshLayout == null) {
						mListViewLayoutParams = new FrameLayout.LayoutParams(mListView.getWidth(), mListView.getHeight());
				        mRefreshLayout = new FrameLayout.LayoutParams(mRefreshPullDown.getWidth(), mRefreshPullDown.getHeight());
				        
				        mRefreshLayout.setMargins(0, -mRefreshPullDown.getHeight(), mRefreshPullDown.getRight(), 0);
				        
				        mRefreshPullDown.setLayoutParams(mRefreshLayout);
				        mRefreshPullDown.setVisibility(View.VISIBLE);
				        mRefreshPullDown.invalidate();
				        
				        mTouchStartingY = event.getY();
					}
					
					// Up and cancel both end the gesture, holding open at 60 scaled pixels past
					// the threshold or collapsing otherwise.
					if (action == MotionEvent.ACTION_DOWN) {
						mTouchStartingY = event.getY();
					} else if (action == MotionEvent.ACTION_UP) {
						if(mIsRefreshing) { 
							closeRefresh(SeedUtils.getScaledPixels(60, getActivity()));
						} else { 
							closeRefresh(0);
						}
					} else if(action == MotionEvent.ACTION_CANCEL) { 
						if(mIsRefreshing) { 
							closeRefresh(SeedUtils.getScaledPixels(60, getActivity()));
						} else { 
							closeRefresh(0);
						}
					} else if (action == MotionEvent.ACTION_MOVE) {
						int dY = (int)(mTouchStartingY - event.getY());
						// While the offset stays at or above 0, the move is consumed to pull. Once
						// it would go negative, the pull closes and the list handles scrolling.
						if((mListView.getTop() - dY) >= 0) {
							refreshPullDownLogic(dY);
							// consume the move while pulling down
							return true;
						} else {
							if(mIsRefreshing) { 
								closeRefresh(SeedUtils.getScaledPixels(60, getActivity()));
							} else { 
								closeRefresh(0);								
							}
						}
					}
				}
			}
			return false;
		}
	};

	/**
	 * true fetches from the network without the last-modified check. false shows the cached file
	 * and fetches with the check only when no cache file exists.
	 */
	public void reloadList(Boolean requestCache) { 
		hideNewContentButton();
		if(requestCache) { 
			startFeedinatorFetch(false);
		}
		else if (!getCachedFeed())
			// do the fetch on a background thread otherwise we block the UI
			startFeedinatorFetch(true);
		
		mListView.smoothScrollToPosition(0);
	}
	
	/**
	 * Looks for feeds/Timeline/<instanceId>.json in the event's cache directory and returns
	 * whether it was found and handed to the adapter.
	 */
	private Boolean getCachedFeed() {
		String jsonFolder = "Timeline/";
		String jsonFeedFileName = mInstanceId + ".json";
		Boolean ret = false;
		File feedFolder = FileUtils.getFeedCacheDirectory(EventApplication.getContext(), getSettings().getInt("ClientEventID", 0), "feeds", jsonFolder, true, true);

		File jsonFile = new File(feedFolder, jsonFeedFileName);

		if (jsonFile.exists()) {
			ret = true;
			mTimelineAdapter.setJsonFile(jsonFile);
			mTimelineAdapter.notifyDataSetChanged();
		} 

		return ret;
	}

	public <T> void startFeedinatorFetch(boolean onlyIfUpdated) {

		// show the progress indicator if the adapter is empty
		if (mTimelineAdapter.isEmpty()) {
			// only start up one progress indicator
			if (mProgressIndicator == null)
				mProgressIndicator = new ProgressDialog(getActivity());
			mProgressIndicator.setMessage("Loading...");
			mProgressIndicator.show();
		}
		
		// The folder and file name become the target and feed type that the overload joins into
		// the URL.
		startFeedinatorFetch("Timeline/", mInstanceId + ".json",
				this, null, onlyIfUpdated);
	}

	@Override
	public <T> void startFeedinatorFetch(T target, T feedType,
						FeedinatorInterface callBack, Long id, boolean onlyIfUpdated) {
		String feedSettingKey = mClientEventId + mInstanceId + LAST_MODIFIED_SUFFIX;
		// An empty string is sent when onlyIfUpdated is false.
		String dateLastUpdated = onlyIfUpdated ? getSettings().getString(
				feedSettingKey,  "") : "";

		GetFeedinatorFileAsyncTask getFeedFile = new GetFeedinatorFileAsyncTask(callBack);
		// For example, CloudDirectory plus "Feeds/" + "Timeline/" + "7.json". The task gets the
		// URL, the id (null here), the date string and the client event id.
		String urlString = getSettings().getString(
				"CloudDirectory", "")
				+ "Feeds/" + (String) target + (String) feedType;
		getFeedFile.execute(urlString, id, dateLastUpdated,  Integer.valueOf(mClientEventId));
	}

	@Override
	public <T> void feedinatorCancelled(T cancel) {
		// Ends any loading dialog, reports a missing connection, and closes an open pull.
		if (mProgressIndicator != null && mProgressIndicator.isShowing())
			mProgressIndicator.cancel();
		
		if (cancel == GetFeedinatorFileAsyncTask.CancelCode.NoDataConnection) {
			SeedUtils.showNoConnectionDialog(getActivity());
		}
		
		if(mIsRefreshing) { 
			mIsRefreshing = false;
			closeRefresh(0);
		}
	}

	@Override
	public <T> void feedinatorResults(T fileLoaded) {

		// The cast assumes the task delivers a FeedinatorInterfaceObject. commit writes the new
		// date synchronously before the list reloads.
		if (mProgressIndicator != null && mProgressIndicator.isShowing()) {
			mProgressIndicator.cancel();
		}
		

		
		// This call sets our last updated time to what's in the file
		getSettings()
				.edit()
				.putString(
						mClientEventId + mInstanceId
								+ LAST_MODIFIED_SUFFIX,
						((FeedinatorInterface.FeedinatorInterfaceObject) fileLoaded).lastModifiedDateString)
				.commit();

		// After a pull, the list collapses and shows the new file. Otherwise, a list with no rows
		// loads at once, and a populated list gets the button so the reader's position is kept.
		if(mIsRefreshing) {
			mIsRefreshing = false;
			closeRefresh(0);
			reloadList(false);
		} else { 
			if(mListView.getChildCount() == 0) { 
				reloadList(false);
			} else { 
				showNewContentButton();
			}
		}
	}

	public void setInstanceId(long instanceID) {
		this.mInstanceId = instanceID;
	}
 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// nothing to do here at the moment
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// nothing to do here at the moment
	}

	@Override
	public void onCellClicked(String dispatchUri)  {
		// Hands the cell's dispatch URI to URIRouter with an empty string as the fifth argument.
		URIRouter.launchClassByUri(getActivity(), 
			getActivity().getApplicationContext(), 
			getSettings(), 
			this.getFragmentManager(), 
			"", 
			dispatchUri);
	}
}
