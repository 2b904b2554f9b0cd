/*
 * Stand-in for com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter, the FloatingGroupExpandableListView
 * library's adapter (not published): hands the list the wrapped adapter's groups and children, so that the list
 * can also draw a group's header itself while it floats.
 */
package com.diegocarloslima.fgelv.lib;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

	private final ExpandableListAdapter mWrappedAdapter;

	public WrapperExpandableListAdapter(ExpandableListAdapter adapter) {
		mWrappedAdapter = adapter;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mWrappedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mWrappedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getGroupCount() {
		return mWrappedAdapter.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mWrappedAdapter.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mWrappedAdapter.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mWrappedAdapter.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mWrappedAdapter.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mWrappedAdapter.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return mWrappedAdapter.hasStableIds();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return mWrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return mWrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return mWrappedAdapter.isChildSelectable(groupPosition, childPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		mWrappedAdapter.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		mWrappedAdapter.onGroupCollapsed(groupPosition);
	}
}
