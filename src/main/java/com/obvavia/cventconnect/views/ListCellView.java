package com.obvavia.cventconnect.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.drawables.CellStateListDrawable;
import com.obvavia.cventconnect.enums.CellLayoutType;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.FeedinatorActionType;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * This custom view (composed of 2 imageviews, 3 textviews and the main cell
 * layout)is designed to display data from our database in a list.
 */
public class ListCellView extends LinearLayout {

	protected SeedPreferences mSettings;
	protected String mSkinPath;
	protected String mImageDir;
	protected ImageView mImageView;
	protected View mLeftBorderView;
	protected View mRightBorderView;
	protected TextView mRow1View, mRow2View, mRow3View;
	protected CellLayoutType mCellLayoutType;
	protected ListCellUserDataControlView mUserDataView;
	protected ListCellContentView mCellLayout;
	protected TextView mHeaderView;
	protected String mHeaderString;
	protected View mGutterLayoutView;
	protected TextView mGutterLine1View, mGutterLine2View;
	protected DataType mDataType;
	protected int mDataTypeIndex;
	protected int mDataId = -1;
	protected String mWebsiteUrl = "";
	protected String mDirectionsUrl = "";
	protected String mTicketUrl = "";
	protected String mDispatchUri;
	protected String mLink;
	protected FeedinatorActionType mActionType;
	protected String mJsonObject;
	protected RelativeLayout mShareLayout;
	protected ImageView mShareImageView;
	protected int mAdapterTypeStorage;
	protected int mAdapterPositionStorage;

	public static final String DEFAULT_CLOUD_DIRECTORY = "";

	public static final String DB_COL_ID = "_id";

	public static final String DB_COL_IMAGE = "Image";

	public static final String SETTING_CELL_FOREGROUND_COLOR = "CellForegroundColor";
	public static final String SETTING_CELL_BACK_COLOR = "CellBackgroundColor";
	public static final String SETTING_CELL_FOREGROUND_COLOR_PRESSED = "CellForegroundColorPressed";
	public static final String SETTING_CLOUD_DIRECTORY = "CloudDirectory";
	public static final String SETTING_CELL_TEXT_COLOR = "CellTextColor";
	public static final String SETTING_CELL_HEADER_BACK_COLOR_PRESSED = "CellHeaderColor";
	public static final String SETTING_CELL_HEADER_TEXT_COLOR = "HeaderTextColor";
	public static final String SETTING_CELL_GUTTER_BACK_COLOR = "GutterBackgroundColor";
	public static final String SETTING_GUTTER_TEXT_COLOR = "GutterTextColor";
	public static final String SETTING_CELL_SHARE_COLOR = "TimelineShareCellColor";

	public static final String DEFAULT_CELL_BACK_COLOR = "FFC0C0C0"; // LIGHT GRAY
	public static final String DEFAULT_CELL_FOREGROUND_COLOR = "FFFFFFFF"; // WHITE
	public static final String DEFAULT_CELL_FOREGROUND_COLOR_PRESSED = "FFC0C0C0"; // LIGHT GRAY
	public static final String DEFAULT_CELL_TEXT_COLOR = "FF40FF00"; // GREEN
	public static final String DEFAULT_CELL_HEADER_TEXT_COLOR = "FFFFFFFF"; // WHITE
	public static final String DEFAULT_CELL_HEADER_BACK_COLOR = "FF000000"; // BLACK
	public static final String DEFAULT_CELL_GUTTER_BACK_COLOR = "FFC0C0C0"; // LIGHT GRAY
	public static final String DEFAULT_GUTTER_TEXT_COLOR = "FF40FF00"; // GREEN
	public static final String DEFAULT_CELL_SHARE_COLOR = "#96C0000A"; // DARK,
																		// SEMI-TRANSPARENT
																		// RED

	public static final String SKIN_CELL_BACKGROUND = "list_cellback.png";
	public static final String SKIN_CELL_BACKGROUND_PRESSED = "list_cellback_pressed.png";
	public static final String SKIN_NO_IMAGE = "list_no_image.png";
	public static final String SKIN_CELL_SHARE_ICON = "button_timeline_share.png";

	protected static int sDefaultNoImage = R.drawable.default_no_image;

	public static final String SETTING_CELL_1_LINE_TYPE = "%1$sCellLine1Type";
	public static final String SETTING_CELL_2_LINE_TYPE = "%1$sCellLine2Type";
	public static final String SETTING_CELL_3_LINE_TYPE = "%1$sCellLine3Type";

