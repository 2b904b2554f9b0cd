/*
 * Lays out the label and then a RadioGroup with one button per label, in the order of the labels.
 * Each button's view id is its index plus 1. getCheckedRadioButtonId gives -1 when nothing is
 * checked, so a positive id means a choice, and that id minus 1 is its index in mLabels. validate,
 * getValue and setValue all rely on this mapping.
 */
package com.obvavia.cventconnect.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * A form's choice of one among several labels. Its value is the label chosen ("" before a choice); a required one
 * is valid only once a label is chosen.
 */
@SuppressLint("ViewConstructor")
public class FormElementRadioGroup extends FormElementControl {

    protected RadioGroup mGroup;
    protected String[] mLabels;

    public FormElementRadioGroup(Context context, SeedPreferences settings, String label,
            String[] labels, boolean isRequired, String skinFilesRootPath) {
        super(context, settings, label, isRequired);
        setOrientation(VERTICAL);
        mLabels = labels;

        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(mLabelColor);
        addView(labelView);

        mGroup = new RadioGroup(context);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(context);
            // Ids start at 1 so that every chosen id is positive; for example, the third label
            // gets id 3 and maps back to mLabels[2].
            button.setId(i + 1);
            button.setText(labels[i]);
            button.setTextColor(mLabelColor);
            mGroup.addView(button);
        }
        addView(mGroup);
    }

    @Override
    public boolean validate() {
        return !isRequired() || mGroup.getCheckedRadioButtonId() > 0;
    }

    /** The label chosen, or "" */
    @Override
    public String getValue(int valueId) {
        int checked = mGroup.getCheckedRadioButtonId();
        return checked > 0 ? mLabels[checked - 1] : "";
    }

    @Override
    public void setValue(Object value) throws Exception {
        for (int i = 0; i < mLabels.length; i++) {
            // A value that matches no label leaves the current choice as it is. If labels repeat,
            // each match calls check, and the last one stays checked.
            if (mLabels[i].equals(value)) {
                mGroup.check(i + 1);
            }
        }
    }
}
