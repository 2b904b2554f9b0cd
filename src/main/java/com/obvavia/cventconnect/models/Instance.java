/*
 * Models one selectable instance row and keeps the app's current selection in SeedPreferences.
 * Rows come from a content provider, either through the static cursor and CursorLoader builders or
 * read into an object by getInstanceFromCursor. setAsCurrentInstance then copies the object's
 * fields into preference keys, which the static getSelected... readers return without a query.
 * Access runs through verify: it accepts an instance with no access code, or one whose code was
 * already saved under a per-instance key. Otherwise it opens a password dialog that repeats until
 * the right code is entered or the dialog is cancelled.
 */
package com.obvavia.cventconnect.models;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.fragments.dialogs.EnterPasswordDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.TimeZone;

public class Instance {

	/**
	 * Called once per verify outcome: true when access is granted, false when the password dialog
	 * is cancelled.
	 */
	public interface OnVerificationListener{
		public void onVerification(boolean verified);
	}

	/**
	 * Column names read by getInstanceFromCursor; each must be in the cursor's projection, because
	 * getColumnIndex returns -1 for a missing column.
	 */
	public static final String DB_COL_ID = "_id";
	public static final String DB_COL_NAME = "Name";
	public static final String DB_COL_TIMEZONE = "TimeZone";
	public static final String DB_COL_ACCESS_CODE = "AccessCode";
	public static final String DB_COL_DO_STUFF = "DoStuffKey";
	public static final String DB_COL_TIME_FORMAT_START = "StartTimeFormat";
	public static final String DB_COL_TIME_FORMAT_END = "EndTimeFormat";


	/**
	 * Keys for the selected instance, written together by setAsCurrentInstance and read by the
	 * static getSelected... methods.
	 */
	public static final String PREF_KEY_INSTANCE_ID = "Selected_InstanceID";
	public static final String PREF_KEY_INSTANCE_NAME = "Selected_Instance_Name";
	public static final String PREF_KEY_INSTANCE_TIMEZONE = "Selected_InstanceTimeZone";
	public static final String PREF_KEY_INSTANCE_DO_STUFF_KEY = "Selected_Instance_DoStuff";
	public static final String PREF_KEY_INSTANCE_TIME_FORMAT_START = "Selected_Instance_TIME_FORMAT_START";
	public static final String PREF_KEY_INSTANCE_TIME_FORMAT_END = "Selected_Instance_FORMAT_START_END";
	/**
	 * Format pattern filled with the instance ID, so instance 42 keeps its verified code under
	 * "Selected_Instance_Verified_Access_Code_For_Instance_42".
	 */
	public static final String PREF_KEY_INSTANCE_VERIFICATION = "Selected_Instance_Verified_Access_Code_For_Instance_%1$s";


	/**
	 * Optional preference keys for the wrong-password dialog texts; an empty or absent value falls
	 * back to a string resource in showWrongPasswordMessage.
	 */
	public static final String SETTING_WRONG_PASS_MESSAGE = "WrongPasswordDialogMessage";
	public static final String SETTING_WRONG_PASS_TITLE = "WrongPasswordDialogTitle";
	public static final String SETTING_WRONG_PASS_CONFIRM = "WrongPasswordDialogConfirm";

	private long mID;
	private String mName;
	private String mTimeZone;
	private String mAccessCode;
	private String mDoStuffKey;
	private String mStartTime;
	private String mEndTime;

	public long getId() {
		return mID;
	}

