/*
 * Carries the parameters of one request. It holds an integer type plus whichever of URL, name and
 * value lists, feed list, sync request and ticket id the chosen constructor sets; the others stay
 * null or zero. It is Parcelable, so it can be passed between Android components, and
 * writeToParcel and the Parcel constructor must agree on field order.
 */
package com.obvavia.cventconnect.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for a request
 */
public class ComRequest implements Parcelable {
	public int mRequestType;
	public int mRetryTimes = 0;
	public String mUrl;
	public List<String> mPairNames;
	public List<String> mPairValues;
	public List<Feed> mFeeds;
	public SyncRequest mSyncRequest;
	public int mTicketId;

	public ComRequest(int requestType) {
		mRequestType = requestType;
	}

	public ComRequest(int requestType, SyncRequest syncRequest) {
		mRequestType = requestType;
		mSyncRequest = syncRequest;
	}

	public ComRequest(int requestType, String url) {
		mRequestType = requestType;
		mUrl = url;
	}

	public ComRequest(int requestType, String url, List<String> pairNames,
			List<String> pairValues) {
		mRequestType = requestType;
		mUrl = url;
		mPairNames = pairNames;
		mPairValues = pairValues;
	}

	public ComRequest(int requestType, String url, List<String> pairNames,
			List<String> pairValues, int ticket) {
		mRequestType = requestType;
		mUrl = url;
		mPairNames = pairNames;
		mPairValues = pairValues;
		mTicketId = ticket;
	}

	public ComRequest(int requestType, List<Feed> feeds) {
		mRequestType = requestType;
		mFeeds = feeds;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. The retry count and sync
	 * request are not in the parcel, so a rebuilt request has retry count 0 and a null sync
	 * request. All three lists are fresh ArrayLists here, never null.
	 */
	private ComRequest(Parcel in) {
		mRequestType = in.readInt();
		mUrl = in.readString();
		mPairNames = new ArrayList<String>();
		mPairValues = new ArrayList<String>();
		mFeeds = new ArrayList<Feed>();
		in.readStringList(mPairNames);
		in.readStringList(mPairValues);
		in.readList(mFeeds, Feed.class.getClassLoader());
		mTicketId = in.readInt();
	}

	public static final Parcelable.Creator<ComRequest> CREATOR = new Parcelable.Creator<ComRequest>() {
		@Override
		public ComRequest createFromParcel(Parcel in) {
			return new ComRequest(in);
		}

		@Override
		public ComRequest[] newArray(int size) {
			return new ComRequest[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must stay in step with the Parcel constructor: type, URL, names, values,
		// feeds, ticket.
		dest.writeInt(mRequestType);
		dest.writeString(mUrl);
		dest.writeStringList(mPairNames);
		dest.writeStringList(mPairValues);
		dest.writeList(mFeeds);
		dest.writeInt(mTicketId);
	}
}
