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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.fragments.EventInfoFragment;
import com.obvavia.cventconnect.holders.EventInfoListViewHolder;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * Expandable list of info parents and their children. Group rows come from the cursor passed in;
 * child cursors are requested through the fragment's loaders, so getChildrenCursor returns null.
 */
public class EventInfoCursorAdapter extends CursorTreeAdapter {

	private EventInfoFragment mFragment;
	private Context mContext;
	/**
	 * Maps each group _id to that group's position in the group cursor. It is filled in
	 * getChildrenCursor, and getGroupMap exposes it so a finished child loader can be matched to
	 * its group.
	 */
	protected final HashMap<Integer, Integer> mGroupMap;
	private SeedPreferences mSettings;
	private int mParentCellColor;
	private int mParentTextColor;
	private int mChildCellColor;
	private int mChildTextColor;
	private String mSkinPath;
	private BitmapDrawable mShowMoreDrawable;
	private BitmapDrawable mShowLessDrawable;
	
	
	public EventInfoCursorAdapter(Context context, Cursor cursor,
			int groupLayout, int childLayout, String[] groupFrom,
			int[] groupTo, String[] childrenFrom, int[] childrenTo,
			EventInfoFragment fragment, SeedPreferences settings) {
		
		// Call up the super class
		super(cursor, context);
		
		// Set references locally
		mContext = context;
		mFragment = fragment;
		mGroupMap = new HashMap<Integer, Integer>();
		mSettings = settings;
		
		// Parse out the colors from the preferences parent
		mParentCellColor = ColorUtils.parseColorSetting(mSettings.getString("InfoParentCellColor", "#ff333333"));
		mParentTextColor = ColorUtils.parseColorSetting(mSettings.getString("InfoParentTextColor", "#ffffffff"));
		mChildCellColor = ColorUtils.parseColorSetting(mSettings.getString("InfoChildCellColor", "#cc333333"));
		mChildTextColor = ColorUtils.parseColorSetting(mSettings.getString("InfoChildTextColor", "#ffffffff"));
		
		// Build the format path for the skin images
		StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(context, "skins", false, true).getPath());
		// mSkinPath is a format string ending in %1$s. For example, String.format(mSkinPath,
		// "ind_arrow_show_more.png") gives the cache skins directory, then the selected skin, then
		// that file name.
		sb.append("/");
		sb.append(SeedPreferences.getSelectedSkin(context));
		sb.append("/%1$s");
		mSkinPath = sb.toString(); 
		
