/*
 * Thin bar that shows the current filter description, with a clear button and clickable text that
 * call back into an OnFilterBarListener. The child views must already exist inside this layout
 * before initialize runs, because it only looks them up. initialize loads skin images from the
 * skins cache directory, applies the text color and hides the bar. showInfoBar and hideInfoBar
 * then toggle the bar's parent FrameLayout. The isCustomFiltered flag, when set, stops the text
 * from opening the filter control.
 */
package com.obvavia.cventconnect.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;

public class FilterBarView extends RelativeLayout {

    private Context mContext = null;
    /**
     * Receiver for clear and open-filter clicks. Every click handler checks it for null, so the
     * clicks do nothing while it is unset.
     */
    private OnFilterBarListener mCallBack = null;
    private RelativeLayout mFilterBarLayout = null;
    private BitmapDrawable mFilterBarBackground = null;
    private BitmapDrawable mClearX = null;
    private CTComponentIcon mClearFilter = null;
    private TextView mTextView = null;
    /**
     * Format pattern "<skins cache>/<skin>/%1$s", filled with an image file name by String.format.
     */
    private String mSkinPath;

    public FilterBarView(Context context) {
        super(context);
        mContext = context;
    }

    public FilterBarView(Context context, AttributeSet aSet) {
        super(context, aSet);
        mContext = context;
    }

    private boolean mIsCustomFiltered = false;

    public interface OnFilterBarListener {
        public abstract void filterInfoBarClear();

        public abstract void filterInfoBarOpenFilterControl();
    }
    
    /**
     * The flag is stored before delegating because setBackground, reached through the other
     * overload, reads it when deciding whether to attach the text click listener.
     */
    public void initialize(OnFilterBarListener callBack, SeedPreferences settings, String settingPrefix, String skin, boolean isCustomFiltered) {
        mIsCustomFiltered = isCustomFiltered;
        initialize(callBack, settings, settingPrefix, skin);
    }

    /**
     * The context must be an Activity, since it is cast to one to read the display metrics.
     * settingPrefix is not read.
     */
    public void initialize(OnFilterBarListener callBack, SeedPreferences settings, String settingPrefix, String skin) {
        DisplayMetrics display = new DisplayMetrics();
        ( (Activity) mContext ).getWindowManager().getDefaultDisplay().getMetrics(display);
        // Cache the skin directory path pattern into mSkinPath
        StringBuilder skinPathBuilder = new StringBuilder();
        skinPathBuilder.append(FileUtils.getCacheDirectory(mContext, "skins", false, true).getPath());
        skinPathBuilder.append("/");
        skinPathBuilder.append(skin);
        skinPathBuilder.append("/");
        skinPathBuilder.append("%1$s");
        mSkinPath = skinPathBuilder.toString();

        mCallBack = callBack;
        Resources resources = EventApplication.getContext().getResources();
        mFilterBarBackground = new BitmapDrawable(resources, String.format(mSkinPath, "back_" + "filterbar" + ".png"));
        mClearX = new BitmapDrawable(resources, String.format(mSkinPath, "button_"+ "filter_clear" + ".png"));
        
        // Scales the clear icon drawable to the device display density.
        mClearX.setTargetDensity(display);
        
        mFilterBarLayout = (RelativeLayout) findViewById(R.id.filter_bar_layout);
        mClearFilter = (CTComponentIcon) findViewById(R.id.clear_button);
        mTextView = (TextView) findViewById(R.id.filter_text);

        // Set text color
        mTextView.setTextColor(ColorUtils.parseColorSetting(settings.getString("FilterBarTextColor", "#ffffff")));
                
        // Initially hide the filter bar
        ((FrameLayout) mFilterBarLayout.getParent()).setVisibility(View.GONE); 
        
        // Set up actual behavior and apply theming
        setBackground();
        // Background and click wiring run last because they depend on the views and drawables
        // found just above.
        setClearButton();
    }

    public void showInfoBar(String infoString) {
        // A null or empty string leaves the earlier text in place and still shows the bar.
        if (!StringUtils.isNullOrEmpty(infoString)) {
            mTextView.setText(infoString);
        }
        ((FrameLayout) mFilterBarLayout.getParent()).setVisibility(View.VISIBLE);
    }

    public void hideInfoBar() {
        // Clears the text so that a later showInfoBar with an empty string shows a blank bar
        // rather than stale text.
        mTextView.setText("");
        ((FrameLayout) mFilterBarLayout.getParent()).setVisibility(View.GONE);
    }

    /*
     * Applies the background image and sets up the filter text click behavior
     */
    @SuppressWarnings("deprecation")
    private void setBackground() {
        if (mFilterBarBackground != null && mFilterBarLayout != null) {
            mFilterBarLayout.setBackgroundDrawable(mFilterBarBackground);
        }
        // Custom-filtered bars get no text click, so tapping the text does not open the filter
        // control.
        if (mTextView != null && !mIsCustomFiltered) {
            mTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (mCallBack != null) {
                        mCallBack.filterInfoBarOpenFilterControl();
                    }
                }
            });
        }
    }

    /*
     * Sets all functionality of the Clear Button
     */
    private void setClearButton() {
        // After initialize mClearX is always set, so the icon is applied by name whenever the
        // button view exists.
        if (mClearX != null && mClearFilter != null) {
            mClearFilter.setImageName("button_filter_clear.png");
        }
        if (mClearFilter != null) {
            mClearFilter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (mCallBack != null) {
                        mCallBack.filterInfoBarClear();
                    }
                }
            });
        }
    }
}
