/*
 * Record of a named time interval with an integer ID and start and end values held as longs;
 * fields are set only by the constructor, and the no-argument form leaves zeros and a null name.
 */
package com.obvavia.cventconnect.models;

public class TimeInterval {
	public TimeInterval()
	{
		
	}
	public TimeInterval(int id, String name, long startDate, long endDate)
	{
		mID = id;
		mName = name;
		mStartDate = startDate;
		mEndDate = endDate;
	}
	private int mID;
	public int getID()
	{
		return mID;
	}
	private String mName;
	public String getName()
	{
		return mName;
	}
	private long mStartDate;
	public long getStartDate()
	{
		return mStartDate;
	}
	private long mEndDate;
	public long getEndDate()
	{
		return mEndDate;
	}
}
