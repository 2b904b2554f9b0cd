/*
 * Form field made of a labelled list of checkboxes, one row per entry in labels. The field counts
 * as required only when minRequiredChoices is positive. validate then needs at least that many
 * boxes checked and shows or hides an error icon to match. Each row reports clicks back to this
 * view, which hides the error icon as soon as the user changes a box.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

public class FormElementMultiCheckbox extends FormElementControl implements CheckBoxListItemView.OnCheckboxListener {

    protected CheckBoxListItemView[] mControls;
    /**
     * Number of checked boxes validate needs. Zero or less makes the field optional.
     */
    protected int mMinRequiredChoices;
    protected ImageView mErrorIndicator;

    public FormElementMultiCheckbox(Context context, SeedPreferences settings, String label,
            String[] labels, int minRequiredChoices, String skinFilesRootPath) {
        super(context, settings, label, minRequiredChoices > 0);

        mMinRequiredChoices = minRequiredChoices;
        mControls = new CheckBoxListItemView[labels.length];

        // Set this as the parent control by setting up the basic params.
        setOrientation(VERTICAL);

        // Inflate the special control layout.
        inflate(getContext(), R.layout.form_element_checkboxes, this);

        // Populate the label.
        TextView labelView = (TextView) findViewById(R.id.fe_checkboxes_label);
        labelView.setTextColor(mLabelColor);
        labelView.setText(mLabel);

        // Style the border.
        findViewById(R.id.fe_checkboxes_border).setBackgroundColor(
                ColorUtils.parseColorSetting(CONTROL_BORDER_COLOR));
        // Style the background.
        findViewById(R.id.fe_checkboxes_background).setBackgroundColor(
                ColorUtils.parseColorSetting(CONTROL_BACKGROUND_COLOR));

        // Populate the checkboxes.
        LinearLayout checkboxLayout = (LinearLayout) findViewById(R.id.fe_checkboxes);

        // Each row is inflated without a parent and then added to the checkbox container, with
        // this view registered as its click listener.
        for (int i = 0; i < labels.length; i++) {
            mControls[i] = (CheckBoxListItemView) View.inflate(getContext(),
                    R.layout.checkbox_list_item, null);
            mControls[i].initialize(this, 0, skinFilesRootPath, false, labels[i], false);
            checkboxLayout.addView(mControls[i]);
        }

        mErrorIndicator = (ImageView) findViewById(R.id.fe_checkboxes_error);
    }

    @Override
    public boolean validate() {
        if (isRequired()) {
            // The loop returns as soon as the count reaches the minimum. For example, with a
            // minimum of 2 and boxes 0 and 3 checked, the count is 1 at box 0 and 2 at box 3, so
            // the result is true.
            int count = 0;

            for (int i = 0; i < mControls.length; i++) {
                if (mControls[i].isChecked() && (++count >= mMinRequiredChoices)) {
                    mErrorIndicator.setVisibility(View.GONE);
                    return true;
                }
            }
            mErrorIndicator.setVisibility(View.VISIBLE);
            return false;
        } else {
            mErrorIndicator.setVisibility(View.GONE);
            return true;
        }
    }

    @Override
    public void checkboxClicked(CheckBoxListItemView view, Integer id) {
        // Any click on a box clears the error, even if the field is still short of the minimum.
        // The next validate call re-checks it.
        mErrorIndicator.setVisibility(View.GONE);
    }

    @Override
    public Object getValue(int valueId) {
        // valueId is the checkbox index, and the result is a Boolean for that box. An index
        // outside the labels array throws ArrayIndexOutOfBoundsException.
        return mControls[valueId].isChecked();
    }

    @Override
    public void setValue(Object value) throws Exception  {
    }

}
