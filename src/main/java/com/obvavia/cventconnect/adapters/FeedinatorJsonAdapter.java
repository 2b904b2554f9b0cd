/*
 * Shows feed items read from a JSON file as list cells. setJsonFile parses the whole file into one
 * tree, whose elements are indexed by row position and carry fields such as ShowImage, Title,
 * ProfileUserName, ShowPostDate, Content, ImageList, ProfileImageURL, APIType and CreationDate.
 * getItemViewType turns each item into a bitmask of FeedinatorCellParams flags. getView reuses a
 * recycled CTCellList only when its stored mask matches; otherwise it builds a new cell whose
 * lines follow the mask. populateImageAndInfo then fills the image, title and lines, reading the
 * mask back from the cell's tag.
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
import android.widget.BaseAdapter;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellList;
import com.obvavia.cventconnect.enums.CellLineType;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.EnumUtil;
import com.obvavia.cventconnect.enums.FeedinatorCellParams;
import com.obvavia.cventconnect.models.CTListObject;
import com.obvavia.cventconnect.util.DateTimeUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;

public class FeedinatorJsonAdapter extends BaseAdapter {

	/**
	 * Skin file used as the per-row placeholder image before the remote picture loads.
	 */
	public static final String SKIN_NO_IMAGE = "list_no_image.png";
	/**
	 * Bundled fallback used when the skin placeholder file cannot be decoded.
	 */
	protected static int sDefaultNoImage = R.drawable.default_no_image;
	private Context mContext;
	private SeedPreferences mSettings;
	private LayoutInflater mInflater;
	/**
	 * Parsed file root indexed by row position. It is null before setJsonFile or after a parse
	 * failure, which makes getCount return 0.
	 */
	private JsonNode mNode;
	private File mJsonFile;
	private MappingJsonFactory mJsonFactory;
	private JsonParser mJsonParser;
	private String mSkinPath;
	private int mCellColor;
	private int mCellPressedColor;
	private ImageLoader mImageLoader;

	public FeedinatorJsonAdapter(Context ctx, SeedPreferences settings,
			String skinDir, int cellColor, int cellPressedColor) {
		mContext = ctx;
		mSettings = settings;
		mInflater = ((Activity) mContext).getLayoutInflater();
		mJsonFactory = new MappingJsonFactory();

		StringBuilder builder = new StringBuilder(FileUtils.getCacheDirectory(
				mContext, "skins", false, true).getPath());
		builder.append("/");
		builder.append(skinDir);
		builder.append("/%1$s");
		// Format template ending in %1$s, so String.format(mSkinPath, SKIN_NO_IMAGE) gives the
		// placeholder's path in the given skin folder.
		mSkinPath = builder.toString();

		mCellColor = cellColor;
		mCellPressedColor = cellPressedColor;

		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return (mNode != null) ? mNode.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs every value returned by getItemViewType to be below this count, which is
		// 1 plus the sum of all flag values plus 50.
		int typeCount = 1;

		for (FeedinatorCellParams params : FeedinatorCellParams.values()) {
			typeCount += params.toInt();
		}

		return typeCount + 50;
	}

	@Override
	public int getItemViewType(int position) {
		// Starts at 0 and gains one flag per check. For example, ShowImage true, a non-empty
		// Title, ShowPostDate false and an empty Content give ShowImage | ShowTitle.
		int currentCellType = 0;
		JsonNode node;
		try {
			node = mNode.get(position);

			if (node.get("ShowImage").getValueAsBoolean()) {
				currentCellType |= FeedinatorCellParams.ShowImage.toInt();
			}

			if (node.get("Title").getValueAsText().length() > 0
					|| node.get("ProfileUserName").getValueAsText().length() > 0) {
				currentCellType |= FeedinatorCellParams.ShowTitle.toInt();
			}

			if (node.get("ShowPostDate").getValueAsBoolean()) {
				currentCellType |= FeedinatorCellParams.ShowDate.toInt();
			}

			if (node.get("Content").getValueAsText().length() > 0) {
				currentCellType |= FeedinatorCellParams.ShowContent.toInt();
			}
		} catch (Exception e) {
			// A missing field or a null tree throws inside the try, and any flags set before the
			// failure are still returned; an item lacking ShowImage yields 0.
			e.printStackTrace();
		}

		return currentCellType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		boolean resetDataSource = true;
		CTCellList newCell = null;

		// Checks whether the cell is being reused and whether they are equal
		// cell types
		int currentCellType = getItemViewType(position);
		if (convertView != null) {
			newCell = (CTCellList) convertView;
			// A recycled cell is kept only when its line layout was built for the same mask; any
			// difference rebuilds it from scratch.
			if (newCell.getStoredAdapterType() == currentCellType) {
				resetDataSource = false;
			}
		}

		// Create a new cell to be returned if need be
		if (resetDataSource) {

			// Cursors
			final MatrixCursor lines = new MatrixCursor(new String[] { "_id",
					"LineType" });

			// DataSource
			final CTListObject dataSource = new CTListObject(mContext,
					DataType.Feeds, 0);

			dataSource.setGutterEnabled(false);
			dataSource.setShowFavoritesList(false);

			// Set the title value
			dataSource.mTitleType = CellLineType.None;

			// Set the cells line types
			dataSource.mCellLineTypesCursor = lines;
			dataSource.mActionButtonTypesCursor = null;

			// Set the title image value
			if (EnumUtil.hasFlag(currentCellType,
					FeedinatorCellParams.ShowImage)) {
				dataSource.setShowImage(true);
			} else {
				dataSource.setShowImage(false);
			}

			// Add the lines that can be used with Feeds
			if (EnumUtil.hasFlag(currentCellType,
					FeedinatorCellParams.ShowDate)) {
				// The _id values only label rows; the second column picks the line's kind.
				lines.addRow(new Object[] { new Integer(1),
						new Integer(CellLineType.DateRange.toInt()) });
			}
			if (EnumUtil.hasFlag(currentCellType,
					FeedinatorCellParams.ShowContent)) {
				lines.addRow(new Object[] { new Integer(2),
						new Integer(CellLineType.Description.toInt()) });
			}

			// Create the new CTCellList and setup the padding
			newCell = new CTCellList(mContext, dataSource);
			int padding = SeedUtils.getScaledPixels(20, mContext);
			newCell.setPadding(padding, 0, padding, 0);

			// Store the cell type
			newCell.storeAdapterType(currentCellType);
		}

		// Store the cell type in the tag for references
		newCell.setTag(new Integer(currentCellType));

		// Populate the cell
		populateImageAndInfo(newCell, mNode.get(position));

		newCell.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));

		return newCell;
	}

	public void populateImageAndInfo(CTCellList cell, JsonNode node) {

		if (node != null) {
			if (node.isObject()) {
				try {

					// The first ImageList entry is used; without a non-empty ImageList the profile
					// picture URL is used instead.
					if (node.has("ImageList")
							&& node.get("ImageList").size() > 0) {

						setImage(cell, node.get("ImageList").get(0)
								.getValueAsText());

					} else {

						setImage(cell, node.get("ProfileImageURL")
								.getValueAsText());

					}

					String title = node.get("Title").getValueAsText();

					// Fall back to the user name when the title is blank
					if (title.isEmpty())
						title = node.get("ProfileUserName").getValueAsText();

					// If APIType = 2 add "@" to the Title, if
					// not then just put the Title in.
					JsonNode ap = node.get("APIType");
					if (ap != null && ap.getValueAsInt() == 2)

					{

						if (cell.getCellLines().size() > 1)
							cell.getCellLines().get(1).getTextView()
									.setMaxLines(25);
						if (!title.isEmpty())
							cell.setTitleText("@" + title);
					} else {

						cell.setTitleText(title);
						if (cell.getCellLines().size() > 1) {
							cell.getCellLines().get(1)
									.getTextView().setMaxLines(3);
							cell.getCellLines().get(1)
									.getTextView().setEllipsize(
											TextUtils.TruncateAt.END);
						}
					}

					if (cell.getCellLines() != null
							&& !cell.getCellLines().isEmpty()) {
						short i = 0;

						// Get the CreationDate and correctly format the
						// date for display.
						long date = node.get("CreationDate").getValueAsLong();

						// CreationDate is in seconds while Date takes milliseconds, so 1500
						// becomes 1,500,000 ms.
						Date pd = new Date(date * 1000);

						if (EnumUtil.hasFlag((Integer) cell.getTag(),
								FeedinatorCellParams.ShowDate)) {

							cell.getCellLines().get(i)
									.setText(DateTimeUtils
											.getDisplayDate(pd));
							i++;
						}
						if (EnumUtil.hasFlag((Integer) cell.getTag(),
								FeedinatorCellParams.ShowContent)
								&& cell.getCellLines().size() > i) {

							// Display Content
							cell.getCellLines().get(i)
									.setText(node.get("Content")
											.getValueAsText());

						}
					}

				} catch (Exception e) {
					// A missing field stops filling at that point, so the remaining parts of a
					// reused cell keep what its previous row set.
					e.printStackTrace();
				}
			}
		}
	}

	public void setImage(CTCellList cell, String imagePath) {
		// Cells built without a title image are left untouched.
		if (cell.getTitleImage() != null) {
			// The placeholder is set first, so a reused cell shows it rather than the previous
			// row's picture until the loader delivers the new one. The skin file is decoded on
			// every call.
			final BitmapDrawable defaultImage = new BitmapDrawable(
					mContext.getResources(), String.format(mSkinPath,
							SKIN_NO_IMAGE));
			if (defaultImage.getBitmap() != null) {
				cell.getTitleImage().setImageDrawable(defaultImage);
			} else {
				// Placeholder image
				cell.getTitleImage().setImageResource(sDefaultNoImage);
			}

			// An empty path keeps the placeholder.
			if (!StringUtils.isNullOrEmpty(imagePath)) {
				ImageLoader.getInstance().displayImage(imagePath,
						cell.getTitleImage());
			}
		}
	}

	/**
	 * Replaces the data on the calling thread; no change notification is sent here.
	 */
	public void setJsonFile(File file) {
		mJsonFile = file;
		parseJsonFile();
	}

	private void parseJsonFile() {
		try {
			mJsonParser = mJsonFactory.createJsonParser(mJsonFile);
			// nextToken moves the parser onto the first token, which readValueAsTree needs in
			// order to read the whole root value.
			mJsonParser.nextToken();

			mNode = mJsonParser.readValueAsTree();

			mJsonParser.close();
		} catch (JsonParseException e) {
			// Any parse or read failure clears the tree, so the list shows no rows.
			mNode = null;
			e.printStackTrace();
		} catch (IOException e) {
			mNode = null;
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no tree is loaded or the position has no element. This gives callers the
	 * raw item, which getItem does not return.
	 */
	public JsonNode getNode(int position) {
		JsonNode result = null;
		try {
			result = mNode.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
