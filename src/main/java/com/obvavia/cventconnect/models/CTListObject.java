/*
 * Holds the display settings for one list, keyed by a data type and its index, plus the configured
 * cell lines and action buttons for its cells. The constructor reads alignment, title type, two
 * bit-flag sets and the gutter date formats from SeedPreferences under a prefix derived from the
 * data type and index. It then queries the content resolver twice for the configured line rows and
 * button rows. getAdjustedListObject clones the object and filters both row sets against one data
 * row, keeping only the lines and buttons whose source column exists and holds a value, so the
 * original keeps its full configuration. The remaining methods read or toggle single bits in the
 * two flag fields, in memory only.
 */
package com.obvavia.cventconnect.models;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.ActionButtonType;
import com.obvavia.cventconnect.enums.CellLineType;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.EnumUtil;
import com.obvavia.cventconnect.enums.OptionSettingsFlags;
import com.obvavia.cventconnect.enums.TabAlignment;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

/**
 * Represents a single CTListView. Contains configurable options (gutter, actionbar, etc.) and maps to information about what content is shown in
 * each cell of the list.
 */
public class CTListObject {
    /**
     * Column names looked up in the data cursor passed to the adjust methods; each line or button
     * type is matched to one of these columns to test whether the current data row has a value for
     * it.
     */
    private static final String DB_COL_AVERAGE_RATING = "AverageRating";
    private static final String DB_COL_BUTTON_TYPE = "ButtonType";
    private static final String DB_COL_CUSTOM_ATT_1 = "CustomAtt1";
    private static final String DB_COL_CUSTOM_ATT_10 = "CustomAtt10";
    private static final String DB_COL_CUSTOM_ATT_2 = "CustomAtt2";
    private static final String DB_COL_CUSTOM_ATT_3 = "CustomAtt3";
    private static final String DB_COL_CUSTOM_ATT_4 = "CustomAtt4";
    private static final String DB_COL_CUSTOM_ATT_5 = "CustomAtt5";
    private static final String DB_COL_CUSTOM_ATT_6 = "CustomAtt6";
    private static final String DB_COL_CUSTOM_ATT_7 = "CustomAtt7";
    private static final String DB_COL_CUSTOM_ATT_8 = "CustomAtt8";
    private static final String DB_COL_CUSTOM_ATT_9 = "CustomAtt9";

    /**
     * Some of these names are read from the configuration cursors (_id, SortID, Label, LabelText,
     * LineType, ButtonType, the date formats, MaxLines, Icon) and others from the data cursor; _id
     * is used on both sides.
     */
    private static final String DB_COL_DATA_TYPE = "DataType";
    private static final String DB_COL_DATA_TYPE_INDEX = "DataTypeIndex";
    private static final String DB_COL_DESCRIPTION = "Description";
    private static final String DB_COL_DIRECTIONS = "DirectionsURL";
    private static final String DB_COL_EMAIL = "Email";
    private static final String DB_COL_END_DATE = "EndDate";
    private static final String DB_COL_END_DATE_FORMAT = "EndDateFormat";
    private static final String DB_COL_FAVORITE = "Favorite";
    private static final String DB_COL_ICON = "Icon";
    private static final String DB_COL_ID = "_id";
    private static final String DB_COL_IMAGE = "Image";
    private static final String DB_COL_LABEL = "Label";
    private static final String DB_COL_LABEL_TEXT = "LabelText";
    private static final String DB_COL_LINE_TYPE = "LineType";
    private static final String DB_COL_LOCATION = "Location";
    private static final String DB_COL_MAX_LINES = "MaxLines";
    private static final String DB_COL_NAME = "Name";
    private static final String DB_COL_PHONE_NUMBER = "PhoneNumber";
    private static final String DB_COL_SORT_ID = "SortID";
    private static final String DB_COL_START_DATE = "StartDate";
    private static final String DB_COL_START_DATE_FORMAT = "StartDateFormat";
    private static final String DB_COL_TICKET_URL = "TicketURL";
    private static final String DB_COL_TOTAL_FAVORITES = "TotalFavorites";
    private static final String DB_COL_TOTAL_VOTES = "TotalVotes";
    private static final String DB_COL_URL = "URL";
    private static final String DB_COL_VOTE = "Vote";
    private static final String LOG_TAG = CTListObject.class.getSimpleName();
    /**
     * Selection for both configuration queries; the two values are formatted straight into the
     * text and no selection arguments are passed, e.g. a data type whose toInt is 3 with index 0
     * gives DataType = 3 AND DataTypeIndex = 0.
     */
    private static final String QUERY_SELECTION_ARGS = "DataType = %1$s AND DataTypeIndex = %2$s";
    /**
     * Per-list key patterns where %1$s is replaced with mSettingsPrefix, so each data type and
     * index pair reads its own alignment, title type and gutter format.
     */
    private static final String SETTINGS_CELL_ALIGNMENT = "%1$sCellAlignment";
    private static final String SETTINGS_CELL_TITLE_FORMAT_TYPE = "%1$sCellTitleFormatType";
    private static final String SETTINGS_LIST_GUTTER_DATE_FORMAT = "%1$sListGutterDateFormat";
    /**
     * Timeline keys carry no prefix, so every Timeline list reads the same two formats whatever
     * its index.
     */
    private static final String SETTINGS_TIMELINE_DATE_FORMAT_LEFT = "TimelineDateFormatLeft";
    private static final String SETTINGS_TIMELINE_DATE_FORMAT_RIGHT = "TimelineDateFormatRight";

