/*
 * Holds one pricing tier of a show (tier ids, name, price, available count and an oversell flag)
 * and passes it between Android components through Parcelable. The CREATOR calls the private
 * Parcel constructor, whose read order must mirror writeToParcel. Unset markers and a separate
 * validity flag decide isValid, the same way Show does.
 */
package com.obvavia.cventconnect.ticketing.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvavia.cventconnect.util.StringUtils;

public final class ShowTier implements Parcelable {
	public static final Parcelable.Creator<ShowTier> CREATOR = new Parcelable.Creator<ShowTier>() {

		@Override
		public ShowTier createFromParcel(Parcel in) {
			return new ShowTier(in);
		}

		@Override
		public ShowTier[] newArray(int size) {
			return new ShowTier[size];
		}

	};

	/**
	 * None of these three error fields is parcelled, so a rebuilt tier starts with the flag true
	 * and no error.
	 */
	private String mErrorDescription;
	private String mErrorCode;
	private boolean mValidTicket = true;

	private boolean mAllowOversell = false;
	/**
	 * -1 and empty strings mark unset values, and isValid checks for them.
	 */
	private long mShowTierID = -1;
	private long mTierID = -1;
	private int mAvailableTickets = -1;
	private String mTierName = "";
	private String mTicketPrice = "";

	public ShowTier() {

	}

	public ShowTier(long showTierID, String tierName, long tierID) {
		this.mShowTierID = showTierID;
		this.mTierName = tierName;
		this.mTierID = tierID;
	}

	/**
	 * Reads two longs, two strings, an int, then the oversell flag, matching writeToParcel field
	 * for field. Reordering either side corrupts every value after the change.
	 */
	private ShowTier(Parcel in) {
		mShowTierID = in.readLong();
		mTierID = in.readLong();
		mTierName = in.readString();
		mTicketPrice = in.readString();
		mAvailableTickets = in.readInt();
		mAllowOversell = in.readInt() == 1 ? true : false;
	}

	/**
	 * The data fields stay unset, so isValid is false whatever is passed.
	 */
	public ShowTier(boolean isTicketValid) {
		this.setValid(isTicketValid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mShowTierID);
		out.writeLong(mTierID);
		out.writeString(mTierName);
		out.writeString(mTicketPrice);
		out.writeInt(mAvailableTickets);
		out.writeInt(mAllowOversell ? 1 : 0);
	}

	public long getShowTierID() {
		return mShowTierID;
	}

	public void setShowTierID(long showTierID) {
		this.mShowTierID = showTierID;
	}

	public long getTierID() {
		return mTierID;
	}

	public void setTierID(long tierID) {
		this.mTierID = tierID;
	}

	public String getTierName() {
		return mTierName;
	}

	public void setTierName(String tierName) {
		this.mTierName = tierName;
	}

	public String getTicketPrice() {
		return this.mTicketPrice;
	}

	public void setTicketPrice(String ticketPrice) {
		this.mTicketPrice = ticketPrice;
	}

	public int getAvailableTickets() {
		return this.mAvailableTickets;
	}

	public void setAvailableTickets(int availableTickets) {
		this.mAvailableTickets = availableTickets;
	}

	public boolean allowOversell() {
		return mAllowOversell;
	}

	public void setAllowOversell(boolean allowOversell) {
		this.mAllowOversell = allowOversell;
	}

	/**
	 * The && chain is the whole ternary condition. A tier made with ShowTier(3, "VIP", 9) still
	 * returns false until its price and available count are set, and even then only while the flag
	 * is true.
	 */
	public boolean isValid() {
		return mShowTierID != -1 && mTierID != -1
				&& (mAvailableTickets != -1)
				&& !StringUtils.isNullOrEmpty(mTierName)
				&& !StringUtils.isNullOrEmpty(mTicketPrice) ? mValidTicket
				: false;
	}

	public void setValid(boolean valid) {
		this.mValidTicket = valid;
	}

	public void setErrorMessage(String message) {
		this.mValidTicket = false;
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

	/**
	 * Comma-and-two-space list of the six data fields; a null string prints as null.
	 */
	public String getValuesAsString() {
		String s = mShowTierID + ",  " + mTierID + ",  " + mTierName + ",  "
				+ mTicketPrice + ",  " + mAvailableTickets + ",  "
				+ mAllowOversell;
		return "" + s;
	}
}
