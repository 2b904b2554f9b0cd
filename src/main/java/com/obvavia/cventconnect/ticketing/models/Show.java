/*
 * Holds one show timing's ticketing data (ids, name, date, ticket counts, price and two flags) and
 * passes it between Android components through Parcelable. The CREATOR rebuilds an instance with
 * the private Parcel constructor, which must read fields in the order writeToParcel writes them.
 * Unset fields keep -1 or empty-string markers, and isValid combines those markers with a separate
 * flag that setValid and setErrorMessage control.
 */
package com.obvavia.cventconnect.ticketing.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvavia.cventconnect.util.StringUtils;

public final class Show implements Parcelable {

	public static final Parcelable.Creator<Show> CREATOR = new Parcelable.Creator<Show>() {

		@Override
		public Show createFromParcel(Parcel in) {
			return new Show(in);
		}

		@Override
		public Show[] newArray(int size) {
			return new Show[size];
		}
	};

	/**
	 * Error state is never written to the parcel, so an unparcelled copy has the flag true and no
	 * error text, even if the original had an error.
	 */
	private String mErrorDescription;
	private String mErrorCode;
	private boolean mValidTicket = true;

	/**
	 * -1 marks an id or count as unset, and isValid rejects any field still at -1, so a real value
	 * of -1 looks the same as unset.
	 */
	private long mShowID = -1;
	private long mShowTimingID = -1;
	private int mAvailableTickets = -1;
	private int mTicketsSold = -1;
	private boolean mHasTiers = false;
	private boolean mCheckedIn = false;

	private String mShowName = "";
	private String mShowDate = "";
	private String mTicketPrice = "";

	public Show() {

	}

	public Show(long showID, long showTimingID, String showName,
			String showDate, int availableTickets, boolean hasTiers,
			String ticketPrice, boolean checkedIn, int ticketSold) {

		this.mShowID = showID;
		this.mShowTimingID = showTimingID;
		this.mShowName = showName;
		this.mShowDate = showDate;
		this.mAvailableTickets = availableTickets;
		this.mHasTiers = hasTiers;
		this.mTicketPrice = ticketPrice;
		this.mCheckedIn = checkedIn;
		this.mTicketsSold = ticketSold;
	}

	/**
	 * Reads two longs, two strings, an int, the tiers flag, the price, the checked-in flag, then
	 * tickets sold, matching writeToParcel. A mismatch shifts every later value. Booleans arrive
	 * as ints, and any value other than 1 reads as false.
	 */
	private Show(Parcel in) {
		mShowID = in.readLong();
		mShowTimingID = in.readLong();
		mShowName = in.readString();
		mShowDate = in.readString();
		this.mAvailableTickets = in.readInt();
		this.mHasTiers = in.readInt() == 1 ? true : false;
		this.mTicketPrice = in.readString();
		this.mCheckedIn = in.readInt() == 1 ? true : false;
		this.mTicketsSold = in.readInt();
	}

	/**
	 * Only the flag is set and every data field keeps its unset marker, so isValid returns false
	 * here even when true is passed.
	 */
	public Show(boolean isTicketValid) {
		this.setValid(isTicketValid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mShowID);
		out.writeLong(mShowTimingID);
		out.writeString(mShowName);
		out.writeString(mShowDate);
		out.writeInt(mAvailableTickets);
		out.writeInt(mHasTiers ? 1 : 0);
		out.writeString(mTicketPrice);
		out.writeInt(mCheckedIn ? 1 : 0);
		out.writeInt(mTicketsSold);
	}

	public long getShowID() {
		return mShowID;
	}

	public void setShowID(long showID) {
		this.mShowID = showID;
	}

	public long getShowTimingID() {
		return mShowTimingID;
	}

	public void setShowTimingID(long timingID) {
		this.mShowTimingID = timingID;
	}

	public String getShowName() {
		return mShowName;
	}

	public void setShowName(String showName) {
		this.mShowName = showName;
	}

	public String getShowDate() {
		return mShowDate;
	}

	public void setShowDate(String showDate) {
		this.mShowDate = showDate;
	}

	public int getAvailableTickets() {
		return this.mAvailableTickets;
	}

	public void setAvailableTickers(int availableTickets) {
		this.mAvailableTickets = availableTickets;
	}

	public boolean hasTiers() {
		return this.mHasTiers;
	}

	public void setHasTiers(boolean hasTiers) {
		this.mHasTiers = hasTiers;
	}

	public String getTicketPrice() {
		return this.mTicketPrice;
	}

	public void setTicketPrice(String price) {
		this.mTicketPrice = price;
	}

	public boolean isCheckedIn() {
		return this.mCheckedIn;
	}

	public void setCheckedIn(boolean checkedIn) {
		this.mCheckedIn = checkedIn;
	}

	public int getTicketsSold() {
		return this.mTicketsSold;
	}

	public void setTicketsSold(int ticketsSold) {
		this.mTicketsSold = ticketsSold;
	}

	/**
	 * The whole && chain is the ternary's condition. The result is true only when no id or count
	 * is -1, StringUtils.isNullOrEmpty rejects none of name, date and price, and the flag is true.
	 * For example, a complete show returns false after setErrorMessage("Sold out").
	 */
	public boolean isValid() {
		return mShowID != -1 && mShowTimingID != -1
				&& !StringUtils.isNullOrEmpty(mShowName)
				&& !StringUtils.isNullOrEmpty(mShowDate)
				&& (mAvailableTickets != -1)
				&& !StringUtils.isNullOrEmpty(mTicketPrice)
				&& (mTicketsSold != -1) ? mValidTicket : false;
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
	 * Joins the nine data fields with a comma and two spaces, for example 5,  7,  Gala,  ... ;
	 * null strings print as null, and error fields are left out.
	 */
	public String getValuesAsString() {
		String s = mShowID + ",  " + mShowTimingID + ",  " + mShowName + ",  "
				+ mShowDate + ",  " + mAvailableTickets + ",  " + mHasTiers
				+ ",  " + mTicketPrice + ",  " + mCheckedIn + ",  "
				+ mTicketsSold;
		return "" + s;
	}
}
