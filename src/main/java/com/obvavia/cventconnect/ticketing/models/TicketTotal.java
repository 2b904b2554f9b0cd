/*
 * Holds an order's money figures (amount, service fee, subtotal and tax) as floats and passes them
 * between Android components through Parcelable. The four floats go out and come back in one fixed
 * order. isValid requires every figure to differ from the -1 marker and the validity flag to be
 * true.
 */
package com.obvavia.cventconnect.ticketing.models;

import android.os.Parcel;
import android.os.Parcelable;

public final class TicketTotal implements Parcelable {
	public static final Parcelable.Creator<TicketTotal> CREATOR = new Parcelable.Creator<TicketTotal>() {

		@Override
		public TicketTotal createFromParcel(Parcel in) {
			return new TicketTotal(in);
		}

		@Override
		public TicketTotal[] newArray(int size) {
			return new TicketTotal[size];
		}

	};

	private boolean mIsTotalValid = true;
	private String mErrorDescription;
	private String mErrorCode;

	/**
	 * -1 means unset. Zero is an allowed value, so a total with tax 0 can still be valid, but a
	 * real figure of -1 reads as unset.
	 */
	private float mAmount = -1;
	private float mServiceFee = -1;
	private float mSubTotal = -1;
	private float mTax = -1;

	public TicketTotal() {

	}

	public TicketTotal(float amount, float serviceFee, float subTotal, float tax) {
		this.mAmount = amount;
		this.mServiceFee = serviceFee;
		this.mSubTotal = subTotal;
		this.mTax = tax;
	}

	/**
	 * Reads amount, service fee, subtotal, tax, the exact order writeToParcel writes. The validity
	 * flag is not parcelled and comes back true.
	 */
	private TicketTotal(Parcel in) {
		mAmount = in.readFloat();
		mServiceFee = in.readFloat();
		mSubTotal = in.readFloat();
		mTax = in.readFloat();
	}

	public TicketTotal(boolean isTotalValid) {
		this.setValid(isTotalValid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeFloat(mAmount);
		out.writeFloat(mServiceFee);
		out.writeFloat(mSubTotal);
		out.writeFloat(mTax);

	}

	public float getAmount() {
		return mAmount;
	}

	public void setAmount(float amount) {
		this.mAmount = amount;
	}

	public float getServiceFee() {
		return this.mServiceFee;
	}

	public void setServiceFee(float amount) {
		this.mServiceFee = amount;
	}

	public float getSubTotal() {
		return this.mSubTotal;
	}

	public void setSubTotal(float amount) {
		this.mSubTotal = amount;
	}

	public float getTax() {
		return this.mTax;
	}

	public void setTax(float amount) {
		this.mTax = amount;
	}

	/**
	 * The && chain is the ternary's condition. TicketTotal(10f, 1.5f, 11.5f, 0f) is valid, while
	 * TicketTotal(true) is not, since all four figures stay -1. Comparing floats with -1 is exact,
	 * so only a stored -1.0 fails.
	 */
	public boolean isValid() {
		return mAmount != -1 && mServiceFee != -1 && mSubTotal != -1
				&& mTax != -1 ? mIsTotalValid : false;
	}

	public void setValid(boolean valid) {
		this.mIsTotalValid = valid;
	}

	public void setErrorMessage(String message) {
		setValid(false);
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
