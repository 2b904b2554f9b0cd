package com.obvavia.cventconnect.contactcapture;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.memory.MemoryManager;

/**
 * Displays the Contact Capture settings under the menu of any instance of the application
 */
public class ContactCaptureActivity extends BaseFragmentActivity {
	// Consts
    public static final String INTENT_EXTRA_INITIAL_PRESENTATION = "ContactCaptureActivity.InitialPresentation";
    public static final String PREF_KEY_FIRST_SHOWN = "ContactCaptureActivity.FirstShown";
    
    public static final int INTENT_EXTRA_SCHEDULE_DEMO = 0;
    public static final int INTENT_EXTRA_COLLATERAL_SHARE = 1;
    public static final int INTENT_EXTRA_CONTACT_CAPTURE = 2;
    
    public static final String INTENT_EXTRA_MARKETO_TYPE = "marketo_type";
    
	// Fields
	private ContactCaptureFragment mFragment;
	private ContactCaptureFragment.FormType mFormType;
	protected boolean mIsInitialPresentation = false;

	/** (non-Javadoc)
	 * Sets up the activity upon creation
	 * @param savedInstanceState  Bundle information from previous activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both calls run before super.onCreate, so they apply before the base activity does its
		// own setup.
		setAnalyticString("Contact Capture");
		MemoryManager.activityCreate(this);
		Bundle extras = getIntent().getExtras();
		
		// The launching intent must carry extras, because every branch below reads from them
		// without a null check.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_capture_activity);
		
		// Sets up the activity layout and background
		View contactCaptureLayout = findViewById(R.id.contact_capture_layout_root);
		// The image name comes from the selected instance id. For example, instance 3 gives
		// "back_menu_3.png", which is placed into the skin path format.
		contactCaptureLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_menu_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		
		// Sets the root of the activity for the unbinder
		this.setRootView(contactCaptureLayout);
		
		// Finds the fragment that is used for the display
		mFragment = (ContactCaptureFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		
		// Bundle.getInt returns 0 when the key is absent, so an intent without a type opens the
		// demo request form. Any value other than 0, 1 or 2 leaves mFormType null, and that null
		// is passed to the fragment.
		if(extras.getInt(INTENT_EXTRA_MARKETO_TYPE) == INTENT_EXTRA_COLLATERAL_SHARE){
			mFormType = ContactCaptureFragment.FormType.CollateralRequest;
		}else if(extras.getInt(INTENT_EXTRA_MARKETO_TYPE) == INTENT_EXTRA_CONTACT_CAPTURE){
			mFormType = ContactCaptureFragment.FormType.ContactCapture;
		}else if(extras.getInt(INTENT_EXTRA_MARKETO_TYPE) == INTENT_EXTRA_SCHEDULE_DEMO){
			mFormType = ContactCaptureFragment.FormType.DemoRequest;
		}
			
		mFragment.setFormType(mFormType);
		
		if(!StringUtils.isNullOrEmpty(extras.getString("com.obvavia.collateralId"))){
			mFragment.setCollateralId(extras.getString("com.obvavia.collateralId"));
		}
		
		// Determines if the activity is the initial presentation
		mIsInitialPresentation = extras.getBoolean(INTENT_EXTRA_INITIAL_PRESENTATION, false);
		
		// Determines the kind of menu interface that is being used
		int menuType = getSettings().getInt("MenuType", 1);
		boolean isSlidingMenuApp = (menuType == 2 || menuType == 0);
				
		// Configures the title bar of the activity
		boolean showTitleBar = (isSlidingMenuApp || !mIsInitialPresentation);
		// The title bar is hidden only for an initial presentation in a non-sliding menu. An
		// initial presentation also never shows the home button or title text.
		boolean showHomeButton = !mIsInitialPresentation;
		boolean showTitleText = (!mIsInitialPresentation && !SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles));
		
		if(!showTitleBar){
			getSupportActionBar().hide();
		} else{
			// Sets the background of the action bar
			getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
			
			if(showHomeButton){
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} else {
				getSupportActionBar().setDisplayShowHomeEnabled(false);
			}
			
			if(showTitleText){
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setTitle(getSettings().getLongString("ContactCaptureTitle", ""));
				getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor","FF40FF00")));
			} else {
				getSupportActionBar().setDisplayShowTitleEnabled(false);
			}
		}
	}
	
	/** (non-Javadoc)
	 * Restores the activity upon resume and records that it has been shown
	 */
	@Override
	public void onResume() {
		super.onResume();
		MemoryManager.activityResume(this);
		// This runs on every resume, not only the first. commit() writes synchronously, so the
		// flag is stored before the activity can be killed.
		getSettings().edit().putBoolean(PREF_KEY_FIRST_SHOWN, true).commit();
	}

	/** (non-Javadoc)
	 * Used to pause the activity
	 */
	@Override
	public void onPause() {
		super.onPause();
		MemoryManager.activityPause(this);
	}

	/** (non-Javadoc)
	 * Used to stop the activity
	 */
	@Override
	public void onStop() {
		super.onStop();
		MemoryManager.activityStop(this);
	}
	
	/** (non-Javadoc)
	 * Unbinds the drawables used in the activity
	 */
	@Override
	protected void onDestroy() {
		// The drawables are unbound and the root reference dropped before super.onDestroy, so the
		// base class no longer sees the root view.
		if(this.getRootView() != null){
			SeedUtils.unbindDrawables(this.getRootView());
		}
		
		this.setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		
		MemoryManager.activityDestroy(this);
	}
	
	/** (non-Javadoc)
	 * Whether or not the activity contains an action bar
	 * @return Returns true
	 */
	@Override
	protected boolean containsActionBar() {
		return true;
	}
	
	/** (non-Javadoc)
	 * Whether or not My Schedule is in the Action Bar
	 * @return Returns false
	 */
	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}
	
	// Override used for event on selection of an option button
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	// Up finishes this activity instead of starting a parent, so the user returns to
        	// whatever launched it.
        	finish();
        	return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * Gets the type of form that should be displayed
	 * @return Returns the form type that is being shown
	 */
	public ContactCaptureFragment.FormType getFormType(){
		return mFormType;
	}
}
