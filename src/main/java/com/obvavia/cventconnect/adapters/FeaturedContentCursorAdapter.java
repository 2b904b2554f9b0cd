/*
 * Backs an expandable list of featured items from a group cursor with columns such as _id, Name,
 * Image, Custom and Description. Each group row shows a title, an optional remote image and an
 * expand indicator, and child rows show the description. Colors come from settings, and the
 * indicator bitmap comes from the selected skin folder in the cache. Tapping the cell background
 * passes the row's Custom value to the fragment's launchUri, while tapping the expand area asks
 * the fragment to expand or collapse that group. Child cursors are requested through the
 * fragment's LoaderManager keyed by group _id, and mGroupMap records which group position each id
 * belongs to.
 */
package com.obvavia.cventconnect.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.drawables.LogoImageView;
import com.obvavia.cventconnect.fragments.FeaturedContentFragment;
import com.obvavia.cventconnect.holders.FeatureHolder;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class FeaturedContentCursorAdapter extends CursorTreeAdapter {

	public static final String SETTING_CLOUD_DIRECTORY = "CloudDirectory";
	/**
	 * Maps each group's _id to its group position. It is filled in getChildrenCursor when a
	 * group's children are requested, and getGroupMap lets callers turn a loader id back into a
	 * group position.
	 */
	protected final HashMap<Integer, Integer> mGroupMap;
	private Context mContext;
	private FeaturedContentFragment mFragment;
	private int mParentCellColor;
	private int mParentTextColor;
	private int mChildCellColor;
	private int mChildTextColor;
	private BitmapDrawable mIndicatorDrawable;
	/**
	 * Format template '<cache>/skins/<selected skin>/%1$s'; String.format with a file name such as
	 * ind_show_text.png yields that file's full path in the skin folder.
	 */
	private String mSkinPath;
	private SeedPreferences mSettings;
	/**
	 * Prefix for row image names, built by setupImageDirectory; bindGroupView appends the Image
	 * column value to it.
	 */
	private String mImageDirectory;

	public FeaturedContentCursorAdapter(Context context, Cursor cursor,
			int layoutIdGroup, int layoutIdChild, String[] groupFrom,
			int[] groupTo, String[] childrenFrom, int[] childrenTo,
			FeaturedContentFragment fragment, SeedPreferences settings) {
		super(cursor, context);

		mContext = context;
		mFragment = fragment;
		mGroupMap = new HashMap<Integer, Integer>();
		mSettings = settings;

		// Each color setting is an ARGB string parsed by ColorUtils, with the literal fallback
		// used when the key is absent.
		mParentCellColor = ColorUtils.parseColorSetting(mSettings.getString(
				"InfoParentCellColor", "#ffffffff"));
		mParentTextColor = ColorUtils.parseColorSetting(mSettings.getString(
				"InfoParentTextColor", "#ff000000"));
		mChildCellColor = ColorUtils.parseColorSetting(mSettings.getString(
				"InfoChildCellColor", "#cc333333"));
		mChildTextColor = ColorUtils.parseColorSetting(mSettings.getString(
				"InfoChildTextColor", "#ffffffff"));

		// Must run before any group is bound, because bindGroupView prepends mImageDirectory to
		// each image name.
		setupImageDirectory();

		// The trailing %1$s placeholder lets later code insert a file name with String.format, as
		// setIndicatorImage does.
		StringBuilder builder = new StringBuilder(FileUtils.getCacheDirectory(
				context, "skins", false, true).getPath());
		builder.append("/");
		builder.append(SeedPreferences.getSelectedSkin(context));
		builder.append("/%1$s");
		mSkinPath = builder.toString();

		// Setup Down Arrow Indicator
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		Resources resources = mContext.getResources();
		mIndicatorDrawable = new BitmapDrawable(resources,
				String.format(mSkinPath, "ind_show_text.png"));

	}

	@Override
	public View newGroupView(Context context, Cursor cursor, boolean isExpanded,
			ViewGroup parent) {

		// Inflated without a parent. Each sub-view lookup is done once and kept in a FeatureHolder
		// stored as the view tag, so bindGroupView can reuse it on recycled views.
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.featured_content_list_cell, null);

		FeatureHolder holder = new FeatureHolder();
		holder.title = (TextView) view
				.findViewById(R.id.featured_content_list_item_title);
		holder.title.setTextColor(mParentTextColor);

		RelativeLayout cellBackground = (RelativeLayout) view
				.findViewById(R.id.featured_content_list_item_cell_background);
		cellBackground.setBackgroundColor(mChildCellColor);
		// The Custom value is stored on the view and read back when it is tapped. bindGroupView
		// overwrites it because a recycled group view keeps the tag of the row it was built for.
		cellBackground.setTag(cursor.getString(cursor.getColumnIndex("Custom")));
		cellBackground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String uri = (String) v.getTag();

				mFragment.launchUri(uri);
			}
		});

		RelativeLayout cellForeground = (RelativeLayout) view
				.findViewById(R.id.featured_content_list_item_cell_foreground);
		cellForeground.setBackgroundColor(mParentCellColor);

		holder.image = ((LogoImageView) view
				.findViewById(R.id.featured_content_list_item_image));
		holder.indicator = ((ImageView) view
				.findViewById(R.id.featured_content_list_item_indicator));

		view.setTag(holder);
		return view;
	}

	@Override
	public void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {

		// The holder was attached in newGroupView, and recycled views carry that same holder, so
		// every field below is reassigned for the current row.
		FeatureHolder holder = (FeatureHolder) view.getTag();
		holder.title.setText(cursor.getString(cursor
				.getColumnIndex("Name")));
		view.findViewById(R.id.featured_content_list_item_cell_background)
				.setTag(cursor.getString(cursor.getColumnIndex("Custom")));

		// Async load image if we have one, else hide it
		if (holder.image != null) {
			final String image = cursor.getString(cursor
					.getColumnIndex("Image"));

			// A null or empty Image hides the logo with GONE so it takes no space. Otherwise the
			// image loads asynchronously from mImageDirectory plus the name: prefix
			// 'X/Images/Medium/' and Image 'a.png' give 'X/Images/Medium/a.png'.
			if (StringUtils.isNullOrEmpty(image)) {
				holder.image.setVisibility(View.GONE);
			} else {
				holder.image.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(
						getImageDirectory() + image, holder.image);
			}
		}

		// Reads the skin file from disk on every bind to size and set the indicator.
		setIndicatorImage(holder.indicator);

		// Setup holders expanded indicator and position
		holder.position = cursor.getPosition();
		holder.isExpanded = isExpanded;

		RelativeLayout expandClickArea = ((RelativeLayout) view
				.findViewById(R.id.featured_content_list_item_expand_area));
		// The listener reads the holder at click time, so it sees the latest position and
		// expansion state written above rather than values captured when the listener was created.
		expandClickArea.setTag(holder);
		expandClickArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FeatureHolder holder = (FeatureHolder) view.getTag();

				if (holder.isExpanded) {
					mFragment.collapseGroup(holder.position);
				} else {
					mFragment.expandGroup(holder.position);
				}
			}
		});

		holder.descriptionString = cursor.getString(
				cursor.getColumnIndex("Description"));
		// Carriage returns are stripped before the emptiness test, so a description made only of
		// '\r' characters counts as empty and leaves the group non-expandable.
		if (holder.descriptionString != null)
			holder.descriptionString = holder.descriptionString.replace("\r", "");

		if (StringUtils.isNullOrEmpty(holder.descriptionString)) {
			expandClickArea.setVisibility(View.GONE);
			holder.isExpandable = false;
		} else {
			expandClickArea.setVisibility(View.VISIBLE);
			holder.isExpandable = true;
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// super builds or rebinds the view through newGroupView and bindGroupView, so the holder's
		// descriptionString is current only after this call; the indicator visibility must be set
		// afterwards.
		View result = super.getGroupView(groupPosition, isExpanded, convertView,
				parent);

		FeatureHolder holder = (FeatureHolder) result.getTag();

		if (StringUtils.isNullOrEmpty(holder.descriptionString)) {
			holder.indicator.setVisibility(View.GONE);
			holder.isExpandable = false;
		} else {
			holder.indicator.setVisibility(View.VISIBLE);
			holder.isExpandable = true;
		}

		return result;
	}

	@Override
	public View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent) {

		// Child cells keep only the description TextView in their holder, colored with the child
		// text and cell colors.
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.featured_content_list_cell_child, null);

		FeatureHolder holder = new FeatureHolder();
		holder.description = (TextView) view
				.findViewById(R.id.featured_content_list_item_description);
		holder.description.setTextColor(mChildTextColor);

		RelativeLayout layout = ((RelativeLayout) view
				.findViewById(R.id.featured_content_cell_layout_root_container));
		layout.setBackgroundColor(mChildCellColor);

		view.setTag(holder);
		return view;
	}

	@Override
	public void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {

		FeatureHolder holder = (FeatureHolder) view.getTag();
		String desc = cursor.getString(cursor.getColumnIndex("Description"));
		if (desc != null)
			desc = desc.replace("\r", "");

		// A null, empty or carriage-return-only description hides the text view; otherwise the
		// text shows with '\r' removed.
		if (!StringUtils.isNullOrEmpty(desc)) {
			holder.description.setText(cursor.getString(
					cursor.getColumnIndex("Description")).replace("\r", ""));
			holder.description.setVisibility(View.VISIBLE);
		} else {
			holder.description.setVisibility(View.GONE);
		}

		holder.parentID = cursor.getLong(cursor
				.getColumnIndex("ParentID"));
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// Returning null tells CursorTreeAdapter that the children arrive later through
		// setChildrenCursor. The request goes to a loader whose id is the group's _id, and that id
		// is also passed as group_parent_id in the args.
		int groupPosition = groupCursor.getPosition();
		int groupId = groupCursor.getInt(groupCursor
				.getColumnIndex("_id"));

		mGroupMap.put(groupId, groupPosition);
		Bundle args = new Bundle();
		args.putInt("group_parent_id", groupId);

		Loader<Cursor> loader = mFragment.getLoaderManager()
				.getLoader(groupId);
		// A loader that already exists and is not reset is restarted so it reloads with the new
		// args; otherwise initLoader is used.
		if (loader != null && !loader.isReset())
			mFragment.getLoaderManager().restartLoader(groupId, args, mFragment);
		else
			mFragment.getLoaderManager().initLoader(groupId, args, mFragment);

		return null;
	}

	public HashMap<Integer, Integer> getGroupMap() {
		return mGroupMap;
	}

	public void setIndicatorImage(ImageView indicator) {

		String imagePath = String.format(mSkinPath,
				"ind_show_text.png");

		// Setup the image dimensions and the image
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds makes decodeStream fill only outWidth and outHeight without
			// allocating pixels. The file is therefore read once for its size here and again below
			// as the drawable.
			options.inJustDecodeBounds = true;
			FileInputStream stream = new FileInputStream(imagePath);
			try {
				BitmapFactory.decodeStream(stream, null, options);
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			int width = SeedUtils.getScaledSkinDimension(options.outWidth,
					mContext);
			int height = SeedUtils.getScaledSkinDimension(options.outHeight,
					mContext);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					width, height);
			// The box is sized from the scaled skin image and centered vertically within its
			// RelativeLayout parent.
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			indicator.setLayoutParams(layoutParams);

			indicator.setBackgroundDrawable(new BitmapDrawable(
					mContext.getResources(), imagePath));
		} catch (FileNotFoundException e) {
			// A missing skin file leaves the indicator's size and background unchanged.
			e.printStackTrace();
		}
	}

	protected void setupImageDirectory() {
		// 'Images/Medium/' is appended directly, so the cloud directory setting must end in a
		// separator to form a path: a value of 'X/' gives 'X/Images/Medium/'.
		final String cloudDir = getSettings().getString(SETTING_CLOUD_DIRECTORY,
				"");
		final StringBuilder builder = new StringBuilder(cloudDir);
		builder.append("Images/");
		builder.append("Medium");
		builder.append("/");

		setImageDirectory(builder.toString());
	}

	private SeedPreferences getSettings() {
		return mSettings;
	}

	private void setImageDirectory(String directory) {
		mImageDirectory = directory;
	}

	private String getImageDirectory() {
		return mImageDirectory;
	}

}
