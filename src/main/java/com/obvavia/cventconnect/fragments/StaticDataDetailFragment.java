/*
 * Shows a static-data detail screen by building a fixed in-memory cursor of four component rows
 * (main image, action button, link bar and description) and passing each row to the inherited
 * initControl. When the main loader finishes, the detail object is loaded first, then the callback
 * is notified, and only then are the components built, with the description forced to expand.
 */
package com.obvavia.cventconnect.fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.StaticDataDetailActivity;
import com.obvavia.cventconnect.enums.ContentTypes;

public class StaticDataDetailFragment extends DataDetailFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// Force the description control's expansion.
	setExpandDescription(true);
    }

    /**
     * Sets the action-bar title from the detail object's name, then clears detail_layout so that
     * repeated loads do not stack duplicate controls.
     */
    protected void loadComponentData(Cursor c) {
	TextView titleTextView = (TextView) ((StaticDataDetailActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.detail_custom_action_bar_title);
	titleTextView.setText(this.getDetailObject().name);

	// Remove any previous controls so the layout can be refreshed.
	((LinearLayout) getView().findViewById(R.id.detail_layout)).removeAllViews();

	// Each row supplies an id, a title, a content type, the fragment's data type and index, an
	// empty URI and a sort ID from 1 to 4; rows are visited in insertion order.
	String cursorCols = "_id,Title,ControlType,ControlTypeIndex,DataType,DataTypeIndex,URI,SortId,Custom";
	MatrixCursor staticComponentsCursor = new MatrixCursor(cursorCols.split(","));
	staticComponentsCursor.addRow(new Object[] { 1, "Static Detail Image", ContentTypes.MainImage.toInt(), 0, getDataType(), getDataTypeIndex(), "", 1, "" });
	staticComponentsCursor.addRow(new Object[] { 2, "Static Detail Action Button", ContentTypes.StaticDetailActionButton.toInt(), 0, getDataType(), getDataTypeIndex(), "", 2, "" });
	staticComponentsCursor.addRow(new Object[] { 3, "Static Detail Link Bar", ContentTypes.SubmenuButtonBar.toInt(), 0, getDataType(), getDataTypeIndex(), "", 3, "" });
	staticComponentsCursor.addRow(new Object[] { 4, "", ContentTypes.DescriptionText.toInt(), 0, getDataType(), getDataTypeIndex(), "", 4, "" });

	if (staticComponentsCursor.moveToFirst()) {
	    do {
		initControl(staticComponentsCursor);
	    } while (staticComponentsCursor.moveToNext());
	}
    }

    /**
     * The id and layout are passed in the arguments bundle under the keys shown.
     */
    public static StaticDataDetailFragment newInstance(long id) {
	final StaticDataDetailFragment f = new StaticDataDetailFragment();

	final Bundle args = new Bundle();
	args.putLong("com.seedlabs.id", id);
	args.putInt("com.seedlabs.layout_id", R.layout.data_detail_fragment);
	f.setArguments(args);
	return f;
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	// Only the MainCursor loader is handled. loadData must run before loadComponentData, because
	// the title is read from getDetailObject().
	DataDetailLoaderId loaderId = DataDetailLoaderId.fromInt(loader.getId());
	switch (loaderId) {
	case MainCursor:
	    mDetailObject = loadData(data);
	    mCallBack.detailFragmentDataLoaded();
	    loadComponentData(data);
	    break;
	}
    }
}
