/*
 * Builds a frameless modal dialog with a coloured header bar, a title, and a close button whose
 * image comes from a cached skin folder. The five-argument constructor stores the context, the
 * settings and a skin path template. onCreateView reads these to style the views and then calls
 * the two register methods, which subclasses can override. When the fragment has no settings, as
 * after the empty constructor, it dismisses itself and builds no view.
 */
package com.obvavia.cventconnect.controllers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.CheckBoxListItemView;
import com.obvavia.cventconnect.views.GenericButton;

/**
 * The Class BaseCustomDialogControlFragment.
 */
public class BaseCustomDialogControlFragment extends DialogFragment implements
        CheckBoxListItemView.OnCheckboxListener {

    protected RelativeLayout mOutsideParentContainer;

    protected Context mContext;

    protected DataType mDataType;

    protected TextView mTitleLabel;

    protected GenericButton mDoneButton;

    /**
     * Holds the colour settings for the header bar and title; a null value is how onCreateView
     * detects an instance built without arguments.
     */
    protected SeedPreferences mSettings;

    /**
     * Format template ending in "%1$s"; for example, String.format(mSkinPath,
     * "button_title_close.png") yields the skins cache directory, then "/", the skin name, "/" and
     * that file name.
     */
    protected String mSkinPath;

    protected String mTitleName;
    protected ImageView mHeaderImageView;

    /**
     * The listener interface for receiving onFilterControl events.
     */
    public interface OnFilterControlListener {

        /**
         * Filter control dismissed.
         */
        void filterControlDismissed();
    }

    /**
     * Instantiates the dialog as the system recreates it: what the other constructor is given is not kept, so it
     * closes (see onCreateView).
     */
    public BaseCustomDialogControlFragment() {
    }

    /**
     * Instantiates a new base custom dialog control fragment.
     * 
     * @param context
     *            the context
     * @param dataType
     *            the data type
     * @param settings
     *            the ct settings
     * @param skin
     *            the skin
     * @param titleName
     *            the title name
     */
    public BaseCustomDialogControlFragment(Context context, DataType dataType,
            SeedPreferences settings, String skin, String titleName) {
        super();

        mContext = context;
        mDataType = dataType;
        mSettings = settings;

        // Builds the path template once, so each image lookup only has to substitute a file name.
        mSkinPath = FileUtils.getCacheDirectory(mContext,
                "skins", false, true).getPath()
                + "/" + skin + "/%1$s";

        mTitleName = titleName;
        // The style must be set here, before the dialog is created, for STYLE_NO_FRAME to drop the
        // default frame.
        this.setStyle(STYLE_NO_FRAME, R.style.Filter_Control_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Turning off dialog mode keeps the fragment from showing a dialog around a null view, and
        // dismissAllowingStateLoss still removes it if state has already been saved.
        if (mSettings == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.base_dialog_controller,
                container);
        // Wrap-content parameters let the dialog size itself to the layout rather than fill the
        // screen.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mHeaderImageView = (ImageView) rootView
                .findViewById(R.id.header_image_bg);
        // The two colour defaults use different forms, one without "#" and one with it, so
        // parseColorSetting receives both.
        mHeaderImageView.setBackgroundColor(ColorUtils.parseColorSetting(mSettings
                .getString("ModalBarColor",
                        "FF0400ff")));

        mTitleLabel = (TextView) rootView.findViewById(R.id.header_title);
        mTitleLabel.setText(mTitleName);
        mTitleLabel.setTextColor(ColorUtils.parseColorSetting(mSettings
                .getString("TitleColor",
                        "#000000")));

        mDoneButton = (GenericButton) rootView.findViewById(R.id.done_button);

        // Register any click listeners here
        mOutsideParentContainer = (RelativeLayout) rootView.findViewById(
                R.id.modal_controller_parent);

        // BitmapDrawable decodes the close image straight from the skin file path rather than from
        // app resources.
        mDoneButton
                .setBackgroundDrawable(new BitmapDrawable(
                        mContext.getResources(),
                        String.format(mSkinPath, "button_title_close.png")));

        // Registration runs only after every view field is assigned, because both methods and any
        // overrides read mDoneButton and mOutsideParentContainer.
        registerHeaderClickListeners();
        registerCancelClickListener();

        return rootView;
    }

    /**
     * Register header click listeners.
     */
    protected void registerHeaderClickListeners() {
        mDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Register cancel click listener.
     */
    protected void registerCancelClickListener() {

        // A tap on the parent container view closes the dialog the same way as the done button.
        mOutsideParentContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void checkboxClicked(CheckBoxListItemView v, Integer index) {
    }

}
