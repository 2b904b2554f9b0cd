/*
 * Routes the user into the scavenger hunt screens and keeps registration details and per-game
 * scores in the selected skin's preferences. One shared instance is built from the selected
 * instance's hunt list, read through the content resolver, and that list decides whether the entry
 * point opens a game selector or one game's home screen. launchScavHunt picks the info,
 * registration, selector or home screen from the first-time flag and the registration state.
 * submitRegistration posts the stored name, email, phone and score through an async task, whose
 * HTTP result can open a modal built by launchModalView.
 */
package com.obvavia.cventconnect.scavengerhunt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.asynctasks.PostScavengerHuntAsyncTask;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerModal;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.Installation;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.net.HttpURLConnection;

public class ScavHuntUtils {
	
	public final static String SETTING_FIRST_TIME  		= "com.obvavia.scavhunt.first_time";
	public final static String SETTING_EMAIL 	   		= "ScavengerEmail";
	public final static String SETTING_PHONE 	   		= "ScavengerPhone";
	public final static String SETTING_NAME 		   	= "ScavengerName";
	public final static String SETTING_HAS_REGISTERED 	= "com.obvavia.scavhunt.has_registered";
	public final static String SETTING_REGISTER_LATER 	= "com.obvavia.scavhunt.register_later";
	/**
	 * Score keys are this prefix plus the game id, so game 7's score is stored under
	 * ScavengerScore_7.
	 */
	public final static String SETTING_SCORE_PREFIX    	= "ScavengerScore_";
	
	public final static String INTENT_EXTRA_SCAVHUNT_ID = "com.obvavia.scavHuntId";
	public final static String INTENT_EXTRA_REGISTRATION_TYPE = "com.obvavia.scavhunt.registration_type";
	
	/**
	 * Sent as the INTENT_EXTRA_REGISTRATION_TYPE extra; submitIfRegistered uses the submit-score
	 * type together with the game whose score is pending.
	 */
	public final static int REGISTRATION_TYPE_ENTER_REGISTRATION = 0;
	public final static int REGISTRATION_TYPE_CHANGE_REGISTRATION = 1;
	public final static int REGISTRATION_TYPE_SUBMIT_SCORE = 2;
	
	/**
	 * Read once in the constructor and never written by this class, so it keeps its value until a
	 * forced rebuild through getInstance.
	 */
	private boolean mFirstTime;
	private boolean mMultipleGames;
	/**
	 * Set only when the hunt query returns exactly one row; otherwise it stays 0.
	 */
	private int mSingleGameID;
	private static ScavHuntUtils mInstance;
	private SeedPreferences mSettings;
	/**
	 * Holds the most recently shown modal. The default click listener dismisses whatever this
	 * field refers to at click time, so a modal opened over another takes the older button's
	 * dismiss as well.
	 */
	private CTContainerModal mGenericModalView;
	
	/**
	 * Passing forceNew rebuilds the instance so that a changed skin, selected instance, hunt list
	 * or first-time flag is read again; otherwise the values from the first build are kept.
	 */
	public static ScavHuntUtils getInstance(Context context, boolean forceNew) {
        if (mInstance == null || forceNew)
            mInstance = new ScavHuntUtils(context);
        return mInstance;
	}
	
	public static ScavHuntUtils getInstance(Context context) {
        if (mInstance == null)
            mInstance = new ScavHuntUtils(context);
        return mInstance;
	}
	
	private ScavHuntUtils(Context context) {
		Resources res = context.getResources();
		String skin = SeedPreferences.getSelectedSkin(context);
		// Settings must be stored before the next lines, because the instance id and the
		// first-time flag are both read through getSettings.
		setSettings(SeedPreferences.getSettings(context, skin));
		long instanceId = Instance.getSelectedInstanceId(getSettings());
		
		final String[] projection = res.getStringArray(R.array.scavenger_hunts_projection);
		final String sort = res.getString(R.string.scavenger_hunts_sort);
		
		mFirstTime = getSettings().getBoolean(SETTING_FIRST_TIME, true);
		
		// The URI template is filled with the package name and the selected instance id, so each
		// instance gets its own hunt list.
		Uri uri = Uri.parse(String.format(context.getString(R.string.scavenger_hunts_uri), context.getPackageName(), instanceId));
		Cursor c = context.getContentResolver().query(uri, projection, null, null, sort);
		// With no rows, moveToFirst fails and both fields keep their defaults: mMultipleGames
		// false and mSingleGameID 0. With three rows, mMultipleGames becomes true and no single id
		// is stored.
		if ( c.moveToFirst() ) {
			mMultipleGames = c.getCount() > 1;
			if ( c.getCount() == 1 ) {
				// If we are not first time and the count is 1, the id will get launched automatically
				mSingleGameID = c.getInt(c.getColumnIndex("_id")); 
			}
		}
		// Only the row count and the first row's id are kept, so the cursor can be closed right
		// away.
		c.close();
	}
	
