/*
 * Feeds an expandable timeline list from a JSON array file, where each top-level element is either
 * one post object or an array whose first object is the group row and the rest are its children.
 * setJsonFile loads the file and cleanFutureEvents drops event posts dated past a configurable
 * window. For every row, getGroupType or getChildType builds a bit mask of TimelineCellParams
 * flags via getItemViewType. getView reuses a recycled CTCellTimeline only when its stored mask
 * matches, otherwise builds a new cell shaped by the mask, and populateImageAndInfo then fills in
 * the title, gutter dates, content and image. All accessors read the shared mRootNode, which
 * starts empty, so the list shows nothing until a file is set.
 */
package com.obvavia.cventconnect.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellTimeline;
import com.obvavia.cventconnect.enums.CellLineType;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.EnumUtil;
import com.obvavia.cventconnect.enums.FeedinatorActionType;
import com.obvavia.cventconnect.enums.TimelineCellParams;
import com.obvavia.cventconnect.models.CTListObject;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will display a timeline of the items provided in a
 * JSON file.
 *
 */
public class TimelineAdapter extends BaseExpandableListAdapter {

	/**
	 * Skin file name substituted into mSkinPath to load the placeholder shown before or instead of
	 * a post image.
	 */
	public static final String SKIN_NO_IMAGE = "list_no_image.png";
	/**
	 * Settings key for the prefix that setImageFromS3 puts in front of "Images/Medium/" to build
	 * image URLs.
	 */
	public static final String SETTING_CLOUD_DIRECTORY = "CloudDirectory";
	/**
	 * Settings key for how many minutes ahead of now event posts are still kept by parseJsonFile.
	 */
	public static final String SETTING_UPCOMING_INTERVAL = "TimelineUpcomingEventsMinutes";
	/**
	 * Fallback drawable used whenever the skin placeholder bitmap cannot be decoded.
	 */
	protected static int sDefaultNoImage = R.drawable.default_no_image;
	/**
	 * With this default of 15 minutes the cutoff is now plus 900,000 ms.
	 */
	public static final int DEFAULT_UPCOMING_INTERVAL = 15;
	/**
	 * Each element is either a JSONObject (a single row) or a JSONArray (index 0 is the group row,
	 * later indexes are children).
	 */
	protected JSONArray mRootNode;
	private Context mContext;
	protected CTCellTimeline.OnTimelineTouchedListener mOnTimelineTouchedListener;
	private File mJsonFile;
	private SeedPreferences mSettings;
	private LayoutInflater mInflater;
	private String mSkinPath;
	private ImageLoader mImageLoader;

	/**
	 * The context must be an Activity, because the inflater is taken from it by a cast that throws
	 * for any other Context.
	 */
	public TimelineAdapter(Context ctx, SeedPreferences settings, String skin,
			CTCellTimeline.OnTimelineTouchedListener clickListener) {
		mContext = ctx;
		mSettings = settings;
		mInflater = ((Activity) mContext).getLayoutInflater();
		mOnTimelineTouchedListener = clickListener;
		StringBuilder sb = new StringBuilder();
		sb.append(FileUtils.getCacheDirectory(mContext, "skins", false, true).getPath());
		sb.append("/");
		sb.append(skin);
		// mSkinPath ends in a format placeholder, so String.format(mSkinPath, "x.png") yields the
		// cache path <cache>/skins/<skin>/x.png.
		sb.append("/%1$s");
		mSkinPath = sb.toString();
		mImageLoader = ImageLoader.getInstance();
		mRootNode = new JSONArray();
	}

