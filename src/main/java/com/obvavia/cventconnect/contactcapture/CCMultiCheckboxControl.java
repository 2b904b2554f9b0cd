/*
 * Maps a group of checkboxes to contact-capture entries, one key per checkbox label by index, with
 * values "1" for checked and "0" for unchecked.
 */
package com.obvavia.cventconnect.contactcapture;

import android.content.Context;

import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.FormElementMultiCheckbox;

import java.util.HashMap;
import java.util.Map;

public class CCMultiCheckboxControl extends FormElementMultiCheckbox implements ContactCaptureControl {	
	public static final String VALUE_UNCHECKED = "0";
	public static final String VALUE_CHECKED = "1";
	protected String[] mEntryKeys;
	public CCMultiCheckboxControl(Context context, SeedPreferences settings, String[] entryKeys,  String label, String[] entryLabels, int minRequiredChoices, String skinPath) {
		super(context, settings, label, entryLabels, minRequiredChoices, skinPath);
		// mEntryKeys is set only when both arrays have equal lengths; otherwise the exception is
		// printed, not thrown.
		if (entryKeys.length != entryLabels.length) {
			Exception e = new Exception("Entry keys must match up 1:1 with entry labels.  One of these two arrays has more values than the other.");
			e.printStackTrace();
		} else mEntryKeys = entryKeys;
	}

	public String getEntryKey(int entryValueIndex) {
	    return mEntryKeys[entryValueIndex];
	}

	public String getEntryValue(int entryValueIndex) {
	    // getValue is cast to Boolean, so for index 2 a checked box gives "1".
	    return ((Boolean) getValue(entryValueIndex) ? VALUE_CHECKED : VALUE_UNCHECKED);
	}
	    
	public Map<String, String> getEntries() {
	    Map<String, String> map = new HashMap<String, String>();
	    // Duplicate keys keep only the last checkbox's value.
	    for (int i = 0; i < mEntryKeys.length; i++) {
	        map.put(mEntryKeys[i], getEntryValue(i));
	    }
	    return map;
	}

}
