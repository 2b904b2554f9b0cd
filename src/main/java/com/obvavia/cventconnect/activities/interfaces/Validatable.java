/*
 * Validation hook returning a HashMap from string keys to arbitrary values.
 */
package com.obvavia.cventconnect.activities.interfaces;

import java.util.HashMap;

public interface Validatable {

	public HashMap<String, Object> validate();
	
}
