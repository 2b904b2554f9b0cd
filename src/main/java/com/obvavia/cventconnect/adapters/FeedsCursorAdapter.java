package com.obvavia.cventconnect.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.drawables.CellStateListDrawable;
import com.obvavia.cventconnect.enums.CellLayoutType;
import com.obvavia.cventconnect.holders.ListViewHolder;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.DateTimeUtils;
import com.obvavia.cventconnect.util.DrawableLoader;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;

import java.util.Date;

/**
 * Provides a binding from an app-specific set of data
 * in a result Cursor to views that are displayed within the
 * ListView and RelativeLayout that display and handle Feed data
 * 
 */
public class FeedsCursorAdapter extends CursorAdapter {

	/** The context. */
	private Context mContext;

	/** The settings. */
	private SeedPreferences mSettings;

	/** The cell layout type. */
	private int mCellType;

	/** Bitmap image loader. */
	private DrawableLoader mImageLoader;

	/** Whether the publication date is hidden. */
	private boolean mHideDate;

	/** Whether the image is hidden. */
	private boolean mHideImage;

	private boolean mHideTitle;

	private String mSkinPath;

	private int mCellColor;

	private int mCellPressedColor;

	/**
	 * Instantiates a new feeds cursor adapter.
	 * 
	 * @param context
	 *            the context
	 * @param settings
	 *            the settings
	 * @param skin
	 *            the skin
	 * @param cursor
	 *            the cursor
	 * @param cellType
	 *            the cell type
	 */
	public FeedsCursorAdapter(Context context, SeedPreferences settings, String skin, Cursor cursor, int cellType, int listItemBackgroundColor, int listItemPressedColor) {
		// Flags 0 means the base adapter does not auto-requery or register a content observer.
		super(context, cursor, 0);
		this.mContext = context;
		this.mSettings = settings;
		this.mImageLoader = new DrawableLoader(context, skin, true);
		// Builds a format pattern for skin files. For skin "blue" this ends in "skins/blue/%1$s",
		// and formatting it with "list_cellback.png" gives the file inside that skin's folder.
		StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(context, "skins", false, true).getPath());
		sb.append("/");
		sb.append(skin);
		sb.append("/%1$s");
		this.mSkinPath = sb.toString();
		// The cell type also drives getItemViewType, so it must stay within 1 to 5.
		this.setCellType(cellType);
		this.mCellColor = listItemBackgroundColor;
		this.mCellPressedColor = listItemPressedColor;
	}

	/**
	 * Takes effect on the next bind. Rows bound earlier keep their date until they are rebound.
	 */
	public void hidePubDate() {
		this.mHideDate = true;
	}

	public void hideImage() {
		this.mHideImage = true;
	}

	/**
	 * Title must not be null because it is trimmed before the HTML is parsed. Description may be
	 * null or empty and is then set as is, without trimming.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ListViewHolder holder = (ListViewHolder) view.getTag();
		// Use the cursor to populate the fields in the view
		String title = Html.fromHtml(cursor.getString(cursor.getColumnIndex("Title")).trim()).toString();
		String desc = cursor.getString(cursor.getColumnIndex("Description"));
		if (!StringUtils.isNullOrEmpty(desc))
			desc = desc.trim();

		// The row1, row2, row3 and image views are optional per cell layout. Each one is
		// null-checked except row1, which every layout must contain.
		holder.row1.setVisibility(View.VISIBLE);
		holder.row1.setText(title);
		if (holder.row2 != null) {
			holder.row2.setText(desc);
			holder.row2.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		}
		if (holder.row3 != null) {
			// PubDate is stored in seconds and Date takes milliseconds. For example, 60 becomes
			// 60000.
			Long pubDate = cursor.getLong(cursor.getColumnIndex("PubDate"));
			if (!mHideDate) {
				holder.row3.setVisibility(View.VISIBLE);
				// Layout params are rebuilt on every bind because recycled rows may come from a
				// differently configured bind.
				Date videoDate = new Date(pubDate * 1000);
				holder.row3.setText(DateTimeUtils.getDisplayDate(videoDate));
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.BELOW, R.id.story_description);
				lp.addRule(RelativeLayout.RIGHT_OF, R.id.story_image);
				// Converts dp to pixels and rounds to the nearest pixel. At density 1.5, 20 dp
				// gives (int) 30.5 = 30 px and 15 dp gives (int) 23.0 = 23 px.
				float scale = this.mContext.getResources().getDisplayMetrics().density;
				if(mHideTitle)
					lp.setMargins(0, (int) (20 * scale + 0.5f), (int) (15 * scale + 0.5f), 0);
				else
					lp.setMargins(0, 0, (int) (15 * scale + 0.5f), 0);
				holder.row3.setLayoutParams(lp);
			} else
				holder.row3.setVisibility(View.GONE);
		}
		if (holder.image != null) {
			// The image is hidden both when the adapter hides images and when the row has no image
			// name. This keeps recycled rows from showing a previous row's picture.
			if (!mHideImage) {
				String image = cursor.getString(cursor.getColumnIndex("Image"));
				if (!StringUtils.isNullOrEmpty(image)) {
					holder.image.setVisibility(View.VISIBLE);
					mImageLoader.loadDrawable(image, holder.image, "Medium", null);
				} else {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setVisibility(View.GONE);
			}
		}

		holder.url = cursor.getString(cursor.getColumnIndex("Link"));
		// A new drawable is created per bind because one Drawable instance tracks the state and
		// bounds of only one view.
		view.setBackgroundDrawable(new CellStateListDrawable(context, mSkinPath, "list_cellback.png", "list_cellback_pressed.png", mCellColor, mCellPressedColor));
	}

	/**
	 * The context must be an Activity, because its inflater is used directly.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		int layoutID = CellLayoutType.getLayoutID(CellLayoutType.fromInt(mCellType));
		View view = ((Activity) context).getLayoutInflater().inflate(layoutID, null);

		// Return a new view that will be later filled
		// with data from the supplied cursor
		ListViewHolder holder = new ListViewHolder();

		int textColor = ColorUtils.parseColorSetting(mSettings.getString("CellTextColor", "FF40FF00"));
		holder.row1 = (TextView) view.findViewById(R.id.list_item_row1);
		holder.row1.setTextColor(textColor);
		holder.row2 = (TextView) view.findViewById(R.id.list_item_row2);
		if (holder.row2 != null)
			holder.row2.setTextColor(textColor);
		holder.row3 = (TextView) view.findViewById(R.id.list_item_row3);
		if (holder.row3 != null)
			holder.row3.setTextColor(textColor);
		holder.image = (ImageView) view.findViewById(R.id.list_item_image);

		view.setTag(holder);
		return view;
	}

	/**
	 * There are five view types, one per cell layout. getItemViewType maps cell type 1 to 5 onto 0
	 * to 4, and a value outside that range breaks view recycling.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row reports the same type, so all rows share one layout at a time.
		return mCellType - 1;
	}

	/**
	 * Gets the image loader.
	 * 
	 * @return the image loader
	 */
	public DrawableLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Sets the image loader.
	 * 
	 * @param value
	 *            the new image loader
	 */
	public void setImageLoader(DrawableLoader value) {
		this.mImageLoader = value;
	}

	/**
	 * Sets the cell layout type.
	 * 
	 * @param type
	 *            the new cell layout type
	 */
	public void setCellType(int type) {
		this.mCellType = type;
	}

	/**
	 * Gets the cell layout type.
	 * 
	 * @return the cell layout type
	 */
	public int getCellType() {
		return this.mCellType;
	}
}
