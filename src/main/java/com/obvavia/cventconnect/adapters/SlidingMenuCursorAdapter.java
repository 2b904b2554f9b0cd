package com.obvavia.cventconnect.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.fragments.SlidingMenuFragment;
import com.obvavia.cventconnect.holders.SlidingMenuViewHolder;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;

/**
 * 
 * Provides a binding from an app-specific set of data in a result Cursor to
 * views that are displayed within the ListView that displays Sliding Menu Items
 * 
 */
public class SlidingMenuCursorAdapter extends CursorAdapter {

	/** The seed preferences. */
	private SeedPreferences mSettings;

	/** Reference to the Fragment that created this Adapter. */
	private SlidingMenuFragment mFragment;

	/** The currently clicked item ID. */
	private long mSelectedID;

	/** The string path to the skin images */
	private String mSkinPath;

	/**
	 * mHeaderTextColor and mHeaderColor are not assigned by the constructor.
	 */
	private int mCellColor;

	private int mTextColor;

	private int mSelectedColor;

	private int mHeaderTextColor;

	private int mHeaderColor;

	/**
	 * Constructs a new {@link SlidingMenuCursorAdapter}
	 * 
	 * @param context
	 * @param settings
	 * @param selectedID
	 * @param fragment
	 * @param cursor
	 * @param skinPath
	 */
	public SlidingMenuCursorAdapter(Context context, SeedPreferences settings, SlidingMenuFragment fragment, Cursor cursor, String skinPath, long selectedID) {
		super(context, cursor, 0);

		this.mSettings = settings;
		this.mSkinPath = skinPath;
		this.mFragment = fragment;
		// Rows whose _id equals this value use the selected background. Other rows use mCellColor.
		this.mSelectedID = selectedID;

		this.mCellColor = ColorUtils.parseColorSetting(mSettings.getString("MenuCellColor", "#aa000000"));
		this.mTextColor = ColorUtils.parseColorSetting(mSettings.getString("MenuTextColor", "#ffffffff"));
		this.mSelectedColor = ColorUtils.parseColorSetting(mSettings.getString("MenuCellSelectedColor", "#dd000000"));
	}

	/**
	 * The position is captured as a final local so the click handler reports the row this view was
	 * last bound to.
	 */
	@Override
	public void bindView(View view, Context context, final Cursor cursor) {
		SlidingMenuViewHolder holder = (SlidingMenuViewHolder) view.getTag();

		// Use the cursor to populate the fields in the view
		int type = cursor.getInt(cursor.getColumnIndex("Type"));
		final int position = cursor.getPosition();

		String name;
		// The change-instance row appends the current instance name, so "Switch" becomes "Switch
		// <instance name>".
		if (type != DispatchActions.ChangeInstance.toInt())
			name = cursor.getString(cursor.getColumnIndex("Name"));
		else
			name = String.format("%1$s %2$s", cursor.getString(cursor.getColumnIndex("Name")), Instance.getSelectedInstanceName(mSettings));

		holder.itemLayout.setVisibility(View.VISIBLE);

		if (cursor.getLong(cursor.getColumnIndex("_id")) == this.mSelectedID)
			holder.itemLayout.setBackgroundColor(this.mSelectedColor);
		else
			holder.itemLayout.setBackgroundColor(this.mCellColor);

		// mContext comes from CursorAdapter and must be a BaseFragmentActivity. This bitmap is
		// loaded only to test whether the image file exists.
		BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), String.format(((BaseFragmentActivity) mContext).getSkinPath(), cursor.getString(cursor.getColumnIndex("Image"))));
		holder.image.setImageName(cursor.getString(cursor.getColumnIndex("Image")));
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routes icon taps through the fragment's list click using the bound position,
				// with no list view and an id of 0.
				mFragment.onListItemClick(null, null, position, 0);

			}
		});

		if (holder.name != null) {

			holder.name.setText(name);
			// Without a bitmap the text gets 10 scaled pixels of left padding. With one it gets 50
			// to clear the icon.
			if (drawable.getBitmap() == null)
				holder.name.setPadding(SeedUtils.getScaledPixels(10, context), 0, 0, 0);
			else
				holder.name.setPadding(SeedUtils.getScaledPixels(50, context), 0, 0, 0);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// Create new view holder object
		SlidingMenuViewHolder holder = new SlidingMenuViewHolder();

		// Create view that holder points to
		View view = inflater.inflate(R.layout.sliding_menu_list_item, null);

		holder.name = (TextView) view.findViewById(R.id.sliding_menu_name);
		holder.name.setTextColor(mTextColor);
		holder.itemLayout = (RelativeLayout) view.findViewById(R.id.sliding_menu_item);
		holder.itemLayout.setBackgroundColor(this.mCellColor);
		// A colour of 0 is fully transparent, so the root background is left unchanged in that
		// case.
		if (mCellColor != 0)
			view.setBackgroundColor(mCellColor);
		holder.image = (CTComponentIcon) view.findViewById(R.id.sliding_menu_image);

		// Set holder
		view.setTag(holder);

		// Return view that holder points to
		return view;
	}
}
