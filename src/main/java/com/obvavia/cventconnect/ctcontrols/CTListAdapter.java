package com.obvavia.cventconnect.ctcontrols;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list's adapter so that each row it hands out runs the adapter's CTAnimation as it appears.
 */
public class CTListAdapter extends BaseAdapter {

	private final ListAdapter mAdapter;
	private CTAnimation mAnimation;

	public CTListAdapter(ListAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// Observers are registered on both this adapter and the wrapped one, so the list hears the
		// wrapped adapter's data changes. Unregistering must mirror this.
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		mAdapter.unregisterDataSetObserver(observer);
	}

	/** The animation each row runs as it appears; null for none */
	public void setCTAnimation(CTAnimation animation) {
		mAnimation = animation;
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mAdapter.getView(position, convertView, parent);
		if (mAnimation != null) {
			// This runs on every getView call, recycled rows included, so a row animates again
			// each time it is handed out.
			mAnimation.runAnimationOnView(view, true);
		}
		return view;
	}
}
