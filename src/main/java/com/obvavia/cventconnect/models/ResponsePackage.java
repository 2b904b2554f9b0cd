/*
 * Pairs a status code with one payload: raw text, a list of stories or a list of sync strings.
 * Each constructor fills just one payload, so the other two getters return null.
 */
package com.obvavia.cventconnect.models;

import java.util.List;

public class ResponsePackage {
	private String mResponse;
	private List<Story> mStories;
	private List<String> mSync;
	private int mStatus;
	
	public ResponsePackage(String Response, int Status) {
		mResponse = Response;
		mStatus = Status;
	}
	public ResponsePackage(List<Story> Response, int Status) {
		mStories = Response;
		mStatus = Status;
	}
	/**
	 * Status comes first here because List<Story> and List<String> erase to the same type, so a
	 * second (List, int) constructor would not compile.
	 */
	public ResponsePackage(int Status, List<String> Response) {
		mSync = Response;
		mStatus = Status;
	}


	public String getResponse() {
		return mResponse;
	}
	public List<Story> getStoriesResponse() {
		return mStories;
	}
	public List<String> getSyncResponse() {
		return mSync;
	}
	
	public int getStatus() {
		return mStatus;
	}
}
