/*
 * Version data with update and message version numbers, an update URL, update and message texts,
 * and an update flag. Update version starts at 1, message version at 0, the URL and texts null and
 * the flag false.
 */
package com.obvavia.cventconnect.models;

public class VersionDataset {
	
	
	public int getUpdateVersion() {
		return mUpdateVersion;
	}
	public void setUpdateVersion(int value) {
		mUpdateVersion = value;
	}
	public int getMessageVersion() {
		return mMessageVersion;
	}
	public void setMessageVersion(int value) {
		mMessageVersion = value;
	}
	public String getUpdateUrl() {
		return mUpdateUrl;
	}
	public void setUpdateUrl(String value) {
		mUpdateUrl = value;
	}

	private int mUpdateVersion = 1;


	public void setUpdateMessageText(String value) {
		mUpdateMessageText = value;
	}
	public String getUpdateMessageText() {
		return mUpdateMessageText;
	}
	private String mUpdateMessageText;
	
	
	public void setMessageText(String value) {
		mMessageText = value;
	}
	public String getMessageText() {
		return mMessageText;
	}
	private String mMessageText;
	
	private int mMessageVersion = 0;
	private String mUpdateUrl = null;
	private boolean mUpdate;
	public void setUpdate(boolean value) {
		this.mUpdate = value;
	}
	public boolean getUpdate() {
		return mUpdate;
	}
}
