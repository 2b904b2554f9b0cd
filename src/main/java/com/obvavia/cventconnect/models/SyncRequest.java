package com.obvavia.cventconnect.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A simple class that stores information related to sync requests, such as user information and sync data. 
 * 
 */
public final class SyncRequest implements Parcelable {
	
	private String mUsername;
	private String mPassword;
	private String mAPIKey;
	private String mID;
	private String mXML;
	private boolean mUseFacebook;
	
	/**
	 * Constructor used for app sync requests
	 * @param APIKey The unique API key/slug associated with this app
	 */
	public SyncRequest(String APIKey)
	{
		// Username, password, ID and XML stay null for app sync requests.
		mAPIKey = APIKey;
	}
	
	/**
	 * Constructor used for login sync requests
	 * @param Username A user's username
	 * @param Password A user's password
	 * @param APIKey The unique API key/slug associated with this app
	 */
	public SyncRequest(String Username, String Password, String APIKey)
	{
		mUsername = Username;
		mPassword = Password;
		mAPIKey = APIKey;
	}
	
	/**
	 * Get a user's username from this request.  This may be null.
	 * @return A user's username.
	 */
	public String getUsername() 
	{
		return mUsername;
	}
	
	/**
	 * Get a user's password from this request. This may be null.
	 * @return A user's password.
	 */
	public String getPassword()
	{
		return mPassword;
	}
	
	/**
	 * Get the API key/slug that was supplied with this request.
	 * @return The API key/slug.
	 */
	public String getAPIKey()
	{
		return mAPIKey;
	}
	
	/**
	 * Check to see if this request is using facebook.
	 * @return True if this request is using facebook.
	 */
	public boolean getUseFacebook()
	{
		return mUseFacebook;
	}
	/**
	 * Specify if this request is using facebook or not.
	 * @param value A boolean specifying whether or not to use facebook.
	 */
	public void setUseFacebook(boolean value)
	{
		mUseFacebook = value;
	}
	
	/**
	 * Get the data ID that was supplied with this request.
	 * @return The data ID.
	 */
	public String getID()
	{
		return mID;
	}
	public void setID(String value)
	{
		mID = value;
	}
	
	public String getXML()
	{
		return mXML;
	}
	public void setXML(String value)
	{
		mXML = value;
	}
	
	/**
	 * 0 means the parcel holds no file descriptors or other special objects.
	 */
	public int describeContents() {
		return 0;
    }
 
    /**
     * Fields go out in this fixed order, and the Parcel constructor must read them back in the
     * same order, or values land in the wrong fields.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mUsername);
        out.writeString(mPassword);
        out.writeString(mAPIKey);
        out.writeString(mID);
        out.writeString(mXML);
        // The flag travels as one byte, 1 for true and 0 for false.
        out.writeByte( (byte) (mUseFacebook ? 1 : 0) );
    }
 
    public static final Parcelable.Creator<SyncRequest> CREATOR = new Parcelable.Creator<SyncRequest>() {
        public SyncRequest createFromParcel(Parcel in) {
            return new SyncRequest(in);
        }
 
        public SyncRequest[] newArray(int size) {
            return new SyncRequest[size];
        }
    };
 
    /**
     * Private, so a request is rebuilt from a parcel only through CREATOR.
     */
    private SyncRequest(Parcel in) {
        mUsername = in.readString();
        mPassword = in.readString();
        mAPIKey = in.readString();
        mID = in.readString();
        mXML = in.readString();
        // Only a byte equal to 1 reads back as true; any other value gives false.
        mUseFacebook = in.readByte() == 1;
    }
	

}
