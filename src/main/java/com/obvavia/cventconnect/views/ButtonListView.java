/*
 * A row of buttons, one per adapter item, that fills the view's width in equal slices and acts
 * like a single-choice tab bar. setAdapter stores the adapter and requests layout. onLayout then
 * rebuilds the buttons through obtainView whenever the child count differs from the adapter's
 * count. A click on a button selects it, clears the others, stores its index in mPosition and
 * tells the listener. setSelection changes only mPosition, so a new position shows as selected
 * only when the buttons are next rebuilt.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.obvavia.cventconnect.adapters.TabBarCursorAdapter;

public class ButtonListView extends AdapterView<TabBarCursorAdapter> {

	private int mTextColor;
	/**
	 * Index of the selected button. getSelectedView uses it, and onLayout uses it to mark that
	 * button selected when it rebuilds.
	 */
	private int mPosition = 0;
	
	private TabBarCursorAdapter mAdapter; 
	private OnItemSelectedListener mListener;
	
	public ButtonListView(Context context) {
		super(context);
	}

	public ButtonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public TabBarCursorAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mPosition);
	}

	@Override
	public void setAdapter(TabBarCursorAdapter adapter) {
		mAdapter = adapter;
		requestLayout();
	}
	
	@Override
	public void setSelection(int position) {
		mPosition = position;
	}
	
	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}
	
	public void setTextColor(int color) {
		mTextColor = color;
	}
	
	/**
	 * Builds a fresh Button for every call, since no convertView is passed. Its label comes from
	 * the "Name" column of the Cursor the adapter returns for the position.
	 */
	View obtainView(int position) {	
		Button child = (Button)mAdapter.getView(position, null, this);
		child.setTextColor(mTextColor);
		Cursor c = (Cursor)mAdapter.getItem(position);
		child.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected index is found by comparing each sibling with the clicked view, so
				// it is the child's position within this view.
				ButtonListView parent = (ButtonListView)v.getParent();
				for (int i=0;i<parent.getChildCount();i++) {
					Button child = (Button)parent.getChildAt(i);
					if (child.equals(v)) {
						child.setSelected(true);
						mPosition = i;
						// Expects setOnItemSelectedListener to have been called before any button
						// can be clicked.
						mListener.onItemSelected(parent,v,i, parent.getItemIdAtPosition(i));
					} else {
						child.setSelected(false);
					}
				}
			}
		});
		child.setText(c.getString(c.getColumnIndex("Name")));
		return child;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Rebuilds only when the counts differ. A new adapter with the same item count keeps the
		// old buttons.
		if (mAdapter != null && getChildCount() != mAdapter.getCount()) {
			removeAllViewsInLayout();
			int width = getWidth();
			int height = getHeight();
			int max = mAdapter.getCount();
			// Integer division. For a width of 302 and 4 items each button is 75 wide, leaving 2
			// pixels unused on the right. With no items it is 0, which avoids dividing by zero.
			int buttonSize = max > 0 ? width/max : 0;
			for (int i=0;i<max;i++) {
				Button child = (Button) obtainView(i);
				if (mPosition == i) {
					child.setSelected(true);
				}
				// Button i spans [75*i, 75*i+75) in the example above, so button 2 covers 150 to
				// 225 at full height.
				child.layout(buttonSize * i, 0, buttonSize * i + buttonSize, height);
				addViewInLayout(child, i, null, true);
			}
			invalidate();
		}

	}
}