    /**
     * Configured action button rows for this list; after getAdjustedListObject the copy holds only
     * the buttons the current data row can serve.
     */
    public Cursor mActionButtonTypesCursor;
    public TabAlignment mCellAlignment;
    /**
     * Configured cell line rows for this list; after getAdjustedListObject the copy holds only the
     * lines whose data column has a value.
     */
    public Cursor mCellLineTypesCursor;
    private Context mContext;
    public DataType mDataType;
    public int mDataTypeIndex;
    /**
     * Filled only when the gutter flag is on and the type is not Timeline, otherwise left null;
     * when the gutter is on but no setting exists it is an empty string.
     */
    public String mListGutterDateFormat;
    /**
     * Bit set of OptionSettingsFlags read from the prefix plus Flags key, 0 when absent; the
     * paired getters and setters below each test or change one bit.
     */
    public int mOptionFlags;
    private Resources mResources;
    private SeedPreferences mSettings;
    private String mSettingsPrefix;
    /**
     * Filled, together with the right-hand format, only when the gutter flag is on and the type is
     * Timeline; otherwise both stay null.
     */
    public String mTimelineDateFormatLeft;
    public String mTimelineDateFormatRight;
    public CellLineType mTitleType;
    /**
     * Bit set of UserDataFlags read from the prefix plus UserDataFlags key, 0 when absent.
     */
    public int mUserDataFlags;
    /**
     * Not read from settings; false until setIsGridSchedule is called, and carried over by clone.
     */
    private boolean mIsGridSchedule = false;

    /**
     * Used only by clone, so a copy skips init and runs no settings reads or content queries.
     */
    private CTListObject() {
    }

    /**
     * Reads the settings and runs both configuration queries at once, so each construction touches
     * the settings store and the content resolver.
     */
    public CTListObject(Context context, DataType dataType, int dataTypeIndex) {
        init(context, dataType, dataTypeIndex);
    }

    @Override
    public CTListObject clone() {
        CTListObject result = new CTListObject();
        result.mDataType = mDataType;
        result.mDataTypeIndex = mDataTypeIndex;
        result.mContext = mContext;
        result.mSettings = mSettings;
        result.mResources = mResources;
        result.mSettingsPrefix = mSettingsPrefix;
        result.mCellAlignment = mCellAlignment;
        result.mTitleType = mTitleType;
        result.mOptionFlags = mOptionFlags;
        result.mUserDataFlags = mUserDataFlags;
        result.mTimelineDateFormatLeft = mTimelineDateFormatLeft;
        result.mTimelineDateFormatRight = mTimelineDateFormatRight;
        result.mListGutterDateFormat = mListGutterDateFormat;
        result.mIsGridSchedule = mIsGridSchedule;
        result.mActionButtonTypesCursor = new MergeCursor(new Cursor[]{mActionButtonTypesCursor});
        result.mCellLineTypesCursor = new MergeCursor(new Cursor[]{mCellLineTypesCursor});
        return result;
    }