	public void launchScavHunt(Context context) {
		// The first-time check comes before registration, so the info screen wins even for a
		// registered user. Choosing to register later counts the same as being registered when
		// deciding whether to skip the registration screen.
		if ( mFirstTime ) {
			launchInfo(context);
		} else {
			if ( isRegistered() || getRegisterLater() ) {
				if ( mMultipleGames ) {
					launchGameSelector(context);
				} else {
					launchHome(context, getSingleGameID());
				}
			} else {
				launchRegistration(context, REGISTRATION_TYPE_ENTER_REGISTRATION);
			}
		}
	}
	
	public void launchInfo(Context context) {
		String packageName = context.getPackageName();
		Intent intent = new Intent();
        // This and launchGameSelector add no FLAG_ACTIVITY_NEW_TASK, so Android needs the context
        // to be an activity here; launchHome and the registration and detail launchers add the
        // flag.
        intent.setClassName(packageName, packageName + ".scavengerhunt.ScavHuntInfoActivity");     
        context.startActivity(intent);
	}
	
	public void launchHome(Context context, int scavHuntID) {
		String packageName = context.getPackageName();
		Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".scavengerhunt.ScavHuntHomeActivity");     
        intent.putExtra(INTENT_EXTRA_SCAVHUNT_ID, scavHuntID);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	
	public void launchGameSelector(Context context) {
		String packageName = context.getPackageName();
		Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".scavengerhunt.ScavHuntGameSelectorActivity");     
        context.startActivity(intent);
	}
	
	public void launchRegistration(Context context, int requestType) {
		// A game id of -1 is sent when the registration is not tied to a game.
		launchRegistration(context, requestType, -1);
	}

	/** Registration for a game's score submission takes the game whose score it submits */
	public void launchRegistration(Context context, int requestType, int gameID) {
		String packageName = context.getPackageName();
		Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".scavengerhunt.ScavHuntRegisterActivity");     
        intent.putExtra("com.seedlabs.pagetitle", "Register");
        intent.putExtra(INTENT_EXTRA_REGISTRATION_TYPE, requestType);
        // The id is always sent, either -1 from the two-argument overload or the game whose score
        // is to be submitted.
        intent.putExtra(INTENT_EXTRA_SCAVHUNT_ID, gameID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	
	public void launchTaskDetail(Context context, int itemID, String adminCode, String unitText, String unitsText, int positionNum) {
		String packageName = context.getPackageName();
		Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".scavengerhunt.ScavHuntDetailActivity");   
		
        intent.putExtra("com.obvavia.scavenger.id", itemID);
        intent.putExtra("com.obvavia.scavenger.admincode", adminCode);
        intent.putExtra("com.obvavia.scavenger.positionnum", positionNum);
        intent.putExtra("com.obvavia.scavenger.unit", unitText);
        intent.putExtra("com.obvavia.scavenger.units", unitsText);
		
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	
	public void submitRegistration(Activity context, int gameID, boolean showModal, boolean closeOnSuccess) {
		if (SeedUtils.isConnected(context)) {		
			// The post URL comes from the ScavGDocURL setting. The same fallback URL is used when
			// the key is missing and, in the check below, when the stored value is null or empty.
			String postScavURL = getSettings().getString("ScavGDocURL", "https://spreadsheets.google.com/spreadsheet/formResponse?formkey=YOUR_FORM_KEY&amp;ifq");
			
			if (StringUtils.isNullOrEmpty(postScavURL)) {
				postScavURL = "https://spreadsheets.google.com/spreadsheet/formResponse?formkey=YOUR_FORM_KEY&amp;ifq";
			}
			
			String uid = Installation.id(context);
			PostScavHuntAsyncTask mPostScavTask = new PostScavHuntAsyncTask(context, showModal, closeOnSuccess);
			// The arguments go to the task positionally: URL, the fixed "key" string, event name,
			// the Installation id, name, email, phone and the game's score as text. A missing
			// name, email or phone is sent as an empty string, and a game with no stored score is
			// sent as "0".
			mPostScavTask.execute(postScavURL,
								  "key",
								  getSettings().getString("EventName", ""),
								  uid,
								  getRegisteredName(),
								  getRegisteredEmail(),
								  getRegisteredPhone(),
								  String.valueOf(getScoreForGameID(gameID)));  
		} else {
			// Offline, nothing is posted; the notice appears only when showModal is set, and it
			// never finishes the activity.
			if (showModal) {
				launchModalView(context, "No connection", "No internet connection found", false);
			}
		}
	}
	
	/**
	 * The has-registered flag is not touched here, so setIsRegistered must also be called before
	 * submitIfRegistered will post instead of reopening registration.
	 */
	public void saveRegistration(String name, String email, String phone) {
		SeedPreferences.Editor editor = getSettings().edit();
		editor.putString(SETTING_NAME, name);
		editor.putString(SETTING_EMAIL, email);
		editor.putString(SETTING_PHONE, phone);
		editor.commit();
	}
	
	public void submitIfRegistered(Activity context, int gameID, boolean showModal, boolean closeOnSuccess) {
    	// This works on the shared instance returned by getInstance rather than on this object,
    	// and the two differ if a forced rebuild replaced the instance.
    	if (ScavHuntUtils.getInstance(context).isRegistered()) {
    		ScavHuntUtils.getInstance(context).submitRegistration(context, gameID, showModal, closeOnSuccess);
    	} else {
			// When not registered, the game id goes to the registration screen along with the
			// submit-score type.
			ScavHuntUtils.getInstance(context).launchRegistration(context, REGISTRATION_TYPE_SUBMIT_SCORE, gameID);
		}
	}
	
	/**
	 * The default listener dismisses the modal and, when finishActivity is set, finishes the
	 * activity that opened it.
	 */
	public void launchModalView(final Activity context, String title, String message, final boolean finishActivity) {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGenericModalView.dismiss();
				if (finishActivity) context.finish();
			}
		};
		launchModalView(context, title, message, finishActivity, onClickListener);
	}
	
	public void launchModalView(Activity context, String title, String message, boolean finishActivity, View.OnClickListener onClickListener) {
		// Do the initial parameters for the modal
		mGenericModalView = new CTContainerModal(context, title);
		Window window = mGenericModalView.getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		// Bottom gravity anchors the modal to the bottom of the screen.
		windowParams.gravity = Gravity.BOTTOM; // Define the Gravity
		window.setAttributes(windowParams);
		mGenericModalView.setBackgroundColor(Color.WHITE);
		
		// Add Text modalTextCont Container
		CTContainerClear modalTextCont = new CTContainerClear(context, mGenericModalView);
		CTComponentText mValidateModalText = new CTComponentText(context, modalTextCont);
		mValidateModalText.setText(message);
		modalTextCont.addView(mValidateModalText);
		
		// Add the OK button to modalButtonCon Container
		CTContainerClear modalButtonCon = new CTContainerClear(context, mGenericModalView, XLayoutAttribute.Center);
		CTComponentButton dismissButton = new CTComponentButton(context, modalButtonCon, XLayoutAttribute.Center);
		dismissButton.setText("OK"); // TODO: put "OK" in strings.xml
		dismissButton.setOnClickListener(onClickListener);
		// The tag lets a custom listener reach the modal it belongs to through the clicked view,
		// without relying on mGenericModalView.
		dismissButton.setTag(mGenericModalView);
		modalButtonCon.addView(dismissButton);		
		
		// Add Containers to window
		mGenericModalView.addView(modalTextCont);
		mGenericModalView.addView(modalButtonCon);
		
		mGenericModalView.show();
	}
	
	public void setIsRegistered(boolean registered) {
		getSettings().edit().putBoolean(SETTING_HAS_REGISTERED, registered).commit();
	}
	
	public boolean isRegistered() {
		return getSettings().getBoolean(SETTING_HAS_REGISTERED, false);
	}
	
	public void setRegisterLater(boolean registerLater) {
		getSettings().edit().putBoolean(SETTING_REGISTER_LATER, registerLater).commit();
	}
	
	public boolean getRegisterLater() {
		return getSettings().getBoolean(SETTING_REGISTER_LATER, false);
	}
	
	public int getScoreForGameID(int gameID) {
		return getSettings().getInt(SETTING_SCORE_PREFIX + gameID, 0);
	}
	
	public void setScoreForGameID(int gameID, int score) {
		getSettings().edit().putInt(SETTING_SCORE_PREFIX + gameID, score).commit();
	}
	
	public void addScoreForGameID(int gameID, int points) {
		// The score is read and written back in one step: a stored 10 plus 5 points commits 15. A
		// game with no stored score starts from 0.
		getSettings().edit().putInt(SETTING_SCORE_PREFIX + gameID, getScoreForGameID(gameID) + points).commit();
	}
	
	public String getRegisteredName() {
		return getSettings().getString(SETTING_NAME, "");
	}
	
	public String getRegisteredEmail() {
		return getSettings().getString(SETTING_EMAIL, "");
	}
	
	public String getRegisteredPhone() {
		return getSettings().getString(SETTING_PHONE, "");
	}
	
	public boolean hasMultipleGames() {
		return mMultipleGames;
	}
	
	public int getSingleGameID() {
		return mSingleGameID;
	}
	
	protected void setSettings(SeedPreferences settings) {
		mSettings = settings;
	}
	
	protected SeedPreferences getSettings() {
		return mSettings;
	}
	
	/**
	 * As an inner class it reaches the outer object through ScavHuntUtils.this to show its result
	 * modal.
	 */
	class PostScavHuntAsyncTask extends PostScavengerHuntAsyncTask {
    	private Activity mContext;
    	private boolean mShowSuccessModal;
    	private boolean mCloseActivity;
    	
        public PostScavHuntAsyncTask(Activity context, boolean showSuccessModal, boolean closeActivity) {
            mContext = context;
            mShowSuccessModal = showSuccessModal;
            mCloseActivity = closeActivity;
        }

		@Override
		protected void onPostExecute(Integer result) {
			// The success modal appears only for HTTP 200 and only when requested. Any other
			// status shows nothing, and closeActivity decides whether dismissing the modal
			// finishes the activity.
			if (mShowSuccessModal && result == HttpURLConnection.HTTP_OK) {
				ScavHuntUtils.this.launchModalView(mContext, "Score Submitted", "Your score has been submitted!", mCloseActivity);
			}
		}
    }
	
}
