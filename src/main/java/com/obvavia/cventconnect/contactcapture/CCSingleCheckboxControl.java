/*
 * Reports one checkbox as a single contact-capture entry, "1" when checked and "0" otherwise.
 */
package com.obvavia.cventconnect.contactcapture;

import android.content.Context;

import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.FormElementSingleCheckbox;

import java.util.HashMap;
import java.util.Map;

public class CCSingleCheckboxControl extends FormElementSingleCheckbox implements ContactCaptureControl {
    public static final String VALUE_UNCHECKED = "0";
    public static final String VALUE_CHECKED = "1";
    protected String mEntryKey;
    
    public CCSingleCheckboxControl(Context context, SeedPreferences settings, String entryKey, String label, boolean isRequired, String skinPath) {
        super(context, settings, label, isRequired, skinPath);
        mEntryKey = entryKey;
    }

    @Override
    public String getEntryKey(int entryValueIndex) {
        // The index is ignored; there is one key for the one checkbox.
        return mEntryKey;
    }

    @Override
    public String getEntryValue(int entryValueIndex) {
        // getValue here yields a boolean, which is mapped to the string constants above.
        return (getValue(entryValueIndex) ? VALUE_CHECKED : VALUE_UNCHECKED);
    }
    
    @Override
    public Map<String, String> getEntries() {
        Map<String, String> map = new HashMap<String, String>();
        // Index 0 is passed, though getEntryKey ignores it; the map always has exactly one entry.
        map.put(mEntryKey, getEntryValue(0));
        return map;
    }
}
