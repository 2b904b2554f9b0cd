/*
 * Abstract base for form fields laid out as a LinearLayout. It stores the label, the required flag
 * and the settings, and applies a shared inner padding. The constructor also picks a label color
 * that stays readable on the form background. Subclasses supply validation and value access
 * through validate, getValue and setValue.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

public abstract class FormElementControl extends LinearLayout {

    protected static final String CONTROL_BACKGROUND_COLOR = "#ffffffff";
    protected static final String CONTROL_BORDER_COLOR = "#ff50595f";
    protected static final String CONTROL_TEXT_COLOR = "#ff50595f";
    protected boolean mIsRequired;
    protected String mLabel;
    protected SeedPreferences mSettings;
    protected int mLabelColor;

    public FormElementControl(Context context, SeedPreferences settings, String label,
            boolean isRequired) {
        super(context);
        mSettings = settings;
        mLabel = label;
        mIsRequired = isRequired;

        // Set a global layout padding
        int controlInnerPadding = getResources().getDimensionPixelSize(R.dimen.fe_control_padding);
        setPadding(controlInnerPadding, controlInnerPadding, controlInnerPadding,
                controlInnerPadding);

        // Both colors are lower-cased so the clash check below ignores letter case.
        String labelColorSetting = mSettings.getString("DetailTextColor", "#ff000000")
                .toLowerCase();
        String formBackgroundColorSetting = mSettings.getString("DetailContainerBackgroundColor",
                CONTROL_BACKGROUND_COLOR).toLowerCase();

        // Check for possible black-on-black.
        if (labelColorSetting.equals(formBackgroundColorSetting)) {
            // When the label and background colors are equal, a background ending in "000000" gets
            // a white label and any other background gets a black one. For example, "#FF000000" on
            // "#ff000000" becomes white.
            if (formBackgroundColorSetting.endsWith("000000")) {
                mLabelColor = ColorUtils.parseColorSetting(CONTROL_BACKGROUND_COLOR);
            } else {
                mLabelColor = ColorUtils.parseColorSetting("#ff000000");
            }
        } else {
            mLabelColor = ColorUtils.parseColorSetting(labelColorSetting);
        }
    }

    /**
     * Gets focus on this element.
     */
    public void giveInputFocus() {
        // Subclasses with several inputs can override this to focus a specific child.
        requestFocus();
    }

    /**
     * Gets this view's current label. e.g. "First Name"
     * 
     * @return the label
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Gets whether this view must have user input to be valid.
     * 
     * @return true if required, false otherwise
     */
    public boolean isRequired() {
        return mIsRequired;
    }

    public abstract boolean validate();

    public abstract Object getValue(int valueId);

    public abstract void setValue(Object value) throws Exception;

}
