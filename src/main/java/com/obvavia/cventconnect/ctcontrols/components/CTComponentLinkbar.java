/*
 * A horizontal bar of icons for a detail page. It holds one icon per contact action that is
 * flagged on for the settings prefix and has a non-empty value on the detail object: website,
 * tickets, phone, directions and email, in that order. The constructor sets a skin background,
 * width by layout attribute, margins and centering, then calls init and setupButtonBar. Each
 * icon's click puts the object's value into a PropertyBag and hands it to URIRouter with a
 * DispatchActions value. The bar hides itself when no icon was added.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerHorizontal;
import com.obvavia.cventconnect.dispatch.PropertyBag;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.DetailSettingsFlags;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.models.DataDetailObject;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;

/**
 * Special linkbar class for the details page - shows a button for each
 * enabled link of the detail object
 * 
 */
public class CTComponentLinkbar extends CTContainerHorizontal {

    private SeedPreferences mSettings;
    private String mSettingsPrefix;
    /**
     * Checked against counter before each add. With five candidate buttons and counter starting at
     * zero, the check never stops one.
     */
    private final int MAX_NUM_BUTTONS = 5;
    private Context mContext;
    private DataDetailObject mDetailObject;
    /**
     * Same template form as the image component: the skin folder followed by a %1$s placeholder
     * for a file name.
     */
    private String mSkinPath;

