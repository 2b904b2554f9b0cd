/*
 * Binds each row of an instance cursor to a menu cell showing the instance name, and highlights
 * the row whose id matches the selected instance stored in the settings. Colors are read from
 * settings once in the constructor, and the skin path arrives later through setSkinPath. Taps on
 * each cell's background go to the listener given to setOnClickListener, with the row's Instance
 * stored as that view's tag.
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
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * 
 * Custom CursorAdapter to allow for more custom images setting and allow a
 * custom onClick to be passed through this adapter.
 * 
 */
public class InstancesAdapter extends CursorAdapter {

	SeedPreferences mSettings;

	private View.OnClickListener mListener;

	private String mSkinPath;

	private int mSelectedTextColor;

	private int mSelectedCellColor;

	private int mTextColor;

	private int mCellColor;

	public InstancesAdapter(Context context, Cursor cursor, SeedPreferences settings) {
		super(context, cursor, 0);
		this.mSettings = settings;
		// Each color falls back to its hex default when the setting is absent; the selected pair
		// replaces the text and cell colors for the current instance only.
		this.mTextColor = ColorUtils.parseColorSetting(mSettings.getString("MenuTextColor", "#ff444444"));
		this.mCellColor = ColorUtils.parseColorSetting(mSettings.getString("MenuCellColor", "#ffffffff"));
		this.mSelectedTextColor = ColorUtils.parseColorSetting(mSettings.getString("MenuTextSelectedColor", "#ff666666"));
		this.mSelectedCellColor = ColorUtils.parseColorSetting(mSettings.getString("MenuCellSelectedColor", "#ffffffff"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Instance inst = Instance.getInstanceFromCursor(cursor);
		TextView instanceName = (TextView) view.findViewById(R.id.instance_list_item_name);
		CTComponentIcon background = (CTComponentIcon) view.findViewById(R.id.list_item_background);
		// The selected id is read from settings on every bind, so a new selection shows once the
		// list rebinds.
		if (Instance.getSelectedInstanceId(mSettings) == inst.getId()) {
			instanceName.setTextColor(mSelectedTextColor);
			background.setImageDrawable(new MenuListDrawable(context, mSkinPath, "menu_cellback_on.png", this.mSelectedCellColor));
		} else {
			instanceName.setTextColor(mTextColor);
			background.setImageDrawable(new MenuListDrawable(context, mSkinPath, "menu_cellback_off.png", this.mCellColor));
		}
		instanceName.setText(inst.getName());
		// Tagging the Instance lets the forwarded listener tell which instance was tapped from the
		// clicked view alone.
		background.setTag(inst);
		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClick(v);
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.instance_selector_list_item, null);
		return layout;
	}

	public String getSkinPath() {
		return mSkinPath;
	}

	/**
	 * bindView passes this path to MenuListDrawable, so each row uses whatever value is held when
	 * it is bound.
	 */
	public void setSkinPath(String skinPath) {
		this.mSkinPath = skinPath;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.mListener = listener;
	}
}
