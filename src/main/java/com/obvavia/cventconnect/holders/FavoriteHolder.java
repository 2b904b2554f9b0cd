package com.obvavia.cventconnect.holders;

import android.database.Cursor;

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
	public boolean isFavorited;
	public boolean isVoted;

	public FavoriteHolder() {
	}

	/**
	 * Reads the row the list cursor is on; the times are in milliseconds
	 */
	public FavoriteHolder(Cursor c) {
		id = getInt(c, "_id");
		timeAssociationsId = getInt(c, "TimeAssociationID");
		startTime = getLong(c, "StartDate") * 1000L;
		endTime = getLong(c, "EndDate") * 1000L;
		name = getString(c, "Name");
		description = getString(c, "Description");
		location = getString(c, "Location");
		isFavorited = getInt(c, "Favorite") > 0;
		isVoted = getInt(c, "Vote") > 0;
	}

	private static int getInt(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index == -1 ? 0 : c.getInt(index);
	}

	private static long getLong(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index == -1 ? 0 : c.getLong(index);
	}

	private static String getString(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index == -1 ? null : c.getString(index);
	}
}
