/*
 * Binds scavenger hunt rows to list items showing a name, a description, a point count and a
 * completed stamp. newView inflates each item once, colors its texts from the CellTextColor
 * setting and keeps the views in a ScavengerViewHolder tag. bindView then reads that holder to
 * fill each row. The skin path built in the constructor supplies the stamp image.
 */
package com.obvavia.cventconnect.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.holders.ScavengerViewHolder;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.DrawableLoader;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * Provides a binding from an app-specific set of data
 * in a result Cursor to views that are displayed within the
 * ListView that displays scavenger hunt items.
 * 
 */
public class ScavengerCursorAdapter extends CursorAdapter {
	/** The seed preferences. */
	private SeedPreferences mSettings;

	/** The drawable loader. */
	private DrawableLoader mDrawableLoader;

	private Resources mResources;

	private String mSkin;

	private String mSkinPath;

	private int mCellColor;

	private int mCellAltColor;

	private int mCellPressedColor;

	/**
	 * Constructs a new {@link ScavengerCursorAdapter}
	 * 
	 * @param context
	 * @param cursor
	 * @param settings
	 * @param resources
	 * @param skin
	 */
	public ScavengerCursorAdapter(Context context, Cursor cursor, SeedPreferences settings, Resources resources, String skin) {
		super(context, cursor, 0);
		// The loader uses the skin selected in preferences, while mSkinPath below is built from
		// the skin argument.
		this.mSkin = SeedPreferences.getSelectedSkin(context);
		this.mSettings = settings;
		this.mResources = resources;
		this.mDrawableLoader = new DrawableLoader(context, mSkin);
		StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(context, "skins", false, true).getPath());
		sb.append("/");
		sb.append(skin);
		// String.format fills the "%1$s" placeholder with a file name, so a skin "default" gives
		// ".../skins/default/completed_stamp.png" under the cache directory.
		sb.append("/%1$s");
		this.mSkinPath = sb.toString();
		this.mCellColor = ColorUtils.parseColorSetting(mSettings.getString("CellColor", "00000000"));
		this.mCellAltColor = ColorUtils.parseColorSetting(mSettings.getString("AltCellColor", "00000000"));
		// parsePressedColorSetting derives the pressed color from the same CellColor setting as
		// mCellColor, not from a separate setting.
		this.mCellPressedColor = ColorUtils.parsePressedColorSetting(mSettings.getString("CellColor", "00000000"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ScavengerViewHolder holder = (ScavengerViewHolder) view.getTag();
		holder.name.setText(cursor.getString(cursor.getColumnIndex("Name")));
		// Carriage returns are stripped, so "a\r\nb" shows as two lines with no stray character.
		holder.description.setText(cursor.getString(cursor.getColumnIndex("Description")).replace("\r", ""));
		// Only the exact text "1" takes the singular: "1" shows "1 point", "5" shows "5 points"
		// and "0" shows "0 points".
		if ("1".equals(cursor.getString(cursor.getColumnIndex("PointValue"))))
			holder.points.setText(cursor.getString(cursor.getColumnIndex("PointValue")) + " point");
		else
			holder.points.setText(cursor.getString(cursor.getColumnIndex("PointValue")) + " points");
		// A non-zero ParentID shows the completed stamp; zero hides it with GONE so it takes no
		// space.
		if (cursor.getInt(cursor.getColumnIndex("ParentID")) != 0)
			holder.completed.setVisibility(View.VISIBLE);
		else
			holder.completed.setVisibility(View.GONE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.scavenger_list_list_item, null);
		int textColor = ColorUtils.parseColorSetting(mSettings.getString("CellTextColor", "FF40FF00"));
		ScavengerViewHolder holder = new ScavengerViewHolder();
		holder.name = (TextView) view.findViewById(R.id.scavenger_list_name);
		holder.name.setTextColor(textColor);
		holder.description = (TextView) view.findViewById(R.id.scavenger_list_description);
		holder.description.setTextColor(textColor);
		holder.points = (TextView) view.findViewById(R.id.scavenger_list_points);
		holder.points.setTextColor(textColor);
		holder.completed = (ImageView) view.findViewById(R.id.scavenger_list_completed);
		// The stamp bitmap is decoded from the skin file once per inflated view and kept as
		// bindView reuses the view, since binding only toggles its visibility.
		holder.completed.setImageDrawable(new BitmapDrawable(mResources, String.format(mSkinPath, "completed_stamp.png")));
		view.setTag(holder);
		return view;
	}

	/**
	 * Gets the image loader.
	 * 
	 * @return the image loader
	 */
	public DrawableLoader getImageLoader() {
		return mDrawableLoader;
	}

	/**
	 * Sets the image loader.
	 * 
	 * @param value
	 *            the new image loader
	 */
	public void setImageLoader(DrawableLoader value) {
		this.mDrawableLoader = value;
	}

	/**
	 * Hands the new cursor to CursorAdapter and returns the previous one unclosed, so closing it
	 * falls to the caller.
	 */
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		return super.swapCursor(newCursor);
	}
}