    /**
     * Order matters: mSettingsPrefix must exist before any prefixed key is built, and mOptionFlags
     * must be read before gutterEnabled is checked, otherwise the gutter formats would never load.
     */
    private void init(Context context, DataType dataType, int dataTypeIndex) {
        mDataType = dataType;
        mDataTypeIndex = dataTypeIndex;
        mContext = context;
        mSettings = SeedPreferences.getSettings(context);
        mResources = context.getResources();
        mSettingsPrefix = DataType.getSettingsPrefix(mDataType, mDataTypeIndex);

        // Missing keys fall back to Left alignment and a None title type, so a prefix with no
        // saved values yields Left and None.
        mCellAlignment = TabAlignment.fromInt(mSettings.getInt(String.format(SETTINGS_CELL_ALIGNMENT, mSettingsPrefix), TabAlignment.Left.toInt()));

        mTitleType = CellLineType.fromInt(mSettings.getInt(String.format(SETTINGS_CELL_TITLE_FORMAT_TYPE, mSettingsPrefix), CellLineType.None.toInt()));

        // Keys are built by concatenation, e.g. a prefix P gives PFlags and PUserDataFlags.
        mOptionFlags = mSettings.getInt(mSettingsPrefix + "Flags", 0);
        mUserDataFlags = mSettings.getInt(mSettingsPrefix + "UserDataFlags", 0);

        // Gutter formats load only when the gutter bit is set; both branches default to an empty
        // string, so a set flag with no saved format gives "" rather than null.
        if (gutterEnabled()) {
            if (mDataType == DataType.Timeline) {
                mTimelineDateFormatLeft = mSettings.getString(SETTINGS_TIMELINE_DATE_FORMAT_LEFT, "");
                mTimelineDateFormatRight = mSettings.getString(SETTINGS_TIMELINE_DATE_FORMAT_RIGHT, "");
            } else {
                mListGutterDateFormat = mSettings.getString(String.format(SETTINGS_LIST_GUTTER_DATE_FORMAT, mSettingsPrefix), "");
            }
        }

        // Both queries run once per construction; clones reuse these results instead of querying
        // again.
        mActionButtonTypesCursor = getActionButtonTypes();
        mCellLineTypesCursor = getCellLineTypes();
    }

    /**
     * Adjusts the celltypes of this object based on the data type and availability of data presented to the list. Returns a clone of this object with the adjustments.
     */
    public CTListObject getAdjustedListObject(Cursor cursor) {
        // Works on a copy so the unfiltered configuration stays on this object and can be adjusted
        // again for the next data row. The data cursor is read at its current position, so the
        // caller must already have moved it onto a row; the two adjust steps touch different
        // fields and their order does not matter.
        CTListObject listObject = clone();
        listObject.adjustCellTypeCursor(cursor);
        listObject.adjustActionButtonTypesCursor(cursor);

        return listObject;
    }