		// Get display metrics for scaling of the skin images
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		// Load the skin images for the show more and show less indicators
		Resources res = mContext.getResources();
		mShowMoreDrawable = new BitmapDrawable(res, String.format(mSkinPath, "ind_arrow_show_more.png"));
		// Scaling to the display's density keeps the skin arrows at the intended size on every
		// screen density.
		mShowMoreDrawable.setTargetDensity(metrics);
		mShowLessDrawable = new BitmapDrawable(res, String.format(mSkinPath, "ind_arrow_show_less.png"));
		mShowLessDrawable.setTargetDensity(metrics);
		
	}
	
	/**
	 * Create a new group view item to be used for a Parent Cell
	 * @param context The activity context reference
	 * @param cursor A cursor of the current row being set for a group row
	 * @param isExpanded True if this row is expanded, false otherwise
	 * @param parent A view group of all the cell objects on the screen
	 */
	@Override
	public View newGroupView(Context context, Cursor cursor, boolean isExpanded,
			ViewGroup parent) {
		
		// The context must be an Activity for its inflater; any other Context type fails this
		// cast.
		View view = ((Activity)context).getLayoutInflater().inflate(R.layout.event_info_cell, null);
		EventInfoListViewHolder holder = new EventInfoListViewHolder();
		
		holder.title = (TextView) view.findViewById(R.id.event_info_list_item_title);
		holder.title.setTextColor(mParentTextColor);
		holder.description = (TextView) view.findViewById(R.id.event_info_list_item_description);
		holder.description.setTextColor(mParentTextColor);
		holder.linkImage = (ImageView) view.findViewById(R.id.event_info_list_item_open);
		holder.indicator = (ImageView) view.findViewById(R.id.event_info_list_item_indicator);
		holder.spacer = view.findViewById(R.id.event_info_list_spacer);
		holder.background = (RelativeLayout) view.findViewById(R.id.event_info_layout_root);
		holder.background.setBackgroundColor(mParentCellColor);
		holder.divider = view.findViewById(R.id.event_info_list_divider);
		holder.divider.setBackgroundColor(mParentCellColor);

		view.setTag(holder);
		
		return view;
	}

	/**
	 * Binds the parent view with data from a given cursor
	 * @param view The view to be bound with cursor data
	 * @param context The application context
	 * @param cursor The cursor with the data to be used for this row
	 * @param isExpanded True if this row is currently expanded, false otherwise
	 */
	@Override
	public void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		
		// Get the holder
		EventInfoListViewHolder holder = (EventInfoListViewHolder) view.getTag();
			
		// Set the title from the cursor
		holder.title.setText(cursor.getString(cursor.getColumnIndex("Name")));
		
		
		// Carriage returns are removed and the text is kept on the holder, because getGroupView
		// uses it to decide whether a group without children can still expand.
		holder.descriptionString = cursor.getString(cursor.getColumnIndex("Description")).replace("\r", "");
		
		// Load the url and determine if the link button should be shown
		holder.url = cursor.getString(cursor.getColumnIndex("Url"));
		
		if (!StringUtils.isNullOrEmpty(holder.url)){
			
			// Show the link button and add the appropriate skin image
			holder.linkImage.setVisibility(View.VISIBLE);
			holder.linkImage.setImageDrawable(new BitmapDrawable(context.getResources(), 
			String.format(mSkinPath, "button_info_open.png")));
			
			// Set the click listener on the link
			holder.linkImage.setTag(holder.url);
			holder.linkImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// launch the url
					String url = (String) v.getTag();
					SeedUtils.launchUrl(mContext, url);				
				}
			});
			
			// Get the size of the actual skin image being loaded
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Only the image size is read here, with no pixels decoded, so the button can be
				// sized from the skin file's real dimensions.
				options.inJustDecodeBounds = true;
				decodeSkinBounds(String.format(mSkinPath, "button_info_open.png"), options);
				int iconHeight = SeedUtils.getScaledSkinDimension(options.outHeight, mContext);
				int iconWidth = SeedUtils.getScaledSkinDimension(options.outWidth, mContext);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.linkImage.setLayoutParams(lp);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			
		} else {
			// Don't show the link button
			holder.linkImage.setVisibility(View.GONE);
		}
		
		// Set the default indicator image if none is set yet
		if (holder.indicator.getDrawable() == null)
			setIndicatorImage(holder.indicator);
		
		// Set the parent ID
		holder.parentID = cursor.getLong(cursor.getColumnIndex("ParentID"));
		
	}
	
	/**
	 * Get the parent view of the group cells
	 * @param groupPosition The position of the cell
	 * @param isExpanded True if the cell is expanded, false otherwise
	 * @param convertView The view to convert
	 * @param parent The viewgroup that contains all the current cell objects for measurements
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// The super call creates or binds the row through newGroupView and bindGroupView. The
		// expansion-dependent state is applied after that, so it wins over the bind.
		View result = super.getGroupView(groupPosition,
				isExpanded, convertView, parent);
		
		// Get the holder
		EventInfoListViewHolder holder = (EventInfoListViewHolder) result.getTag();
		
		if (isExpanded) {
			
			holder.isExpandable = true;
			setIndicatorOpen(holder.indicator, holder.descriptionString);
			// Because getChildrenCursor returns null, the child count stays 0 until a children
			// cursor is supplied for this group.
			if (getChildrenCount(groupPosition) == 0) {
				holder.spacer.setVisibility(View.VISIBLE);
			} else {
				holder.spacer.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
			}
			
		} else {
			
			// A collapsed group with no children and no description has nothing to show, so its
			// arrow is hidden and it is marked as not expandable.
			if (getChildrenCount(groupPosition) == 0 &&
				StringUtils.isNullOrEmpty(holder.descriptionString)) {
				
				setIndicatorEmpty(holder.indicator);
				holder.isExpandable = false;
				holder.spacer.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.GONE);
				
			} else {
				holder.isExpandable = true;
				holder.spacer.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.GONE);
				setIndicatorClosed(holder.indicator, holder.descriptionString);
			}	
		}
		
		
		return result;
	}

	/**
	 * Create a new view object for a child item
	 * @param context Activity context
	 * @param cursor The data aimed at filling this view
	 * @param isLastChild true if its the last child in the group, false otherwise
	 * @param parent The viewGroup that contains all the objects in the list
	 */
	@Override
	public View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent) {
		
		View view = ((Activity)context).getLayoutInflater().inflate(R.layout.event_info_cell, null);
		EventInfoListViewHolder holder = new EventInfoListViewHolder();
		
		holder.title = (TextView) view.findViewById(R.id.event_info_list_item_title);
		holder.title.setTextColor(mChildTextColor);
		
		holder.description = (TextView) view.findViewById(R.id.event_info_list_item_description);
		holder.description.setTextColor(mChildTextColor);
		
		holder.linkImage = (ImageView) view.findViewById(R.id.event_info_list_item_open);
		
		holder.spacer = view.findViewById(R.id.event_info_list_spacer);
		holder.spacer.setVisibility(View.GONE);
		
		holder.divider = view.findViewById(R.id.event_info_list_divider);
		// The divider uses the child text colour, matching what bindChildView sets for non-dummy
		// children.
		holder.divider.setBackgroundColor(mChildTextColor);
		holder.spacer.setVisibility(View.GONE);
		
		holder.background = (RelativeLayout) view.findViewById(R.id.event_info_layout_root);
		holder.background.setBackgroundColor(mChildCellColor);
		

		view.setTag(holder);
		
		return view;
	}


	/**
	 * Bind the child view with data from the cursor
	 * @param view The view to bind the cursor info with
	 * @param context The application context
	 * @param cursor The data of interest at the current position
	 * @param isLastChild True if this is the last child false otherwise
	 */
	@Override
	public void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {
		
		// Get the holder
		EventInfoListViewHolder holder = (EventInfoListViewHolder) view.getTag();
		RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.event_info_list_item_top_layout);
		
		// If this is the dummy item
		if (cursor.getInt(cursor.getColumnIndex("_id")) == -1 ) {
			
			// Hide the top part of the dummy line item cell
			topLayout.setVisibility(View.GONE);
			// The child with _id -1 is a dummy row. It takes the parent colours and hides its top
			// layout, so only its description shows, looking like part of the parent cell.
			holder.background.setBackgroundColor(mParentCellColor);
			holder.divider.setBackgroundColor(mParentCellColor);
			holder.description.setTextColor(mParentTextColor);
			
		} else {
			
			// show the top layout
			topLayout.setVisibility(View.VISIBLE);
			holder.background.setBackgroundColor(mChildCellColor);  
			holder.divider.setBackgroundColor(mChildTextColor);
			holder.description.setTextColor(mChildTextColor);
		}
		
		// Get and set the title
		holder.title.setText(cursor.getString(cursor.getColumnIndex("Name")));
		
		// Get and set the description
		String desc = cursor.getString(cursor.getColumnIndex("Description")).replace("\r", "");;
		if (!StringUtils.isNullOrEmpty(desc)){
			holder.description.setText(cursor.getString(cursor.getColumnIndex("Description")).replace("\r", ""));
			holder.description.setVisibility(View.VISIBLE);
		} else {
			holder.description.setVisibility(View.GONE);
		}
		
		
		// Load the url and determine if the link button should be shown
		holder.url = cursor.getString(cursor.getColumnIndex("Url"));
		
		if (!StringUtils.isNullOrEmpty(holder.url)){
			
			// Show the link button and add the appropriate skin image
			holder.linkImage.setVisibility(View.VISIBLE);
			holder.linkImage.setImageDrawable(new BitmapDrawable(context.getResources(), 
					String.format(mSkinPath, "button_info_open.png")));
			
			// Set the click listener on the link
			holder.linkImage.setTag(holder.url);
			holder.linkImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// launch the url
					String url = (String) v.getTag();
					SeedUtils.launchUrl(mContext, url);				
				}
			});
			
			// Get the size of the actual skin image being loaded
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				decodeSkinBounds(String.format(mSkinPath, "button_info_open.png"), options);
				int iconHeight = SeedUtils.getScaledSkinDimension(options.outHeight, mContext);
				int iconWidth = SeedUtils.getScaledSkinDimension(options.outWidth, mContext);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.linkImage.setLayoutParams(lp);
			} catch (FileNotFoundException e) {
				Log.e("EventInfo", "Open image file not found: button_info_open.png");
			}
			
			
		} else {
			// Don't show the link button
			holder.linkImage.setVisibility(View.GONE);
		}
		 
		// The last child shows the spacer instead of the divider, so each group ends with a gap
		// rather than a line.
		if (isLastChild) {
			holder.spacer.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.spacer.setVisibility(View.GONE);
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		holder.parentID = cursor.getLong(cursor.getColumnIndex("ParentID"));
		
	}

	/**
	 * Starts or restarts the loader for the children of this group item
	 * @param groupCursor The cursor of the current parent
	 * @return Always null
	 */
	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// Map the ID of the group with the position it is in our cursor Loader,
		// this is just a mapping that is linked to initLoader for the
		// id that will be sent to the onCreateLoader Method as groupId.		
		
		
		// Get the position of the parent
		int groupPos = groupCursor.getPosition();
		// The group _id doubles as the loader id, so ids must be unique among groups and must not
		// clash with other loaders on the fragment's LoaderManager.
		int groupId = groupCursor.getInt(groupCursor
				.getColumnIndex("_id"));
		mGroupMap.put(groupId, groupPos);
		
		// Create the bundle to send to the loader
		Bundle bundle = new Bundle();
		bundle.putInt("group_parent_id", groupId);
		
		// A missing or reset loader is started with initLoader. An existing one is restarted so
		// the group's children are queried again with the new bundle.
		Loader l = mFragment.getLoaderManager().getLoader(groupId);
		// If this item has not had a loader associated with it yet, then init a
		// loader associated to it with its id, otherwise restart it
        if (l == null || l.isReset()) {
			
			mFragment.getLoaderManager().initLoader(groupId,
					bundle, mFragment);
			
		} else {
			
			mFragment.getLoaderManager().restartLoader(groupId,
					bundle, mFragment);
		}
		// Children arrive asynchronously through the fragment's loader callbacks, so no cursor is
		// returned here.
		return null;
	}

	/**
	 * Get the hashmap that maps parent IDs to positions
	 * 
	 * @return A hashmap with Integer keys and Integer values that corresponds to
	 *         the parent IDs and their position in the cursor.
	 */
	public HashMap<Integer, Integer> getGroupMap() {
		// This returns the adapter's own map, not a copy, so changes made by callers are seen
		// here.
		return mGroupMap;
	}
	
	/**
	 * Throws FileNotFoundException when the skin file is missing. The stream is always closed, and
	 * a failure to close is only logged.
	 */
	private static void decodeSkinBounds(String path, BitmapFactory.Options options)
			throws FileNotFoundException {
		FileInputStream in = new FileInputStream(path);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				Log.e("EventInfo", "Could not close image file: " + path);
			}
		}
	}
	
	/**
	 * Sets the indicator drawable to the show less arrow used when the Group element is open
	 * @param indicator The imageview that contains the arrow
	 * @param desc The description for the current parent element
	 */
	public void setIndicatorOpen(ImageView indicator, String desc) {
		indicator.setVisibility(View.VISIBLE);
		// All rows share the same two arrow drawables, which are loaded once in the constructor.
		indicator.setImageDrawable(mShowLessDrawable);
		return;
	}
	
	/**
	 * Sets the indicator drawable to the show more arrow used when the group element is closed
	 * @param indicator The imageview that contains the indicator
	 * @param desc The desc for the current parent element
	 */
	public void setIndicatorClosed(ImageView indicator, String desc) {
		indicator.setVisibility(View.VISIBLE);
		indicator.setImageDrawable(mShowMoreDrawable);
		return;
	}
	
	/**
	 * Sets the visibility of the indicator to GONE so that it cannot be seen
	 * @param indicator The image view that is the indicator arrow
	 */
	public void setIndicatorEmpty(ImageView indicator) {
		indicator.setVisibility(View.GONE);
		return;
	}
	
	/**
	 * Sets the image for the indicator arrow
	 * @param indicator The image view of the indicator
	 */
	public void setIndicatorImage(ImageView indicator) {
		
		indicator.setImageDrawable(mShowMoreDrawable);
		return;
	}


}
