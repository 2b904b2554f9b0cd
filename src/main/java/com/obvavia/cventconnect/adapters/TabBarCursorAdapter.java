package com.obvavia.cventconnect.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.drawables.TabBarStateListDrawable;

/**
 * Provides a binding from an app-specific set of data
 * in a result Cursor to the tab bar filter buttons.
 * 
 */
public class TabBarCursorAdapter extends CursorAdapter {

	private final String mSkinPath;

	/**
	 * Instantiates a new {@link TabBarCursorAdapter}.
	 * 
	 * @param context
	 *            the context
	 * @param cursor
	 *            the cursor
	 * @param skinPath
	 *            the skin path
	 */
	public TabBarCursorAdapter(Context context, Cursor cursor, String skinPath) {
		super(context, cursor, 0);
		this.mSkinPath = skinPath;
	}

	/**
	 * The suppression covers setBackgroundDrawable and the context form of setTextAppearance.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Use the cursor to populate the fields in the view
		Button b = ((Button) view);
		b.setText(cursor.getString(cursor.getColumnIndex("Name")));
		// A new drawable is created per bind because one Drawable instance tracks the state of
		// only one view.
		b.setBackgroundDrawable(new TabBarStateListDrawable(context, mSkinPath));
		b.setTextAppearance(context, R.style.tab_bar_filter_text);
	}

	/**
	 * The view is a bare Button with no layout inflated, and all of its styling is applied in
	 * bindView.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Button b = new Button(context);
		return b;
	}
}
