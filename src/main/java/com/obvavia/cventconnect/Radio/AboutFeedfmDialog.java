/*
 * Shows a modal with a white background holding a logo image above a text taken from a string
 * resource. The text color comes from the shared settings. The constructor stores the context and
 * settings before it calls setup, because setup reads both fields and would get nulls if it ran
 * first.
 */
package com.obvavia.cventconnect.Radio;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.SettingNames;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerModal;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

public class AboutFeedfmDialog extends CTContainerModal {
    
	CTComponentImage mAboutImage;
	CTComponentText mAbout;
    SeedPreferences mSettings;
    Context mContext;
    
	// Constructor with setup method and passed variables
    public AboutFeedfmDialog(Context context, DataType dataType,
            SeedPreferences settings, String skin, String titleName) {
        super(context, titleName);
        mSettings = settings;
        mContext = context;
        setup();
    }
    
    public void setup(){
        setBackgroundColor(Color.WHITE);
        
        mAboutImage = new CTComponentImage(mContext, getBodyContainer(), "feedfm_logo.png", true);
        addView(mAboutImage);
        
        mAbout = new CTComponentText(mContext, getBodyContainer());
        mAbout.setText(R.string.about_feed);
        mAbout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // When the settings hold no TextColor entry, the fixed fallback string is used instead,
        // and parseColorSetting turns that string into the color int.
        mAbout.setTextColor(ColorUtils.parseColorSetting(mSettings.getString(
                SettingNames.TEXT_COLOR, "FFFF49E6")));
        addView(mAbout);   
    }
}
