/*
 * Builds one row of a configurable list as a vertical stack of views and then fills that row from
 * a database cursor. The constructor reads a CTListObject once and adds, in order, an optional
 * gutter with time text and markers, a title bar holding an image, title text and a favorites
 * toggle, one CTCellLine per row of the line-type cursor, one button per row of the button-type
 * cursor, and, for CTCellTimeline, a large image panel. populateImageAndInfo later walks the same
 * two configuration cursors from the start, so child view i always matches configuration row i.
 * Before populating, callers set the FavoriteHolder, and the instance id that picks the date
 * formats. In grid schedule mode the row intercepts touches so that only a tap on the favorite
 * icon reaches it.
 */
package com.obvavia.cventconnect.ctcontrols.cells;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStack;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.dispatch.PropertyBag;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.ActionButtonType;
import com.obvavia.cventconnect.enums.CellLineType;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.holders.FavoriteHolder;
import com.obvavia.cventconnect.models.CTListObject;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.views.TopCropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Children are stacked top to bottom in the order they are added: gutter, title, body, buttons,
 * large image. enableHeader later inserts a header at index 0 above all of them.
 */
public class CTCellList extends LinearLayout {
	private static final String LOG_TAG = CTCellList.class.getSimpleName();
	/**
	 * Layout weights for the timeline gutter: left time, marker column and right time. With
	 * 10:1:10, each time takes 10/21 of the width and the marker takes 1/21.
	 */
	protected static final int[] mGutterWeights = { 10, 1, 10 };

	/**
	 * An unscaled value passed through SeedUtils.getScaledPixels. The title image is always given
	 * exactly this width, not just capped at it.
	 */
	private static final int TITLE_IMAGE_MAX_WIDTH = 90;
	/**
	 * Unscaled minimum height, applied to both the title container and the title image.
	 */
	private static final int TITLE_MIN_HEIGHT_UNSCALED = 50;
	/**
	 * Settings keys whose values go through Color.parseColor, so a stored value must be in a form
	 * that method accepts, like the "#66FFFFFF" defaults used below. Otherwise it throws
	 * IllegalArgumentException.
	 */
	private static final String SETTING_TEXT_COLOR = "TextColor";
	private static final String SETTINGS_CUSTOM_STYLE_CONTAINER_BORDER_COLOR = "CustomStyleContainerBorderColor";
	private static final String SETTINGS_CELL_BODY_BACK_COLOR = "CellBodyBackColor";
	private static final String SETTINGS_CELL_TITLE_TEXT_COLOR = "CellTitleTextColor";
	private static final String SETTINGS_CELL_TITLE_BACK_COLOR = "CellTitleBackColor";

	/**
	 * These header defaults are read through ColorUtils.parseColorSetting rather than
	 * Color.parseColor, and are written without a leading '#'.
	 */
	public static final String DEFAULT_CELL_HEADER_BACK_COLOR = "FF000000";
	/**
	 * One setting key, used as the background colour of both the header container and the header
	 * text.
	 */
	public static final String SETTING_CELL_HEADER_BACK_COLOR_PRESSED = "CellHeaderColor";
	public static final String SETTING_CELL_HEADER_TEXT_COLOR = "HeaderTextColor";

	public static final String DEFAULT_CELL_HEADER_TEXT_COLOR = "FFFFFFFF";

	private static final String IMAGE_ICON_LIST_VOTING = "icon_list_voting.png";

	/**
	 * Default button labels, used only when the configured label text for a button is null or
	 * empty.
	 */
	private static final String BUTTON_TICKETAPI_TEXT = "Tickets";

	private static final String BUTTON_PHONE_TEXT = "Dial Phone";

	private static final String BUTTON_EMAIL_TEXT = "Email";

	private static final String BUTTON_WEB_TEXT = "Website";

	private static final String BUTTON_TICKETS_TEXT = "Tickets";

	private static final String BUTTON_DIRECTIONS_TEXT = "Directions";

	private static final String BUTTON_VOTED_TEXT = "Voted";

	private static final String BUTTON_VOTE_TEXT = "Vote";

	private static final String BUTTON_SHARE_TEXT = "Share";

	/**
	 * Asset file names resolved through FileUtils and CTComponentIcon, not Android resource ids.
	 */
	private static final String IMAGE_LIST_NO_IMAGE = "list_no_image.png";
	private static final String IMAGE_BUTTON_LIST_FAVORITES_ON = "button_list_favorites_on.png";
	private static final String IMAGE_BUTTON_LIST_FAVORITES_OFF = "button_list_favorites_off.png";
	/**
	 * Column names looked up with Cursor.getColumnIndex, which returns -1 when the cursor lacks
	 * the column.
	 */
	private static final String DB_COL_VOTE = "Vote";
	private static final String DB_COL_URL = "URL";
	private static final String DB_COL_TOTAL_VOTES = "TotalVotes";
	private static final String DB_COL_TOTAL_FAVORITES = "TotalFavorites";
	private static final String DB_COL_TICKET_URL = "TicketURL";
	private static final String DB_COL_START_DATE_FORMAT = "StartDateFormat";
	private static final String DB_COL_START_DATE = "StartDate";
	private static final String DB_COL_PHONE_NUMBER = "PhoneNumber";
	private static final String DB_COL_NAME = "Name";
	private static final String DB_COL_MAX_LINES = "MaxLines";
	private static final String DB_COL_LOCATION = "Location";
	private static final String DB_COL_LINE_TYPE = "LineType";
	private static final String DB_COL_LABEL_TEXT = "LabelText";
	private static final String DB_COL_LABEL = "Label";
	private static final String DB_COL_IMAGE = "Image";
	private static final String DB_COL_ICON = "Icon";
	private static final String DB_COL_FAVORITE = "Favorite";
	private static final String DB_COL_END_DATE_FORMAT = "EndDateFormat";
	private static final String DB_COL_END_DATE = "EndDate";
	private static final String DB_COL_EMAIL = "Email";
	private static final String DB_COL_DIRECTIONS_URL = "DirectionsURL";
	private static final String DB_COL_DESCRIPTION = "Description";
	private static final String DB_COL_CUSTOM_ATT_10 = "CustomAtt10";
	private static final String DB_COL_CUSTOM_ATT_9 = "CustomAtt9";
	private static final String DB_COL_CUSTOM_ATT_8 = "CustomAtt8";
	private static final String DB_COL_CUSTOM_ATT_7 = "CustomAtt7";
	private static final String DB_COL_CUSTOM_ATT_6 = "CustomAtt6";
	private static final String DB_COL_CUSTOM_ATT_5 = "CustomAtt5";
	private static final String DB_COL_CUSTOM_ATT_4 = "CustomAtt4";
	private static final String DB_COL_CUSTOM_ATT_3 = "CustomAtt3";
	private static final String DB_COL_CUSTOM_ATT_2 = "CustomAtt2";
	private static final String DB_COL_CUSTOM_ATT_1 = "CustomAtt1";
	private static final String DB_COL_ID = "_id";
	private static final String DB_COL_BUTTON_TYPE = "ButtonType";
	private static final String DB_COL_AVERAGE_RATING = "AverageRating";

	private CTContainerStyled mHeaderContainer;

	private CTContainerStyled mCellTitleContainer;
	private CTContainerStyled mCellContentContainer;
	private CTContainerStack mCellLargeImageContainer;

	/**
	 * One CTCellLine per row of the line-type cursor, in cursor order. It stays null when no body
	 * was built.
	 */
	private ArrayList<CTCellLine> mCellLines;

	protected CTComponentText mHeaderText;

	private CTComponentText mFavoriteTotal;

