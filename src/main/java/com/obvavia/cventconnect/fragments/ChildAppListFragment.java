/*
 * Lists the submenu items under the parent id that setID sets. A CursorLoader reads them from the
 * selected instance's submenu URI, and a cursor adapter shows them in the skin's cell colours. The
 * adapter is made in onActivityCreated with no cursor and fills when the loader delivers rows.
 * Each setID restarts the loader for the new parent.
 */
package com.obvavia.cventconnect.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.OnItemSelectedListener;
import com.obvavia.cventconnect.adapters.ChildAppListCursorAdapter;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;

/**
 * The child events under a menu item (ChildAppListActivity, dispatch action 13): its submenu rows, each with its
 * image; a tap hands the row's name and dispatch URI to the activity (OnItemSelectedListener).
 */
public class ChildAppListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final int CHILD_APPS_LOADER_ID = 1;

	private long mID;
	private ChildAppListCursorAdapter mAdapter;

	public void setID(long id) {
		mID = id;
		// restartLoader drops any earlier query, so rows for a previous id are not delivered.
		getLoaderManager().restartLoader(CHILD_APPS_LOADER_ID, null, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without these settings, cells are opaque white and turn light grey when pressed.
		mAdapter = new ChildAppListCursorAdapter(getActivity(), null, getSkin(),
				ColorUtils.parseColorSetting(getSettings().getString("CellColor", "#ffffffff")),
				ColorUtils.parseColorSetting(getSettings().getString("CellPressedColor", "#ffcccccc")));
		setListAdapter(mAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The host activity must implement OnItemSelectedListener, or the cast throws. The first
		// argument passed is 0, followed by the row's Name and Custom columns.
		Cursor c = (Cursor) mAdapter.getItem(position);
		((OnItemSelectedListener) getActivity()).onItemSelected(0, position, id, c.getString(c.getColumnIndex("Name")),
				c.getString(c.getColumnIndex("Custom")));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources res = getResources();
		// The URI format is filled with the package name, the selected instance id and the parent
		// id, in that order.
		return new CursorLoader(getActivity(), Uri.parse(String.format(res.getString(R.string.menuitems_submenu_uri),
				getActivity().getPackageName(), Instance.getSelectedInstanceId(getSettings()), mID)),
				res.getStringArray(R.array.menuitems_projection), null, null, res.getString(R.string.menuitems_submenu_sort));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// On reset the adapter lets go of the cursor, so it holds none that the loader has closed.
		mAdapter.swapCursor(null);
	}
}