	public void setId(long iD) {
		this.mID = iD;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getTimeZone() {
		return mTimeZone;
	}

	public void setTimeZone(String timeZone) {
		this.mTimeZone = timeZone;
	}

	public String getAccessCode() {
		return mAccessCode;
	}

	public void setAccessCode(String accessCode) {
		this.mAccessCode = accessCode;
	}

	public String getDoStuffKey() {
		return mDoStuffKey;
	}
	public void setDoStuffKey(String key) {
		this.mDoStuffKey = key;
	}
	public String getStartTimeFormat() {
		return mStartTime;
	}
	public void setStartTimeFormat(String key) {
		this.mStartTime = key;
	}
	public String getEndTimeFormat() {
		return mEndTime;
	} 
	public void setEndTimeFormat(String key) {
		this.mEndTime = key;
	}

	/**
	 * The key is per instance, so a code verified for one instance never unlocks another.
	 */
	protected String getSavedAccessCodePrefKey(){
		return String.format(PREF_KEY_INSTANCE_VERIFICATION, getId());
	}

	/**
	 * Returns "" when nothing has been saved, which never equals a non-empty access code.
	 */
	protected String getSavedAccessCode(SeedPreferences settings){
		return settings.getString(getSavedAccessCodePrefKey(), "");
	}

	/**
	 * Writes synchronously with commit and returns whether the write succeeded; later verify calls
	 * read this value, so the dialog is skipped.
	 */
	protected boolean setSavedAccessCode(SeedPreferences settings, String verifiedCode){
		return settings.edit().putString(getSavedAccessCodePrefKey(), verifiedCode).commit();
	}

	protected EnterPasswordDialogFragment getEnterPasswordDialogFragment(SeedPreferences settings){
		return EnterPasswordDialogFragment.newInstance(settings, getName());
	}

	/**
	 * Writes the six selection keys in a single commit, so readers see them together. The access
	 * code is not copied here, because verification is stored under its own key. Returns false if
	 * the write fails.
	 */
	public boolean setAsCurrentInstance(SeedPreferences settings){
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(PREF_KEY_INSTANCE_ID, getId());
		editor.putString(PREF_KEY_INSTANCE_NAME, getName());
		editor.putString(PREF_KEY_INSTANCE_TIMEZONE, getTimeZone());
		editor.putString(PREF_KEY_INSTANCE_DO_STUFF_KEY, getDoStuffKey());
		editor.putString(PREF_KEY_INSTANCE_TIME_FORMAT_START, getStartTimeFormat());
		editor.putString(PREF_KEY_INSTANCE_TIME_FORMAT_END, getEndTimeFormat());
		return editor.commit();
	}

	/**
	 * The comparison ignores case, so a saved "abc" matches an access code "ABC". A null access
	 * code never matches, because equalsIgnoreCase(null) is false.
	 */
	public boolean isVerified(SeedPreferences settings){
		String savedPassword = getSavedAccessCode(settings);
		return savedPassword.equalsIgnoreCase(getAccessCode());
	}

	public void verify(final Context context, final FragmentManager fragManager, final SeedPreferences settings, final OnVerificationListener listener){
		// An empty or null access code means the instance is open, so the listener is told true
		// without reading preferences.
		if(TextUtils.isEmpty(getAccessCode())){
			listener.onVerification(true);
		}else{
			if(isVerified(settings)){
				listener.onVerification(true);
			}else{
				openVerificationDialog(context, fragManager, settings, listener);
			}
		}
	}

	/**
	 * Each call shows a new dialog, and a wrong entry calls this method again instead of reusing
	 * the old one. The listener is therefore reached only by a correct entry or by cancelling.
	 */
	protected void openVerificationDialog(final Context context, final FragmentManager fragManager, final SeedPreferences settings,  final OnVerificationListener listener){
		EnterPasswordDialogFragment passwordDialog = getEnterPasswordDialogFragment(settings);
		passwordDialog.setCancelable(true);
		passwordDialog.setOnPasswordEnteredListener(new EnterPasswordDialogFragment.OnPasswordEnteredListener() {

			public void onPasswordEntered(String givenPassword) {
				// On a match the entered text is saved as the verified code, so later verify calls
				// pass through isVerified without prompting.
				if(givenPassword.equalsIgnoreCase(getAccessCode())){
					setSavedAccessCode(settings, givenPassword);
					listener.onVerification(true);
				}else{
					// The new prompt opens before the error message, so a fresh password dialog is
					// ready for the next try while the message shows.
					openVerificationDialog(context, fragManager, settings, listener);
					showWrongPasswordMessage(context, fragManager, settings);
				}
			}

			public void onCancelled() {
				listener.onVerification(false);
			}
		});
		passwordDialog.show(fragManager, null);

	}

	/**
	 * Takes each dialog text from preferences first and from a string resource second, so an empty
	 * or missing preference never gives a blank dialog.
	 */
	protected void showWrongPasswordMessage(Context context, FragmentManager fragManager, SeedPreferences settings){
		Resources res = context.getResources();

		String wrongPassMessage = settings.getString(SETTING_WRONG_PASS_MESSAGE, "");
		if(TextUtils.isEmpty(wrongPassMessage)){
			// The resource form is a format string that takes the instance name as its argument.
			wrongPassMessage = String.format(res.getString(R.string.wrong_pass_message), getName());
		}else{
			// A stored message instead marks where the name goes with a token read from resources,
			// and every occurrence of that token is replaced by the instance name.
			String wrongPassMessageToken = res.getString(R.string.wrong_pass_message_token);
			wrongPassMessage = wrongPassMessage.replace(wrongPassMessageToken, getName());
		}


		String wrongPassTitle = settings.getString(SETTING_WRONG_PASS_TITLE, "");
		if(TextUtils.isEmpty(wrongPassTitle)){
			wrongPassTitle = res.getString(R.string.wrong_pass_title);
		}

		String wrongPassConfirm = settings.getString(SETTING_WRONG_PASS_CONFIRM, "");
		if(TextUtils.isEmpty(wrongPassConfirm)){
			wrongPassConfirm = res.getString(R.string.wrong_pass_confirm);
		}

		MessageDialogFragment.newInstance(wrongPassTitle, 
				wrongPassMessage, 
				wrongPassConfirm, 
				false).show(fragManager, "wrongPassword");
	}





	/**
	 * Loads the whole instance list; -1 selects the list branch below.
	 */
	public static CursorLoader getInstanceCursorLoader(Context context){
		return getInstanceCursorLoader(context, -1);
	}
	/**
	 * An id of 0 or more loads just that row through the single-instance URI, with no sort. A
	 * negative id loads the list URI, sorted by the instances_sort resource. Both URI templates
	 * are filled with the app's package name first.
	 */
	public static CursorLoader getInstanceCursorLoader(Context context, long id){
		Resources res = context.getResources();
		Uri uri;
		String selection = null;
		String[] projection = res.getStringArray(R.array.instances_projection);
		String sortOrder = null;

		if(id >= 0){
			String uriTemplate = res.getString(R.string.instance_uri);
			uri = Uri.parse(String.format(uriTemplate, context.getPackageName(), id));
		}else{
			String uriTemplate = res.getString(R.string.instances_uri);
			uri = Uri.parse(String.format(uriTemplate, context.getPackageName()));
			sortOrder = res.getString(R.string.instances_sort);
		}

		return new CursorLoader(context, uri, projection, selection, null, sortOrder);
	}

	/**
	 * Synchronous form of the list query, run on the calling thread.
	 */
	public static Cursor getInstanceCursor(Context context){
		return getInstanceCursor(context, -1);
	}

	/**
	 * Counts rows by running the full list query.
	 */
	public static int getInstancecount(Context context){
		return getInstanceCursor(context, -1).getCount();
	}

	/**
	 * Picks the URI and projection the same way as getInstanceCursorLoader, but runs the query at
	 * once through the ContentResolver instead of returning a loader.
	 */
	public static Cursor getInstanceCursor(Context context, long id){
		Resources res = context.getResources();
		Uri uri;
		String[] projection = res.getStringArray(R.array.instances_projection);
		String sortOrder = null;

		if(id >= 0){
			String uriTemplate = res.getString(R.string.instance_uri);
			uri = Uri.parse(String.format(uriTemplate, context.getPackageName(), id));
		}else{
			String uriTemplate = res.getString(R.string.instances_uri);
			uri = Uri.parse(String.format(uriTemplate, context.getPackageName()));
			sortOrder = res.getString(R.string.instances_sort);
		}

		ContentResolver contentResolver = context.getContentResolver();
		return contentResolver.query(uri, projection, null, null, sortOrder);
	} 

	/**
	 * Differs from getInstanceCursor in its projection and, for a negative id, in using the
	 * all-instances URI and sort resources. A non-negative id still uses the single-instance URI.
	 */
	public static Cursor getInstanceCursorFromAll(Context context, long id){
		Resources res = context.getResources();
		Uri uri;
		String[] projection = res.getStringArray(R.array.all_instances_projection);
		String sortOrder = null;

		if(id >= 0){
			String uriTemplate = res.getString(R.string.instance_uri);
			uri = Uri.parse(String.format(uriTemplate, context.getPackageName(), id));
		}else{
			String uriTemplate = res.getString(R.string.all_instances_uri);
			uri = Uri.parse(String.format(uriTemplate, context.getPackageName()));
			sortOrder = res.getString(R.string.all_instances_sort);
		}

		ContentResolver contentResolver = context.getContentResolver();
		return contentResolver.query(uri, projection, null, null, sortOrder);
	}

	/**
	 * Reads the start format from the first row for the given id, or returns "" when the query has
	 * no rows.
	 */
	public static String getTimeFormatStartForInstance(Context context, long instanceId){
		Cursor c = getInstanceCursorFromAll(context, instanceId);
		if(c.moveToFirst()){
			return c.getString(c.getColumnIndex("StartTimeFormat"));
		}
		return "";
	}

	/**
	 * Same lookup as getTimeFormatStartForInstance, for the end format.
	 */
	public static String getTimeFormatEndForInstance(Context context, long instanceId){
		Cursor c = getInstanceCursorFromAll(context, instanceId);
		if(c.moveToFirst()){
			return c.getString(c.getColumnIndex("EndTimeFormat"));
		}
		return "";
	}


	/**
	 * Reads whatever row the cursor is on, so the caller must move it first, as
	 * getSelectedInstance does with moveToFirst.
	 */
	public static Instance getInstanceFromCursor(Cursor data){
		Instance instance = new Instance();
		instance.setId(data.getLong(data.getColumnIndex(DB_COL_ID)));
		instance.setName(data.getString(data.getColumnIndex(DB_COL_NAME)));
		instance.setTimeZone(data.getString(data.getColumnIndex(DB_COL_TIMEZONE)));
		instance.setAccessCode(data.getString(data.getColumnIndex(DB_COL_ACCESS_CODE)));
		instance.setDoStuffKey(data.getString(data.getColumnIndex(DB_COL_DO_STUFF)));
		instance.setStartTimeFormat(data.getString(data.getColumnIndex(DB_COL_TIME_FORMAT_START)));
		instance.setEndTimeFormat(data.getString(data.getColumnIndex(DB_COL_TIME_FORMAT_END)));
		return instance;
	}

	/**
	 * Returns null when no selection is stored (ID -1) or when the stored ID matches no row.
	 */
	public static Instance getSelectedInstance(Context context, SeedPreferences settings){

		Instance instance = null;

		long selectedInstanceID = getSelectedInstanceId(settings);
		if(selectedInstanceID >= 0){
			Cursor c = getInstanceCursor(context, selectedInstanceID);
			if(c.moveToFirst()){
				instance = getInstanceFromCursor(c);
				c.close();
			}

		}
		return instance;
	}

	public static String getSelectedInstanceTimeFormatStart(SeedPreferences settings){
		// Defaults to a 12-hour pattern such as "3:05 PM" when no start format was saved.
		return settings.getString(PREF_KEY_INSTANCE_TIME_FORMAT_START, "h:mm a");
	}
	public static String getSelectedInstanceTimeFormatEnd(SeedPreferences settings){
		return settings.getString(PREF_KEY_INSTANCE_TIME_FORMAT_END, "");
	}

	public static long getSelectedInstanceId(SeedPreferences settings){
		return settings.getLong(PREF_KEY_INSTANCE_ID, -1);
	}

	public static String getSelectedInstanceName(SeedPreferences settings){
		return settings.getString(PREF_KEY_INSTANCE_NAME, "");
	}

	public static String getSelectedInstanceTimeZone(SeedPreferences settings){
		// Falls back to the device's default zone ID when no selection was saved.
		return settings.getString(PREF_KEY_INSTANCE_TIMEZONE, TimeZone.getDefault().getID());
	}

	public static String getSelectedInstanceDoStuffKey(SeedPreferences settings){
		return settings.getString(PREF_KEY_INSTANCE_DO_STUFF_KEY, "");
	}

	/**
	 * Removes only the ID, name and time zone keys; the other selection keys stay stored.
	 * Afterwards getSelectedInstanceId returns -1, so getSelectedInstance returns null.
	 */
	public static boolean clearSelectedInstance(SeedPreferences settings){
		return settings.edit()
				.remove(PREF_KEY_INSTANCE_ID)
				.remove(PREF_KEY_INSTANCE_NAME)
				.remove(PREF_KEY_INSTANCE_TIMEZONE)
				.commit();
	}
}
