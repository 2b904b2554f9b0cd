/*
 * Shows one piece of detail text, either as a bold 28sp title or as a description. The text is
 * inflated from a layout that holds both text views, and the unused one is hidden. Text colours
 * come from settings, and an easy-reader mode switches both views to a fixed grey and back again.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;

public class DetailTextControlView extends LinearLayout {
    private SeedPreferences mSettings;
    private Context mContext;
    private boolean mReaderModeIsOn;
    private TextView mTitleView;
    private TextView mDescripView;
    /**
     * These colours are parsed in initiate and restored when reader mode is turned off; the one
     * for the type not shown stays 0.
     */
    private int mTitleTextColor;
    private int mDescripTextColor;
    private int mReaderModeColor;

    public enum DetailTextControlType {
        Title, Description
    }

    /**
     * Used for XML inflation; nothing is inflated here, so the text views stay null.
     */
    public DetailTextControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DetailTextControlView(Context context, DetailTextControlType type, String text, SeedPreferences settings, String settingPrefix) {
        super(context);
        mContext = context;
        // Nothing is inflated when type is null or text is null or empty, which leaves both text
        // views null.
        mSettings = settings;
        // The reader-mode grey is fixed rather than read from settings.
        mReaderModeColor = ColorUtils.parseColorSetting("#50595f");
        initiate(type, text);
        if (mReaderModeIsOn) {
            setEasyReaderModeOn(true);
        }
    }

    public DetailTextControlView(Context context, DetailTextControlType type, String text, SeedPreferences settings, String settingPrefix, boolean readerModeIsOn) {
        this(context, type, text, settings, settingPrefix);
        // Applied after the base constructor, so passing false re-applies the colours from
        // settings.
        setEasyReaderModeOn(readerModeIsOn);
    }

    private void initiate(DetailTextControlType type, String text) {
        if (type != null && !StringUtils.isNullOrEmpty(text)) {
            LayoutInflater.from(mContext).inflate(R.layout.detail_text_control, this, true);
            mTitleView = (TextView)this.findViewById(R.id.detail_title_text);
            mDescripView = (TextView)this.findViewById(R.id.detail_description_text);

            // Title and description read different colour keys, with white and black defaults
            // respectively.
            switch (type) {
                case Title:
                    mTitleTextColor = ColorUtils.parseColorSetting(mSettings.getString("DetailTitleTextColor", "FFFFFFFF"));
                    mTitleView.setText(text);
                    mTitleView.setTextColor(mTitleTextColor);
                    mTitleView.setTextSize(28);
                    mTitleView.setTypeface(null, Typeface.BOLD);
                    mTitleView.setVisibility(View.VISIBLE);
                    mDescripView.setVisibility(View.GONE);
                    break;
                case Description:
                    mDescripTextColor = ColorUtils.parseColorSetting(mSettings.getString("DetailTextColor", "FF000000"));
                    mDescripView.setText(text);
                    mDescripView.setTextColor(mDescripTextColor);
                    mDescripView.setVisibility(View.VISIBLE);
                    mTitleView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Requires the inflated text views, and the Boolean is unboxed, so null throws. Turning the
     * mode off restores the colours from initiate, which leaves 0 on the hidden view.
     */
    public void setEasyReaderModeOn(Boolean readerModeOn) {
        if (readerModeOn) {
            mTitleView.setTextColor(mReaderModeColor);
            mDescripView.setTextColor(mReaderModeColor);
        } else {
            mTitleView.setTextColor(mTitleTextColor);
            mDescripView.setTextColor(mDescripTextColor);
        }
    }
}