	private CTComponentIcon mFavoriteIcon;

	private ImageView mImage;
	/**
	 * Holds whatever value the adapter stores through storeAdapterType; this class only keeps it
	 * and returns it.
	 */
	protected int mAdapterTypeStorage;
	/**
	 * The count shown next to the favorite icon. Clicks change it locally, without reloading from
	 * the cursor.
	 */
	private int mTotalFavorites;
	protected SeedPreferences mSettings;
	private LinearLayout mButtonContainer;
	private ArrayList<CTComponentButton> mButtons;
	/**
	 * The "_id" of the data row most recently passed to populateImageAndInfo.
	 */
	private int mDataId;
	/**
	 * Read without a null check by setupUserData (when the favorites list is shown) and by the
	 * Vote button. It must therefore be set before populateImageAndInfo in those cases.
	 */
	private FavoriteHolder mFavoriteHolder;
	/**
	 * Written by onInterceptTouchEvent in grid schedule mode. The favorite click handler does
	 * nothing in that mode unless it is true.
	 */
	boolean mPhysicallyTouched = false;
	protected LinearLayout mGutter;
	protected LinearLayout mGutterMarkerContainer;
	protected TextView mGutterTimeRight;
	protected TextView mGutterTimeLeft;
	protected ImageView mTopLineMarker;
	protected ImageView mCircleMarker;
	protected ImageView mBottomLineMarker;

	private CTComponentActionBarButton mCellLargeImagePlayButton;

	/**
	 * Configuration for this row. Its two cursors are moved by this class both at construction and
	 * at every population.
	 */
	protected CTListObject mCTListObject;
	private OnFavoriteChangedListener mFavoriteChangeListener;

	private OnVoteChangedListener mOnVoteChangedListener;
	protected String mHeaderString;
	/**
	 * Read only while addGutter builds the gutter. Changing it later through setGutterGravity does
	 * not move an existing gutter.
	 */
	protected int mGutterGravity = Gravity.LEFT;
	private CTContainerClear mUserDataContainer;
	private CTComponentText mCellTitleText;
	private CTComponentImage mCellLargeImage;
	/**
	 * Selects the start and end time formats used by the date lines. It stays 0 unless
	 * setInstanceID is called before populating.
	 */
	private long mInstanceID;
	/**
	 * The URL of the latest title image request. Loads that finish later for an older URL are
	 * dropped by comparing against it.
	 */
	private String mRequestedImageURL;

	/**
	 * Builds the whole view hierarchy at once. The list object's cursors must already be open,
	 * because they are counted and moved here.
	 */
	public CTCellList(Context context, CTListObject listObject) {
		super(context);
		init(listObject);
	}

	private void init(CTListObject listObject) {
		setOrientation(LinearLayout.VERTICAL);

		// AbsListView.LayoutParams are used because the row is placed in a list-style parent. Grid
		// schedule mode then replaces the height with MATCH_PARENT.
		this.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		mSettings = SeedPreferences.getSettings(getContext());
		this.mCTListObject = listObject;

		// Grid schedule rows get no gutter, so every gutter field stays null and the gutter
		// methods below do nothing.
		if (mCTListObject.isGridSchedule())
			getLayoutParams().height = AbsListView.LayoutParams.MATCH_PARENT;
		else
			addGutter();

		addCellTitle();

		// With a null or empty line-type cursor, mCellContentContainer stays null and no body is
		// added.
		if (listObject.mCellLineTypesCursor != null
				&& listObject.mCellLineTypesCursor.getCount() > 0)

			addCellBody();

		// With a null or empty button-type cursor, mButtonContainer and mButtons stay null.
		if (listObject.mActionButtonTypesCursor != null
				&& listObject.mActionButtonTypesCursor.getCount() > 0)

			addActionButtons();

		// Only the CTCellTimeline subclass gets the large image panel. For other rows the large
		// image fields stay null.
		if (this instanceof CTCellTimeline)
			addLargeImage();

	}

	/**
	 * The gutter is added even when gutterEnabled is false; in that case it is an empty strip of
	 * at least 10 scaled pixels. When enabled, timeline rows get left time, marker, right time
	 * weighted 10:1:10. Other rows get the marker followed by the right time, both wrap-content.
	 */
	private void addGutter() {
		// Timeline gravity is set here, before the gutter reads mGutterGravity below, so the order
		// of these two steps matters.
		if (mCTListObject.mDataType == DataType.Timeline)
			setGutterGravity(Gravity.CENTER_HORIZONTAL);

		mGutter = new LinearLayout(getContext());
		mGutter.setMinimumHeight(SeedUtils.getScaledPixels(10, getContext()));
		mGutter.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mGutter.setVerticalGravity(Gravity.CENTER);
		mGutter.setHorizontalGravity(mGutterGravity);

		if (mCTListObject.gutterEnabled()) {

			mGutterMarkerContainer = new LinearLayout(getContext());
			mGutterMarkerContainer.setOrientation(LinearLayout.VERTICAL);
			mGutterMarkerContainer.setGravity(Gravity.CENTER_HORIZONTAL);

			mGutter.addView(mGutterMarkerContainer);

			// Each marker drawable is tinted with the text colour setting using SRC_ATOP. This
			// keeps the shape of the drawable and replaces its colour, with white as the default.
			Drawable d = getResources().getDrawable(R.drawable.vertical_line);
			d.setColorFilter(Color.parseColor(mSettings
					.getString(SETTING_TEXT_COLOR, "#FFFFFF")),
					PorterDuff.Mode.SRC_ATOP);

			// The top line is 2 by 10 scaled pixels. setIsFirst hides it on the first row.
			mTopLineMarker = new ImageView(getContext());
			mTopLineMarker.setLayoutParams(new LinearLayout.LayoutParams(
					SeedUtils.getScaledPixels(2, getContext()),
					SeedUtils.getScaledPixels(10, getContext())));
			mTopLineMarker.setImageDrawable(d);
			mGutterMarkerContainer.addView(mTopLineMarker);

			Drawable dCircle = getResources().getDrawable(
					R.drawable.circle_marker);
			dCircle.setColorFilter(Color.parseColor(mSettings
					.getString(SETTING_TEXT_COLOR, "#FFFFFF")),
					PorterDuff.Mode.SRC_ATOP);

			// The circle marker is 10 by 10 scaled pixels and sits between the two lines in the
			// vertical marker column.
			mCircleMarker = new ImageView(getContext());
			mCircleMarker.setLayoutParams(new LinearLayout.LayoutParams(
					SeedUtils.getScaledPixels(10, getContext()),
					SeedUtils.getScaledPixels(10, getContext())));
			mCircleMarker.setImageDrawable(dCircle);
			mGutterMarkerContainer.addView(mCircleMarker);

			Drawable d2 = getResources()
					.getDrawable(R.drawable.vertical_line);
			d2.setColorFilter(Color.parseColor(mSettings
					.getString(SETTING_TEXT_COLOR, "#FFFFFF")),
					PorterDuff.Mode.SRC_ATOP);

			mBottomLineMarker = new ImageView(getContext());
			mBottomLineMarker.setLayoutParams(new LinearLayout.LayoutParams(
					SeedUtils.getScaledPixels(2, getContext()),
					SeedUtils.getScaledPixels(10, getContext())));
			mBottomLineMarker.setImageDrawable(d2);

			mGutterMarkerContainer.addView(mBottomLineMarker);

			// The right time is added after the marker container, so for non-timeline rows it
			// appears to the right of the marker.
			mGutterTimeRight = new TextView(getContext());
			mGutterTimeRight.setGravity(Gravity.LEFT);
			mGutterTimeRight.setMaxLines(1);
			mGutterTimeRight.setTextColor(Color.parseColor(mSettings
					.getString(SETTING_TEXT_COLOR, "#FFFFFF")));
			mGutterTimeRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
			mGutter.addView(mGutterTimeRight);

			// if its a timeline, then add the time on the left
			if (mCTListObject.mDataType == DataType.Timeline) {

				mGutterTimeLeft = new TextView(getContext());
				mGutterTimeLeft.setGravity(Gravity.RIGHT);
				mGutterTimeLeft.setMaxLines(1);
				mGutterTimeLeft.setLayoutParams(new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						mGutterWeights[0]));
				mGutterTimeLeft.setTextColor(Color.parseColor(mSettings
						.getString(SETTING_TEXT_COLOR, "#FFFFFF")));
				mGutterTimeLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
				// Inserting at index 0 puts the left time before the marker container, giving the
				// order left time, marker, right time.
				mGutter.addView(mGutterTimeLeft, 0);

				// Zero widths with weights let the 10:1:10 split decide the widths. The marker
				// column also gets 5 scaled pixels of margin on each side.
				mGutterMarkerContainer
						.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								mGutterWeights[1]));

