/*
 * Wraps a list of ShowTier with a list-level validity flag and error text. isValid reports only
 * that flag, not the validity of any contained tier.
 */
package com.obvavia.cventconnect.ticketing.models;

import java.util.ArrayList;
import java.util.List;

public final class ShowTiers {
	private boolean mValidShowTiersList = true;
	private String mErrorDescription;
	private String mErrorCode;

	private List<ShowTier> mShowTiers = new ArrayList<ShowTier>();

	/**
	 * The ArrayList keeps insertion order and accepts duplicates and null.
	 */
	public void add(ShowTier show) {
		mShowTiers.add(show);
	}

	public void setValid(boolean valid) {
		this.mValidShowTiersList = valid;
	}

	public boolean isValid() {
		return this.mValidShowTiersList;
	}

	public int size() {
		return mShowTiers.size();
	}

	/**
	 * Indexes into the list, so a location outside 0 to size()-1 throws IndexOutOfBoundsException.
	 */
	public ShowTier get(int location) {
		return mShowTiers.get(location);
	}

	public void setErrorMessage(String message) {
		this.mValidShowTiersList = false;
		this.mErrorDescription = message;
	}

	public String getErrorMessage() {
		return this.mErrorDescription;
	}

	public void setErrorCode(String code) {
		this.mErrorCode = code;
	}

	public String getErrorCode() {
		return this.mErrorCode;
	}
}
