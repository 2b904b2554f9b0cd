package com.obvavia.cventconnect.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * A labelled text box of a form. Its value is the text typed in; a required one is valid only when that text is not
 * blank.
 */
@SuppressLint("ViewConstructor")
public class FormElementSingleText extends FormElementControl {

    public static final String REQUIRED_ERROR = "Required";

    protected TextView mLabelView;
    protected EditText mInput;

    public FormElementSingleText(Context context, SeedPreferences settings, String label,
            boolean isRequired, int inputType) {
        super(context, settings, label, isRequired);
        setOrientation(VERTICAL);

        mLabelView = new TextView(context);
        mLabelView.setText(label);
        mLabelView.setTextColor(mLabelColor);
        addView(mLabelView);

        mInput = new EditText(context);
        // a variation alone (e.g. e-mail address) is a variation of text
        mInput.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
        mInput.setSingleLine(true);
        addView(mInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void giveInputFocus() {
        mInput.requestFocus();
    }

    @Override
    public boolean validate() {
        if (isRequired() && getValue(0).trim().length() == 0) {
            mInput.setError(REQUIRED_ERROR);
            return false;
        }
        mInput.setError(null);
        return true;
    }

    /**
     * Gets the text typed in.
     * 
     * @param valueId not used: a text box has one value
     * @return the text
     */
    @Override
    public String getValue(int valueId) {
        return mInput.getText().toString();
    }

    @Override
    public void setValue(Object value) throws Exception {
        mInput.setText(value == null ? "" : value.toString());
    }

    /** Gives the text box a view id, by which the other text boxes of the form name it as their next or previous focus */
    public void setInputId(int id) {
        mInput.setId(id);
    }

    public void setNextFocus(int id) {
        mInput.setNextFocusDownId(id);
        mInput.setNextFocusRightId(id);
    }

    public void setPrevFocus(int id) {
        mInput.setNextFocusUpId(id);
        mInput.setNextFocusLeftId(id);
    }
}
