/*
 * Pairs two text fields as one contact-capture control, each child a CCSingleTextInputControl with
 * its own entry key. The children are created with an empty key, and the constructor then gives
 * them entryKey1 and entryKey2. Keys come from the children and values from the parent's getValue.
 */
package com.obvavia.cventconnect.contactcapture;

import android.content.Context;

import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.FormElementDoubleText;
import com.obvavia.cventconnect.views.FormElementSingleText;

import java.util.HashMap;
import java.util.Map;

public class CCDoubleTextControl extends FormElementDoubleText implements ContactCaptureControl {
    public CCDoubleTextControl(Context context, SeedPreferences settings, String entryKey1, String label1, boolean required1, int inputType1, String entryKey2, String label2, boolean required2, int inputType2) {
	// After super returns, mControls must hold the two CCSingleTextInputControl children, or the
	// casts below fail.
	super(context, settings, label1, required1, inputType1, label2, required2, inputType2);
	((CCSingleTextInputControl) mControls[0]).setEntryKey(entryKey1);
	((CCSingleTextInputControl) mControls[1]).setEntryKey(entryKey2);
    }

    @Override
    protected void instantiateControls(FormElementSingleText[] controls, Context context, SeedPreferences settings, String[] labelArray, boolean[] isRequiredArray, int[] inputTypeArray) {
	// An empty key is a placeholder; the constructor replaces it once super returns.
	controls[0] = new CCSingleTextInputControl(context, settings, "", labelArray[0], isRequiredArray[0], inputTypeArray[0]);
	controls[1] = new CCSingleTextInputControl(context, settings, "", labelArray[1], isRequiredArray[1], inputTypeArray[1]);
    }

    @Override
    public String getEntryKey(int childValueIndex) {
        // The child ignores the index, so index 0 or 1 only selects which child's key is returned.
        return ((CCSingleTextInputControl)mControls[childValueIndex]).getEntryKey(childValueIndex);
    }

    @Override
    public String getEntryValue(int childValueIndex) {
	// The cast assumes the parent's getValue returns a String for text children.
	return (String) getValue(childValueIndex);
    }
    
    @Override
    public Map<String, String> getEntries() {
    	// If both keys are equal, the second field's value overwrites the first in the map.
    	Map<String, String> map = new HashMap<String, String>();
    	map.put(getEntryKey(0), getEntryValue(0));
    	map.put(getEntryKey(1), getEntryValue(1));
    	return map;
    }
    
    @Override
    public void setValues(String[] values) throws Exception {
        super.setValues(values);
    }
}
