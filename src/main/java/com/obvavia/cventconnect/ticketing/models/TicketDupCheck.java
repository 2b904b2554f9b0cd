/*
 * Holds the result of a duplicate-purchase check (a recent-purchase flag, transaction time, event
 * name, event id and quantity) and passes it between Android components through Parcelable. The
 * private Parcel constructor must read fields in writeToParcel's order. Unlike the other models,
 * isValid here reports only the validity flag and does not inspect the data fields.
 */
package com.obvavia.cventconnect.ticketing.models;

import android.os.Parcel;
import android.os.Parcelable;

public final class TicketDupCheck implements Parcelable {
	public static final Parcelable.Creator<TicketDupCheck> CREATOR = new Parcelable.Creator<TicketDupCheck>() {

		@Override
		public TicketDupCheck createFromParcel(Parcel in) {
			return new TicketDupCheck(in);
		}

		@Override
		public TicketDupCheck[] newArray(int size) {
			return new TicketDupCheck[size];
		}

	};

	/**
	 * The transaction time and event name start null, not empty, and getValuesAsString prints them
	 * as null until set.
	 */
	private boolean mHasPurchasedRecently;
	private String mTransactionTime;
	private String mEventName;

	private long mEventID = -1;
	private int mQuantity = -1;

	/**
	 * Set by setValid and cleared by setErrorMessage. It is not parcelled, so an unparcelled copy
	 * reads true.
	 */
	private boolean mValidDupCheck = true;
	private String mErrorDescription;
	private String mErrorCode;

	public TicketDupCheck() {
	}

	/**
	 * Reads the recent-purchase flag as an int (1 means true), two strings, a long, then an int,
	 * matching writeToParcel.
	 */
	private TicketDupCheck(Parcel in) {
		mHasPurchasedRecently = in.readInt() == 1 ? true : false;
		mTransactionTime = in.readString();
		mEventName = in.readString();
		mEventID = in.readLong();
		mQuantity = in.readInt();

	}

	/**
	 * Because isValid returns only the flag, TicketDupCheck(true) counts as valid with all data
	 * unset.
	 */
	public TicketDupCheck(boolean isTicketValid) {
		this.setValid(isTicketValid);
	}

	public TicketDupCheck(boolean hasPurchasedRecently,
			String transactionTime, String eventName, long eventID, int quantity) {
		this.mHasPurchasedRecently = hasPurchasedRecently;
		this.mTransactionTime = transactionTime;
		this.mEventName = eventName;
		this.mEventID = eventID;
		this.mQuantity = quantity;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mHasPurchasedRecently ? 1 : 0);
		out.writeString(mTransactionTime);
		out.writeString(mEventName);
		out.writeLong(mEventID);
		out.writeInt(mQuantity);
	}

	public boolean isValid() {
		return mValidDupCheck;
	}

	/**
	 * Only the text true, in any letter case, sets the flag, so "TRUE" gives true and "yes" gives
	 * false. The argument must not be null because equalsIgnoreCase is called on it.
	 */
	public void setHasPurchasedRecently(String hasPurchasedRecently) {
		if (hasPurchasedRecently.equalsIgnoreCase("true")) {
			mHasPurchasedRecently = true;
		} else {
			mHasPurchasedRecently = false;
		}
	}

	public boolean hasPurchasedRecently() {
		return mHasPurchasedRecently;
	}

	public void setTransactionTime(String transactionTime) {
		this.mTransactionTime = transactionTime;
	}

	public String getTransactionTime() {
		return mTransactionTime;
	}

	public void setEventName(String eventName) {
		this.mEventName = eventName;
	}

	public String getEventName() {
		return mEventName;
	}

	public void setEventID(long eventID) {
		this.mEventID = eventID;
	}

	public long getEventID() {
		return mEventID;
	}

	public void setQuantity(int quantity) {
		this.mQuantity = quantity;
	}

	public int getQuantity() {
		return mQuantity;
	}

	public void setValid(boolean valid) {
		this.mValidDupCheck = valid;
	}

	public void setErrorMessage(String message) {
		this.mValidDupCheck = false;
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

	public String getValuesAsString() {
		String s = mHasPurchasedRecently + ",  " + mTransactionTime + ",  "
				+ mEventName + ",  " + mEventID + ",  " + mQuantity;
		return "" + s;
	}
}
