/*
 * Shows a modal with a white background, a caller-supplied message and an OK button that dismisses
 * it. The constructor keeps the context, settings and message in fields before calling setup,
 * which reads all three. The message and the button are each placed in their own clear container.
 * Those containers are added in order: text first, then button.
 */
package com.obvavia.cventconnect.Radio;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.obvavia.cventconnect.SettingNames;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerModal;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

public class NoSkipDialog extends CTContainerModal {
	
	CTComponentText mText;
    SeedPreferences mSettings;
    Context mContext;
    CTComponentButton mButton;
    String mShowText;
    
	// Constructor with setup method and passed variables
    public NoSkipDialog(Context context, DataType dataType,
            SeedPreferences settings, String skin, String titleName, String dialogText) {
        super(context, titleName);
        mSettings = settings;
        mContext = context;
        mShowText = dialogText;
        setup();
    }
    
    public void setup(){
        setBackgroundColor(Color.WHITE);
        
        // The message and the button are wrapped in separate containers, so each one is added to
        // the dialog as its own block.
        CTContainerClear t1 = new CTContainerClear(mContext, getBodyContainer());
        addView(t1);
        mText = new CTComponentText(mContext, getBodyContainer());
        mText.setText(mShowText);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Same color lookup as the about dialog: the TextColor setting, or the fixed fallback
        // string when it's unset.
        mText.setTextColor(ColorUtils.parseColorSetting(mSettings.getString(
                SettingNames.TEXT_COLOR, "FFFF49E6")));
        t1.addView(mText);
        
        CTContainerClear c1 = new CTContainerClear(mContext, getBodyContainer());
        addView(c1);
        
        mButton = new CTComponentButton(mContext, getBodyContainer());
        mButton.setText("OK");
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // Closing the modal is the button's only action.
               dismiss();
                
            }
           
        });
        c1.addView(mButton);
        
    }
	
}
