package com.obvavia.cventconnect.controllers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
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
 * The Class BaseCustomDialogControl.
 */
public class BaseCustomDialogControl extends Dialog implements
        CheckBoxListItemView.OnCheckboxListener {

    protected RelativeLayout mOutsideParentContainer;

    protected Context mContext;

    protected RelativeLayout mHeaderBackground;

    protected TextView mTitleLabel;

    /**
     * mCloseButton is looked up by the same id as mDoneButton, so both fields refer to one view.
     */
    protected GenericButton mDoneButton, mCloseButton;

    protected SeedPreferences mSettings;

    protected String mSkinPath;

    private DataType mDataType;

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
     * Instantiates a new base custom dialog control.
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

    public BaseCustomDialogControl(Context context, DataType dataType,
            SeedPreferences settings, String skin, String titleName) {

        super(context, R.style.Filter_Control_Dialog);
        // The content view must be set before the findViewById calls below, which return null
        // until it is.
        this.setContentView(R.layout.base_dialog_controller);

        mContext = context;
        setDataType(dataType);
        mSettings = settings;
        mCloseButton = (GenericButton) findViewById(R.id.done_button);

        // Must be set before setupHeaderAndFooter, which formats it with the close-button image
        // name. For skin "blue" the pattern is "<skins cache dir>/blue/%1$s".
        mSkinPath = FileUtils.getCacheDirectory(mContext,
                "skins", false, true).getPath()
                + "/" + skin + "/%1$s";

        setupHeaderAndFooter(titleName);
        // Touches outside the window cancel the dialog. Taps on the parent container are dismissed
        // separately in registerCancelClickListener.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Instantiates a new base custom dialog control.
     * 
     * @param context
     *            the context
     * @param settings
     *            the ct settings
     * @param skin
     *            the skin path
     * @param titleName
     *            the title name
     */
    public BaseCustomDialogControl(Context context, SeedPreferences settings,
            String skin, String titleName) {

        super(context, R.style.CT_Container_Modal);
        this.setContentView(R.layout.ct_container_modal);
        mCloseButton = (GenericButton) findViewById(R.id.done_button);

        mContext = context;
        mSettings = settings;
        // Used as a format pattern exactly as given, so the caller must pass a path that already
        // contains the %1$s placeholder. Unlike the other constructor, no cache directory or skin
        // folder is added.
        mSkinPath = skin;

        setupHeaderAndFooter(titleName);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Setup header and footer.
     * 
     * @param titleLabelText
     *            the title label text
     */
    private void setupHeaderAndFooter(final String titleLabelText) {

        mHeaderBackground = (RelativeLayout) findViewById(R.id.header);
        mHeaderBackground.setBackgroundColor(ColorUtils.parseColorSetting(mSettings
                .getString("ModalBarColor",
                        "FF0400ff")));

        mTitleLabel = (TextView) findViewById(R.id.header_title);
        mTitleLabel.setText(titleLabelText);

        mDoneButton = (GenericButton) findViewById(R.id.done_button);

        // Register any click listeners here
        mOutsideParentContainer = (RelativeLayout) this
                .findViewById(R.id.modal_controller_parent);

        mDoneButton.setBackgroundDrawable(new BitmapDrawable(
                mContext.getResources(), String.format(mSkinPath,
                        "button_title_close.png")));
        mTitleLabel.setTextColor(ColorUtils.parseColorSetting(mSettings
                .getString("TitleColor", "#000000")));

        // These protected hooks run from the constructor, so an override executes before the
        // subclass's own field initialisers have run.
        registerHeaderClickListeners();
        registerCancelClickListener();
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

        mOutsideParentContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns data type.
     * 
     * @return {@link DataType}
     */
    public DataType getDataType() {
        return mDataType;
    }

    /**
     * Sets data type.
     * 
     * @param dataType
     *            a new {@link DataType}
     */
    protected void setDataType(DataType dataType) {
        mDataType = dataType;
    }

    /**
     * Does nothing here; subclasses override it to react to checkbox taps.
     */
    @Override
    public void checkboxClicked(CheckBoxListItemView v, Integer index) {
    }

    /**
     * Set showing the close button. If false, hides it.
     * 
     * @param show
     *            the show
     */
    public void showCloseButton(boolean show) {
        // mCloseButton is the done button view, so hiding it also hides the done button. GONE also
        // frees its layout space.
        if (show)
            mCloseButton.setVisibility(View.VISIBLE);
        else
            mCloseButton.setVisibility(View.GONE);

    }
}
