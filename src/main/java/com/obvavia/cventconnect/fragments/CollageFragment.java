/*
 * Shows rows of one data type as a list inside a CollageActivity, with a dashboard header above
 * them. onCreateView inflates the root layout. onActivityCreated reads the data type, index,
 * layout, optional sort and action button from the activity's intent extras, replaces the root's
 * children with a CTContainerList, and starts one cursor loader. That loader queries a content URI
 * built from the package name, selected instance id, data type and index. It uses a projection
 * from SeedUtils and a sort taken from the intent or, failing that, from SeedUtils. Each finished
 * cursor is wrapped in a new CollageCursorAdapter set on the list.
 */
package com.obvavia.cventconnect.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.activities.CollageActivity;
import com.obvavia.cventconnect.adapters.CollageCursorAdapter;
import com.obvavia.cventconnect.controllers.CTDashboardControl;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerList;
import com.obvavia.cventconnect.enums.ActionButtonType;
import com.obvavia.cventconnect.enums.CollageLayoutType;
import com.obvavia.cventconnect.enums.CollageSortType;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedUtils;

public class CollageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String DB_COL_NAME				= "Name";
	private static final String DB_COL_SORT_ID			= "SortId";
	private static final String DB_COL_TOTAL_FAVORITES	= "TotalFavorites";
	private static final String DB_COL_TOTAL_VOTES		= "TotalVotes";
	private static final String DB_COL_AVERAGE_RATINGS	= "AverageRating";
	private static final String DB_COL_START_DATE		= "StartDate";

	long						mInstanceId;
	private CTContainerList		mListView;
	private static final int	DATA_CURSOR_LOADER_ID	= 0;

	String[]					mProjection;
	String						mSort;
	String						mDataURI;

	DataType					mDataType;
	int							mDataTypeIndex;

	CollageLayoutType			mLayoutType;
	ActionButtonType			mActionButtonType;

	private RelativeLayout		mListHeaderRoot;
	private ViewGroup			mLayoutRoot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListHeaderRoot = (RelativeLayout) RelativeLayout.inflate(getActivity(), R.layout.blank_list_header, null);

		setLayoutID(R.layout.collage_fragment);
		mLayoutRoot = (ViewGroup) inflater.inflate(getLayoutID(), container, false);
		setRootView(mLayoutRoot);
		return mLayoutRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Read before initCursorLoaders, because the instance id is one of the data URI's format
		// arguments.
		mInstanceId = Instance.getSelectedInstanceId(getSettings());

		Bundle b = getActivity().getIntent().getExtras();

		// Without extras these fields keep their defaults (null or 0) and are passed on to the
		// projection, URI and adapter as they are.
		if (b != null) {
			mDataType = DataType.fromInt(b.getInt("com.obvavia.collage.data_type"));
			mDataTypeIndex = b.getInt("com.obvavia.collage.data_type_index");
			mLayoutType = CollageLayoutType.fromInt(b.getInt("com.obvavia.collage.layout_type"));

			// mSort is set only when the key is present, so the null check in initCursorLoaders
			// falls back to the data type's default sort.
			if (b.containsKey("com.obvavia.collage.sort"))
				mSort = getSortString(b.getInt("com.obvavia.collage.sort"));

			mActionButtonType = ActionButtonType.fromInt(b.getInt("com.obvavia.collage.action_button_source"));
		}

		// Clears the inflated layout so the new list is the root's only child.
		mLayoutRoot.removeAllViews();
		mListView = new CTContainerList(getActivity(), 0);
		mLayoutRoot.addView(mListView);

		// Both casts need the host to be a CollageActivity. The header is added as not selectable.
		View dashboard = CTDashboardControl.buildCTDashboard((BaseFragmentActivity) getActivity(),
				((CollageActivity) getActivity()).getShowDashboard());
		mListView.addHeaderView(dashboard, null, false);
		initCursorLoaders();

	}

	/**
	 * Maps a sort type to an ORDER BY clause. Every case ends with Name ASC, as the primary key or
	 * as a tie-breaker. For example, UserDataVotes gives "TotalVotes DESC, Name ASC".
	 */
	private String getSortString(int sortType) {
		StringBuilder sort = new StringBuilder();
		switch (CollageSortType.fromInt(sortType)) {
		case UserDataFavorites:
			sort.append(DB_COL_TOTAL_FAVORITES).append(" DESC").append(", ").append(DB_COL_NAME).append(" ASC");
			break;
		case UserDataRatings:
			sort.append(DB_COL_AVERAGE_RATINGS).append(" DESC").append(", ").append(DB_COL_NAME).append(" ASC");
			break;
		case UserDataVotes:
			sort.append(DB_COL_TOTAL_VOTES).append(" DESC").append(", ").append(DB_COL_NAME).append(" ASC");
			break;
		// Qualifies SortId with the data type's table name. It depends on mDataType, which
		// onActivityCreated assigns before calling this.
		case SortId:
			sort.append(SeedUtils.getTableNameForDataType(mDataType)).append(".").append(DB_COL_SORT_ID).append(" ASC");
			sort.append(", ").append(DB_COL_NAME).append(" ASC");
			break;
		case AlphaName:
			sort.append(DB_COL_NAME).append(" ASC");
			break;
		case Chronological:
			sort.append(DB_COL_START_DATE).append(" ASC");
			sort.append(", ").append(DB_COL_NAME).append(" ASC");
			break;
		}

		return sort.toString();
	}

	private void initCursorLoaders() {

		if (mSort == null)
			mSort = SeedUtils.getListSortForDataType(getSettings(), mDataType, mDataTypeIndex);

		mProjection = SeedUtils.getListProjectionForDataType(getResources(), getSettings(), mDataType, mDataTypeIndex);
		// The argument order (package, instance id, data type, index) must match the placeholders
		// in the data_type_list_uri string.
		mDataURI = String.format(getResources().getString(R.string.data_type_list_uri),
				new Object[] { getActivity().getPackageName(), mInstanceId, mDataType, mDataTypeIndex });

		// initLoader reuses an existing loader with this id. onCreateLoader, and with it mDataURI,
		// mProjection and mSort, is read only when the loader is first created.
		getLoaderManager().initLoader(DATA_CURSOR_LOADER_ID, null, this);

	}

	@Override
	public Loader onCreateLoader(int id, Bundle bundle) {

		CursorLoader cursorLoader = null;

		getResources();

		switch (id) {
		case 0:

			// A null selection returns every row the URI yields.
			cursorLoader = new CursorLoader(getActivity(), Uri.parse(mDataURI), mProjection, null, null, mSort);

			break;
		}

		// Any other id yields null.
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

		switch (cursorLoader.getId()) {
		case 0:

			// Each load builds a fresh adapter around the new cursor instead of swapping the
			// cursor into the old one.
			CollageCursorAdapter adapter = new CollageCursorAdapter(getActivity(), cursor, mDataType, mDataTypeIndex,
					mLayoutType, mActionButtonType);
			mListView.setAdapter(adapter);

			break;
		}

	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

}
