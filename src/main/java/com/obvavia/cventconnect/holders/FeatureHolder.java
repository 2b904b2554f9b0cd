package com.obvavia.cventconnect.holders;

/**
 * The data behind a featured item, kept as the tag of its view
 */
public class FeatureHolder {
	public String custom;
	public String name;
	public long parentID;
	public int parentMenuType;
}