	public static final int DEFAULT_CELL_1_LINE_TYPE = 0;
	public static final int DEFAULT_CELL_2_LINE_TYPE = 0;
	public static final int DEFAULT_CELL_3_LINE_TYPE = 0;

	public static final String DB_COL_WEBSITE_URL = "URL";
	public static final String DB_COL_DIRECTIONS_URL = "DirectionsURL";
	public static final String DB_COL_TICKET_URL = "TicketURL";

	private static final int ROOT_WIDTH = LayoutParams.MATCH_PARENT;
	private static final int ROOT_HEIGHT = LayoutParams.WRAP_CONTENT;
	private static final int ROOT_ORIENTATION = LinearLayout.VERTICAL;
	private static final AbsListView.LayoutParams ROOT_PARAMS = new AbsListView.LayoutParams(
			ROOT_WIDTH, ROOT_HEIGHT);

	public ListCellView(Context context, SeedPreferences settings,
			String skinPath, DataType dataType, int dataTypeIndex) {
		super(context);
		init(settings, skinPath, dataType, dataTypeIndex);
	}

	public ListCellView(ListCellView orig) {
		// construct a list cell like the one passed in
		super(orig.getContext());
		init(orig.getSettings(), orig.getSkinPath(), orig.getDataType(),
				orig.getDataTypeIndex());
	}

	private void init(SeedPreferences settings, String skinPath,
			DataType dataType, int dataTypeIndex) {
		mSettings = settings;
		mSkinPath = skinPath;
		mDataType = dataType;
		mDataTypeIndex = dataTypeIndex;

		mCellLayoutType = getCellLayoutType();
		setupImageDirectory();

		setLayoutParams(ROOT_PARAMS);

		setOrientation(ROOT_ORIENTATION);
		int layoutId = CellLayoutType.getLayoutID(mCellLayoutType);

		inflate(getContext(), layoutId, this);

		onLayoutInflated();

	}

	/**
	 * Populates this list cell with the correct layout based on the
	 * preferences.
	 */

	public void populateImageAndInfo(Cursor dataCursor) {
		String mSettingsPrefix = DataType.getSettingsPrefix(getDataType(),
				getDataTypeIndex());

		if (isImageEnabled()) {
			// set the images
			int imageIndex = dataCursor.getColumnIndex(DB_COL_IMAGE);
			if (imageIndex != -1) {
				String image = dataCursor.getString(imageIndex);
				if (TextUtils.isEmpty(image)) {
					setImagePlaceholder();
				} else {
					setImage(getImageDirectory() + image);
				}
			}

		}
		if (isRow1Enabled()) {
			// will pull the proper line 1
			String row1text = StringUtils.formatCellLine(
					getSettings().getInt(
							String.format(SETTING_CELL_1_LINE_TYPE,
									mSettingsPrefix), DEFAULT_CELL_1_LINE_TYPE),
					dataCursor);
			setRow1Info(row1text);
		}
		if (isRow2Enabled()) {
			// will pull the proper line 2
			String row2text = StringUtils.formatCellLine(
					getSettings().getInt(
							String.format(SETTING_CELL_2_LINE_TYPE,
									mSettingsPrefix), DEFAULT_CELL_2_LINE_TYPE),
					dataCursor);
			setRow2Info(row2text);
		}
		if (isRow3Enabled()) {
			// will pull the proper line 3
			String row3text = StringUtils.formatCellLine(
					getSettings().getInt(
							String.format(SETTING_CELL_3_LINE_TYPE,
									mSettingsPrefix), DEFAULT_CELL_3_LINE_TYPE),
					dataCursor);
			setRow3Info(row3text);
		}

		int urlIndex = dataCursor.getColumnIndex(DB_COL_WEBSITE_URL);
		if (urlIndex != -1) {
			setWebsiteUrl(dataCursor.getString(urlIndex));
		}

		urlIndex = dataCursor.getColumnIndex(DB_COL_TICKET_URL);
		if (urlIndex != -1) {
			setTicketUrl(dataCursor.getString(urlIndex));
		}

		urlIndex = dataCursor.getColumnIndex(DB_COL_DIRECTIONS_URL);
		if (urlIndex != -1) {
			setDirectionsUrl(dataCursor.getString(urlIndex));
		}

		int idIndex = dataCursor.getColumnIndex(DB_COL_ID);
		if (idIndex != -1) {
			int id = dataCursor.getInt(idIndex);
			setDataId(id);
		}
	}

