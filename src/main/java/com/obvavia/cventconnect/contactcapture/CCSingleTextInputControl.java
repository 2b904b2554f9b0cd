/*
 * Exposes one text field as a contact-capture entry keyed by mEntryKey.
 */
package com.obvavia.cventconnect.contactcapture;

import android.content.Context;

import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.FormElementSingleText;

import java.util.HashMap;
import java.util.Map;

public class CCSingleTextInputControl extends FormElementSingleText implements ContactCaptureControl {
	protected String mEntryKey;
	public CCSingleTextInputControl(Context context, SeedPreferences settings, String entryKey, String label, boolean isRequired, int inputType) {
		super(context, settings, label, isRequired, inputType);
		mEntryKey = entryKey;
	}

	public String getEntryKey(int entryValueIndex) {
	    return mEntryKey;
	}

	public String getEntryValue(int entryValueIndex) {
	    return getValue(entryValueIndex);
	}
	    
	public Map<String, String> getEntries() {
	    Map<String, String> map = new HashMap<String, String>();
	    // Reads the text from mInput directly rather than through getValue.
	    map.put(mEntryKey, mInput.getText().toString());
	    return map;
	}
	
	/**
	 * Used by CCDoubleTextControl to assign the real key after construction.
	 */
	protected void setEntryKey(String entryKey) {
	    mEntryKey = entryKey;
	}
}
