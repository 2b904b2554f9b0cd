/*
 * One-line list row that shows a link name and opens its URL when tapped. init inflates the
 * OneLine_Link layout into the view itself, then styles the background, indicator and text from
 * the settings and skin path. populateInfo fills the name and URL from a cursor row or from
 * strings, and onClick hands a non-empty URL to SeedUtils.launchUrl.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.drawables.CellStateListDrawable;
import com.obvavia.cventconnect.enums.CellLayoutType;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

public class ListCellLinkView extends RelativeLayout implements View.OnClickListener {

    private static final int ROOT_WIDTH = LayoutParams.MATCH_PARENT;
    private static final int ROOT_HEIGHT = LayoutParams.WRAP_CONTENT;
    /**
     * Rows inside a list need AbsListView.LayoutParams; this row spans the full width and wraps
     * its content height.
     */
    private static final AbsListView.LayoutParams ROOT_PARAMS = new AbsListView.LayoutParams(ROOT_WIDTH, ROOT_HEIGHT);

    public static final String SETTING_CELL_TEXT_COLOR = "DetailTextColor";
    public static final String DEFAULT_CELL_TEXT_COLOR = "#FF000000";
    public static final String SETTING_CELL_BACK_COLOR_PRESSED = "DetailContainerBackgroundColorPressed";
    public static final String DEFAULT_CELL_BACK_COLOR_PRESSED = "#C0000000";
    public static final String DEFAULT_CELL_BACK_COLOR = "#00000000";
    public static final String SKIN_IND_LINK = "ind_link.png";

    public static final String DB_COL_URL = "URL";
    public static final String DB_COL_NAME = "Name";

    protected SeedPreferences mSettings;
    protected String mSkinPath;
    protected String mDataUrl;
    protected TextView mLinkTextView;


    /**
     * Copies only the context, settings and skin path; the link text and URL are not carried over.
     */
    public ListCellLinkView(ListCellLinkView copy) {
        super(copy.getContext());
        this.init(copy.getSettings(), copy.getSkinPath());
    }

    public ListCellLinkView(Context context, SeedPreferences settings, String skinPath) {
        super(context);
        this.init(settings, skinPath);
    }

    public ListCellLinkView(Context context, SeedPreferences settings, String skinPath, String linkName, String linkUrl) {
        super(context);
        this.init(settings, skinPath);
        this.populateInfo(linkName, linkUrl);
    }

    protected void init(SeedPreferences settings, String skinPath) {
        this.setSettings(settings);
        this.setSkinPath(skinPath);

        this.setLayoutParams(ROOT_PARAMS);

        //Get the Layout ID based on the layout type
        CellLayoutType cellLayoutType = CellLayoutType.OneLine_Link;
        int layoutId = CellLayoutType.getLayoutID(cellLayoutType);

        //Inflate the layout into this view
        View.inflate(this.getContext(), layoutId, this);

        int defaultCellBackColor = Color.parseColor(DEFAULT_CELL_BACK_COLOR);
        int defaultCellBackColorPressed = ColorUtils.parseColorSetting(this.getSettings().getString(SETTING_CELL_BACK_COLOR_PRESSED, DEFAULT_CELL_BACK_COLOR_PRESSED));
        // The normal state draws a fully transparent background. The pressed state uses the
        // settings color, falling back to translucent black.
        CellStateListDrawable cellStateDrawable = new CellStateListDrawable(this.getContext(), this.getSkinPath(), "", "", defaultCellBackColor, defaultCellBackColorPressed);
        this.setBackgroundDrawable(cellStateDrawable);

        ImageView indImage = (ImageView) this.findViewById(R.id.list_item_link_ind);
        // The skin path is used as a format pattern with the indicator file name as its argument.
        // If no bitmap loads from that file, the bundled ind_link drawable is used instead.
        BitmapDrawable indBitmap = new BitmapDrawable(this.getResources(), String.format(this.getSkinPath(), ListCellLinkView.SKIN_IND_LINK));
        if (indBitmap.getBitmap() == null) {
            indImage.setImageResource(R.drawable.ind_link);
        } else {
            indImage.setImageDrawable(indBitmap);
        }
        int cellTextColor = ColorUtils.parseColorSetting(this.getSettings().getString(SETTING_CELL_TEXT_COLOR, DEFAULT_CELL_TEXT_COLOR));
        mLinkTextView = (TextView) this.findViewById(R.id.list_item_link_text);
        // The text view may be absent from the layout, so populateInfo(Cursor) checks it for null
        // as well.
        if (mLinkTextView != null) {
            mLinkTextView.setTextColor(cellTextColor);
        }
        // The whole row is the click target.
        setOnClickListener(this);
    }

    public void populateInfo(Cursor cursor) {
        if (mLinkTextView != null) {
            // getColumnIndex returns -1 for an absent column, so a cursor without Name or URL
            // leaves that value unchanged.
            int columnIndex = cursor.getColumnIndex(DB_COL_NAME);
            if (columnIndex != -1) {
                mLinkTextView.setText(cursor.getString(columnIndex));
            }
        }

        int columnIndex = cursor.getColumnIndex(DB_COL_URL);
        if (columnIndex != -1) {
            this.setDataUrl(cursor.getString(columnIndex));
        }
    }

    public void populateInfo(String linkName, String linkUrl) {
        mLinkTextView.setText(linkName);
        this.setDataUrl(linkUrl);
    }

    @Override
    public void onClick(View view) {
        String dataUrl = this.getDataUrl();
        // A null or empty URL makes the tap do nothing.
        if (dataUrl != null && !dataUrl.isEmpty()) {
            SeedUtils.launchUrl(this.getContext(), this.getDataUrl());
        }
    }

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

    public String getDataUrl() {
        return mDataUrl;
    }

    public void setDataUrl(String dataUrl) {
        mDataUrl = dataUrl;
    }

}