	/**
	 * Sets Margins For the list view enabling margins between rows in standard
	 * list views.
	 */
	public void setMarginsForList() {
		View margin = findViewById(R.id.list_item_top_margin);
		margin.setVisibility(View.VISIBLE);
		margin = findViewById(R.id.list_item_bottom_margin);
		margin.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the row margins when the given size is not positive.
	 * 
	 * @param topMargin
	 *            - density independent pixels above each row in the list;
	 */
	public void setMarginsForList(int topMargin) {
		View margin = null;
		if (topMargin <= 0) {
			margin = findViewById(R.id.list_item_top_margin);
			margin.setVisibility(View.GONE);
			margin = findViewById(R.id.list_item_bottom_margin);
			margin.setVisibility(View.GONE);
		} else {
			topMargin = SeedUtils.getScaledPixels(topMargin, getContext());
			margin = findViewById(R.id.list_item_top_margin);
			margin = findViewById(R.id.list_item_bottom_margin);
		}

	}

	protected CellLayoutType getCellLayoutType() {
		return CellLayoutType
				.fromSettings(getSettings(), getDataType(), getDataTypeIndex());
	}

	protected void onLayoutInflated() {
		// setup the view for the inflated layout

		// ListItem Cell Layout Background - Either set it to the color or the
		// image
		mCellLayout = (ListCellContentView) findViewById(R.id.list_item_cell_layout);
		int defaultCellBackColor = ColorUtils.parseColorSetting(getSettings()
				.getString(SETTING_CELL_BACK_COLOR, DEFAULT_CELL_BACK_COLOR));
		BitmapDrawable listCellback = new BitmapDrawable(getResources(),
				String.format(getSkinPath(), SKIN_CELL_BACKGROUND));

		if (listCellback.getBitmap() != null) {
			mCellLayout.setBackgroundDrawable(listCellback);
		} else {
			mCellLayout.setBackgroundDrawable(new ColorDrawable(
					defaultCellBackColor));
		}

		// ListItem Cell Layout Share Bar - the color, along with the share
		// icon.
		mShareLayout = (RelativeLayout) findViewById(R.id.list_item_share_layout);
		if (mShareLayout != null) {
			int shareBarColor = ColorUtils.parseColorSetting(getSettings()
					.getString(SETTING_CELL_SHARE_COLOR, DEFAULT_CELL_SHARE_COLOR));
			mShareLayout.setBackgroundColor(shareBarColor);

			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);

			mShareImageView = (ImageView) findViewById(R.id.list_item_share_image_view);
			BitmapDrawable shareImage = new BitmapDrawable(getResources(),
					String.format(getSkinPath(), SKIN_CELL_SHARE_ICON));
			shareImage.setTargetDensity(metrics);
			mShareImageView.setBackgroundDrawable(shareImage);
		}

		View cellForeground = mCellLayout
				.findViewById(R.id.list_item_cell_foreground);
		int cellforegroundColor = ColorUtils.parseColorSetting(getSettings()
				.getString(SETTING_CELL_FOREGROUND_COLOR,
						DEFAULT_CELL_FOREGROUND_COLOR));
		int cellforegroundColorPressed = ColorUtils.parseColorSetting(getSettings()
				.getString(SETTING_CELL_FOREGROUND_COLOR_PRESSED,
						DEFAULT_CELL_FOREGROUND_COLOR_PRESSED));
		cellForeground
				.setBackgroundDrawable(new CellStateListDrawable(getContext(),
						getSkinPath(), "", "", cellforegroundColor,
						cellforegroundColorPressed));

		mImageView = (ImageView) mCellLayout.findViewById(R.id.list_item_image);
		if (mImageView != null) {
			if (!CellLayoutType.imageEnabled(mCellLayoutType)) {
				mImageView.setVisibility(View.GONE);
			}
		}

		int cellTextColor = ColorUtils.parseColorSetting(getSettings().getString(
				SETTING_CELL_TEXT_COLOR, DEFAULT_CELL_TEXT_COLOR));
		mRow1View = (TextView) mCellLayout.findViewById(R.id.list_item_row1);
		if (mRow1View != null) {
			mRow1View.setTextColor(cellTextColor);
		}
		mRow2View = (TextView) mCellLayout.findViewById(R.id.list_item_row2);
		if (mRow2View != null) {
			mRow2View.setTextColor(cellTextColor);
		}
		mRow3View = (TextView) mCellLayout.findViewById(R.id.list_item_row3);
		if (mRow3View != null) {
			mRow3View.setTextColor(cellTextColor);
		}

		mLeftBorderView = findViewById(R.id.list_item_left_border);
		mRightBorderView = findViewById(R.id.list_item_right_border);

	}