    /**
     * Rebuilds the button rows, keeping each configured button only when the data row holds a
     * non-empty string in the column that button needs. If there are no configured rows,
     * moveToFirst fails and the field is left as it was.
     */
    private void adjustActionButtonTypesCursor(Cursor data) {
        if (mActionButtonTypesCursor.moveToFirst()) {
            String[] columnNames = mActionButtonTypesCursor.getColumnNames();
            MatrixCursor adjustedActionButtonTypesCursor = new MatrixCursor(
                    columnNames);

            do {
                // Button types not listed in the switch leave columnIndex at -1, so they are
                // always dropped.
                ActionButtonType buttonType = ActionButtonType.fromInt(mActionButtonTypesCursor.getInt(mActionButtonTypesCursor.getColumnIndex(DB_COL_BUTTON_TYPE)));
                int columnIndex = -1;

                switch (buttonType) {
                    // Share, Vote and TicketAPI only need the row to have an _id value; the other
                    // listed types need their own link or contact column.
                    case Share:
                    case Vote:
                    case TicketAPI:
                        columnIndex = data.getColumnIndex(DB_COL_ID);
                        break;
                    case Directions:
                        columnIndex = data.getColumnIndex(DB_COL_DIRECTIONS);
                        break;
                    case Tickets:
                        columnIndex = data.getColumnIndex(DB_COL_TICKET_URL);
                        break;
                    case Web:
                        columnIndex = data.getColumnIndex(DB_COL_URL);
                        break;
                    case Phone:
                        columnIndex = data.getColumnIndex(DB_COL_PHONE_NUMBER);
                        break;
                    case Email:
                        columnIndex = data.getColumnIndex(DB_COL_EMAIL);
                        break;
                }

                // A column missing from the data cursor (-1) or a null or empty value drops the
                // button, e.g. a Phone button is kept only when the row has a PhoneNumber column
                // with text in it.
                if (columnIndex != -1
                        && !StringUtils.isNullOrEmpty(data
                        .getString(columnIndex))) {
                    // Values go in a fixed order (_id, data type, data type index, SortID,
                    // LabelText, button type), so the button projection resource must list exactly
                    // six columns in that order, or MatrixCursor.addRow rejects the row for a
                    // count mismatch or the columns are mislabelled. Data type and index come from
                    // this object rather than from the source row.
                    adjustedActionButtonTypesCursor
                            .addRow(new Object[]{
                                    mActionButtonTypesCursor.getInt(mActionButtonTypesCursor.getColumnIndex(DB_COL_ID)),
                                    mDataType.toInt(),
                                    mDataTypeIndex,
                                    mActionButtonTypesCursor.getInt(mActionButtonTypesCursor.getColumnIndex(DB_COL_SORT_ID)),
                                    mActionButtonTypesCursor.getString(mActionButtonTypesCursor.getColumnIndex(DB_COL_LABEL_TEXT)),
                                    buttonType.toInt()});
                }
            } while (mActionButtonTypesCursor.moveToNext());

            // Replaces only this object's field; when reached through getAdjustedListObject, the
            // original object still holds its own wrapper around the source cursor.
            mActionButtonTypesCursor = adjustedActionButtonTypesCursor;
        }
    }

