/*
 * Shows the selected instance's featured content as an expandable list whose groups come from one
 * content query and whose child rows show each group's description. onActivityCreated reads the
 * selected instance ID, builds the adapter, sets up the list with a dashboard header and a bottom
 * spacer, then forces the main loader. Group rows come from loader ID -1. Other loader IDs are
 * child loaders, which the adapter's group map ties back to group positions, and onLoadFinished
 * answers each with an in-memory cursor of at most one row. Group clicks are consumed, so groups
 * open and close only through the expand and collapse methods.
 */
package com.obvavia.cventconnect.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.activities.FeaturedContentActivity;
import com.obvavia.cventconnect.adapters.FeaturedContentCursorAdapter;
import com.obvavia.cventconnect.controllers.CTDashboardControl;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.util.HashMap;

public class FeaturedContentFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * -1 marks the group loader; any other loader ID is treated as a child loader whose group ID
     * is read from its args.
     */
    public static final int MAIN_CURSOR_LOADER = -1;
    public static final int CHILD_CURSOR_LOADER = 1;
    private ExpandableListView mExpandableListView;
    private FeaturedContentCursorAdapter mAdapter;
    private int mCurCheckPosition = 0;
    private long mCurID = -1;
    /**
     * Read from settings in onActivityCreated and placed in every query URI; it is -1 when no
     * instance is selected.
     */
    private long mInstanceID;

    public FeaturedContentFragment() {
        setLayoutID(R.layout.featured_content_list_fragment);
    }

    public static FeaturedContentFragment newInstance() {
        FeaturedContentFragment f = new FeaturedContentFragment();

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutID(R.layout.featured_content_list_fragment);

        RelativeLayout root = (RelativeLayout) inflater.inflate(getLayoutID(), container, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        setRootView(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Resources res = getResources();

        // Read the currently selected instance
        mInstanceID = getSettings().getLong("Selected_InstanceID", -1);

        // Group and child rows use the same cell layout and the same featured projection columns.
        // The adapter starts with no cursor until the main loader delivers one.
        mAdapter = new FeaturedContentCursorAdapter(getActivity(), // context
                null, // cursor
                R.layout.featured_content_list_cell, R.layout.featured_content_list_cell,
                res.getStringArray(R.array.featured_projection), null,
                res.getStringArray(R.array.featured_projection), null,
                this, getSettings());

        if (savedInstanceState != null) {
            // Restore last state for checked position.
            mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
            mCurID = savedInstanceState.getLong("curID", -1);
        }
        // The list must be built and hold the adapter before the loader starts, because
        // onLoadFinished writes straight into the adapter.
        setupListExpandableView();
        // forceLoad starts a fresh query even when initLoader hands back an existing loader.
        getLoaderManager().initLoader(MAIN_CURSOR_LOADER, null, this).forceLoad();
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
        CursorLoader loader = null;

        if (id == MAIN_CURSOR_LOADER) {
            // The featured URI template takes the package name, the instance ID and a group ID.
            // The main query passes group 0, a child query passes its group_parent_id, and both
            // share one projection and sort order.
            loader = new CursorLoader(getActivity(), Uri.parse(String.format(res.getString(R.string.featured_uri), getActivity()
                    .getPackageName(), mInstanceID, 0)), res.getStringArray(R.array.featured_projection), null, null,
                    res.getString(R.string.featured_sort));
        } else {

            // Child loaders must be started with an args bundle holding group_parent_id.
            int groupID = args.getInt("group_parent_id");

            loader = new CursorLoader(getActivity(), Uri.parse(String.format(res.getString(R.string.featured_uri), getActivity()
                    .getPackageName(), mInstanceID, groupID)), res.getStringArray(R.array.featured_projection), null, null,
                    res.getString(R.string.featured_sort));
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
        case MAIN_CURSOR_LOADER:
            mAdapter.setGroupCursor(data);
            break;
        default:
            HashMap<Integer, Integer> groupMap = mAdapter.getGroupMap();
            // The map must hold an entry for every child loader ID, since the looked-up value is
            // unboxed to an int group position.
            int groupPos = groupMap.get(loader.getId());

            // Child rows are built in memory from the group's own Description column, using these
            // column names.
            final MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_id", "InstanceID", "ParentID",
                    "ParentType", "ParentTypeIndex", "Name", "Description", "SortId", "Custom" });

            String desc = mAdapter.getGroup(groupPos).getString(
                    mAdapter.getGroup(groupPos).getColumnIndex("Description"));

            // Show the group's description as its only child row
            if (!StringUtils.isNullOrEmpty(desc)) {
                // The row is _id -1, ParentID set to the group position, Custom -1, an empty name
                // and other numbers 0. A group with a null or empty description gets an empty
                // cursor and so shows no children.
                matrixCursor.addRow(new Object[] { -1, 0, groupPos, 0, 0, "", desc, 0, -1 });
            }

            mAdapter.setChildrenCursor(groupPos, matrixCursor);
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == MAIN_CURSOR_LOADER) {
            mAdapter.setGroupCursor(null);
        } else {
            try {
                // A NullPointerException while clearing is only logged, and the children are left
                // for the next query to refill.
                mAdapter.setChildrenCursor(loader.getId(), null);
            } catch (NullPointerException e) {
                Log.w("TAG", "Adapter expired, try again on the next query: " + e.getMessage());
            }
        }
    }

    private void setupListExpandableView() {

        Resources res = getResources();

        /*
         * We are using an expandable list view for the featured content
         * activity.
         */

        mExpandableListView = (ExpandableListView) getView().findViewById(R.id.featured_content_expandable_list);

        // The header is added before setAdapter, which older ListView versions require.
        addDashboard(mExpandableListView);

        mExpandableListView.setVisibility(View.VISIBLE);
        mExpandableListView.setCacheColorHint(res.getColor(android.R.color.transparent));

        // Dividers, the selector and both indicators are cleared so rows draw with no separators,
        // highlight or expand arrows.
        mExpandableListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mExpandableListView.setChildDivider(new ColorDrawable(Color.TRANSPARENT));
        mExpandableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mExpandableListView.setDividerHeight(0);
        mExpandableListView.setChildIndicator(null);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setOverscrollFooter(null);
        mExpandableListView.setIndicatorBounds(5, 20);

        mExpandableListView.setAdapter(getAdapter());

        // Add a space at the bottom of the table to provide padding
        View bottomSpace = new View(getActivity());
        // The spacer is 15 scaled pixels tall and is added as a non-selectable footer, so taps on
        // it do nothing.
        bottomSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SeedUtils.getScaledPixels(15,
                getActivity())));
        bottomSpace.setBackgroundColor(ColorUtils.parseColorSetting("#00000000"));
        mExpandableListView.addFooterView(bottomSpace, null, false);

        // Returning true consumes every group click, so tapping a group header never expands or
        // collapses it.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                return true;
            }
        });
    }

    public void expandAll() {
        // Covers only the groups in the adapter at call time; groups from a later group cursor
        // stay as they are.
        int count = getAdapter().getGroupCount();
        for (int position = 0; position < count; position++) {
            mExpandableListView.expandGroup(position);
        }

    }

    public void collapseAll() {
        int count = getAdapter().getGroupCount();
        for (int position = 0; position < count; position++) {
            mExpandableListView.collapseGroup(position);
        }
    }

    public void expandGroup(int groupId) {
        // The value is used as a group position, whatever the parameter name says.
        mExpandableListView.expandGroup(groupId);
    }

    public void collapseGroup(int groupId) {
        mExpandableListView.collapseGroup(groupId);
    }

    protected FeaturedContentCursorAdapter getAdapter() {
        return mAdapter;
    }

    public void launchUri(String uri) {
        // Passes an empty title to the shared URI router.
        URIRouter.launchClassByUri(getActivity(), getActivity(), getSettings(), getFragmentManager(), "", uri);
    }

    private int getDP(int desiredDP) {
        float scale = getActivity().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example 10 dp at density
        // 1.5 gives 15.5, which truncates to 15.
        int dpSize = (int) ((desiredDP * scale) + 0.5f);
        return dpSize;

    }

    private void addDashboard(ListView list) {

        /*
         * Add the dashboard as the list header.
         */
        Boolean showDashboard = ((FeaturedContentActivity) getActivity()).getShowDashboard();

        View mfeaturedHeader = CTDashboardControl.buildCTDashboard((BaseFragmentActivity) getActivity(), showDashboard);
        list.addHeaderView(mfeaturedHeader);
    }
}