	/**
	 * Turns on the separator header that lies above the cell.
	 */
	public void enableHeader() {
		if (mHeaderView == null) {
			mHeaderView = (TextView) findViewById(R.id.list_item_separator);
		}
		mHeaderView.setTextColor(ColorUtils.parseColorSetting(getSettings()
				.getString(SETTING_CELL_HEADER_TEXT_COLOR,
						DEFAULT_CELL_HEADER_TEXT_COLOR)));
		mHeaderView
				.setBackgroundColor(ColorUtils.parseColorSetting(getSettings()
						.getString(SETTING_CELL_HEADER_BACK_COLOR_PRESSED,
								DEFAULT_CELL_HEADER_BACK_COLOR)));
		mHeaderView.setVisibility(View.VISIBLE);
	}

	public void disableHeader() {
		if (mHeaderView == null) {
			mHeaderView = (TextView) findViewById(R.id.list_item_separator);
		}
		mHeaderView.setVisibility(View.GONE);
	}

	public boolean isHeadersEnabled() {
		return mHeaderView != null;
	}

	/**
	 * Sets the text in the separator header to the string passed in.
	 * 
	 * @param headerText
	 *            The string of text that will fill the separator header.
	 */
	public void setHeaderText(String headerText) {
		enableHeader();
		mHeaderView.setText(headerText);
	}

