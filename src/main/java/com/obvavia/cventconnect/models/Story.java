/*
 * Holds one feed item: text, links, publish time, custom attributes and a sort position. It can be
 * passed between Android components as a Parcelable. When setPubDate(String) parses text, it tries
 * three parsers in turn and stores seconds since the epoch. writeToParcel and the private Parcel
 * constructor must write and read the fields in the same order.
 */
package com.obvavia.cventconnect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvavia.cventconnect.util.DateTimeUtils;

import java.util.Date;

import org.joda.time.DateTime;

public final class Story implements Parcelable
{
	private long			mFeedID;
	private String			mFeedURL;
	private String			mTitle;
	private String			mDescription;
	private String			mImageName;
	private String			mLink;
	private String			mLink2;
	/**
	 * Holds seconds since the epoch when set from text; the long setter and the constructors store
	 * whatever value they are given.
	 */
	private long			mPubDate;
	private String			mSource;
	private String			mEnclosure;
	private String			mGuid;
	private String			mCustomAtt1;
	private String			mCustomAtt2;
	private String			mCustomAtt3;
	private String			mCustomAtt4;
	private String			mCustomAtt5;
	private int 			mSortID;

	/**
	 * Leaves every field null or zero; the two text constructors fill only the fields they list.
	 */
	public Story() {}

	public Story(String Title, String Description, String Link, long PubDate, String Source) {
		mTitle = Title;
		mDescription = Description;
		mLink = Link;
		mPubDate = PubDate;
		mSource = Source;
	}
	public Story(String Title, String Description, String Link, long PubDate, String Source, String Enclosurel) {
		mTitle = Title;
		mDescription = Description;
		mLink = Link;
		mPubDate = PubDate;
		mSource = Source;
		mEnclosure = Enclosurel;
	}

	public long getFeedID() {
		return this.mFeedID;
	}
	public void setFeedID(long feedID) {
		this.mFeedID = feedID;
	}

	public String getFeedURL() {
		return this.mFeedURL;
	}
	public void setFeedURL(String URL) {
		this.mFeedURL = URL;
	}

	public String getTitle()
	{
		return this.mTitle;
	}
	public void setTitle(String Value)
	{
		this.mTitle = Value;
	}

	public String getDescription()
	{
		return this.mDescription;
	}
	public void setDescription(String Value)
	{
		this.mDescription = Value;
	}

	public String getLink()
	{
		return this.mLink;
	}
	public void setLink(String Value)
	{
		this.mLink = Value;
	}

	public String getLink2()
	{
		return this.mLink2;
	}
	public void setLink2(String Value)
	{
		this.mLink2 = Value;
	}

	public long getPubDate()
	{
		return this.mPubDate;
	}

	public void setPubDate(long Value)
	{
		this.mPubDate = Value;
	}

	public String getImageName()
	{
		return this.mImageName;
	}
	public void setImageName(String Value)
	{
		this.mImageName = Value;
	}

	/**
	 * Tries an internet date-time parser first, then Joda's ISO parser, then a reordered form of
	 * the string. An empty string stores 0.
	 */
	public void setPubDate(String Value)
	{
		if(!Value.equalsIgnoreCase(""))
		{						
			Date d = DateTimeUtils.getDateFromInternetDateTimeString(Value);
			if(d != null)
			{
				// Milliseconds are divided by 1000, so 1500 ms becomes 1 second.
				this.mPubDate = d.getTime() / 1000;
			}
			else
			{
				try{
					// Joda's DateTime(String) accepts ISO 8601 text and throws
					// IllegalArgumentException otherwise, which leads to the fallback below.
					DateTime dt = new DateTime(Value);
					this.mPubDate = (dt.getMillis() / 1000);
				}catch(IllegalArgumentException e){				
					// The fallback runs only when exactly four characters follow the last space
					// and the string has at least three spaces; otherwise mPubDate is left
					// unchanged.
					int index = Value.lastIndexOf(" ");				
					
					String year = index != -1 ? Value.substring(index) : "";
					if(year.length() == 5){
						int space1 = Value.indexOf(" ");
						if(space1 != -1){
							int space2 = Value.indexOf(" ", space1 + 1);
							if(space2 != -1){
								int space3 = Value.indexOf(" ", space2 + 1);
								if(space3 != -1){
									// Deletes text starting at the last space, inserts the
									// trailing segment at the third space, then retries the ISO
									// parse; a failure there stores 0. Deleting first keeps the
									// third space's position valid, since it lies at or before the
									// last space.
									StringBuilder sb = new StringBuilder();
									sb.append(Value);
									sb.delete(index, index + 4);									
									sb.insert(space3, year);
	
									try{
										DateTime dt = new DateTime(sb.toString());
										this.mPubDate = (dt.getMillis() / 1000);
									}
									catch(Exception e2){
										this.mPubDate = 0;
									}
								}
							}
						}				
					}
				}				
			}
		}
		else
		{
			this.mPubDate = 0;
		}
	}

