/*
 * Writes a user data record for one parent item through the app's content provider, then announces
 * and syncs the change. A caller builds it with a context, a ContentValueEditor delegate and
 * default data ID, DataType and index. submitUserData fills in the parent columns, lets the
 * delegate add its own values, updates the row at a URI built from ID, type and index or else
 * inserts it, tells registered OnUserDataChangeListeners, then starts an UpdateUserDataAsyncTask
 * for the same item. The shorter submit overloads all funnel into the four-argument form with
 * notification on.
 */
package com.obvavia.cventconnect.models;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.asynctasks.UpdateUserDataAsyncTask;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserDataEditObject {

	private ContentValueEditor mEditor;
	private Context mContext;
	private SeedPreferences mSettings;
	private long mID;
	private DataType mDataType;
	private int mDataTypeIndex;
	private String mSkinPath;

	private List<OnUserDataChangeListener> mOnUserDataChangedListeners;

	// App DataID is optional, may not be known at this time
	public UserDataEditObject(Context context,
			SeedPreferences settings,
			ContentValueEditor delegate,

			String skin, long dataID, DataType dataType, int dataTypeIndex) {

		init(context, settings, delegate, skin, dataID, dataType, dataTypeIndex);
	}

	/**
	 * Stores the skin argument unchanged; only setSkinPath expands a bare skin name into a cache
	 * path.
	 */
	private void init(Context context,
			SeedPreferences settings,
			ContentValueEditor delegate,

			String skinName, long dataID, DataType dataType, int dataTypeIndex) {

		mContext = context;
		mSettings = settings;
		mEditor = delegate;
		mSkinPath = skinName;
		this.mID = dataID;
		mDataType = dataType;
		mDataTypeIndex = dataTypeIndex;

	}

	/**
	 * Submit user data from currently set user fields. Most convenient, uses
	 * default dataID/datatype/datatypeindex.
	 */
	public void submitUserData() {
		// Reads the current defaults, so any setDataID, setDataType or setDataTypeIndex calls made
		// since construction take effect here.
		submitUserData(getDataID(), getDataType(), getDataTypeIndex());

	}

	/**
	 * Convenience method to submit user data for a dataID/datatype/index that
	 * may be different than the default that was set.
	 */
	public void submitUserData(long dataID, DataType dataType, int dataTypeIndex) {

		submitUserData(dataID, dataType, dataTypeIndex, true);
	}

	/**
	 * Needs a non-null dataType, since its toInt() is called, and the delegate given at
	 * construction. A dataID of zero or below only prints a stack trace and returns, so nothing is
	 * written, notified or synced.
	 */
	public void submitUserData(long dataID, DataType dataType,
			int dataTypeIndex, boolean notifyListeners) {

		// Validate DataID
		if (dataID <= 0) {
			Exception e = new Exception(
					"User data not submitted; data ID is unknown."
							+ "  Call setDataId() on this control or pass a valid id into the constructor. (ie \"_id\" from the appropriate data table.");
			e.printStackTrace();
			return;
		}

		// The userdata_uri resource is used as a format string, filled in order with the package
		// name, the ID, the DataType's string form and the index.
		Uri uri = Uri.parse(String.format(mContext.getResources().getString(
				R.string.userdata_uri), mContext.getPackageName(), dataID,
				dataType, dataTypeIndex));

		ContentValues cv = new ContentValues();
		cv.put("ParentID", dataID);
		cv.put("ParentType", dataType.toInt());
		cv.put("ParentTypeIndex", dataTypeIndex);

		// Call back to delegate to let it prepare the record for saving
		mEditor.prepareContentValues(cv);

		// Perform update first, if fails, then insert
		int updates = mContext.getContentResolver().update(uri, cv, null, null);
		// Zero updated rows means no record matched this URI, so the same values are inserted
		// instead; the first submit for an item inserts, later ones update.
		if (updates == 0) {
			mContext.getContentResolver().insert(uri, cv);
		}

		// Listeners receive the final values, including whatever the delegate added or changed.
		if (notifyListeners == true)
			onUserDataChange(cv);

		// Started only after the local update or insert call has returned, so the task runs after
		// the provider has been written.
		UpdateUserDataAsyncTask mDynamoDBTask = new UpdateUserDataAsyncTask(
				mContext, dataID, dataType);
		mDynamoDBTask.execute();

	}

	public long getDataID() {
		return mID;
	}

	public void setDataID(long id) {
		mID = id;
	}

	public DataType getDataType() {
		return mDataType;
	}

	public void setDataType(DataType type) {
		mDataType = type;
	}

	public int getDataTypeIndex() {
		return mDataTypeIndex;
	}

	public void setDataTypeIndex(int index) {
		mDataTypeIndex = index;
	}

	public void setSettings(SeedPreferences settings) {
		mSettings = settings;
	}

	public SeedPreferences getSettings() {
		return mSettings;
	}

	public String getSkinPath() {
		return mSkinPath;
	}

	public void setSkinPath(String skin) {
		// A value containing a path separator is taken as a full path. A bare name such as "blue"
		// becomes the "skins" cache directory path, then "/blue/%1$s", leaving a format
		// placeholder for a file name.
		if (skin.contains(File.separator)) {
			mSkinPath = skin;
		} else {
			StringBuilder skinPath = new StringBuilder(FileUtils
					.getCacheDirectory(mContext, "skins", false, true)
					.getPath());
			skinPath.append(File.separator);
			skinPath.append(skin);
			skinPath.append(File.separator);
			skinPath.append("%1$s");
			mSkinPath = skinPath.toString();
		}
	}

	public void onUserDataChange(ContentValues cv) {

		if (cv == null) {
			Exception e = new Exception(
					"Null content values passed into onUserDataChange()");
			e.printStackTrace();
			return;
		}

		// Listeners are called in registration order, each with the same ContentValues object.
		if (mOnUserDataChangedListeners != null
				&& mOnUserDataChangedListeners.size() > 0) {
			for (int i = 0; i < mOnUserDataChangedListeners.size(); i++) {
				mOnUserDataChangedListeners.get(i).onUserDataChange(cv);
			}
		}

	}

	/**
	 * Creates the list on first registration. ArrayList.add accepts duplicates, so a listener
	 * added twice is called twice per change; the result is false only for a null listener.
	 */
	public boolean setOnUserDataChangeListener(OnUserDataChangeListener e) {
		boolean bRet = false;
		if (e == null)
			return false;

		if (mOnUserDataChangedListeners == null)
			mOnUserDataChangedListeners = new ArrayList<OnUserDataChangeListener>();

		bRet = mOnUserDataChangedListeners.add(e);

		return bRet;
	}

	/**
	 * Removes one registration of the listener; returns false when it was not registered, the list
	 * was never created or the argument is null.
	 */
	public boolean removeOnUserDataChangeListener(OnUserDataChangeListener e) {
		boolean bRet = false;

		if (mOnUserDataChangedListeners != null && e != null)
			bRet = mOnUserDataChangedListeners.remove(e);

		return bRet;
	}

	// Interface ContentValueEditor

	public interface ContentValueEditor {
		/**
		 * Called during submit after ParentID, ParentType and ParentTypeIndex are set and before
		 * the write, so it can add or overwrite columns.
		 */
		void prepareContentValues(ContentValues contentValues);
	}

	// Interface OnUserDataChangeListener

	public interface OnUserDataChangeListener {

		void onUserDataChange(ContentValues contentValues);

	}
}
