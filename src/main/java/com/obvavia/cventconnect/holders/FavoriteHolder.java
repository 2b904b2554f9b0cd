package com.obvavia.cventconnect.holders;

/**
 * The data of an item that is favorited, and of the reminder or calendar entry made for it
 */
public class FavoriteHolder {
	public int id;
	public int timeAssociationsId;
	public long startTime;
	public long endTime;
	public String name;
	public String description;
	public String location;
}
