/*
 * Carries the settings for one HTTP request: URL, body, method, content type and accept header.
 * Each value is set separately and stays null until set; nothing is checked or defaulted here.
 */
package com.obvavia.cventconnect.models;

public class RequestModel
{		
	private String mUrl;
	private String mPostDataString;
	private MethodTypes mMethodType;
	private String mContentType;
	private String mAccept;

	public RequestModel() { }

	public void setUrl(String u)
	{
		mUrl = u;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public void setPostData(String p)
	{
		mPostDataString = p;
	}

	public String getPostData()
	{
		return mPostDataString;
	}

	public void setMethodType(MethodTypes m)
	{
		mMethodType = m;
	}

	public MethodTypes getMethodType()
	{
		return mMethodType;
	}

	public void setContentType(String c)
	{
		mContentType = c;
	}

	public String getContentType()
	{
		return mContentType;
	}

	public void setAccept(String a)
	{
		mAccept = a;
	}

	public String getAccept()
	{
		return mAccept;
	}

	/**
	 * The request methods a RequestModel can name.
	 */
	public enum MethodTypes
	{
		GET,
		POST,
		PUT
	}
}