	public String getSource()
	{
		return this.mSource;
	}
	public void setSource(String Value)
	{
		this.mSource = Value;
	}

	public String getEnclosure()
	{
		return this.mEnclosure;
	}
	public void setEnclosure(String Value)
	{
		this.mEnclosure = Value;
	}

	public String getGuid()
	{
		return this.mGuid;
	}
	public void setGuid(String Value)
	{
		this.mGuid = Value;
	}

	public String getCustomAtt1()
	{
		return this.mCustomAtt1;
	}
	public void setCustomAtt1(String Value)
	{
		this.mCustomAtt1 = Value;
	}


	public String getCustomAtt2()
	{
		return this.mCustomAtt2;
	}
	public void setCustomAtt2(String Value)
	{
		this.mCustomAtt2 = Value;
	}

	public String getCustomAtt3()
	{
		return this.mCustomAtt3;
	}
	public void setCustomAtt3(String Value)
	{
		this.mCustomAtt3 = Value;
	}

	public String getCustomAtt4()
	{
		return this.mCustomAtt4;
	}
	public void setCustomAtt4(String Value)
	{
		this.mCustomAtt4 = Value;
	}

	public String getCustomAtt5()
	{
		return this.mCustomAtt5;
	}
	public void setCustomAtt5(String Value)
	{
		this.mCustomAtt5 = Value;
	}
	public int getSortID()
	{				   
		return this.mSortID;		
	}

	public void setSortID(int Value)
	{
		this.mSortID =  Value;		
	}


	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	public int describeContents() { return 0; }
	/**
	 * Writes the three numeric fields, then fourteen strings. The Parcel constructor reads them in
	 * exactly this order, so any new field must go at the same position in both.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(this.mFeedID);
		out.writeLong(this.mPubDate);
		out.writeInt(this.mSortID);
		out.writeString(this.mTitle);
		out.writeString(this.mDescription);
		out.writeString(this.mLink);
		out.writeString(this.mLink2);
		out.writeString(this.mSource);
		out.writeString(this.mEnclosure);
		out.writeString(this.mGuid);
		out.writeString(this.mCustomAtt1);
		out.writeString(this.mCustomAtt2);
		out.writeString(this.mCustomAtt3);
		out.writeString(this.mCustomAtt4);
		out.writeString(this.mCustomAtt5);
		out.writeString(this.mFeedURL);
		out.writeString(this.mImageName);
	}	

	/**
	 * Parcelable requires this creator; Android rebuilds Story objects from a Parcel through it.
	 */
	public static final Parcelable.Creator<Story> CREATOR = new Parcelable.Creator<Story>() {
		public Story createFromParcel(Parcel in) {
			return new Story(in);
		}

		public Story[] newArray(int size) {
			return new Story[size];
		}
	};

	/**
	 * Reads values back in writeToParcel's order; a mismatch would shift every later field.
	 */
	private Story(Parcel in) {		
		this.mFeedID=in.readLong();
		this.mPubDate=in.readLong();
		this.mSortID=in.readInt();
		this.mTitle = in.readString();
		this.mDescription = in.readString();
		this.mLink = in.readString();
		this.mLink2 = in.readString();
		this.mSource = in.readString();
		this.mEnclosure = in.readString();
		this.mGuid = in.readString();
		this.mCustomAtt1 = in.readString();
		this.mCustomAtt2 = in.readString();
		this.mCustomAtt3 = in.readString();
		this.mCustomAtt4 = in.readString();
		this.mCustomAtt5 = in.readString();		
		this.mFeedURL = in.readString();
		this.mImageName = in.readString();
	}
}
