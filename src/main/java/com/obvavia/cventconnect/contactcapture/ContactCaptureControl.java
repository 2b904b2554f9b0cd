package com.obvavia.cventconnect.contactcapture;

import java.util.Map;

/**
 * Interface used by the controls found within the Contact Capture Settings fragment
 */
public interface ContactCaptureControl {
	/**
	 * Gets all of the entries that need to be posted.
	 * @return Map that contains all of the values that need to be posted.
	 */
	Map<String, String> getEntries();
	
	/**
	 * Gets a particular entry key based on the location of the entry within the posted key set.
	 * @param index Location of the entry's key within the list of posted keys
	 * @return The key associated with the field
	 */
	String getEntryKey(int index);
	
	/**
	 * Gets a particular entry's value based on the location of the entry within the posted key set.
	 * @param index Location of the entry's value within the list of posted values
	 * @return The value associated with the given index
	 */
	String getEntryValue(int index);
	
	/**
	 * Gives input focus to the control
	 */
	void giveInputFocus();
	
	/**
	 * Checks if the field is valid.
	 * @return Returns true if the field is valid.
	 */
	boolean validate();
	
}