    /**
     * Implementation of the Linkbar that allows specifying the layout attribute
     */
    public CTComponentLinkbar(Context context, ICTParentContainer parentContainer, SeedPreferences settings, String settingsPrefix, DataDetailObject detailObj, XLayoutAttribute xLayoutAtt) {
        super(context, parentContainer);
        mSettings = settings;
        mSettingsPrefix = settingsPrefix;
        mContext = context;
        mDetailObject = detailObj;
        mSkinPath = String.format("%1$s/%2$s/%3$s", FileUtils.getCacheDirectory(context, "skins", false, true)
                    .getPath(), SeedPreferences.getSelectedSkin(context), "%1$s");
        // The background is read through FileUtils from the selected skin's files.
        Drawable rootBackground = FileUtils.getDrawable(mContext, "back_linkbar.png");

        // From Jelly Bean onward use setBackground, otherwise
        // setBackgroundDrawable
        if (AppConstants.SUPPORTS_JELLY_BEAN)
            setBackground(rootBackground);
        else
            setBackgroundDrawable(rootBackground);

        setOrientation(LinearLayout.HORIZONTAL);
        
        //If we are centering the links make it so the links aren't full width but just enough width to hold their images
        if (xLayoutAtt == XLayoutAttribute.Center) {
            setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // horizontal linkbars should be wrap content on height, Fill_PARENT on
        // width
        } else {
            setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setTopMargin(0);
        setSpacer(0);
        
        // Only Padding takes the parent's child margin; Center and other attributes keep no side
        // margin.
        if (xLayoutAtt == XLayoutAttribute.Padding) {
            setXMarginFromParent(parentContainer.getXMarginForChildren());
        }
        
        setGravity(Gravity.CENTER);

        // init components
        init();

        setupButtonBar();
    }

    public CTComponentLinkbar(Context context, ICTParentContainer parentContainer, SeedPreferences settings, String settingsPrefix, DataDetailObject detailObj) {
        this(context, parentContainer, settings, settingsPrefix, detailObj, XLayoutAttribute.Padding);
    }

    /**
     * Each call appends icons without removing earlier ones, so calling it again adds duplicates.
     * mDetailObject must be non-null because every branch reads a field from it.
     */
    public void setupButtonBar() {

        int counter = 0;

        // Web Button
        if (SeedPreferences.hasFlag(mSettingsPrefix, DetailSettingsFlags.GoToSite)
                && !StringUtils.isNullOrEmpty(mDetailObject.websiteUrl)) {

            CTComponentIcon actionBarButton = new CTComponentIcon(mContext, "button_linkbar_website.png");
            actionBarButton.setId(R.id.detail_button_web);
            actionBarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PropertyBag propertyBag = new PropertyBag();
                    // The handler reads mDetailObject when clicked, so later changes to its URL
                    // fields change what opens.
                    propertyBag.putStringByKey("url", mDetailObject.websiteUrl);
                    // getContext() is cast to Activity, so the bar must be built with an Activity
                    // context.
                    URIRouter.launchClassByActionNumber((Activity) getContext(), getContext(), mSettings, null, null, DispatchActions.OpenURL, propertyBag);

                }
            });
            if (counter <= MAX_NUM_BUTTONS) {
                addView(actionBarButton);
                counter++;
            }

        }

        // Tickets button
        if (SeedPreferences.hasFlag(mSettingsPrefix, DetailSettingsFlags.GoToTickets) && !StringUtils.isNullOrEmpty(mDetailObject.ticketUrl)) {
            CTComponentIcon actionBarButton = new CTComponentIcon(mContext, "button_linkbar_tickets.png");
            actionBarButton.setId(R.id.detail_button_ticket);
            actionBarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PropertyBag propertyBag = new PropertyBag();
                    propertyBag.putStringByKey("url", mDetailObject.ticketUrl);
                    URIRouter.launchClassByActionNumber((Activity) getContext(), getContext(), mSettings, null, null, DispatchActions.OpenURL, propertyBag);
                }
            });
            if (counter <= MAX_NUM_BUTTONS) {
                addView(actionBarButton);
                counter++;
            }

        }

        // Phone Button
        if (SeedPreferences.hasFlag(mSettingsPrefix, DetailSettingsFlags.DialPhone) && !StringUtils.isNullOrEmpty(mDetailObject.phoneNumber)) {

            CTComponentIcon actionBarButton = new CTComponentIcon(mContext, "button_linkbar_phone.png");
            actionBarButton.setId(R.id.detail_button_phone);
            actionBarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PropertyBag propertyBag = new PropertyBag();
                    propertyBag.putStringByKey("phonenum", mDetailObject.phoneNumber);
                    // Phone and directions also pass a support fragment manager, which needs
                    // mContext to be a BaseFragmentActivity.
                    URIRouter.launchClassByActionNumber((Activity) getContext(), getContext(), mSettings, ((BaseFragmentActivity)mContext).getSupportFragmentManager(), null, DispatchActions.DialPhone, propertyBag);
                }
            });
            if (counter <= MAX_NUM_BUTTONS) {
                addView(actionBarButton);
                counter++;
            }

        }

        // Direction Button
        if (SeedPreferences.hasFlag(mSettingsPrefix, DetailSettingsFlags.GetDirections)
                && !StringUtils.isNullOrEmpty(mDetailObject.directionUrl)) {
            CTComponentIcon actionBarButton = new CTComponentIcon(mContext, "button_linkbar_directions.png");
            actionBarButton.setId(R.id.detail_button_directions);
            actionBarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PropertyBag propertyBag = new PropertyBag();
                    propertyBag.putStringByKey("url", mDetailObject.directionUrl);
                    URIRouter.launchClassByActionNumber((Activity) getContext(), getContext(), mSettings, ((BaseFragmentActivity)mContext).getSupportFragmentManager(), null, DispatchActions.Directions, propertyBag);
                }
            });

            if (counter <= MAX_NUM_BUTTONS) {
                addView(actionBarButton);
                counter++;
            }
        }

        // Email Button
        if (SeedPreferences.hasFlag(mSettingsPrefix, DetailSettingsFlags.SendEmail) && !StringUtils.isNullOrEmpty(mDetailObject.email)) {
            CTComponentIcon actionBarButton = new CTComponentIcon(mContext, "button_linkbar_email.png");
            actionBarButton.setId(R.id.detail_button_email);
            actionBarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PropertyBag propertyBag = new PropertyBag();
                    propertyBag.putStringByKey("email", mDetailObject.email);
                    // Example: with the default subject and EventName "Expo" this gives "Inquiry
                    // from Expo"; with no EventName it gives "Inquiry from ".
                    propertyBag.putStringByKey("subject",
                            mSettings.getString("DetailEmailSubject", "Inquiry from EVENTNAME").replace("EVENTNAME", mSettings.getString("EventName", "")));
                    URIRouter.launchClassByActionNumber((Activity) getContext(), getContext(), mSettings, null, null, DispatchActions.SendEmail, propertyBag);

                }
            });

            if (counter <= MAX_NUM_BUTTONS) {
                addView(actionBarButton);
                counter++;
            }
        }

        // GONE removes the bar from layout entirely when no action qualified, rather than leaving
        // an empty strip.
        if (counter == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

}
