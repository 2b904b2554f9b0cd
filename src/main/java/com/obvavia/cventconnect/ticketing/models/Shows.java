/*
 * Wraps a list of Show with a list-level validity flag and error text. setErrorMessage clears the
 * flag, and isValid never looks at the contained shows.
 */
package com.obvavia.cventconnect.ticketing.models;

import java.util.ArrayList;
import java.util.List;

public final class Shows {
	private boolean mValidShowList = true;
	private String mErrorDescription;
	private String mErrorCode;

	private List<Show> mShows = new ArrayList<Show>();

	/**
	 * Duplicates and null are stored as given, in insertion order.
	 */
	public void add(Show show) {
		mShows.add(show);
	}

	public void setValid(boolean valid) {
		this.mValidShowList = valid;
	}

	public boolean isValid() {
		return this.mValidShowList;
	}

	public int size() {
		return mShows.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for any location outside 0 to size()-1.
	 */
	public Show get(int location) {
		return mShows.get(location);
	}

	public void setErrorMessage(String message) {
		this.mValidShowList = false;
		this.mErrorDescription = message;
	}

	public String getErrorMessage() {
		return mErrorDescription;
	}

	public void setErrorCode(String code) {
		this.mErrorCode = code;
	}

	public String getErrorCode() {
		return this.mErrorCode;
	}
}