    /**
     * Same filtering as for buttons but for cell lines, testing values with
     * SeedUtils.isNullOrEmpty on the data cursor instead of reading a string first.
     */
    private void adjustCellTypeCursor(Cursor data) {
        if (mCellLineTypesCursor.moveToFirst()) {
            String[] columnNames = mCellLineTypesCursor.getColumnNames();
            MatrixCursor adjustedCellLineTypeCursor = new MatrixCursor(
                    columnNames);

            do {
                CellLineType lineType = CellLineType.fromInt(mCellLineTypesCursor.getInt(mCellLineTypesCursor.getColumnIndex(DB_COL_LINE_TYPE)));
                int columnIndex = -1;
                // Used only by DateRange, which needs both a start column and an end column.
                int endRangeIndex = -1;

                switch (lineType) {
                    case Name:
                        columnIndex = data.getColumnIndex(DB_COL_NAME);
                        break;
                    case Location:
                        columnIndex = data.getColumnIndex(DB_COL_LOCATION);
                        break;
                    case Description:
                        columnIndex = data.getColumnIndex(DB_COL_DESCRIPTION);
                        break;
                    case StartDate:
                        columnIndex = data.getColumnIndex(DB_COL_START_DATE);
                        break;
                    case EndDate:
                        columnIndex = data.getColumnIndex(DB_COL_END_DATE);
                        break;
                    case DateRange:
                        columnIndex = data.getColumnIndex(DB_COL_START_DATE);
                        endRangeIndex = data.getColumnIndex(DB_COL_END_DATE);
                        break;
                    case AverageRatings:
                        columnIndex = data.getColumnIndex(DB_COL_AVERAGE_RATING);
                        break;
                    case TotalVotes:
                        columnIndex = data.getColumnIndex(DB_COL_TOTAL_VOTES);
                        break;
                    case CustomAtt1:
                        columnIndex = data.getColumnIndex(DB_COL_CUSTOM_ATT_1);
                        break;
                    case CustomAtt2:
                        columnIndex = data.getColumnIndex(DB_COL_CUSTOM_ATT_2);
                        break;
                    case CustomAtt3:
                        columnIndex = data.getColumnIndex(DB_COL_CUSTOM_ATT_3);
                        break;
                    case CustomAtt4:
                        columnIndex = data.getColumnIndex(DB_COL_CUSTOM_ATT_4);
                        break;
                    case CustomAtt5:
                        columnIndex = data.getColumnIndex(DB_COL_CUSTOM_ATT_5);
                        break;
                    case CustomAtt6:
                        columnIndex = data.getColumnIndex(DB_COL_CUSTOM_ATT_6);
                        break;
                    case CustomAtt7:
                        columnIndex = data.getColumnIndex(DB_COL_CUSTOM_ATT_7);
                        break;
                    case CustomAtt8:
                        columnIndex = data.getColumnIndex(DB_COL_CUSTOM_ATT_8);
                        break;
                    case CustomAtt9:
                        columnIndex = data.getColumnIndex(DB_COL_CUSTOM_ATT_9);
                        break;
                    case CustomAtt10:
                        columnIndex = data.getColumnIndex(DB_COL_CUSTOM_ATT_10);
                        break;
                }

                // A DateRange line survives only when StartDate and EndDate are both present and
                // non-empty; e.g. a row with a StartDate but an empty EndDate keeps a StartDate
                // line and drops a DateRange line. Every other type needs only its single column.
                if (columnIndex != -1 &&
                        !SeedUtils.isNullOrEmpty(data, columnIndex) &&
                        (lineType != CellLineType.DateRange ||(endRangeIndex != -1 &&
                                !SeedUtils.isNullOrEmpty(data, endRangeIndex)))) {
                    // Ten values in fixed order (_id, data type, index, SortID, Label, LineType,
                    // StartDateFormat, EndDateFormat, MaxLines, Icon); the line projection
                    // resource must match this count and order.
                    adjustedCellLineTypeCursor
                            .addRow(new Object[]{
                                    mCellLineTypesCursor.getInt(mCellLineTypesCursor.getColumnIndex(DB_COL_ID)),
                                    mDataType.toInt(),
                                    mDataTypeIndex,
                                    mCellLineTypesCursor.getInt(mCellLineTypesCursor.getColumnIndex(DB_COL_SORT_ID)),
                                    mCellLineTypesCursor.getString(mCellLineTypesCursor.getColumnIndex(DB_COL_LABEL)),
                                    lineType.toInt(),
                                    mCellLineTypesCursor.getString(mCellLineTypesCursor.getColumnIndex(DB_COL_START_DATE_FORMAT)),
                                    mCellLineTypesCursor.getString(mCellLineTypesCursor.getColumnIndex(DB_COL_END_DATE_FORMAT)),
                                    mCellLineTypesCursor.getInt(mCellLineTypesCursor.getColumnIndex(DB_COL_MAX_LINES)),
                                    mCellLineTypesCursor.getString(mCellLineTypesCursor.getColumnIndex(DB_COL_ICON))});
                }
            } while (mCellLineTypesCursor.moveToNext());

            mCellLineTypesCursor = adjustedCellLineTypeCursor;
        }
    }

    /**
     * Queries the cell line configuration for this data type and index; the URI template takes the
     * package name as its only format argument, and the projection and sort order come from
     * resources.
     */
    private Cursor getCellLineTypes() {
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri contentURI = Uri.parse(String.format(
                mResources.getString(R.string.cell_line_format_uri),
                mContext.getPackageName()));
        return contentResolver.query(
                contentURI,
                mResources
                        .getStringArray(R.array.cell_line_format_projection),
                String.format(QUERY_SELECTION_ARGS,
                        String.valueOf(mDataType.toInt()),
                        String.valueOf(mDataTypeIndex)), null,
                mResources.getString(R.string.cell_line_format_sort));
    }

    /**
     * Same query shape as getCellLineTypes, but with the button URI, projection and sort
     * resources.
     */
    private Cursor getActionButtonTypes() {
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri contentURI = Uri.parse(String.format(
                mResources.getString(R.string.cell_button_format_uri),
                mContext.getPackageName()));
        return contentResolver.query(
                contentURI,
                mResources
                        .getStringArray(R.array.cell_button_format_projection),
                String.format(QUERY_SELECTION_ARGS,
                        String.valueOf(mDataType.toInt()),
                        String.valueOf(mDataTypeIndex)), null,
                mResources.getString(R.string.cell_button_format_sort));
    }

    public String getSettingsPrefix() {
        return mSettingsPrefix;
    }