	/**
	 * A recycled view is reused only when its stored mask equals currentCellType; reused cells
	 * keep their earlier layout, so every layout choice must be encoded in the mask. Any non-null
	 * convertView is assumed to be a CTCellTimeline.
	 */
	public View getView(View convertView, JSONObject node, int currentCellType, int groupPosition) {
		CTCellTimeline cell = null;
		boolean isNewType;
		if (convertView != null) {
			cell = (CTCellTimeline) convertView;
			if (cell.getStoredAdapterType() != currentCellType) {
				isNewType = true;
			} else {
				isNewType = false;
			}
		} else {
			isNewType = true;
		}

		if (isNewType) {
			// convertView IS NOT a timelinecell OR type has changed
			MatrixCursor lines = new MatrixCursor(new String[] { "_id", "LineType" });

			// The cell is configured without a title line or action buttons, with a gutter and a
			// filled image.
			CTListObject listObject = new CTListObject(mContext, DataType.Timeline, 0);
			listObject.setGutterEnabled(true);
			listObject.setShowFavoritesList(false);
			listObject.mTitleType = CellLineType.None;
			listObject.mCellLineTypesCursor = lines;
			listObject.mActionButtonTypesCursor = null;
			listObject.setImageFill(true);
			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowImage)) {
				listObject.setShowImage(true);
			} else {
				listObject.setShowImage(false);
			}

			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowDescription)) {
				lines.addRow(new Object[] { new Integer(1), new Integer(CellLineType.Description.toInt()) });
			}
			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowLocation)) {
				lines.addRow(new Object[] { new Integer(1), new Integer(CellLineType.Location.toInt()) });
			}

			cell = new CTCellTimeline(mContext, listObject);

			// 20 is converted to device pixels, giving equal left and right padding and none at
			// top or bottom.
			int cellPadding = SeedUtils.getScaledPixels(20, mContext);
			cell.setPadding(cellPadding, 0, cellPadding, 0);

			// Storing the mask is what lets the equality check above recognise this cell on a
			// later call.
			cell.storeAdapterType(currentCellType);

			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowLargeImage)) {
				cell.showLargeImage();
			} else {
				cell.hideLargeImage();
			}

			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowPlayButton)) {
				cell.showLargeImagePlayButton();
			} else {
				cell.hideLargeImagePlayButton();
			}

			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.ShowGutter)) {
				cell.showGutterTime();
			} else {
				cell.hideGutterTime();
			}

			if (EnumUtil.hasFlag(currentCellType, TimelineCellParams.IsFirstOnTimeline)) {
				cell.setIsFirst(true);
			} else {
				cell.setIsFirst(false);
			}
		}

		// Populate list item
		populateImageAndInfo(cell, node);

		cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

		return cell;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// For an array group this is its first element, so the group row shows the first post of
		// the array.
		JSONObject node = (JSONObject) getGroup(groupPosition);
		int type = getGroupType(groupPosition);
		CTCellTimeline cell = (CTCellTimeline) getView(convertView, node, type, groupPosition);
		ExpandableListView eLV = (ExpandableListView) parent;
		// Every group is expanded as soon as its row is drawn, so children are always visible.
		eLV.expandGroup(groupPosition);

		// getGroupType sets IsFirstOnTimeline on every array group regardless of position, so this
		// resets the first marker to position 0 only.
		cell.setIsFirst(groupPosition == 0);

		return cell;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		JSONObject node = (JSONObject) getChild(groupPosition, childPosition);
		int type = getChildType(groupPosition, childPosition);
		CTCellTimeline cell = (CTCellTimeline) getView(convertView, node, type, groupPosition);
		// Must run after getView, because populateImageAndInfo turns the gutter time back on for
		// every post with a valid date.
		cell.hideGutterTime();

		return cell;
	}

	/**
	 * A missing Title, ProfileUserName or APIType makes the outer catch skip everything below it,
	 * leaving the cell with its earlier contents.
	 */
	public void populateImageAndInfo(CTCellTimeline cell, JSONObject node) {
		String title;

		if (node != null) {
			try {

				// An empty title falls back to the profile user name, and posts with APIType 2 get
				// an "@" prefix.
				title = node.get("Title").toString();
				if (StringUtils.isNullOrEmpty(title)) {
					title = node.get("ProfileUserName").toString();
				}
				// Show the Twitter handle on the front of the post
				if (node.getInt("APIType") == 2 && !(StringUtils.isNullOrEmpty(title))) {
					title = "@" + title;
				}
				cell.setTitleText(title);

				try {
					// Get date
					Date pd = new Date(node.getLong("CreationDate") * 1000);

					cell.setGutterGravity(1);
					// Both gutter date patterns come from settings, defaulting to a date on the
					// left and a time of day on the right.
					SimpleDateFormat leftTimeStringFormatter = new SimpleDateFormat(mSettings.getString("TimelineDateFormatLeft", "MM.dd.yyyy"));
					SimpleDateFormat rightTimeStringFormatter = new SimpleDateFormat(mSettings.getString("TimelineDateFormatRight", "h:mm a"));
					cell.setGutterTime(leftTimeStringFormatter.format(pd), rightTimeStringFormatter.format(pd));
					cell.showGutterTime();

					// It's possible the cell is being recycled and it has never
					// had a description or row added to its cellrowadapter
					if (!(StringUtils.isNullOrEmpty(node.getString("Content"))) && cell.getCellContentContainer() != null) {
						cell.getCellContentContainer().setVisibility(View.VISIBLE);
						// Content goes into the first cell line; a cell built with no content
						// lines has no container, which the null check covers.
						cell.getCellLines().get(0).setText(node.getString("Content"));
						cell.getCellLines().get(0).getTextView().setEllipsize(TextUtils.TruncateAt.END);
					} else if (cell.getCellContentContainer() != null) {
						cell.getCellContentContainer().setVisibility(View.GONE);
					}

					cell.setDispatchUri(node.getString("URI"), node);

					// APIType 2 posts may show up to 25 lines of content, all others are cut to 3
					// with an ellipsis.
					if (Integer.parseInt(node.get("APIType").toString()) == 2) {
						cell.getCellLines().get(0).getTextView().setMaxLines(25);

					} else {
						cell.getCellLines().get(0).getTextView().setMaxLines(3);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Image choice prefers the first ImageList entry, then ProfileImageURL, then the
				// skin placeholder; the action type then picks the cloud path, the large image or
				// a direct load.
				if (cell.isShowingTitleImage()) {
					showImage(cell);
					cell.hideLargeImage();
					cell.hideLargeImagePlayButton();
					cell.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
					if (node.has("ImageList") && node.getJSONArray("ImageList").length() > 0) {
						if (node.getInt("ActionType") == FeedinatorActionType.OpenEvent.toInt()) {
							setImageFromS3(cell, node.getJSONArray("ImageList").get(0).toString());
						} else if (node.getInt("ActionType") == FeedinatorActionType.OpenVideo.toInt()
								|| node.getInt("ActionType") == FeedinatorActionType.OpenSlideshow.toInt()) {
							// Slideshow and video posts swap the title image for the large image,
							// and only videos get the play button.
							hideImage(cell);
							cell.showLargeImage();
							setLargeImage(cell, node.getJSONArray("ImageList").get(0).toString());
							if (node.getInt("ActionType") == FeedinatorActionType.OpenVideo.toInt()) {
								cell.showLargeImagePlayButton();
							} else {
								cell.hideLargeImagePlayButton();
							}
						} else {
							setImage(cell, node.getJSONArray("ImageList").get(0).toString());
						}
					} else if (node.has("ProfileImageURL") && !(StringUtils.isNullOrEmpty(node.getString("ProfileImageURL")))) {
						if (node.getInt("ActionType") == FeedinatorActionType.OpenEvent.toInt()) {
							setImageFromS3(cell, node.getString("ProfileImageURL"));
						} else if (node.getInt("ActionType") == FeedinatorActionType.OpenVideo.toInt()
								|| node.getInt("ActionType") == FeedinatorActionType.OpenSlideshow.toInt()) {
							hideImage(cell);
							cell.showLargeImage();
							setLargeImage(cell, node.getJSONArray("ImageList").get(0).toString());
							if (node.getInt("ActionType") == FeedinatorActionType.OpenVideo.toInt()) {
								cell.showLargeImagePlayButton();
							} else {
								cell.hideLargeImagePlayButton();
							}
						} else {
							setImage(cell, node.getString("ProfileImageURL"));
						}
					} else {
						setNoImageDefault(cell);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Masks returned by getGroupType and getChildType must be below this count; adding every flag
	 * value bounds the largest combined mask when flags are distinct bits, and 50 adds extra
	 * headroom.
	 */
	public int getViewTypeCount() {

		int nTotal = 1;
		for (TimelineCellParams value : TimelineCellParams.values()) {
			nTotal += value.toInt();
		}

		return nTotal + 50;
	}

	@Override
	public int getGroupTypeCount() {
		return getViewTypeCount();
	}

	@Override
	public int getChildTypeCount() {
		return getViewTypeCount();
	}

	@Override
	public int getGroupType(int groupPosition) {

		int type;
		JSONObject node = mRootNode.optJSONObject(groupPosition);
		if (node != null) {
			// Object is represented in a JSONObject, so type is determined
			// by parsing it directly
			type = getItemViewType(mRootNode.optJSONObject(groupPosition));
			if (groupPosition == 0) {
				type |= TimelineCellParams.IsFirstOnTimeline.toInt();
			}
			type |= TimelineCellParams.ShowGutter.toInt();
		} else {
			// Object is represented in a JSONArray, so return the type of the
			// first object in the array, which is shown as the group.
			Object first = getGroup(groupPosition);
			// An array whose first element is not an object gets only the gutter and first flags.
			type = (first instanceof JSONObject) ? getItemViewType((JSONObject) first) : 0;
			type |= TimelineCellParams.ShowGutter.toInt();
			type |= TimelineCellParams.IsFirstOnTimeline.toInt();
		}
		return type;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		int type = 0;
		JSONObject node = (JSONObject) getChild(groupPosition, childPosition);
		if (node != null) {
			type = getItemViewType(node);
		}
		// First item is always gutter enabled child item
		if (childPosition == 0) {
			type |= TimelineCellParams.ShowGutter.toInt();
			type |= TimelineCellParams.IsFirstOnTimeline.toInt();
		}
		return type;
	}

	/**
	 * Builds the mask from ActionType, ShowImage, ImageList, ProfileImageURL and Content. A
	 * missing key throws and returns the flags gathered so far, so a missing ActionType yields 0.
	 */
	public int getItemViewType(JSONObject node) {

		int type = 0;
		try {

			FeedinatorActionType actionType = FeedinatorActionType.fromInt(node.getInt("ActionType"));

			// Determine if image is present
			if (node.getBoolean("ShowImage")
					&& (node.opt("ImageList") instanceof JSONArray && ((JSONArray) node.opt("ImageList")).length() > 0 || node.optString("ProfileImageURL")
							.length() > 0)) {
				type |= TimelineCellParams.ShowImage.toInt();
			}

			// Determine configuration of content fields
			if (node.getString("Content").length() > 0 && actionType == FeedinatorActionType.OpenEvent) {
				type |= TimelineCellParams.ShowLocation.toInt();
			} else if (node.getString("Content").length() > 0 && actionType != FeedinatorActionType.OpenSlideshow
					&& actionType != FeedinatorActionType.OpenVideo) {
				type |= TimelineCellParams.ShowDescription.toInt();
			}

			// Determine if Large image is present
			if (actionType == FeedinatorActionType.OpenSlideshow || actionType == FeedinatorActionType.OpenVideo) {
				type |= TimelineCellParams.ShowLargeImage.toInt();
			}

			// Determine if play button is present
			if (actionType == FeedinatorActionType.OpenVideo) {
				type |= TimelineCellParams.ShowPlayButton.toInt();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return type;

	}

	public void hideImage(CTCellTimeline cell) {
		cell.getTitleImage().setVisibility(View.GONE);
	}

	public void showImage(CTCellTimeline cell) {
		cell.getTitleImage().setVisibility(View.VISIBLE);
	}

	// May need to make some adjustments to this if the title image AND the
	// large image are needed simultaneously.
	public void setLargeImage(CTCellTimeline cell, String path) {
		if (cell.getLargeImage() != null) {
			hideImage(cell);
			cell.showLargeImage();
			// The large image is loaded asynchronously into the cell's large image view.
			mImageLoader.getInstance().displayImage(path, cell.getLargeImage());
		}
	}

	public void setImage(CTCellTimeline cell, String path) {
		if (cell.getTitleImage() != null) {
			// Get the no image
			BitmapDrawable noImage = new BitmapDrawable(mContext.getResources(), String.format(mSkinPath, SKIN_NO_IMAGE));
			if (noImage.getBitmap() != null) {
				cell.getTitleImage().setImageDrawable(noImage);
			} else {
				cell.getTitleImage().setImageResource(sDefaultNoImage);
			}
			mImageLoader.getInstance().displayImage(path, cell.getTitleImage());
		}
	}

	public void setNoImageDefault(CTCellTimeline cell) {
		if (cell.getTitleImage() != null) {
			// Get the no image
			BitmapDrawable noImage = new BitmapDrawable(mContext.getResources(), String.format(mSkinPath, SKIN_NO_IMAGE));
			if (noImage.getBitmap() != null) {
				cell.getTitleImage().setImageDrawable(noImage);
			} else {
				cell.getTitleImage().setImageResource(sDefaultNoImage);
			}
		}
	}

	/**
	 * Loads a named file from the skin directory into the title image, falling back to the
	 * built-in drawable if it cannot be decoded.
	 */
	public void setImageFromSkin(CTCellTimeline cell, String filename) {
		if (cell.getTitleImage() != null) {
			// Get the skin image
			BitmapDrawable skinImage = new BitmapDrawable(mContext.getResources(), String.format(mSkinPath, filename));
			if (skinImage.getBitmap() != null) {
				cell.getTitleImage().setImageDrawable(skinImage);
			} else {
				cell.getTitleImage().setImageResource(sDefaultNoImage);
			}
		}
	}

	public void setImageFromS3(CTCellTimeline cell, String filename) {
		if (cell.getTitleImage() != null) {
			String cloudDir = mSettings.getString(SETTING_CLOUD_DIRECTORY, "");

			// For filename "a.png" the URL becomes the cloud prefix followed by
			// "Images/Medium/a.png".
			StringBuilder sb = new StringBuilder(cloudDir);
			sb.append("Images/");
			sb.append("Medium"); // "Medium" size
			sb.append("/");
			sb.append(filename);

			setNoImageDefault(cell);
			mImageLoader.getInstance().displayImage(sb.toString(), cell.getTitleImage());
		}

	}

	/**
	 * Parsing happens immediately; nothing here notifies the list's observers, so the caller must
	 * refresh the view.
	 */
	public void setJsonFile(File file) {
		mJsonFile = file;
		parseJsonFile();
	}

	private void parseJsonFile() {
		try {
			String jsonString = FileUtils.loadFile(mJsonFile.getPath(), mContext);
			// If reading or parsing throws, mRootNode keeps its previous contents.
			mRootNode = new JSONArray(jsonString);

			// Truncate mRootNode by time removing future events
			long eventCutoffTime = mSettings.getInt(SETTING_UPCOMING_INTERVAL, DEFAULT_UPCOMING_INTERVAL) * 60 * 1000
			+ System.currentTimeMillis();

			// Filter out all items that appear beyond the "upcoming" time interval
			mRootNode = cleanFutureEvents(mRootNode, eventCutoffTime);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		JSONArray group = mRootNode.optJSONArray(groupPosition);
		// Returns null when the element is neither an array nor an object, or when the position is
		// out of range.
		return (group != null) ? group.opt(0) : mRootNode.optJSONObject(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONArray parent = mRootNode.optJSONArray(groupPosition);
		// Children are offset by one because index 0 of the array is the group row itself; object
		// rows have no children.
		return (parent != null) ? parent.optJSONObject(childPosition + 1) : null;
	}

	@Override
	public int getGroupCount() {
		return mRootNode.length();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray parent = mRootNode.optJSONArray(groupPosition);
		// An array of three posts yields two children; object rows yield zero.
		return (parent != null) ? parent.length() - 1 : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean isEmpty() {
		return mRootNode == null || mRootNode.length() == 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Filters recursively: groups are cleaned the same way, and elements that are neither arrays
	 * nor objects are dropped.
	 */
	protected JSONArray cleanFutureEvents(JSONArray rootNode, long cutoffTimeInMillis) {
		JSONArray result = new JSONArray();

		for (int i = 0; i < rootNode.length(); i++) {
			// rootNode contains group items, we need to check item categories
			// if a group is found, we need to clean that group as well,
			// as opposed to just cleaning the root node
			JSONArray jsonArray = rootNode.optJSONArray(i);

			if (jsonArray != null) {
				jsonArray = cleanFutureEvents(jsonArray, cutoffTimeInMillis);
				// If there is still at least two items remaining in this
				// group, add it to the resulting root group again, if not
				// adding the first child directly,
				// later this should be treated as a simple item
				if (jsonArray.length() >= 2) {
					result.put(jsonArray);
				} else if (jsonArray.length() == 1) {
					try {
						result.put(jsonArray.get(0));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// This rootNode item is not a group, but probably a simple JSONObject
				JSONObject jsonObject = rootNode.optJSONObject(i);
				if (jsonObject != null) {
					int actionType = jsonObject.optInt("ActionType", -1);
					// FeedGroupID -2 items are compared against the current time rather than the
					// cutoff, so they appear only once their date has passed.
					if (jsonObject.optInt("FeedGroupID", -1) == -2) {
						// Items with a FeedGroupID of -2 are kept once their creation date has passed
						long creationDate = jsonObject.optLong("CreationDate", -1) * 1000;

						if (creationDate == -1 || creationDate <= System.currentTimeMillis()) {
							result.put(jsonObject);
						}
					} else if (actionType == FeedinatorActionType.OpenEvent.toInt()) {
						// Exclude all event posts with a creationDate that comes after
						// the specified time interval
						long creationDate = jsonObject.optLong("CreationDate", -1) * 1000;
						// Events are kept up to the cutoff, so with the 15 minute default an event
						// dated 10 minutes ahead stays and one dated 20 minutes ahead is removed.
						if (creationDate == -1 || creationDate <= cutoffTimeInMillis) {
							result.put(jsonObject);
						}
					} else {
						// All the remaining items which are not events always gets added
						result.put(jsonObject);
					}
				}
			}
		}
		return result;
	}

}