	/**
	 * @return The String currently stored in the separator header.
	 */
	public String getHeaderText() {
		if (mHeaderView != null) {
			return mHeaderView.getText().toString();
		} else {
			return "";
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Indexed Header Code
	// //////////////////////////////////////////////////////////////////////////////

	public void setHeaderString(String headerString) {
		mHeaderString = headerString;
	}

	public String getHeaderString() {
		return mHeaderString;
	}

	/**
	 * Turns on the gutter that lies within the cell.
	 */
	public void enableGutter() {
		if (mGutterLayoutView == null) {
			mGutterLayoutView = findViewById(R.id.list_item_gutter_layout);
			if (mGutterLayoutView == null) {
				return;
			}
		}
		if (mGutterLine1View == null) {
			mGutterLine1View = (TextView) mGutterLayoutView
					.findViewById(R.id.list_item_gutter_line1);
			mGutterLine1View.setTextColor(ColorUtils.parseColorSetting(getSettings()
					.getString(SETTING_GUTTER_TEXT_COLOR,
							DEFAULT_GUTTER_TEXT_COLOR)));
		}
		if (mGutterLine2View == null) {
			mGutterLine2View = (TextView) mGutterLayoutView
					.findViewById(R.id.list_item_gutter_line2);
			mGutterLine2View.setTextColor(ColorUtils.parseColorSetting(getSettings()
					.getString(SETTING_GUTTER_TEXT_COLOR,
							DEFAULT_GUTTER_TEXT_COLOR)));
		}

		mGutterLayoutView.setVisibility(View.VISIBLE);
	}

	public void disableGutter() {
		if (mGutterLayoutView == null) {
			mGutterLayoutView = findViewById(R.id.list_item_gutter_layout);
		}
		if (mGutterLayoutView != null) {
			mGutterLayoutView.setVisibility(View.GONE);
		}

		mGutterLayoutView = null;
		mGutterLine1View = null;
		mGutterLine2View = null;
	}

	public boolean isGutterEnabled() {
		return mGutterLayoutView != null && mGutterLine1View != null
				&& mGutterLine2View != null;
	}

	/**
	 * Sets the text in the gutter to the string passed in.
	 * 
	 * @param gutterText
	 *            The string of text that will fill the Gutter.
	 */
	public void setGutterInfo(String gutterText) {
		setGutterInfo(gutterText, "");
	}

	/**
	 * Sets the text in the gutter to the two strings passed in.
	 * 
	 * @param line1text
	 *            The first string to be put on line 1 of the gutter.
	 * @param line2text
	 *            *The second string to be put on line 2 of the gutter.
	 */
	public void setGutterInfo(String line1text, String line2text) {
		enableGutter();
		mGutterLayoutView.setBackgroundColor(ColorUtils.parseColorSetting(getSettings()
				.getString(SETTING_CELL_GUTTER_BACK_COLOR,
						DEFAULT_CELL_GUTTER_BACK_COLOR)));
		mGutterLine1View.setText(line1text);
		mGutterLine2View.setText(line2text);
	}

	/**
	 * Clears the gutter text and makes its background transparent.
	 */
	public void hideGutterInfo() {
		enableGutter();
		mGutterLayoutView.setBackgroundColor(Color.TRANSPARENT);
		mGutterLine1View.setText("");
		mGutterLine2View.setText("");
	}

	public void setImagePlaceholder() {
		if (isImageEnabled()) {
			BitmapDrawable noImage = new BitmapDrawable(getResources(),
					String.format(getSkinPath(), SKIN_NO_IMAGE));
			if (noImage.getBitmap() != null) {
				mImageView.setImageDrawable(noImage);
			} else {
				mImageView.setImageResource(getDefaultNoImageResource());
			}
		}
	}

	/**
	 * Asynchronously loads a remote image using the Universal Image Loader.
	 * 
	 * @param path
	 *            - The path/URL to the image data
	 */
	public void setImage(String path) {
		if (isImageEnabled()) {
			setImagePlaceholder();
			ImageLoader.getInstance().displayImage(path, mImageView);
		}
	}

	public boolean isImageEnabled() {
		return mImageView != null && mImageView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Builds the image directory from the cloud directory setting followed by
	 * "Images/Medium/".
	 */
	protected void setupImageDirectory() {
		String cloudDir = getSettings().getString(SETTING_CLOUD_DIRECTORY,
				DEFAULT_CLOUD_DIRECTORY);
		StringBuilder sb = new StringBuilder(cloudDir);
		sb.append("Images/").append("Medium").append("/");
		setImageDirectory(sb.toString());
	}

	public boolean isRow1Enabled() {
		return mRow1View != null;
	}

	public boolean isRow2Enabled() {
		return mRow2View != null;
	}

	public boolean isRow3Enabled() {
		return mRow3View != null;
	}

	/**
	 * Sets the text in the three rows to the 3 strings passed in.
	 * 
	 * @param row1text
	 *            The first string to be put on row 1 of the cell.
	 * @param row2text
	 *            The second string to be put on row 2 of the cell.
	 * @param row3text
	 *            The third string to be put on row 3 of the cell.
	 */
	public void setRowInfo(String row1text, String row2text, String row3text) {
		setRow1Info(row1text);
		setRow2Info(row2text);
		setRow3Info(row3text);
	}

	/**
	 * Sets the text in the first row.
	 * 
	 * @param row1text
	 *            The string that will fill row 1.
	 */
	public void setRow1Info(String row1text) {
		if (mRow1View != null) {
			mRow1View.setText(row1text);
		}
	}

	/**
	 * Sets the text in the second row.
	 * 
	 * @param row2text
	 *            The string that will fill row 2.
	 */
	public void setRow2Info(String row2text) {
		if (mRow2View != null) {
			mRow2View.setText(row2text);
		}
	}

	/**
	 * Sets the text in the third row.
	 * 
	 * @param row3text
	 *            The string that will fill row 3.
	 */
	public void setRow3Info(String row3text) {
		if (mRow3View != null) {
			mRow3View.setText(row3text);
		}
	}

	public void addUserData(ListCellUserDataControlView userDataView) {
		mUserDataView = userDataView;
		ViewGroup userdataContainer = (ViewGroup) findViewById(R.id.list_item_userdata_container);
		userdataContainer.addView(userDataView);
	}

	public void removeUserData() {
		ViewGroup userdataContainer = (ViewGroup) findViewById(R.id.list_item_userdata_container);
		userdataContainer.removeAllViews();
		mUserDataView = null;
	}

	public boolean hasUserData() {
		return mUserDataView != null;
	}

	public ListCellUserDataControlView getUserData() {
		return mUserDataView;
	}

	/**
	 * Lets you set the visibility state of Row 1
	 * 
	 * @param visibility
	 *            View.VISIBLE or View.INVISIBLE
	 */

	public void setRow1Visibility(int visibility) {
		if (mRow1View != null) {
			mRow1View.setVisibility(visibility);
		}
	}

	/**
	 * Lets you set the visibility state of Row 2
	 * 
	 * @param visibility
	 *            View.VISIBLE or View.INVISIBLE
	 */

	public void setRow2Visibility(int visibility) {
		if (mRow2View != null) {
			mRow2View.setVisibility(visibility);
		}
	}

	/**
	 * Lets you set the visibility state of Row 3
	 * 
	 * @param visibility
	 *            View.VISIBLE or View.INVISIBLE
	 */
	public void setRow3Visibility(int visibility) {
		if (mRow3View != null) {
			mRow3View.setVisibility(visibility);
		}
	}

	/**
	 * Lets you set the visibility state of the Image
	 * 
	 * @param visibility
	 *            View.VISIBLE or View.INVISIBLE
	 */
	public void setImageVisibility(int visibility) {
		if (mImageView != null) {
			mImageView.setVisibility(visibility);
		}
	}

	public void setSideBorderColor(int color) {
		if (mLeftBorderView != null) {
			mLeftBorderView.setVisibility(View.VISIBLE);
			mLeftBorderView.setBackgroundColor(color);
		}
		if (mRightBorderView != null) {
			mRightBorderView.setVisibility(View.VISIBLE);
			mRightBorderView.setBackgroundColor(color);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Getters and Setters
	// //////////////////////////////////////////////////////////////////////////////

	public SeedPreferences getSettings() {
		return mSettings;
	}

	public void setSettings(SeedPreferences settings) {
		mSettings = settings;
	}

	public String getSkinPath() {
		return mSkinPath;
	}

	protected void setSkinPath(String skinPath) {
		mSkinPath = skinPath;
	}

	public DataType getDataType() {
		return mDataType;
	}

	protected void setDataType(DataType dataType) {
		mDataType = dataType;
	}

	public int getDataTypeIndex() {
		return mDataTypeIndex;
	}

	protected void setDataTypeIndex(int dataTypeIndex) {
		mDataTypeIndex = dataTypeIndex;
	}

	public String getImageDirectory() {
		return mImageDir;
	}

	protected void setImageDirectory(String imageDir) {
		mImageDir = imageDir;
	}

	public int getDataId() {
		return mDataId;
	}

	public void setDataId(int dataId) {
		mDataId = dataId;
	}

	public String getWebsiteUrl() {
		return mWebsiteUrl;
	}

	public void setWebsiteUrl(String websiteUrl) {
		mWebsiteUrl = websiteUrl;
	}

	public String getDirectionsUrl() {
		return mDirectionsUrl;
	}

	public void setDirectionsUrl(String directionsUrl) {
		mDirectionsUrl = directionsUrl;
	}

	public String getTicketUrl() {
		return mTicketUrl;
	}

	public void setTicketUrl(String ticketUrl) {
		mTicketUrl = ticketUrl;
	}

	public void setDispatchUri(String dispatchUri) {
		mDispatchUri = dispatchUri;
	}

	public String getDispatchUri() {
		return mDispatchUri;
	}

	public void setActionType(FeedinatorActionType actionType) {
		mActionType = actionType;
	}

	public FeedinatorActionType getActionType() {
		return mActionType;
	}

	public void setLink(String link) {
		mLink = link;
	}

	public String getLink() {
		return mLink;
	}

	/**
	 * Sets generic hold data
	 * 
	 * @param jsonObject
	 *            - jsonObject represented as a string
	 */
	public void setJsonObject(String jsonObject) {
		this.mJsonObject = jsonObject;
	}

	/**
	 * Gets generic object data (use for storage if needed)
	 * 
	 * @return - returns a string
	 */
	public String getJsonObject() {
		return mJsonObject;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Static Methods
	// //////////////////////////////////////////////////////////////////////////////

	public static int getDefaultNoImageResource() {
		return sDefaultNoImage;
	}

	/**
	 * Set the default resource to display for list cell images when no skin
	 * placeholder image is available.
	 */
	public static void setDefaultNoImageResource(int defImageResource) {
		sDefaultNoImage = defImageResource;
	}

	public void storeAdapterType(int adapterType) {
		mAdapterTypeStorage = adapterType;
	}

	public int getStoredAdapterType() {
		return mAdapterTypeStorage;
	}

	public void storeAdapterPosition(int adapterPosition) {
		mAdapterPositionStorage = adapterPosition;
	}

	public int getStoredAdapterPosition() {
		return mAdapterPositionStorage;
	}

}