    /**
     * Each getter tests one OptionSettingsFlags bit in mOptionFlags through EnumUtil.hasFlag; each
     * setter ORs the bit in or clears it with AND NOT, leaving the other bits untouched. For a
     * flag whose toInt is 4 and mOptionFlags of 5, clearing gives 1 and setting keeps 5.
     */
    public boolean hasSearchTitle() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.SearchTitle);
    }

    /**
     * Changes stay in memory; none of the setters writes back to the settings, so a new
     * CTListObject for the same list reads the stored values again.
     */
    public void setSearchTitle(boolean mSearchTitle) {
        if (mSearchTitle) {
            mOptionFlags |= OptionSettingsFlags.SearchTitle.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.SearchTitle.toInt();
        }
    }

    /**
     * Horizontal and vertical grid lines are separate bits and can be on together.
     */
    public boolean isShowingGridHorizontal() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.ShowGridHorizontal);
    }

    public void setShowGridHorizontal(boolean mShowGridHorizontal) {
        if (mShowGridHorizontal) {
            mOptionFlags |= OptionSettingsFlags.ShowGridHorizontal.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.ShowGridHorizontal.toInt();
        }
    }

    public boolean isShowingGridVertical() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.ShowGridVertical);
    }

    public void setShowGridVertical(boolean mShowGridVertical) {
        if (mShowGridVertical) {
            mOptionFlags |= OptionSettingsFlags.ShowGridVertical.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.ShowGridVertical.toInt();
        }
    }

    /**
     * True only when the list flag is set and the user-level alerts_reminders preference, default
     * true, is also on; the setter changes only the list flag, so a user who turned reminders off
     * still gets false.
     */
    public boolean remindersEnabled() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.RemindersEnabled) && mSettings.getBoolean("alerts_reminders", true);
    }

    public void setRemindersEnabled(boolean mRemindersEnabled) {
        if (mRemindersEnabled) {
            mOptionFlags |= OptionSettingsFlags.RemindersEnabled.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.RemindersEnabled.toInt();
        }
    }

    /**
     * Same two-level check as remindersEnabled, using the alerts_calendar preference with a
     * default of true.
     */
    public boolean calendarItemsEnabled() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.CalendarItemsEnabled) && mSettings.getBoolean("alerts_calendar", true);
    }

    public void setCalendarItemsEnabled(boolean mCalendarItemsEnabled) {
        if (mCalendarItemsEnabled) {
            mOptionFlags |= OptionSettingsFlags.CalendarItemsEnabled.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.CalendarItemsEnabled.toInt();
        }
    }

    public boolean dateSliderEnabled() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.DateSliderEnabled);
    }

    public void setDateSliderEnabled(boolean mDateSliderEnabled) {
        if (mDateSliderEnabled) {
            mOptionFlags |= OptionSettingsFlags.DateSliderEnabled.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.DateSliderEnabled.toInt();
        }
    }

    public boolean featureContentEnabled() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.FeatureContentEnabled);
    }

    public void setFeatureContentEnabled(boolean mFeatureContentEnabled) {
        if (mFeatureContentEnabled) {
            mOptionFlags |= OptionSettingsFlags.FeatureContentEnabled.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.FeatureContentEnabled.toInt();
        }
    }

    public boolean filterEnabled() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.FilterEnabled);
    }

    /**
     * Setter shares the getter's name and differs only by its boolean parameter.
     */
    public void filterEnabled(boolean mFilterEnabled) {
        if (mFilterEnabled) {
            mOptionFlags |= OptionSettingsFlags.FilterEnabled.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.FilterEnabled.toInt();
        }
    }

    /**
     * Read by init to decide whether gutter date formats are loaded; calling setGutterEnabled
     * later does not load them, so the format fields keep whatever init left.
     */
    public boolean gutterEnabled() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.GutterEnabled);
    }

    public void setGutterEnabled(boolean mGutterEnabled) {
        if (mGutterEnabled) {
            mOptionFlags |= OptionSettingsFlags.GutterEnabled.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.GutterEnabled.toInt();
        }
    }

    public boolean filterByLocationEnabled() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.FilterByLocationEnabled);
    }

    public void setFilterByLocationEnabled(boolean mFilterByLocationEnabled) {
        if (mFilterByLocationEnabled) {
            mOptionFlags |= OptionSettingsFlags.FilterByLocationEnabled.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.FilterByLocationEnabled.toInt();
        }
    }

    public boolean filterByCategoriesEnabled() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.FilterByCategoriesEnabled);
    }

    public void setFilterByCategoriesEnabled(boolean mFilterByCategoriesEnabled) {
        if (mFilterByCategoriesEnabled) {
            mOptionFlags |= OptionSettingsFlags.FilterByCategoriesEnabled.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.FilterByCategoriesEnabled.toInt();
        }
    }

    /**
     * Each Hide flag reads as hiding when its bit is set, the reverse of the Show flags.
     */
    public boolean isHidingComingUp() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.HideComingUp);
    }

    public void setHidingComingUp(boolean mHideComingUp) {
        if (mHideComingUp) {
            mOptionFlags |= OptionSettingsFlags.HideComingUp.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.HideComingUp.toInt();
        }
    }

    public boolean isHidingShowAll() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.HideShowAll);
    }

    public void setHideShowAll(boolean mHideShowAll) {
        if (mHideShowAll) {
            mOptionFlags |= OptionSettingsFlags.HideShowAll.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.HideShowAll.toInt();
        }
    }

    public boolean isSearchingDescription() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.SearchDescription);
    }

    public void setSearchDescription(boolean mSearchDescription) {
        if (mSearchDescription) {
            mOptionFlags |= OptionSettingsFlags.SearchDescription.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.SearchDescription.toInt();
        }
    }

    public boolean isShowingFavoritesList() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.ShowFavoritesList);
    }

    public void setShowFavoritesList(boolean mShowFavoritesList) {
        if (mShowFavoritesList) {
            mOptionFlags |= OptionSettingsFlags.ShowFavoritesList.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.ShowFavoritesList.toInt();
        }
    }

    public boolean isShowingTotalFavoritesList() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.ShowTotalFavoritesList);
    }

    public void setShowTotalFavoritesList(boolean mShowTotalFavoritesList) {
        if (mShowTotalFavoritesList) {
            mOptionFlags |= OptionSettingsFlags.ShowTotalFavoritesList.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.ShowTotalFavoritesList.toInt();
        }
    }

    /**
     * Tests the ShowImageList bit; isImageFill tests a separate bit, so the two can be set
     * independently.
     */
    public boolean isShowImage() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.ShowImageList);
    }

    public void setShowImage(boolean mShowImage) {
        if (mShowImage) {
            mOptionFlags |= OptionSettingsFlags.ShowImageList.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.ShowImageList.toInt();
        }
    }

    public boolean isImageFill() {
        return EnumUtil.hasFlag(mOptionFlags, OptionSettingsFlags.ImageFillList);
    }

    public void setImageFill(boolean mImageFill) {
        if (mImageFill) {
            mOptionFlags |= OptionSettingsFlags.ImageFillList.toInt();
        } else {
            mOptionFlags &= ~OptionSettingsFlags.ImageFillList.toInt();
        }
    }

    /**
     * Vote settings live in mUserDataFlags rather than mOptionFlags; the two flag sets are
     * independent bit fields with their own setters.
     */
    public boolean totalVotesEnabled() {
        return EnumUtil.hasFlag(mUserDataFlags, UserDataFlags.TotalVotesEnabled);
    }

    public void setTotalVotesEnabled(boolean votesEnabled) {
        if (votesEnabled) {
            mUserDataFlags |= UserDataFlags.TotalVotesEnabled.toInt();
        } else {
            mUserDataFlags &= ~UserDataFlags.TotalVotesEnabled.toInt();
        }
    }

    public boolean votesEnabled() {
        return EnumUtil.hasFlag(mUserDataFlags, UserDataFlags.VotesEnabled);
    }

    public void setVotesEnabled(boolean votesEnabled) {
        if (votesEnabled) {
            mUserDataFlags |= UserDataFlags.VotesEnabled.toInt();
        } else {
            mUserDataFlags &= ~UserDataFlags.VotesEnabled.toInt();
        }
    }

    /**
     * Returns the value given to setIsGridSchedule, false by default; clone copies it into
     * adjusted objects.
     */
    public boolean isGridSchedule() {
        return mIsGridSchedule;
    }

    /**
     * Stores the parameter as given; no settings are written.
     */
    public void setIsGridSchedule(boolean mFillingCell) {
        this.mIsGridSchedule = mFillingCell;
    }
}
