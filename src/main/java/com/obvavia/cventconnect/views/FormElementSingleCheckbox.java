/*
 * Wraps one inflated checkbox_list_item view, with this element as its listener. validate and
 * getValue read the box's checked state only when they are called.
 */
package com.obvavia.cventconnect.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * A form's single check box with its label. A required one is valid only when checked.
 */
@SuppressLint("ViewConstructor")
public class FormElementSingleCheckbox extends FormElementControl implements CheckBoxListItemView.OnCheckboxListener {

    protected CheckBoxListItemView mControl;

    public FormElementSingleCheckbox(Context context, SeedPreferences settings, String label,
            boolean isRequired, String skinFilesRootPath) {
        super(context, settings, label, isRequired);
        mControl = (CheckBoxListItemView) View.inflate(getContext(), R.layout.checkbox_list_item, null);
        mControl.initialize(this, 0, skinFilesRootPath, false, label, false);
        addView(mControl);
    }

    @Override
    public boolean validate() {
        return !isRequired() || mControl.isChecked();
    }

    /**
     * Clicks are ignored because the state is read on demand, not tracked.
     */
    @Override
    public void checkboxClicked(CheckBoxListItemView view, Integer id) {
    }

    /** Whether the box is checked */
    @Override
    public Boolean getValue(int valueId) {
        return mControl.isChecked();
    }

    @Override
    public void setValue(Object value) throws Exception {
        // A value that is not a Boolean throws ClassCastException.
        mControl.setCheckedState((Boolean) value);
    }
}
