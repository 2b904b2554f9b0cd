package com.obvavia.cventconnect.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

/**
 * Two single-line text fields side by side sharing one row. The row has an empty label and is
 * required if either field is.
 */
@SuppressLint("ViewConstructor")
public class FormElementDoubleText extends FormElementControl {

    public static final int LEFT_CONTROL_INDEX = 0;
    public static final int RIGHT_CONTROL_INDEX = 1;

    public static final int LEFT_CONTROL_ID = 100;
    /**
     * Input ids 100 and 101 link the two fields for next/previous focus.
     */
    public static final int RIGHT_CONTROL_ID = LEFT_CONTROL_ID + 1;

    public static final int NUM_CONTROLS = 2;
    public static final int SEPARATION_BETWEEN_CHILDREN = 3;

    protected FormElementSingleText[] mControls;
    protected int mLastKnownInvalidControlIndex;

    /**
     * Constructor. Sets up this form element by creating a set of two FormElementSingleTexts.
     * 
     * @param context the context of the current calling Activity.
     * @param settings the settings from which to pull color theme data.
     * @param label1 the label for the first text box.
     * @param required1 the required flag for the first text box.
     * @param inputType1 the input type of the first text box.
     * @param label2 the label for the second text box.
     * @param required2 the required flag for the second text box.
     * @param inputType2 the input type of the second text box.
     */
    public FormElementDoubleText(Context context, SeedPreferences settings, String label1,
            boolean required1, int inputType1, String label2, boolean required2, int inputType2) {
        super(context, settings, "", required1 || required2);

        // Set this as the parent control by setting up the basic params.
        setOrientation(HORIZONTAL);
        // A weight sum of 2 with weight 1 for each child gives each field half the width.
        setWeightSum(NUM_CONTROLS);
        setEnabled(false);

        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        // Each child pads 3 scaled pixels on its inner side, so the fields sit 6 scaled pixels
        // apart.
        int scaledChildSeparation = SeedUtils.getScaledPixels(SEPARATION_BETWEEN_CHILDREN, context);

        // Set up the two single text form elements as children.
        mControls = new FormElementSingleText[NUM_CONTROLS];
        String[] labels = { label1, label2 };
        boolean[] areRequired = { required1, required2 };
        int[] inputTypes = { inputType1, inputType2 };
        instantiateControls(mControls, context, settings, labels, areRequired, inputTypes);
        mControls[LEFT_CONTROL_INDEX].setPadding(0, 0, scaledChildSeparation, 0);
        mControls[LEFT_CONTROL_INDEX].setInputId(LEFT_CONTROL_ID);
        mControls[RIGHT_CONTROL_INDEX].setPadding(scaledChildSeparation, 0, 0, 0);
        mControls[RIGHT_CONTROL_INDEX].setInputId(RIGHT_CONTROL_ID);

        mControls[RIGHT_CONTROL_INDEX].setInputId(RIGHT_CONTROL_ID);
        addView(mControls[LEFT_CONTROL_INDEX], childLayoutParams);
        addView(mControls[RIGHT_CONTROL_INDEX], childLayoutParams);
        
        // Focus moves from left to right and back by input id.
        mControls[LEFT_CONTROL_INDEX].setNextFocus(RIGHT_CONTROL_ID);
        mControls[RIGHT_CONTROL_INDEX].setPrevFocus(LEFT_CONTROL_ID);
    }

    /**
     * Subclasses may override this, but they must fill both array slots before the constructor
     * uses them.
     */
    protected void instantiateControls(FormElementSingleText[] controlsArray, Context context,
            SeedPreferences settings, String[] labelArray, boolean[] isRequiredArray,
            int[] inputTypeArray) {
        controlsArray[LEFT_CONTROL_INDEX] = new FormElementSingleText(getContext(), mSettings,
                labelArray[LEFT_CONTROL_INDEX], isRequiredArray[LEFT_CONTROL_INDEX],
                inputTypeArray[LEFT_CONTROL_INDEX]);
        controlsArray[RIGHT_CONTROL_INDEX] = new FormElementSingleText(context, settings,
                labelArray[RIGHT_CONTROL_INDEX], isRequiredArray[RIGHT_CONTROL_INDEX],
                inputTypeArray[RIGHT_CONTROL_INDEX]);
    }

    @Override
    public boolean validate() {

        // When the left field fails, the right field is still validated so both show their error
        // state. The failing index is kept for giveInputFocus.
        if (!mControls[LEFT_CONTROL_INDEX].validate()) {
            mLastKnownInvalidControlIndex = LEFT_CONTROL_INDEX;
            mControls[RIGHT_CONTROL_INDEX].validate();// Give the second text
                                                      // box form semantic
                                                      // feedback as well.
            return false;
        }
        if (!mControls[RIGHT_CONTROL_INDEX].validate()) {
            mLastKnownInvalidControlIndex = RIGHT_CONTROL_INDEX;
            return false;// Easy exit with no EXTRA feedback.
        }
        return true;
    }

    @Override
    public void giveInputFocus() {
        // Before any failed validate the index defaults to 0, so focus goes to the left field.
        mControls[mLastKnownInvalidControlIndex].requestFocus();
    }

    /**
     * Gets the value of one of this class' two child control's values.
     * 
     * @param controlIndex the child control's index.
     * @return the child control's value.
     */
    @Override
    public Object getValue(int controlIndex) {
        // The index picks the child and is also passed on as its valueId. Only 0 or 1 is valid;
        // anything else throws ArrayIndexOutOfBoundsException.
        return mControls[controlIndex].getValue(controlIndex);
    }

    /**
     * Sets this class' two child controls' values.
     * 
     * @param value a string array, hopefully of length two.
     */
    @Override
    public void setValue(Object value) throws Exception {
        String[] valueAsArray;
        try {
            // A wrong type is rethrown as a checked Exception with a message. A null value passes
            // the cast and fails later in setValues.
            valueAsArray = (String[]) value;
        } catch (ClassCastException cce) {
            throw new Exception("The value of a " + this.getClass().getSimpleName()
                    + " must be a string array.");
        }
        setValues(valueAsArray);
    }

    /**
     * Sets this class' two child controls' values.
     * 
     * @param values a string array, hopefully of length two.
     */
    public void setValues(String[] values) throws Exception {
        // Extra elements beyond the first two are ignored.
        if (values.length < NUM_CONTROLS) {
            throw new Exception("The string array passed to " + FormElementDoubleText.class.getSimpleName()
                    + " must contain at least two String objects.");
        }
        mControls[LEFT_CONTROL_INDEX].setValue(values[LEFT_CONTROL_INDEX]);
        mControls[RIGHT_CONTROL_INDEX].setValue(values[RIGHT_CONTROL_INDEX]);
    }
}