				mGutterTimeRight
						.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								mGutterWeights[2]));
				((LinearLayout.LayoutParams) mGutterMarkerContainer
						.getLayoutParams()).leftMargin = SeedUtils
						.getScaledPixels(5, getContext());
				((LinearLayout.LayoutParams) mGutterMarkerContainer
						.getLayoutParams()).rightMargin = SeedUtils
						.getScaledPixels(5, getContext());
			} else {
				// Outside a timeline both views wrap their content, and the marker gets 10 scaled
				// pixels of margin on each side.
				mGutterMarkerContainer
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				mGutterTimeRight
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				((LinearLayout.LayoutParams) mGutterMarkerContainer
						.getLayoutParams()).leftMargin = SeedUtils
						.getScaledPixels(10, getContext());
				((LinearLayout.LayoutParams) mGutterMarkerContainer
						.getLayoutParams()).rightMargin = SeedUtils
						.getScaledPixels(10, getContext());
			}

		}
		addView(mGutter);

	}

	/**
	 * The title is a horizontal container: an optional fixed-width image on the left, then a
	 * RelativeLayout with the title text and, when favorites are shown, the favorite container on
	 * the right.
	 */
	private void addCellTitle() {
		mCellTitleContainer = new CTContainerStyled(getContext());
		mCellTitleContainer.setId(R.id.ct_cell_list_title_container);
		mCellTitleContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mCellTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
		mCellTitleContainer.setVerticalGravity(Gravity.CENTER_VERTICAL);
		mCellTitleContainer.setMinimumHeight(SeedUtils.getScaledPixels(
				TITLE_MIN_HEIGHT_UNSCALED, getContext()));
		mCellTitleContainer.setTopMargin(0);

		mCellTitleContainer.setBackgroundColor(Color.parseColor(mSettings
				.getString(SETTINGS_CELL_TITLE_BACK_COLOR, "#66FFFFFF")));

		mCellTitleContainer.setBottomPadding(0);
		mCellTitleContainer.setTopPadding(0);
		mCellTitleContainer.setXPaddingOverride(0);
		mCellTitleContainer.init();

		// set the image
		if (mCTListObject.isShowImage()) {

			// Image fill uses TopCropImageView. Otherwise the whole image is fitted inside the
			// 90-unit-wide box.
			if (mCTListObject.isImageFill())
				mImage = new TopCropImageView(getContext());
			else {
				mImage = new ImageView(getContext());
				mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

			mImage.setId(R.id.ct_cell_list_title_image);

			mImage.setLayoutParams(new LinearLayout.LayoutParams(
					SeedUtils.getScaledPixels(TITLE_IMAGE_MAX_WIDTH,
							getContext()),
					LinearLayout.LayoutParams.MATCH_PARENT));

			mImage.setMinimumHeight(SeedUtils.getScaledPixels(
					TITLE_MIN_HEIGHT_UNSCALED, getContext()));

			// When any border colour setting is present, the image is inset by one scaled pixel on
			// its top, bottom and left.
			if (!StringUtils.isNullOrEmpty(mSettings.getString(
					SETTINGS_CUSTOM_STYLE_CONTAINER_BORDER_COLOR, ""))) {
				((LinearLayout.LayoutParams) mImage.getLayoutParams()).topMargin = SeedUtils
						.getScaledPixels(1, getContext());
				((LinearLayout.LayoutParams) mImage.getLayoutParams()).bottomMargin = SeedUtils
						.getScaledPixels(1, getContext());
				((LinearLayout.LayoutParams) mImage.getLayoutParams()).leftMargin = SeedUtils
						.getScaledPixels(1, getContext());
			}

			// When an image is shown, the title height becomes a fixed 70 scaled pixels instead of
			// wrapping its content. The params are non-null here because they were set at the top
			// of this method.
			LinearLayout.LayoutParams cellTitleLayoutParams = (LinearLayout.LayoutParams) mCellTitleContainer
					.getLayoutParams();

			if (cellTitleLayoutParams != null) {
				cellTitleLayoutParams.height = SeedUtils
						.getScaledPixels(70, getContext());
				mCellTitleContainer.setLayoutParams(cellTitleLayoutParams);
			}

			mCellTitleContainer.addView(mImage);

		}

		// A RelativeLayout lets the title text be laid out to the left of the favorite container
		// by id.
		RelativeLayout cellTitleTextAndUserDataContainer = new RelativeLayout(
				getContext());
		RelativeLayout.LayoutParams cellTitleTextAndUserDataContainerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cellTitleTextAndUserDataContainer
				.setLayoutParams(cellTitleTextAndUserDataContainerParams);

		mCellTitleText = new CTComponentText(getContext(), mCellTitleContainer);
		mCellTitleText.setId(R.id.ct_cell_list_title_text);
		mCellTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);

		mCellTitleText.setTypeface(Typeface.DEFAULT_BOLD);

		mCellTitleText.setTextColor(Color.parseColor(mSettings.getString(
				SETTINGS_CELL_TITLE_TEXT_COLOR, "#000000")));

		mCellTitleText.setGravity(Gravity.LEFT);

		// Long titles wrap to at most three lines, and the third line is ellipsized at the end.
		mCellTitleText.setMaxLines(3);
		mCellTitleText.setEllipsize(TextUtils.TruncateAt.END);

		int textPadding = SeedUtils.getScaledPixels(5, getContext());
		mCellTitleText.setPadding(textPadding, textPadding, textPadding,
				textPadding);

		// LEFT_OF refers to the favorite container id, which is only in this RelativeLayout when
		// favorites are shown below.
		mCellTitleText
				.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) mCellTitleText.getLayoutParams())
				.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		((RelativeLayout.LayoutParams) mCellTitleText.getLayoutParams()).leftMargin = SeedUtils
				.getScaledPixels(5, getContext());
		((RelativeLayout.LayoutParams) mCellTitleText.getLayoutParams()).rightMargin = SeedUtils
				.getScaledPixels(5, getContext());

		((RelativeLayout.LayoutParams) mCellTitleText.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		((RelativeLayout.LayoutParams) mCellTitleText.getLayoutParams())
				.addRule(RelativeLayout.LEFT_OF,
						R.id.ct_cell_list_favorite_container);

		cellTitleTextAndUserDataContainer.addView(mCellTitleText);

		// Only in this branch are mUserDataContainer, mFavoriteIcon and mFavoriteTotal created.
		// Elsewhere they stay null, and the favorite methods check for that.
		if (mCTListObject.isShowingFavoritesList()) {

			mUserDataContainer = new CTContainerClear(getContext(),
					mCellTitleContainer, XLayoutAttribute.Padding);
			mUserDataContainer.setId(R.id.ct_cell_list_favorite_container);

			mUserDataContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mUserDataContainer.setTopMargin(0);

			mUserDataContainer.setGravity(Gravity.RIGHT);
			mUserDataContainer.init();

			// An empty 14sp text view added before the icon inside the favorite container.
			CTComponentText spacer = new CTComponentText(getContext(),
					mUserDataContainer);
			spacer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
			mUserDataContainer.addView(spacer);

			String toggledState = "";

			// With no selected instance (-1) the generic "on" image is used. Otherwise the file
			// name includes the id, for example id 7 gives "button_list_favorite_on_7.png".
			if (Instance.getSelectedInstanceId(getSettings()) == -1)
				toggledState = IMAGE_BUTTON_LIST_FAVORITES_ON;
			else
				toggledState = "button_list_favorite_on_"
						+ Instance.getSelectedInstanceId(getSettings())
						+ ".png";

			// A toggle icon that switches between the "off" image and the toggled image chosen
			// above. setupUserData syncs its state with the FavoriteHolder.
			mFavoriteIcon = new CTComponentIcon(getContext(),
					mUserDataContainer, IMAGE_BUTTON_LIST_FAVORITES_OFF,
					toggledState, XLayoutAttribute.Center, 0,
					CTComponentIcon.IconSelectType.Toggle);
			mUserDataContainer.addView(mFavoriteIcon);

			mFavoriteTotal = new CTComponentText(getContext(),
					mUserDataContainer);
			mFavoriteTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
			mFavoriteTotal.setTextColor(Color.parseColor(mSettings.getString(
					SETTINGS_CELL_TITLE_TEXT_COLOR, "#000000")));
			mUserDataContainer.addView(mFavoriteTotal);

			((RelativeLayout.LayoutParams) mUserDataContainer.getLayoutParams())
					.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.TRUE);

			cellTitleTextAndUserDataContainer.addView(mUserDataContainer);
		}

		mCellTitleContainer.addView(cellTitleTextAndUserDataContainer);
		addView(mCellTitleContainer);
	}

	/**
	 * Creates one empty CTCellLine per configuration row. The text is filled later by
	 * populateCellBody. The cursor is left past its last row, which is why populateCellBody calls
	 * moveToFirst again.
	 */
	private void addCellBody() {
		// body
		mCellContentContainer = new CTContainerStyled(getContext());
		mCellContentContainer.setTopPadding(0);
		mCellContentContainer.setTopMargin(0);

		mCellContentContainer.setBackgroundColor(Color.parseColor(mSettings
				.getString(SETTINGS_CELL_BODY_BACK_COLOR, "#66000000")));

		// set up the views
		Cursor data = mCTListObject.mCellLineTypesCursor;

		mCellLines = new ArrayList<>();

		if (data.moveToFirst()) {
			do {
				// The line type comes from the LineType column as an int, converted through
				// CellLineType.fromInt.
				CellLineType lineType = CellLineType.fromInt(data.getInt(data
						.getColumnIndex(DB_COL_LINE_TYPE)));
				CTCellLine line = new CTCellLine(getContext(),
						mCellContentContainer, lineType);
				mCellLines.add(line);
				mCellContentContainer.addView(line);

			} while (data.moveToNext());

			// The body is added only when moveToFirst succeeds, which matches the count check in
			// init.
			addView(mCellContentContainer);
		}
	}

	/**
	 * Builds the large image panel: 180 scaled pixels high with 10 pixels of padding, the image at
	 * index 0 and a centred play button at index 1 drawn over it.
	 */
	private void addLargeImage() {
		mCellLargeImageContainer = new CTContainerStack(getContext());
		mCellLargeImageContainer.setTopMargin(0);
		mCellLargeImageContainer.setBackgroundColor(Color.parseColor(mSettings
				.getString(SETTINGS_CELL_BODY_BACK_COLOR, "#66000000")));

		mCellLargeImageContainer.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		int largeImagePadding = SeedUtils.getScaledPixels(10, getContext());

		mCellLargeImageContainer.setPadding(largeImagePadding,
				largeImagePadding, largeImagePadding, largeImagePadding);

		mCellLargeImageContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, SeedUtils.getScaledPixels(180,
						getContext())));

		mCellLargeImage = new CTComponentImage(getContext(),
				mCellLargeImageContainer, false);
		mCellLargeImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mCellLargeImage.setMeasure(false);
		mCellLargeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mCellLargeImage.setEnabled(false);
		mCellLargeImageContainer.addView(mCellLargeImage, 0);

		mCellLargeImagePlayButton = new CTComponentActionBarButton(getContext(),
				"ind_detail_play.png");

		RelativeLayout.LayoutParams playImageParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		playImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCellLargeImagePlayButton.setLayoutParams(playImageParams);
		mCellLargeImageContainer.addView(mCellLargeImagePlayButton, 1);

		// Called before the panel is added, so the panel starts hidden. The same call also makes
		// the body and title image visible.
		hideLargeImage();

		addView(mCellLargeImageContainer);
	}

	/**
	 * Each button is created against its own new CTContainerClear, but is added to
	 * mButtonContainer. Labels and click actions are set later by populateButtons.
	 */
	private void addActionButtons() {
		mButtonContainer = new LinearLayout(getContext());
		Cursor data = mCTListObject.mActionButtonTypesCursor;

		mButtons = new ArrayList<>(data.getCount());

		if (data.moveToFirst()) {
			do {
				CTComponentButton button = new CTComponentButton(getContext(),
						new CTContainerClear(getContext()), 1);
				mButtons.add(button);
				mButtonContainer.addView(button);
			} while (data.moveToNext());

			addView(mButtonContainer);
		}
	}

	/**
	 * True only when a right gutter time exists and is currently visible.
	 */
	public boolean showingGutterTime() {
		return mGutterTimeRight != null
				&& mGutterTimeRight.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides the top line, circle and times, but leaves the bottom line visible. The marker
	 * container check covers the other fields, because they are all created in the same branch of
	 * addGutter.
	 */
	public void hideGutterTime() {
		if (mGutterMarkerContainer != null) {
			mTopLineMarker.setVisibility(View.GONE);
			mCircleMarker.setVisibility(View.GONE);
			mGutterTimeRight.setVisibility(View.GONE);

			if (mGutterTimeLeft != null)
				mGutterTimeLeft.setVisibility(View.GONE);
		}
	}

	public void showGutterTime() {
		if (mGutterMarkerContainer != null) {
			mTopLineMarker.setVisibility(View.VISIBLE);
			mCircleMarker.setVisibility(View.VISIBLE);
			mGutterTimeRight.setVisibility(View.VISIBLE);

			if (mGutterTimeLeft != null)
				mGutterTimeLeft.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Prefers the list_no_image asset from FileUtils and falls back to the bundled
	 * default_no_image resource when it returns null.
	 */
	public void setImagePlaceholder() {
		if (mImage != null) {

			Drawable defaultImage = FileUtils.getDrawable(getContext(),
					IMAGE_LIST_NO_IMAGE);

			if (defaultImage != null)
				mImage.setImageDrawable(defaultImage);
			else
				mImage.setImageResource(R.drawable.default_no_image);
		}
	}

	public void hideFavoritesIcon() {
		if (mFavoriteIcon != null)
			mFavoriteIcon.setVisibility(View.GONE);
	}

	public void showFavoritesIcon() {
		if (mFavoriteIcon != null)
			mFavoriteIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * The large panel and the body/title image are shown as alternatives. Hiding the panel brings
	 * back the body and the title image, and showLargeImage does the reverse.
	 */
	public void hideLargeImage() {
		if (mCellLargeImageContainer != null)
			mCellLargeImageContainer.setVisibility(View.GONE);

		if (mCellContentContainer != null)
			mCellContentContainer.setVisibility(View.VISIBLE);

		if (mImage != null)
			mImage.setVisibility(View.VISIBLE);
	}

	public void showLargeImage() {
		if (mCellLargeImageContainer != null)
			mCellLargeImageContainer.setVisibility(View.VISIBLE);

		if (mCellContentContainer != null)
			mCellContentContainer.setVisibility(View.GONE);

		if (mImage != null)
			mImage.setVisibility(View.GONE);
	}

	/**
	 * mCellLargeImagePlayButton exists only when addLargeImage ran, which is for CTCellTimeline
	 * rows.
	 */
	public void hideLargeImagePlayButton() {
		mCellLargeImagePlayButton.setVisibility(View.GONE);
	}

	public void showLargeImagePlayButton() {
		mCellLargeImagePlayButton.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the top line's space, so the circle stays at the same
	 * height on the first row as on the others.
	 */
	public void setIsFirst(boolean isFirst) {
		if (mGutterMarkerContainer != null) {
			if (isFirst == true)
				mTopLineMarker.setVisibility(View.INVISIBLE);
			else
				mTopLineMarker.setVisibility(View.VISIBLE);
		}
	}

	protected SeedPreferences getSettings() {
		return mSettings;
	}

	/**
	 * The context must be a BaseFragmentActivity; any other context makes this cast throw
	 * ClassCastException.
	 */
	protected FragmentManager getFragmentManager() {
		return ((BaseFragmentActivity) getContext()).getSupportFragmentManager();
	}

	public void setTitleText(String text) {
		if (mCellTitleText != null)
			mCellTitleText.setText(text);
	}

	public void setImageDrawable(Drawable drawable) {
		if (mImage != null)
			mImage.setImageDrawable(drawable);
	}

	public void setLargeImageDrawable(Drawable drawable) {
		if (mCellLargeImage != null)
			mCellLargeImage.setImageDrawable(drawable);
	}

	public void setGutterTime(String gutterString) {
		if (mGutterTimeRight != null)
			mGutterTimeRight.setText(gutterString);
	}

	public LinearLayout getGutter() {
		return mGutter;
	}

	/**
	 * The left time exists only for timeline gutters. The right time is then set through the
	 * single-argument overload.
	 */
	public void setGutterTime(String gutterStringLeft, String gutterStringRight) {
		if (mGutterTimeLeft != null)
			mGutterTimeLeft.setText(gutterStringLeft);
		setGutterTime(gutterStringRight);
	}

	/**
	 * The value is always stored, but the view shows an empty string for zero or negative counts.
	 * For example, 0 shows nothing and 3 shows "3".
	 */
	public void setTotalFavorites(int totalFavorites) {
		mTotalFavorites = totalFavorites;

		if (mFavoriteTotal != null)
			if (mTotalFavorites > 0)
				mFavoriteTotal.setText(String.valueOf(totalFavorites));
			else
				mFavoriteTotal.setText("");
	}

	public int getTotalFavorites() {
		return mTotalFavorites;
	}

	public void setFavoritesIcon(String icon) {
		if (mFavoriteIcon != null)
			mFavoriteIcon.setImageName(icon);
	}

	public void setFavoritesIconDrawable(Drawable icon) {
		if (mFavoriteIcon != null)
			mFavoriteIcon.setImageDrawable(icon);
	}

	public void setDataId(int id) {
		this.mDataId = id;
	}

	public int getDataId() {
		return mDataId;
	}

	public int getGutterGravity() {
		return mGutterGravity;
	}

	public void setGutterGravity(int mGutterGravity) {
		this.mGutterGravity = mGutterGravity;
	}

	/**
	 * Logs when the icon is missing but still returns null. The caller in setupUserData only
	 * reaches this when favorites are shown.
	 */
	public CTComponentIcon getFavoritesIcon() {
		if (mFavoriteIcon == null)
			Log.e(LOG_TAG, "favorites icon null");

		return mFavoriteIcon;
	}

	public CTListObject getCTListObject() {
		return mCTListObject;
	}

	public ArrayList<CTCellLine> getCellLines() {
		if (mCellLines == null)
			Log.e(LOG_TAG, "mCellLines null!");

		return mCellLines;
	}

	/**
	 * Builds the header once and inserts it at index 0 above the gutter and title. Later calls
	 * only make it visible again. The same colour setting is applied to both the container and the
	 * text background.
	 */
	public void enableHeader() {
		if (mHeaderContainer == null || mHeaderText == null) {
			mHeaderContainer = new CTContainerStyled(getContext());
			mHeaderContainer.setBackgroundColor(ColorUtils
					.parseColorSetting(mSettings.getString(
							SETTING_CELL_HEADER_BACK_COLOR_PRESSED,
							DEFAULT_CELL_HEADER_BACK_COLOR)));
			mHeaderContainer.setTopPadding(10);
			mHeaderContainer.setBottomPadding(10);
			mHeaderContainer.init();

			mHeaderText = new CTComponentText(getContext(), mHeaderContainer);
			mHeaderText.setTextColor(ColorUtils.parseColorSetting(mSettings
					.getString(SETTING_CELL_HEADER_TEXT_COLOR,
							DEFAULT_CELL_HEADER_TEXT_COLOR)));

			mHeaderText.setBackgroundColor(ColorUtils.parseColorSetting(
					mSettings.getString(SETTING_CELL_HEADER_BACK_COLOR_PRESSED,
							DEFAULT_CELL_HEADER_BACK_COLOR)));
			mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);

			mHeaderContainer.addView(mHeaderText);
			addView(mHeaderContainer, 0);
		}
		mHeaderContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * True once enableHeader has run. Visibility is not checked.
	 */
	public boolean isHeadersEnabled() {
		return mHeaderContainer != null;
	}

	/**
	 * Calling this creates the header if needed, so setting text always shows a header.
	 */
	public void setHeaderText(String text) {
		enableHeader();
		mHeaderText.setText(text);
	}

	/**
	 * Returns an empty string rather than null when no header was ever built.
	 */
	public String getHeaderText() {
		return mHeaderText != null ? mHeaderText.getText().toString() : "";
	}

	/**
	 * mImage exists only when the list object shows an image, so call this only in that case.
	 */
	public void setImageScaleType(ImageView.ScaleType type) {
		mImage.setScaleType(type);
	}

	/**
	 * Fills the row in a fixed order: id, title, image, favorites, body lines, buttons. The body
	 * and button steps depend on the configuration cursors still having the same rows as at
	 * construction, so that their child views line up.
	 */
	public void populateImageAndInfo(Cursor cursor) {

		int tempColumnIndex = -1;

		tempColumnIndex = cursor.getColumnIndex(DB_COL_ID);
		setDataId(cursor.getInt(tempColumnIndex));

		populateName(cursor);

		populateImage(cursor);

		setupUserData(cursor);
		populateCellBody(cursor);
		populateButtons(cursor);
	}

	/**
	 * Maps the configured title type to a data column, using Name for any other type. When the
	 * column is missing (-1), the title keeps whatever text it had before.
	 */
	private void populateName(Cursor cursor) {
		int tempColumnIndex = -1;
		switch (mCTListObject.mTitleType) {

		case Name:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_NAME);
			break;
		case Location:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_LOCATION);
			break;
		case Description:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_DESCRIPTION);
			break;
		case CustomAtt1:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_1);
			break;
		case CustomAtt2:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_2);
			break;
		case CustomAtt3:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_3);
			break;
		case CustomAtt4:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_4);
			break;
		case CustomAtt5:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_5);
			break;
		case CustomAtt6:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_6);
			break;
		case CustomAtt7:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_7);
			break;
		case CustomAtt8:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_8);
			break;
		case CustomAtt9:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_9);
			break;
		case CustomAtt10:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_10);
			break;
		default:
			tempColumnIndex = cursor.getColumnIndex(DB_COL_NAME);

		}

		if (tempColumnIndex != -1)
			setTitleText(cursor.getString(tempColumnIndex));
	}

	/**
	 * Remembers the URL before loading. When a reused row is repopulated with another URL, a
	 * slower earlier load that completes afterwards is ignored. On failure or cancellation the
	 * placeholder shown at start stays in place.
	 */
	public void populateImage(final String imageURL) {
		mRequestedImageURL = imageURL;
		ImageLoader.getInstance().loadImage(imageURL,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setImagePlaceholder();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// TextUtils.equals also treats two nulls as equal, so a null URL is
						// compared without throwing.
						if (!TextUtils.equals(imageURL, mRequestedImageURL))
							return;
						// The loaded bitmap is wrapped with the app's resources so that it is
						// scaled for the display density.
						Drawable newImage = new BitmapDrawable(getContext()
								.getResources(), loadedImage);
						setImageDrawable(newImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});
	}

	/**
	 * The path is the "Medium" image directory followed by the file name stored in the row.
	 * Nothing is loaded when images are hidden or the Image column is absent.
	 */
	private void populateImage(Cursor cursor) {
		int tempColumnIndex = -1;
		tempColumnIndex = cursor.getColumnIndex(DB_COL_IMAGE);

		if (mCTListObject.isShowImage() && tempColumnIndex != -1) {
			String path = FileUtils.getImageDirectory(getContext(), "Medium")
					+ cursor.getString(tempColumnIndex);

			populateImage(path);

		}
	}

	/**
	 * Builds the same "Medium" path but puts the result in the large image. The placeholder at
	 * start goes to the title image, and unlike populateImage(String) there is no check against
	 * mRequestedImageURL.
	 */
	private void populateLargeImage(Cursor cursor) {
		int tempColumnIndex = -1;
		tempColumnIndex = cursor.getColumnIndex(DB_COL_IMAGE);
		if (mCTListObject.isShowImage() && tempColumnIndex != -1) {
			String path = FileUtils.getImageDirectory(getContext(), "Medium")
					+ cursor.getString(tempColumnIndex);

			ImageLoader.getInstance().loadImage(path,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							setImagePlaceholder();
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Drawable newImage = new BitmapDrawable(getContext()
									.getResources(), loadedImage);
							setLargeImageDrawable(newImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}

					});

		}
	}

	public void setFavoriteHolder(FavoriteHolder favoriteHolder) {
		mFavoriteHolder = favoriteHolder;
	}

	/**
	 * Syncs the toggle icon with the holder, shows the stored total plus one when the item is
	 * favorited, and installs a fresh click listener on each population. For example, a
	 * TotalFavorites value of 4 with isFavorited true shows 5.
	 */
	private void setupUserData(Cursor cursor) {
		if (mCTListObject.isShowingFavoritesList()) {

			if (mFavoriteHolder.isFavorited) {
				if (!mFavoriteIcon.isSelected())
					mFavoriteIcon.toggleButton();
			} else {
				if (mFavoriteIcon.isSelected())
					mFavoriteIcon.toggleButton();
			}

			int tempColumnIndex = cursor.getColumnIndex(DB_COL_TOTAL_FAVORITES);
			if (tempColumnIndex != -1 && mCTListObject.isShowingTotalFavoritesList()) {
				int totalFavorites = cursor.getInt(tempColumnIndex)
						+ (mFavoriteHolder.isFavorited ? 1 : 0);
				setTotalFavorites(totalFavorites);
			}

			getFavoritesIcon().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// In grid schedule mode a click counts only when onInterceptTouchEvent found
					// the touch on the icon. Outside that mode every click counts.
					if (!mCTListObject.isGridSchedule() || mPhysicallyTouched) {
						// The count is changed and the add or remove call is made before the flag
						// is flipped, so the branch uses the state from before the click.
						if (mFavoriteHolder.isFavorited) {
							if (mCTListObject.isShowingTotalFavoritesList())
								setTotalFavorites(getTotalFavorites() - 1);

							SeedUtils.removeFromFavorites(getContext(),
									mSettings, mFavoriteHolder,
									mCTListObject.mDataType,
									mCTListObject.mDataTypeIndex);

						} else {
							if (mCTListObject.isShowingTotalFavoritesList())
								setTotalFavorites(getTotalFavorites() + 1);

							SeedUtils.addAsFavorite(getContext(), mSettings,
									mFavoriteHolder, mCTListObject.mDataType,
									mCTListObject.mDataTypeIndex);

						}

						// The flag is flipped after the storage call, and the listener receives
						// the new state.
						mFavoriteHolder.isFavorited = !mFavoriteHolder.isFavorited;

						if (mFavoriteChangeListener != null)
							mFavoriteChangeListener
									.onFavoriteChanged(mFavoriteHolder.isFavorited);
					}
				}

			});
		}
	}

	/**
	 * Walks the configuration cursor alongside the body's child views. At each step it reads row
	 * i's type, icon and maximum line count, fills child i from the data cursor, and advances the
	 * configuration cursor at the end. This relies on addCellBody having created exactly one child
	 * per configuration row.
	 */
	public void populateCellBody(Cursor cursor) {
		// set up the views
		String temp = "";

		Cursor lineData = mCTListObject.mCellLineTypesCursor;
		if (lineData != null && lineData.moveToFirst())
			for (int i = 0; i < mCellContentContainer.getChildCount(); i++) {

				// The time zone comes from the data row and is used to format every date line in
				// it.
				TimeZone timeZone = SeedUtils.getTimeZoneFromCursor(cursor);

				CellLineType lineType = CellLineType.fromInt(lineData
						.getInt(lineData.getColumnIndex(DB_COL_LINE_TYPE)));
				CTCellLine ctCellLine = (CTCellLine) mCellContentContainer
						.getChildAt(i);

				// The icon comes from the configuration row, not the data row. A missing column or
				// an empty value both give an empty icon name.
				int iconColumnIndex = lineData
						.getColumnIndex(DB_COL_ICON);

				if (iconColumnIndex != -1) {
					temp = lineData.getString(iconColumnIndex);

					if (!StringUtils.isNullOrEmpty(temp))
						ctCellLine.setCellLineType(lineType, temp);
					else
						ctCellLine.setCellLineType(lineType, "");
				} else
					ctCellLine.setCellLineType(lineType, "");

				// Despite the variable name, this holds the MaxLines value. Values below 1 leave
				// the line's current maximum unchanged.
				int tempColumnIndex = lineData.getInt(lineData
						.getColumnIndex(DB_COL_MAX_LINES));

				if (tempColumnIndex >= 1)
					ctCellLine.getTextView().setMaxLines(tempColumnIndex);

				switch (lineType) {
				// A None line shows its fixed Label text from the configuration cursor rather than
				// any data column.
				case None:
					tempColumnIndex = lineData.getColumnIndex(DB_COL_LABEL);
					ctCellLine.setText(lineData.getString(tempColumnIndex));
					break;

				case Name:
					tempColumnIndex = cursor.getColumnIndex(DB_COL_NAME);
					ctCellLine.setText(cursor.getString(tempColumnIndex));
					break;

				case Location:
					tempColumnIndex = cursor.getColumnIndex(DB_COL_LOCATION);
					ctCellLine.setText(cursor.getString(tempColumnIndex));
					break;
				case Description:
					tempColumnIndex = cursor.getColumnIndex(DB_COL_DESCRIPTION);
					ctCellLine.setText(cursor.getString(tempColumnIndex));
					break;
				case CustomAtt1:
					tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_1);
					ctCellLine.setText(cursor.getString(tempColumnIndex));
					break;
				case CustomAtt2:
					tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_2);
					ctCellLine.setText(cursor.getString(tempColumnIndex));
					break;
				case CustomAtt3:
					tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_3);
					ctCellLine.setText(cursor.getString(tempColumnIndex));
					break;
				case CustomAtt4:
					tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_4);
					ctCellLine.setText(cursor.getString(tempColumnIndex));
					break;
				case CustomAtt5:
					tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_5);
					ctCellLine.setText(cursor.getString(tempColumnIndex));
					break;
				case CustomAtt6:
					tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_6);
					ctCellLine.setText(cursor.getString(tempColumnIndex));
					break;
				case CustomAtt7:
					tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_7);
					ctCellLine.setText(cursor.getString(tempColumnIndex));
					break;
				case CustomAtt8:
					tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_8);
					ctCellLine.setText(cursor.getString(tempColumnIndex));
					break;
				case CustomAtt9:
					tempColumnIndex = cursor.getColumnIndex(DB_COL_CUSTOM_ATT_9);
					ctCellLine.setText(cursor.getString(tempColumnIndex));
					break;
				case CustomAtt10:
					tempColumnIndex = cursor
							.getColumnIndex(DB_COL_CUSTOM_ATT_10);
					ctCellLine.setText(cursor.getString(tempColumnIndex));
					break;

				case StartDate: {
					tempColumnIndex = cursor.getColumnIndex(DB_COL_START_DATE);

					String dateFormat = Instance
							.getTimeFormatStartForInstance(getContext(),
									mInstanceID);

					SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
					sf.setTimeZone(timeZone);

					// Dates are stored as seconds. The 1000L factor makes the multiplication a
					// long, so large values do not overflow an int. For example, 1,000 seconds
					// becomes a Date of 1,000,000 ms.
					temp = sf.format(new Date(cursor.getLong(tempColumnIndex) * 1000L));
					ctCellLine.setText(temp);
				}

					break;

				case EndDate: {
					tempColumnIndex = cursor.getColumnIndex(DB_COL_END_DATE);

					String dateFormat = Instance
							.getTimeFormatEndForInstance(getContext(),
									mInstanceID);
					SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
					sf.setTimeZone(timeZone);

					temp = sf.format(new Date(cursor.getLong(tempColumnIndex) * 1000L));
					ctCellLine.setText(temp);
				}

					break;
				case DateRange: {

					int startDateColumnIndex = cursor
							.getColumnIndex(DB_COL_START_DATE);
					int endDateColumnIndex = cursor
							.getColumnIndex(DB_COL_END_DATE);

					String startDateFormat = Instance
							.getTimeFormatStartForInstance(getContext(),
									mInstanceID);
					String endDateFormat = Instance
							.getTimeFormatEndForInstance(getContext(),
									mInstanceID);

					SimpleDateFormat sf = new SimpleDateFormat(startDateFormat);
					sf.setTimeZone(timeZone);

					SimpleDateFormat sf2 = new SimpleDateFormat(endDateFormat);
					sf2.setTimeZone(timeZone);

					// The two formatted strings are joined directly, so any separator between
					// start and end must come from the format strings.
					temp = sf.format(new Date(cursor.getLong(startDateColumnIndex) * 1000L))
							+ sf2.format(new Date(cursor.getLong(endDateColumnIndex) * 1000L));

					ctCellLine.setText(temp);
				}
					break;

				case AverageRatings:
					tempColumnIndex = cursor
							.getColumnIndex(DB_COL_AVERAGE_RATING);
					// Average ratings are read as a double and handed to the line's rating display
					// instead of its text.
					ctCellLine.setRating(cursor.getDouble(tempColumnIndex));
					break;

				case TotalVotes:
					tempColumnIndex = cursor
							.getColumnIndex(DB_COL_TOTAL_VOTES);
					// Builds an English sentence with the right number. For example, 1 gives "1
					// other person has voted for this event" and 0 or 3 give "... other people
					// have voted ...".
					int totalVotes = cursor.getInt(tempColumnIndex);

					StringBuilder votingLine = new StringBuilder();

					votingLine.append(totalVotes);
					votingLine.append(" other");

					if (totalVotes != 1)
						votingLine.append(" people have");
					else
						votingLine.append(" person has");

					votingLine.append(" voted for this event");

					ctCellLine.setText(votingLine.toString());

					break;
				default:
					break;

				}

				lineData.moveToNext();
			}
	}

	/**
	 * Walks the button configuration cursor alongside the button views in the same way as
	 * populateCellBody. Each button's label defaults per type, and a new click listener replaces
	 * the old one on every population. Per-row values such as URLs are read now into final locals,
	 * so each click uses this row's value.
	 */
	private void populateButtons(Cursor cursor) {
		Cursor dButtons = mCTListObject.mActionButtonTypesCursor;

		if (dButtons != null)
			if (dButtons.moveToFirst())
				for (int i = 0; i < mButtonContainer.getChildCount(); i++) {
					String buttonText = "";
					int tempColumnIndex = -1;

					buttonText = dButtons.getString(dButtons
							.getColumnIndex(DB_COL_LABEL_TEXT));

					ActionButtonType buttonType = ActionButtonType
							.fromInt(dButtons.getInt(dButtons
									.getColumnIndex(DB_COL_BUTTON_TYPE)));
					final CTComponentButton button = (CTComponentButton) mButtonContainer
							.getChildAt(i);

					switch (buttonType) {

					case Share:
						if (StringUtils.isNullOrEmpty(buttonText))
							buttonText = BUTTON_SHARE_TEXT;

						button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								PropertyBag propertyBag = new PropertyBag();

								// send the caption
								String message = mSettings.getString(
										String.format("%1$sSocialCaption",
												mCTListObject.getSettingsPrefix()),
										"");

								message = message.replace("EVENTNAME",
										mSettings.getString("EventName", ""));

								if (!StringUtils.isNullOrEmpty(message))
									propertyBag.putStringByKey("message",
											message);

								URIRouter.launchClassByActionNumber(
										((Activity) getContext()), getContext(),
										mSettings, null, null,
										DispatchActions.ShareStatus,
										propertyBag);

							}
						});

						break;
					case Vote:
						// The voted state only picks the icon and the default label here. This
						// class never changes isVoted; that is left to the vote listener.
						if (mFavoriteHolder.isVoted) {
							button.setIconDrawable(IMAGE_ICON_LIST_VOTING);

							if (StringUtils.isNullOrEmpty(buttonText))
								buttonText = BUTTON_VOTED_TEXT;
						} else {
							button.setIconDrawable("");
							if (StringUtils.isNullOrEmpty(buttonText))
								buttonText = BUTTON_VOTE_TEXT;
						}

						button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The listener gets the clicked button and the vote state from
								// before the click.
								if (mOnVoteChangedListener != null)
									mOnVoteChangedListener.onVoteChangedListener(
											(CTComponentButton) v,
											mFavoriteHolder.isVoted);
							}
						});

						break;
					case TicketAPI:
						if (StringUtils.isNullOrEmpty(buttonText))
							buttonText = BUTTON_TICKETAPI_TEXT;

						button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								PropertyBag propertyBag = new PropertyBag();

								URIRouter.launchClassByActionNumber(
										(Activity) getContext(), getContext(),
										mSettings, null, null,
										DispatchActions.Ticketing, propertyBag);
							}
						});
						break;
					case Directions:
						if (StringUtils.isNullOrEmpty(buttonText))
							buttonText = BUTTON_DIRECTIONS_TEXT;

						tempColumnIndex = cursor
								.getColumnIndex(DB_COL_DIRECTIONS_URL);
						final String directionsURL = cursor
								.getString(tempColumnIndex);

						button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SeedUtils.launchUrl(getContext(), directionsURL);
							}
						});
						break;

					case Tickets:
						if (StringUtils.isNullOrEmpty(buttonText))
							buttonText = BUTTON_TICKETS_TEXT;

						tempColumnIndex = cursor
								.getColumnIndex(DB_COL_TICKET_URL);
						final String ticketsURL = cursor
								.getString(tempColumnIndex);

						button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SeedUtils.launchUrl(getContext(), ticketsURL);
							}
						});
						break;
					case Web:
						if (StringUtils.isNullOrEmpty(buttonText))
							buttonText = BUTTON_WEB_TEXT;

						tempColumnIndex = cursor.getColumnIndex(DB_COL_URL);
						final String url = cursor.getString(tempColumnIndex);

						button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SeedUtils.launchUrl(getContext(), url);
							}
						});
						break;

					case Phone:
						if (StringUtils.isNullOrEmpty(buttonText))
							buttonText = BUTTON_PHONE_TEXT;

						tempColumnIndex = cursor
								.getColumnIndex(DB_COL_PHONE_NUMBER);

						final String phonenum = cursor
								.getString(tempColumnIndex);

						button.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								PropertyBag propertyBag = new PropertyBag();
								propertyBag.putStringByKey("phonenum", phonenum);

								// Only the phone action passes a fragment manager, which again
								// requires the context to be a BaseFragmentActivity.
								URIRouter.launchClassByActionNumber(
										(Activity) getContext(), getContext(),
										mSettings,
										((BaseFragmentActivity) getContext())
												.getSupportFragmentManager(),
										null, DispatchActions.DialPhone,
										propertyBag);

							}
						});

						break;

					case Email:
						final String email;

						if (StringUtils.isNullOrEmpty(buttonText))
							buttonText = BUTTON_EMAIL_TEXT;

						tempColumnIndex = cursor
								.getColumnIndex(DB_COL_EMAIL);

						email = cursor.getString(tempColumnIndex);

						button.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								PropertyBag propertyBag = new PropertyBag();
								propertyBag.putStringByKey("email", email);
								// The subject is read at click time from DetailEmailSubject, or
								// from a default, with EVENTNAME replaced. Setting changes made
								// after population are therefore picked up.
								propertyBag.putStringByKey(
										"subject",
										mSettings
												.getString(
														"DetailEmailSubject",
														"Inquiry from EVENTNAME")
												.replace(
														"EVENTNAME",
														mSettings.getString(
																"EventName", "")));

								URIRouter.launchClassByActionNumber(
										(Activity) getContext(), getContext(),
										mSettings, null, null,
										DispatchActions.SendEmail, propertyBag);

							}
						});

						break;
					default:
						break;
					}

					// The label is applied after the switch so the per-type defaults take effect.
					// Moving the cursor here keeps configuration row i paired with button i.
					button.setText(buttonText);
					dButtons.moveToNext();
				}

	}

	/**
	 * In grid schedule mode, touches on the favorite icon go through to it with mPhysicallyTouched
	 * set, and all other touches are taken by this row. The bounds check is inclusive. For
	 * example, an icon at (300, 40) measuring 48 by 48 accepts x from 300 to 348 and y from 40 to
	 * 88.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mCTListObject.isGridSchedule()) {
			int x = Math.round(ev.getRawX());
			int y = Math.round(ev.getRawY());

			int[] location = new int[2];
			if (mFavoriteIcon != null)
				mFavoriteIcon.getLocationInWindow(location);

			if (mFavoriteIcon != null && (x >= location[0] && x <= location[0]
					+ mFavoriteIcon.getMeasuredWidth())
					&& (y >= location[1] && y <= location[1]
							+ mFavoriteIcon.getMeasuredHeight())) {
				mPhysicallyTouched = true;
				return false;
			} else {
				mPhysicallyTouched = false;
				return true;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * In grid schedule mode the row forwards a touch to the favorite icon only when the intercept
	 * flagged it. Otherwise it returns false so the touch is not consumed here. Rows without a
	 * favorite icon also return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCTListObject.isGridSchedule()) {
			if (getFavoritesIcon() != null)
				return mPhysicallyTouched ? getFavoritesIcon()
						.onTouchEvent(ev) : false;
		} else {
			return super.onTouchEvent(ev);
		}

		return false;
	}

	public void storeAdapterType(int type) {
		this.mAdapterTypeStorage = type;
	}

	public int getStoredAdapterType() {
		return mAdapterTypeStorage;
	}

	public ImageView getTitleImage() {
		return mImage;
	}

	public ImageView getLargeImage() {
		return mCellLargeImage;
	}

	public void setOnFavoriteChangedListener(OnFavoriteChangedListener listener) {
		mFavoriteChangeListener = listener;
	}

	public void setOnVoteChangedListener(OnVoteChangedListener listener) {
		mOnVoteChangedListener = listener;
	}

	/**
	 * Gives the title, body and large image parts one shared listener. The favorite icon and
	 * action buttons keep their own listeners. The large image parts are wired only when all three
	 * exist.
	 */
	protected void setOnCellClickListener(OnClickListener listener) {

		if (mCellTitleContainer != null)
			mCellTitleContainer.setOnClickListener(listener);

		if (mCellContentContainer != null)
			mCellContentContainer.setOnClickListener(listener);

		if (mCellLargeImageContainer != null && mCellLargeImage != null
				&& mCellLargeImagePlayButton != null) {
			mCellLargeImageContainer.setOnClickListener(listener);
			mCellLargeImage.setOnClickListener(listener);
			mCellLargeImagePlayButton.setOnClickListener(listener);
		}
	}

	public LinearLayout getCellContentContainer() {
		return mCellContentContainer;
	}

	public LinearLayout getCellTitleContainer() {
		return mCellTitleContainer;
	}

	/**
	 * TextView.getLineCount returns 0 until the text has been laid out, so this is meaningful only
	 * after layout.
	 */
	public int getTitleLineCount() {
		return mCellTitleText.getLineCount();
	}

	/**
	 * Reflects the configuration, not whether an image was actually loaded.
	 */
	public boolean isShowingTitleImage() {
		return mCTListObject.isShowImage();
	}

	public long getInstanceID() {
		return mInstanceID;
	}

	public void setInstanceID(long mInstanceID) {
		this.mInstanceID = mInstanceID;
	}

	/**
	 * Called after a counted favorite click, with the state after the flag has been flipped.
	 */
	public interface OnFavoriteChangedListener {

		void onFavoriteChanged(boolean isFavorited);

	}

	/**
	 * Called on every Vote button click, with the button that was clicked and the vote state the
	 * holder had at that moment.
	 */
	public interface OnVoteChangedListener {

		void onVoteChangedListener(CTComponentButton iconClicked,
				boolean isVoted);

	}
}
