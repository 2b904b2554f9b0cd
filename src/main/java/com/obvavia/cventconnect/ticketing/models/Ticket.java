/*
 * Holds a ticket result made of a payment id, ticket id and amount string, passed between Android
 * components through Parcelable. Validity comes from both ids being set, the amount being present
 * and a separate flag.
 */
package com.obvavia.cventconnect.ticketing.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvavia.cventconnect.util.StringUtils;

public final class Ticket implements Parcelable {

	public static final Parcelable.Creator<Ticket> CREATOR = new Parcelable.Creator<Ticket>() {

		@Override
		public Ticket createFromParcel(Parcel in) {
			return new Ticket(in);
		}

		@Override
		public Ticket[] newArray(int size) {
			return new Ticket[size];
		}

	};

	private String mErrorDescription;
	private String mErrorCode;
	/**
	 * The flag and error strings are not parcelled, so a rebuilt Ticket has the flag true.
	 */
	private boolean mValidTicket = true;

	private long mPaymentID = -1;
	private long mTicketID = -1;
	private String mAmount = "";

	public Ticket() {
	}

	public Ticket(long paymentID, String amount, long ticketID) {
		this.mPaymentID = paymentID;
		this.mAmount = amount;
		mTicketID = ticketID;
	}

	/**
	 * Reads a long, a string, then a long, the same order writeToParcel uses. The amount sits
	 * between the two ids.
	 */
	private Ticket(Parcel in) {
		mPaymentID = in.readLong();
		mAmount = in.readString();
		mTicketID = in.readLong();
	}

	/**
	 * Ids stay at -1, so isValid is false even for true.
	 */
	public Ticket(boolean isTicketValid) {
		this.setValid(isTicketValid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mPaymentID);
		out.writeString(mAmount);
		out.writeLong(mTicketID);
	}

	public long getPaymentID() {
		return mPaymentID;
	}

	public void setPaymentID(long paymentID) {
		this.mPaymentID = paymentID;
	}

	public long getTicketID() {
		return mTicketID;
	}

	public void setTicketID(long ticketID) {
		this.mTicketID = ticketID;
	}

	public String getAmount() {
		return mAmount;
	}

	public void setAmount(String amount) {
		this.mAmount = amount;
	}

	/**
	 * True only when neither id is -1, StringUtils.isNullOrEmpty does not reject the amount, and
	 * the flag is true. For example, Ticket(12, "25.00", 40) is valid until setErrorMessage is
	 * called.
	 */
	public boolean isValid() {
		return mPaymentID != -1 && mTicketID != -1
				&& !StringUtils.isNullOrEmpty(mAmount) ? mValidTicket : false;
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

}
