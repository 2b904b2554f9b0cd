/*
 * Reports a radio group's selection as a single contact-capture entry under one key.
 */
package com.obvavia.cventconnect.contactcapture;

import android.content.Context;

import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.FormElementRadioGroup;

import java.util.HashMap;
import java.util.Map;

public class CCRadioGroupControl extends FormElementRadioGroup implements ContactCaptureControl {
	protected String mEntryKey;
	public CCRadioGroupControl(Context context, SeedPreferences settings, String entryKey, String label, String[] entryLabels, boolean isRequired, String skinPath) {
		super(context, settings, label, entryLabels, isRequired, skinPath);
		mEntryKey = entryKey;
	}

        public String getEntryKey(int entryValueIndex) {
            // The index is ignored because the whole group shares one key.
            return mEntryKey;
        }

        public String getEntryValue(int entryValueIndex) {
            return getValue(entryValueIndex);
        }
    
        @Override
        public Map<String, String> getEntries() {
            Map<String, String> map = new HashMap<String, String>();
            // Only index 0 is read, giving exactly one entry, the selection getValue reports.
            map.put(mEntryKey, getEntryValue(0));
            return map;
        }
}
