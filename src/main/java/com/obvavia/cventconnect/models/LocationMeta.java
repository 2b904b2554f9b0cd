/*
 * Holds one location post: a poster's ID and name, a timestamp, a point and a message. There are
 * no setters, so values come only from the constructor; the no-argument form leaves every field
 * null or zero.
 */
package com.obvavia.cventconnect.models;

import android.graphics.PointF;

public class LocationMeta {
	private String mFBID;
	private String mFBName;
	private long mTimestamp;
	private PointF mPoint;
	private String mMessage;
	
	public LocationMeta() {		
	}
	
	public LocationMeta(String FacebookID, String FacebookName, long Timestamp, PointF Location, String Message) {
		mFBID = FacebookID;
		mFBName = FacebookName;
		mTimestamp = Timestamp;
		mPoint = Location;
		mMessage = Message;
	}
	
	public String getFBID() {
		return mFBID;
	}
	
	public String getFBName() {
		return mFBName;
	}
	
	public long getTimeStamp() {
		return mTimestamp;
	}
	
	public PointF getPoint() {
		return mPoint;
	}
	
	public String getMessage() {
		return mMessage;
	}
}
