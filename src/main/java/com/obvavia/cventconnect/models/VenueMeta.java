/*
 * Record of a venue item with an integer ID, an optional name and integer x and y values; the
 * three-argument constructor leaves the name null.
 */
package com.obvavia.cventconnect.models;

public class VenueMeta {
	public VenueMeta()
	{
		
	}
	public VenueMeta(int id, int x, int y)
	{
		mID = id;
		mX = x;
		mY = y;
	}
	public VenueMeta(int id, String name, int x, int y)
	{
		mID = id;
		mName = name;
		mX = x;
		mY = y;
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
	private int mX;
	public int getX()
	{
		return mX;
	}
	private int mY;
	public int getY()
	{
		return mY;
	}
}
