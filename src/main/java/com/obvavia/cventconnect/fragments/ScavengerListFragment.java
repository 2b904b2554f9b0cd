/*
 * Shows the scavenger hunt items for the selected instance in a list fed by a CursorLoader, with
 * the player's score and goal shown beside it, and opens a detail activity when an item is tapped.
 * onActivityCreated styles the list, builds the adapter, reads the instance ID and goal threshold
 * from settings, and starts the main loader. onResume re-reads the stored score and restarts that
 * loader. onCreateLoader builds the content URI from the package name and instance ID, and
 * onLoadFinished swaps the resulting cursor into the adapter. A click queries the hunt row for the
 * same instance and adds its admin code and unit texts to the detail intent.
 */
package com.obvavia.cventconnect.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.adapters.ScavengerCursorAdapter;
import com.obvavia.cventconnect.scavengerhunt.ScavHuntDetailActivity;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.DrawableLoader;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

public class ScavengerListFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {
	private ScavengerCursorAdapter mAdapter;
	static final int MAIN_CURSOR_LOADER = 0;
	static final int FILTER_CURSOR_LOADER = 1;
	/**
	 * Holds the _id of the first row of the last loaded cursor and stays -1 until a load returns
	 * rows; it is saved with mCurCheckPosition in onSaveInstanceState.
	 */
	private long mCurID = -1;
	private int mCurCheckPosition = 0;
	private String mTitle = "Scavenger Hunt";
	private String mEmptyDefault;
	private Handler mHandler = new Handler();
	/**
	 * Sent to the detail activity as the "com.seedlabs.ftype" extra.
	 */
	private int mFeedType = 197;
	private int mTotalScore = 0;
	private TextView mScore;
	private TextView mGoal;
	private int mThreshold;
	private TextView mGoalLabel;
	private long mInstanceID;
	private int mType = 5;
	/**
	 * Height of the blank list footer in unscaled units; SeedUtils.getScaledPixels converts it to
	 * pixels.
	 */
	private int mBottomFooter = 20;
	private String mURI;

