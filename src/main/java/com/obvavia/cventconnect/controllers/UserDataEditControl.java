/*
 * Gives a layout-based control a UserDataEditObject that holds its data ID, data type, type index,
 * settings and skin path. The control passes itself to that object as the editor of content
 * values, and it forwards every getter, setter and submit call to it. Subclasses submit their data
 * through the protected overloads. The object then reports changed ContentValues back through
 * onUserDataChange, which fans them out to the listeners registered here.
 */
package com.obvavia.cventconnect.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.models.UserDataEditObject;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract, so the ContentValueEditor methods are left to subclasses unless the class implements
 * them elsewhere.
 */
public abstract class UserDataEditControl extends LinearLayout
	implements UserDataEditObject.ContentValueEditor {

	private UserDataEditObject mEditObject;
	
	/**
	 * Stays null until the first non-null listener is registered, so every read checks for null
	 * first.
	 */
	private List<OnUserDataChangeListener> mOnUserDataChangedListeners;
	
	public UserDataEditControl(Context context, SeedPreferences settings, String skinPath,  long DataID, DataType dataType, int dataTypeIndex){
		super(context);
		init(settings, skinPath, DataID, dataType, dataTypeIndex);
		
		
	}
	
	private void init(SeedPreferences settings, String skinPath,  long DataID, DataType dataType, int dataTypeIndex){
		
		mEditObject = new UserDataEditObject(getContext(), settings, this, skinPath, DataID, dataType, dataTypeIndex);
		
		// These run after mEditObject is assigned because each setter delegates to it, and
		// setSkinPath turns a bare skin name into a full path template.
		setSettings(settings);
		setSkinPath(skinPath);
		setDataID(DataID);		
		setDataType(dataType);	
		setDataTypeIndex(dataTypeIndex);
		
		
	}
	
	public void submitUserData(){
		
		mEditObject.submitUserData(getDataID(), getDataType(), getDataTypeIndex());
	}
	
	protected void submitUserData(long DataID, DataType dataType, int dataTypeIndex){
		// Same as the four-argument overload with notifyListeners fixed to true.
		mEditObject.submitUserData(DataID, dataType, dataTypeIndex, true);
		
	}
	
	protected void submitUserData(long DataID, DataType dataType, int dataTypeIndex, boolean notifyListeners){
		mEditObject.submitUserData(DataID, dataType, dataTypeIndex, notifyListeners);
		
	}
	
	public long getDataID(){
		return mEditObject.getDataID();
		
	}
	
	public void setDataID(long DataID){
		
		mEditObject.setDataID(DataID);
		
	}
	
	public DataType getDataType(){
		return mEditObject.getDataType();
		
	}
	
	protected void setDataType(DataType dataType){
		
		mEditObject.setDataType(dataType);
	}
	
	
	public int getDataTypeIndex(){
		return mEditObject.getDataTypeIndex();
		
	}
	
	protected void setDataTypeIndex(int dataTypeIndex){
		
		mEditObject.setDataTypeIndex(dataTypeIndex);
	}
	
	
	public SeedPreferences getSettings(){
		return mEditObject.getSettings();
		
	}
	
	protected void setSettings(SeedPreferences settings){
	
		mEditObject.setSettings(settings);
	}
	
	public String getSkinPath(){
		return mEditObject.getSkinPath();
		
	}
	
	protected void setSkinPath(String skinPath){
		// A value that already holds a path separator is taken as a full path and stored
		// unchanged.
		if(skinPath.contains(File.separator)){
			mEditObject.setSkinPath(skinPath);
			
		} else {
			
		
			// A bare name such as "blue" becomes "<skins cache dir>/blue/%1$s", a format template
			// whose placeholder a later String.format call fills in.
			StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(getContext(), "skins", false, true).getPath());
			sb.append(File.separator);
			sb.append(skinPath);
			sb.append(File.separator);
			sb.append("%1$s");
			
			mEditObject.setSkinPath(sb.toString());
		}
	
		
	}
	
	
	
	
	
	protected void onUserDataChange(ContentValues cv){
		
		// A null value only logs a stack trace, and no listener is called.
		if(cv == null){
			Exception e = new Exception("Null content values passed into onUserDataChange()");
			e.printStackTrace();
				
		}else if (mOnUserDataChangedListeners != null && mOnUserDataChangedListeners.size() > 0){
			
			// Listeners are called in the order they were registered.
			for(int i = 0; i < mOnUserDataChangedListeners.size(); i++){
								
				mOnUserDataChangedListeners.get(i).onUserDataChange(cv);
				
			}
			
		}
		
	}
	
	public boolean setOnUserDataChangeListener(OnUserDataChangeListener odcl){
		
		boolean success = false;
		
		if (odcl != null){
			
			if(mOnUserDataChangedListeners ==  null){
				mOnUserDataChangedListeners = new ArrayList<OnUserDataChangeListener>();
				
			}
			
			// ArrayList.add accepts duplicates, so registering the same listener twice makes it
			// fire twice, and the result is true for any non-null listener.
			success = mOnUserDataChangedListeners.add(odcl);
			
		} 
			
		return success;
	}
	
	public boolean removeOnUserDataChangeListener(OnUserDataChangeListener odcl){
		boolean success = false;
		
		if(mOnUserDataChangedListeners != null && odcl != null){
			// Removes only the first matching entry and returns false if the listener was never
			// added.
			success = mOnUserDataChangedListeners.remove(odcl);
			
		}
		
		return success;
		
	}

	public interface OnUserDataChangeListener {
		
		public void onUserDataChange(ContentValues cv);
	}
	

}
