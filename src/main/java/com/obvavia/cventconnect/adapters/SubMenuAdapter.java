/*
 * Binds each row of a menu cursor to a cell that shows its Name column over an "off" cell image in
 * fixed colors. Background taps are forwarded to the listener given to setOnClickListener. Colors
 * come from settings once in the constructor; the skin path is set later through setSkinPath and
 * read on each bind.
 */
package com.obvavia.cventconnect.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.drawables.MenuListDrawable;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * 
 * Custom CursorAdapter to allow for more custom images setting and allow a
 * custom onClick to be passed through this adapter.
 * 
 */
public class SubMenuAdapter extends CursorAdapter {
	SeedPreferences mSettings;

	private View.OnClickListener mListener;

	private String mSkinPath;

	private int mTextColor;

	private int mCellColor;

	public SubMenuAdapter(Context context, Cursor cursor, SeedPreferences settings) {
		super(context, cursor, 0);
		this.mSettings = settings;
		// White text on a gray cell are the defaults when the settings are absent.
		this.mTextColor = ColorUtils.parseColorSetting(mSettings.getString("MenuTextColor", "#ffffffff"));
		this.mCellColor = ColorUtils.parseColorSetting(mSettings.getString("MenuCellColor", "#ff666666"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView instanceName = (TextView) view.findViewById(R.id.submenu_list_item_name);
		instanceName.setTextColor(this.mTextColor);
		instanceName.setText(cursor.getString(cursor.getColumnIndex("Name")));
		CTComponentIcon background = (CTComponentIcon) view.findViewById(R.id.list_item_background);
		// Every row uses the same off image and cell color; no selected state is drawn.
		background.setImageDrawable(new MenuListDrawable(context, mSkinPath, "menu_cellback_off.png", this.mCellColor));
		// The row position is passed to the click listener via the tag
		background.setTag(cursor.getPosition());
		// A new listener is attached on every bind, replacing the one set the last time this view
		// was bound.
		background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onClick(v);
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without a parent, so the list does not apply the layout root's layout
		// parameters.
		View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.submenu_list_item, null);
		return layout;
	}

	public String getSkinPath() {
		return mSkinPath;
	}

	public void setSkinPath(String skinPath) {
		this.mSkinPath = skinPath;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.mListener = listener;
	}
}