	public ScavengerListFragment() {
		setLayoutID(R.layout.scavenger_list_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class's list view is nested inside the inflated layout at child index 1, placed
		// below R.id.list_filters, with 40 scaled pixels of bottom margin left free.
		View frag = super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout fragParent = (RelativeLayout) inflater.inflate(
				getLayoutID(), container, false);
		android.widget.RelativeLayout.LayoutParams rl = new android.widget.RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		rl.addRule(RelativeLayout.BELOW, R.id.list_filters);
		rl.setMargins(0, 0, 0, SeedUtils.getScaledPixels(40, getActivity()));
		fragParent.addView(frag, 1, rl);
		return fragParent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources r = getResources();
		ListView lv = getListView();
		lv.setDividerHeight(r
				.getDimensionPixelSize(R.dimen.data_list_divider));
		lv.setSelector(android.R.color.transparent);
		lv.setCacheColorHint(r.getColor(android.R.color.transparent));
		lv.setClickable(true);
		lv.setFocusable(true);
		lv.setItemsCanFocus(true);
		lv.setFastScrollEnabled(true);
		lv.setOnScrollListener(this);
		lv.setOverscrollFooter(null);
		// A blank footer of mBottomFooter scaled pixels adds space after the last row.
		View footerView = new View(getActivity());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				SeedUtils.getScaledPixels(mBottomFooter, getActivity()));
		footerView.setLayoutParams(lp);
		lv.addFooterView(footerView);
		setEmptyText(mEmptyDefault);
		// The cast requires the base layout's empty view to be a TextView, or it throws
		// ClassCastException.
		TextView emptyView = (TextView) lv.getEmptyView();
		emptyView.setTextColor(ColorUtils.parseColorSetting(getSettings()
				.getString("TextColor", "FF40FF00")));
		emptyView.setTextAppearance(getActivity(),
				R.style.data_list_empty_text);
		emptyView.setBackgroundResource(android.R.color.transparent);
		emptyView.setPadding(25, 25, 25, 25);
		emptyView.setGravity(Gravity.CENTER);
		// This must be read before initLoader below, because onCreateLoader formats this field
		// into the URI; it falls back to -1 when the setting is absent.
		mInstanceID = getSettings().getLong("Selected_InstanceID", -1L);

		StringBuilder imageBuilder = new StringBuilder(FileUtils
				.getCacheDirectory(getActivity(), "skins", false, true)
				.getPath());
		imageBuilder.append("/");
		imageBuilder.append(getSkin());
		imageBuilder.append("/%1$s");

		// The adapter starts without a cursor, and onLoadFinished supplies one.
		mAdapter = new ScavengerCursorAdapter(getActivity(), null,
				getSettings(), getResources(), getSkin());
		setListAdapter(mAdapter);

		mScore = (TextView) getActivity().findViewById(R.id.scavenger_list_score);
		// parseInt throws NumberFormatException on a non-numeric setting; the default "0" makes
		// setGoal show the maximum points instead.
		mThreshold = Integer.parseInt(getSettings().getString(
				"ScavengerThreshold", "0"));
		mGoal = (TextView) getActivity().findViewById(R.id.scavenger_list_goal);
		mGoalLabel = (TextView) getActivity().findViewById(R.id.scavenger_list_goal_label);
		// Runs only after mGoal and mGoalLabel are looked up, since setGoal writes to both.
		setGoal(mThreshold);
		
		mScore = (TextView) getActivity().findViewById(R.id.scavenger_list_score);

		getLoaderManager().initLoader(MAIN_CURSOR_LOADER, null, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The score is re-read on every resume; with %,d a value of 12345 shows as "12,345" in
		// locales that group by thousands.
		mTotalScore = getSettings().getInt("ScavengerScore", 0);
		mScore.setText(String.format("%,d", mTotalScore));
		reloadList();
		// A status of 0 schedules mHelpTask after 700 ms and stores 1, so the delay happens on the
		// first resume only; any positive status skips the whole block.
		final int hStatus = getSettings().getInt("SHHelpStatus", 0);
		if (hStatus < 1) {
			SeedPreferences.Editor helpEdit = getSettings().edit();
			if (hStatus == 0) {
				mHandler.removeCallbacks(mHelpTask);
				mHandler.postDelayed(mHelpTask, 700);
				helpEdit.putInt("SHHelpStatus", 1);
			}
			helpEdit.commit();
		}
	}


	/**
	 * When run, it only removes its own pending posts from mHandler.
	 */
	private Runnable mHelpTask = new Runnable() {

		@Override
		public void run() {

			mHandler.removeCallbacks(mHelpTask);

		}
	};

	@Override
	public void onDestroy() {
		// The adapter is created in onActivityCreated, so this relies on that having run; the
		// image loader is reset and then detached from the adapter.
		DrawableLoader imgLoader = mAdapter.getImageLoader();
		imgLoader.reset();
		mAdapter.setImageLoader(null);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
		outState.putLong("curID", mCurID);
	}

	/**
	 * Runs only while the fragment is attached; restartLoader drops the old loader and calls
	 * onCreateLoader again, which reads mInstanceID from the field.
	 */
	public void reloadList() {
		if (isAdded()) {
			setEmptyText("No Scavenger Items");
			Bundle args = new Bundle();
			args.putLong("Selected_InstanceID", mInstanceID);
			getLoaderManager().restartLoader(MAIN_CURSOR_LOADER, null,
					ScavengerListFragment.this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only the main loader is handled; giving the adapter null stops it from holding the
		// cursor being released.
		switch (loader.getId()) {
		case MAIN_CURSOR_LOADER: {

			mAdapter.swapCursor(null);
			break;
		}
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case MAIN_CURSOR_LOADER:
			// On an empty cursor mCurID keeps its previous value.
			if (data.moveToFirst()) {
				mCurID = data.getLong(data
						.getColumnIndex("_id"));
			}
			mAdapter.swapCursor(data);
			// The list animates into view only while resumed; otherwise it appears at once.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
			break;
		}
	}
	
	public void refreshList() {
		reloadList();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources r = getActivity().getResources();
		// The URI pattern from resources is filled with the package name and the instance ID, e.g.
		// ID 42 for the second argument; there is no selection, and the sort order also comes from
		// resources.
		String uri =  String.format(r.getString(R.string.scavenger_list_uri),
				getActivity().getPackageName(), mInstanceID);
		String[] projection = r.getStringArray(R.array.scavenger_list_projection);
		CursorLoader cursorLoader = new CursorLoader(getActivity(),
				Uri.parse(uri),
				projection,
				null, null,
				r.getString(R.string.scavenger_list_sort));
		return cursorLoader;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent();
		Bundle mBundle = new Bundle();
		i.setClassName(getActivity().getPackageName(),
				ScavHuntDetailActivity.class.getName());
		mBundle.putLong("com.seedlabs.id", id);
		// Casting to int keeps only the low 32 bits, so row IDs above Integer.MAX_VALUE do not
		// fit.
		mBundle.putInt(ScavHuntDetailActivity.INTENT_EXTRA_SCAVHUNT_TASK_DETAIL_ID, (int) id);
		mBundle.putInt("com.seedlabs.pos", position);
		mBundle.putInt("com.seedlabs.ftype", mFeedType);
		mBundle.putInt("com.seedlabs.type", mType);
		mBundle.putString("com.seedlabs.uri", mURI);
		mBundle.putString("com.seedlabs.pagetitle", mTitle);
		// the game that the list shows: its admin code and unit texts, as ScavHuntUtils.launchTaskDetail passes them
		Resources r = getActivity().getResources();
		// This query runs synchronously on the calling thread; if no hunt row matches, the three
		// extras are left out and the activity still starts.
		Cursor game = getActivity().getContentResolver().query(Uri.parse(String.format(r.getString(R.string.scavenger_hunt_uri),
				getActivity().getPackageName(), mInstanceID)), r.getStringArray(R.array.scavenger_hunt_projection), null, null, null);
		if (game.moveToFirst()) {
			mBundle.putString(ScavHuntDetailActivity.INTENT_EXTRA_SCAVHUNT_ADMIN_CODE, game.getString(game.getColumnIndex("AdminCode")));
			mBundle.putString(ScavHuntDetailActivity.INTENT_EXTRA_SCAVHUNT_UNIT_TEXT, game.getString(game.getColumnIndex("Unit")));
			mBundle.putString(ScavHuntDetailActivity.INTENT_EXTRA_SCAVHUNT_UNITS_TEXT, game.getString(game.getColumnIndex("Units")));
		}
		game.close();
		i.putExtras(mBundle);
		startActivity(i);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void addCachedRequests() {

	}

	/**
	 * The value is sent to the detail activity as the "com.seedlabs.type" extra.
	 */
	public void setType(int type) {
		mType = type;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	/**
	 * Shows the goal points; a threshold of 0 shows the sum of all
	 * scavenger points as the maximum instead.
	 */
	public void setGoal(int threshold) {
		// The label is changed only for a threshold of 0; a threshold of 500 shows "500" under the
		// layout's own label, while 0 shows the SeedUtils.getScavengerSum total.
		int goal = threshold;
		if (goal == 0) {
			mGoalLabel.setText("Max Points: ");
			goal = SeedUtils.getScavengerSum();
		}
		mGoal.setText(String.format("%,d", goal));
	}

}
