/*
 * Collects two growable string lists, items and SQL, filled one value at a time. The getters
 * return the live Vectors, so a caller's edits change this object.
 */
package com.obvavia.cventconnect.models;

import java.util.Vector;

public class Participants {
	private Vector<String> mSQL;
	private Vector<String> mItems;
	
	public Participants() {
		this.mSQL = new Vector<String>();
		this.mItems = new Vector<String>();
	}
	
	public Vector<String> getItems() {
		return mItems;
	}
	
	public void addItem(String Value) {
		this.mItems.add(Value);
	}
	
	public Vector<String> getSQL() {
		return mSQL;
	}
	
	public void addSQL(String Value) {
		this.mSQL.add(Value);
	}
}
