/*
 * Shows event info pages as an expandable list. Groups come from one main loader, and each group's
 * children come from a child loader whose id the adapter's group map turns into a group position.
 * The main query uses parent 0 in the URI and is limited to a single _id when the fragment
 * arguments carry a page id. In that case every group is expanded once the load finishes. Child
 * results are merged beneath a synthetic first row holding the group's Description. On API 11 and
 * above the list is a floating-group list fed through a wrapper adapter. The checked position and
 * id survive recreation through the saved state bundle.
 */
package com.obvavia.cventconnect.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.adapters.EventInfoCursorAdapter;
import com.obvavia.cventconnect.holders.EventInfoListViewHolder;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import java.util.HashMap;

public class EventInfoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private EventInfoCursorAdapter mAdapter;
	public static final int MAIN_CURSOR_LOADER = -1;
	public static final int CHILD_CURSOR_LOADER = 1;
	private ExpandableListView mExpandableListView;
	private long mInstanceID;

	/**
	 * Restored from and saved to the instance state. The defaults stand when there is no saved
	 * state.
	 */
	private long mCurID = -1;

	private int mCurCheckPosition = 0;
	WrapperExpandableListAdapter mWrapperAdapter;

	/**
	 * Footer height in unscaled units. getScaledPixels converts it for the device.
	 */
	private int mBottomFooter = 20;

	public EventInfoFragment() {
		setLayoutID(R.layout.event_info_fragment);
	}

	public static EventInfoFragment newInstance() {
		EventInfoFragment f = new EventInfoFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setLayoutID(R.layout.event_info_fragment);

		RelativeLayout root = (RelativeLayout) inflater.inflate(getLayoutID(),
				container, false);
		setRootView(root);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Resources res = getResources();

		// Falls back to -1 when no instance is selected. The value goes into every loader URI.
		mInstanceID = getSettings().getLong("Selected_InstanceID", -1);

		// Setup cursor mAdapter
		mAdapter = new EventInfoCursorAdapter(getActivity(), null,
				R.layout.event_info_cell, R.layout.event_info_cell,
				res.getStringArray(R.array.event_info_projection), null,
				res.getStringArray(R.array.event_info_projection), null, this,
				getSettings());

		// The floating-group list is given this wrapper rather than the cursor adapter itself.
		mWrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
		if (savedInstanceState != null) {
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
			mCurID = savedInstanceState.getLong("curID", -1);
		}

		// Must run before the loader starts, because onLoadFinished can call expandAll on
		// mExpandableListView and the adapter has to be attached already. It also needs getView(),
		// which exists once onCreateView has returned.
		setupListExpandableView();
		// Create cursor loaders
		getLoaderManager().initLoader(EventInfoFragment.MAIN_CURSOR_LOADER,
				null, this).forceLoad();

	}

	@Override
	public void onResume() {
		super.onResume();
		mExpandableListView.invalidate();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
		outState.putLong("curID", mCurID);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources res = getActivity().getResources();

		CursorLoader cursorLoader = null;
		// With a page id the selection narrows to that row. For example, page 42 gives "_id = 42".
		// Otherwise every group is loaded.
		if (id == MAIN_CURSOR_LOADER) {
			cursorLoader = new CursorLoader(
					getActivity(),
					Uri.parse(String.format(
							res.getString(R.string.event_info_uri), getActivity().getPackageName(),
							mInstanceID, 0)),
					res.getStringArray(R.array.event_info_projection), getPageID() > 0 ? "_id = " + getPageID() : null,
					null, res.getString(R.string.event_info_sort));
		} else // child loaders
		{
			// Child loaders need args carrying group_parent_id. A null bundle here throws.
			int groupID = args
					.getInt("group_parent_id");


			cursorLoader = new CursorLoader(
					getActivity(),
					Uri.parse(String.format(
							res.getString(R.string.event_info_uri), getActivity().getPackageName(),
							mInstanceID, groupID)),
					res.getStringArray(R.array.event_info_projection), null,
					null, res.getString(R.string.event_info_sort));

		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case MAIN_CURSOR_LOADER:
			mAdapter.setGroupCursor(data);
			// A single-page view opens every group at once.
			if (getPageID() > 0)
				expandAll();

			break;
		default:

			HashMap<Integer, Integer> map = mAdapter.getGroupMap();

			// Unboxing throws NullPointerException if the loader id has no entry in the group map.
			int groupPos = map.get(loader.getId());
			MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_id",
					"InstanceID", "Name",
					"Description", "Url", "ParentID",
					"SortId" });

			String str = mAdapter.getGroup(groupPos)
					.getString(mAdapter.getGroup(groupPos).getColumnIndex("Description"));

			// The synthetic row (_id -1, SortId -1) carrying the group's description is added only
			// when the description is non-empty.
			if (!StringUtils.isNullOrEmpty(str)) {
				matrixCursor.addRow(new Object[] { -1, 0,
						"", str, "", 0, -1 });
			}

			Cursor mergeCursor;
			// With no child rows only the matrix cursor is used, so a group with neither children
			// nor a description gets an empty cursor.
			if (data.getCount() > 0) {
				mergeCursor = new MergeCursor(new Cursor[] { matrixCursor,
						data });
			} else {
				mergeCursor = matrixCursor;
			}

			mAdapter.setChildrenCursor(groupPos, mergeCursor);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == MAIN_CURSOR_LOADER)
			mAdapter.setGroupCursor(null);
		else {
			// A NullPointerException here is logged and ignored.
			try {
				mAdapter.setChildrenCursor(loader.getId(), null);
			} catch (NullPointerException e) {
				Log.w("TAG", "Adapter expired, try again on the next query: "
						+ e.getMessage());
			}
		}
	}

	private void setupListExpandableView() {
		Resources res = getResources();

		// Views and adapters differ by API level. Level 11 and above use the floating-group list
		// with the wrapper adapter.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mExpandableListView = (FloatingGroupExpandableListView) getView()
					.findViewById(R.id.event_info_expandable_list_sticky);
		} else {
			mExpandableListView = (ExpandableListView) getView().findViewById(
					R.id.event_info_expandable_list);
		}

		mExpandableListView.setVisibility(View.VISIBLE);

		mExpandableListView.setCacheColorHint(res
				.getColor(android.R.color.transparent));
		// Fully transparent drawables hide dividers, child dividers and the selector.
		mExpandableListView.setDivider(new ColorDrawable(0x00000000));
		mExpandableListView.setChildDivider(new ColorDrawable(0x00000000));
		mExpandableListView.setSelector(new ColorDrawable(0x00000000));
		mExpandableListView.setChildIndicator(null);
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setOverscrollFooter(null);

		mExpandableListView.setIndicatorBounds(5, 20);

		// Add an empty view at the bottom of the list.

		View footerView = new View(getActivity());
		// Footer and header are added before setAdapter, which ListView requires on older API
		// levels.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, SeedUtils
						.getScaledPixels(mBottomFooter, getActivity()));
		footerView.setLayoutParams(params);
		mExpandableListView.addFooterView(footerView);

		View headerView = new View(getActivity());
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, SeedUtils
						.getScaledPixels(10, getActivity())));
		headerView.setBackgroundColor(ColorUtils
				.parseColorSetting("#00000000"));

		// The 10-unit spacer header is not selectable.
		mExpandableListView.addHeaderView(headerView, null, false);

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mExpandableListView.setAdapter(mWrapperAdapter);
		} else {
			mExpandableListView.setAdapter(getAdapter());
		}

		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						EventInfoListViewHolder holder = (EventInfoListViewHolder) v
								.getTag();
						// Returning true consumes the click, so groups whose holder is not
						// expandable never open.
						return !holder.isExpandable;
					}
				});

		
	}

	private void expandAll() {
		// Uses the adapter's group count, so spacer headers and footers do not shift the positions
		// passed to expandGroup.
		int count = getAdapter().getGroupCount();
		for (int i = 0; i < count; i++) {
			mExpandableListView.expandGroup(i);

		}
	}

	/** The one page to show (com.seedlabs.id), else 0 for the whole list */
	private long getPageID() {
		// Also yields 0 when the arguments exist but lack the key, since getLong defaults to 0.
		return getArguments() != null ? getArguments().getLong("com.seedlabs.id") : 0;
	}

	protected EventInfoCursorAdapter getAdapter() {
		return mAdapter;
	}
}
