/*
 * Shows a scavenger-hunt registration form and records the user's choice to register now or later.
 * onCreate reads the registration type and game ID from the intent, styles the action bar, and
 * builds nested container views: an intro text, name/email/phone inputs prefilled from
 * ScavHuntUtils, a privacy-policy link, a Register button and, except for type 1, a Later button.
 * Register validates name and email, sets the registered flags, saves the three field values, then
 * submits and navigates according to the registration type. The lifecycle overrides report each
 * stage to MemoryManager, and onDestroy unbinds drawables from the stored root view.
 */
package com.obvavia.cventconnect.scavengerhunt;

import android.content.res.Resources;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentLinks;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentTextInput;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerBase;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerHorizontal;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerModal;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

/**
 * Activity for registration for a ScavengerHunt
 * 
 * @category activity
 * 
 *           This Activity allows the user to register (input name, email,
 *           phone) or register later.
 * 
 */
public class ScavHuntRegisterActivity extends BaseFragmentActivity {

	private final String INTRO_TEXT = "To submit your scores, please fill out the information below.";

	// General class-wide variables
	private CTComponentTextInput mNameInput, mEmailInput, mPhoneInput;
	/**
	 * mRegistrationType defaults to 0 and selects the flow: 0 opens the game after Register or
	 * Later, 1 submits and closes with no Later button, 2 submits with both submitRegistration
	 * flags true or closes on Later. mGameID defaults to -1 when the intent lacks the key and is
	 * passed on unchanged to submitRegistration.
	 */
	private int mRegistrationType, mGameID;
	private CTContainerModal mGenericModalView;
	/**
	 * Read once in onCreate; launchScavGame uses it to choose between the game selector and the
	 * home screen of the single game.
	 */
	private boolean mMultipleGames = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// MemoryManager is notified before super.onCreate, the same order used in onResume; the
		// teardown callbacks notify it after super.
		MemoryManager.activityCreate(this);
		Resources resources = getResources();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_container_test);

		// The extras bundle is dereferenced directly, so the launching intent is expected to carry
		// extras.
		Bundle extras = getIntent().getExtras();
		mRegistrationType = extras.getInt(
				"com.obvavia.scavhunt.registration_type", 0);
		mGameID = extras.getInt("com.obvavia.scavHuntId", -1);
		mMultipleGames = ScavHuntUtils.getInstance(this).hasMultipleGames();

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		// The title background file name includes the selected instance ID, so instance 5 loads
		// "back_title_5.png".
		actionBar.setBackgroundDrawable(FileUtils.getDrawable(this, "back_title_"+ Instance.getSelectedInstanceId(getSettings()) + ".png"));
		actionBar.setDisplayHomeAsUpEnabled(true);
		// With the HideTitles flag the custom title view is never installed, so the layout
		// listener below is only registered when titles are shown.
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			// Hide our toolbar title element if the settings say so
			actionBar.setDisplayShowTitleEnabled(false);
		} else {
			actionBar.setCustomView(R.layout.temp_custom_actionbar);

			final TextView text = (TextView) findViewById(R.id.invisible_action_bar_title);
			text.setText("Scavenger Hunt");
			text.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
			text.setVisibility(View.VISIBLE);

			// Line count and screen positions are only valid after layout, so the title is sized
			// in a global-layout callback that unregisters itself on its first run.
			text.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							Display display = getWindowManager().getDefaultDisplay();
							Point size = new Point();
							display.getSize(size);
							int screenWidth = size.x;
							int screenHeight = size.y;
							ActionBar ab = getSupportActionBar();
							final TextView text = (TextView) ab.getCustomView()
									.findViewById(R.id.invisible_action_bar_title);
							LinearLayout container = (LinearLayout) ab
									.getCustomView().findViewById(R.id.actionbar_holder);
							int[] containerPosition = new int[2];
							container.getLocationOnScreen(containerPosition);
							int[] textPosition = new int[2];
							text.getLocationOnScreen(textPosition);
							int containerAbsoluteLeft = containerPosition[0];
							int containerAbsoluteRight = containerPosition[0]
									+ container.getWidth();
							int textAbsoluteLeft = textPosition[0];
							int textAbsoluteRight = textPosition[0]
									+ text.getWidth();
							int spaceRight = screenWidth - containerAbsoluteRight;
							int spaceLeft = containerAbsoluteLeft;
							// A wrapped title is shrunk to 14dip. A single-line title gets 18dip
							// and, if its right edge stays left of the mirrored left gap, gets
							// right padding equal to that gap. With a 720px screen, container left
							// at 96 and text right at 400: 400 < 720 - 96, so right padding
							// becomes 96.
							if (text.getLineCount() > 1) {
								text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							} else {
								// we don't need 2 lines for the title.
								text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
								if (textAbsoluteRight < screenWidth
										- spaceLeft) {
									container.setPadding(0, 0, spaceLeft, 0);
								}
							}
						}
					});
		}

		final RelativeLayout root;
		root = (RelativeLayout) findViewById(R.id.ct_container_test_layout_root);
		// getSkinPath() serves as a format pattern into which the instance-specific detail
		// background file name is substituted.
		root.setBackgroundDrawable(new BitmapDrawable(resources, String
				.format(getSkinPath(), "back_detail_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		// The root is stored so onDestroy can unbind its drawables and drop the reference.
		setRootView(root);

		// Initialize the base container
		final CTContainerBase baseView = new CTContainerBase(this);
		
		baseView.setGravity(Gravity.CENTER);
		// and add it to the root view
		root.addView(baseView);

		// Add the introText view and make it the right color
		final CTContainerClear introTextContainer = new CTContainerClear(this,
			baseView);
		baseView.addView(introTextContainer);
		final CTComponentText introText = new CTComponentText(this,
			introTextContainer);
		introText.setText(INTRO_TEXT);

		introText.setTextColor(ColorUtils.parseColorSetting(getSettings()
				.getString("DetailTitleTextColor", "#ffffffff")));
		introTextContainer.addView(introText);

		// add the name, email, and phone input fields
		final CTContainerStyled inputFieldsContainer = new CTContainerStyled(
				this, baseView);
		// remove bottom padding
		inputFieldsContainer.setBottomPadding(0);
		inputFieldsContainer.setTopPadding(10);
		// Padding is set before init(), the same order each input container uses with its margins.
		inputFieldsContainer.init();
		baseView.addView(inputFieldsContainer);
		
		final CTContainerClear nameInputContainer = new CTContainerClear(this,
			inputFieldsContainer, XLayoutAttribute.Edge);
		nameInputContainer.setBottomMargin(10);
		nameInputContainer.setTopMargin(0);
		nameInputContainer.init();
		inputFieldsContainer.addView(nameInputContainer);
		// The input is created with the styled fields container as its parent context but is added
		// to its own clear wrapper, which supplies the 10px bottom margin.
		mNameInput = new CTComponentTextInput(this, inputFieldsContainer,
			true, "Name");
		// Prefilled from the values stored by an earlier saveRegistration, so a returning user can
		// edit rather than retype.
		mNameInput.getInput().setText(
				ScavHuntUtils.getInstance(ScavHuntRegisterActivity.this)
						.getRegisteredName());
		mNameInput.getInput().setInputType(InputType.TYPE_CLASS_TEXT);
		nameInputContainer.addView(mNameInput);

		final CTContainerClear emailInputContainer = new CTContainerClear(this,
			inputFieldsContainer, XLayoutAttribute.Edge);
		emailInputContainer.setBottomMargin(10);
		emailInputContainer.setTopMargin(0);
		emailInputContainer.init();
		inputFieldsContainer.addView(emailInputContainer);
		mEmailInput = new CTComponentTextInput(this, inputFieldsContainer, true,
			"Email");
		mEmailInput.getInput().setText(
				ScavHuntUtils.getInstance(ScavHuntRegisterActivity.this)
						.getRegisteredEmail());
		mEmailInput.getInput().setInputType(32);
		emailInputContainer.addView(mEmailInput);

		final CTContainerClear phoneInputContainer = new CTContainerClear(this,
			inputFieldsContainer, XLayoutAttribute.Edge);
		phoneInputContainer.setBottomMargin(10);
		phoneInputContainer.setTopMargin(0);
		phoneInputContainer.init();
		inputFieldsContainer.addView(phoneInputContainer);
		mPhoneInput = new CTComponentTextInput(this, inputFieldsContainer,
			false, "Phone (optional)");
		mPhoneInput.getInput().setText(
				ScavHuntUtils.getInstance(ScavHuntRegisterActivity.this)
						.getRegisteredPhone());
		mPhoneInput.getInput().setInputType(InputType.TYPE_CLASS_PHONE);
		// Phone is the last field, so the keyboard shows a Done action instead of moving to a next
		// field.
		mPhoneInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		phoneInputContainer.addView(mPhoneInput);

		// add a link to the privacy policy
		final CTContainerClear privacyLinkContainer = new CTContainerClear(
				this, baseView);
		privacyLinkContainer.setTopMargin(10);
		baseView.addView(privacyLinkContainer);
		// Create a simple cursor holding the privacy policy link row
		MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID,
				"Name", "Url" });
		// The links component reads its entries from a cursor, so one row is built with _ID 0, a
		// display name and the URL setting, which has a default.
		cursor.addRow(new Object[] {
				0,
				"Privacy Policy",
				getSettings()
						.getString("ScavPrivacyPolicyURL",
								"http://assets.example/privacy-policy.html") });
		// Pass the cursor to the links component
		final CTComponentLinks links = new CTComponentLinks(this,
			mAnalyticString, privacyLinkContainer, cursor);
		privacyLinkContainer.addView(links);

		// Button Time
		final CTContainerHorizontal buttonContainer = new CTContainerHorizontal(
			this, baseView);
		baseView.addView(buttonContainer);
		final CTComponentButton registerButton = new CTComponentButton(this,
			buttonContainer, 1);
		registerButton.setText("Register");
		buttonContainer.addView(registerButton);

		// This is the register button click listener. If they don't fill a
		// valid name and email address, we don't allow them to register.
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// always validate both inputs, since they can change fields
				boolean nameValid = mNameInput.validate() == null ? false
						: true;
				boolean emailValid = mEmailInput.validate() == null ? false
						: true;

				// registration requires a valid name and email address
				if (nameValid & emailValid) {
					// The registered and not-later flags are set before saving and submitting,
					// whatever the registration type.
					ScavHuntUtils.getInstance(ScavHuntRegisterActivity.this)
							.setIsRegistered(true);
					ScavHuntUtils
							.getInstance(ScavHuntRegisterActivity.this)
							.setRegisterLater(false);
					saveRegistration();
					// Type 0 submits without modal or close and then opens the game. Type 2 leaves
					// closing to ScavHuntUtils through the closeActivity flag. Type 1 closes right
					// away. Any other type only saves the values and keeps the screen open.
					if (mRegistrationType == 0) {
						submitRegistration(false, false);
						launchScavGame();
					} else if (mRegistrationType == 2) {
						submitRegistration(true, true);
					} else if (mRegistrationType == 1) {
						submitRegistration(false, false);
						finish();
					}
				}
			}
		});

		// Type 1 gets no Later option, so Register and the back arrow are the only ways out.
		if (mRegistrationType != 1) {
			final CTComponentButton laterButton = new CTComponentButton(this,
				buttonContainer, 1);
			laterButton.setText("Later");
			buttonContainer.addView(laterButton);

			// later button click listener, so they can register later;
			// not offered for registration type 1
			laterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ScavHuntUtils
							.getInstance(ScavHuntRegisterActivity.this)
							.setRegisterLater(true);
					// Later only sets the register-later flag and saves no field values; any type
					// other than 0 or 2 leaves the screen open.
					if (mRegistrationType == 0)
						launchScavGame();
					else if (mRegistrationType == 2)
						finish();
				}
			});
		}

	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MemoryManager.activityPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		MemoryManager.activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Drawables are unbound while the root view is still referenced; clearing it afterwards
		// lets the view tree be collected.
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		super.onDestroy();
		// Releases SQLite memory after the activity is torn down, before MemoryManager records the
		// destroy.
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// this is for if press back arrow
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Opens the game selector when several games exist, otherwise the home screen of the one game
	 * ID from ScavHuntUtils. Either way it finishes this activity so Back does not return to
	 * registration.
	 */
	private void launchScavGame() {

		if (mMultipleGames) {
			ScavHuntUtils.getInstance(this)
					.launchGameSelector(ScavHuntRegisterActivity.this);
		} else {
			int singleGameID = ScavHuntUtils.getInstance(this)
					.getSingleGameID();
			ScavHuntUtils.getInstance(this).launchHome(
					ScavHuntRegisterActivity.this, singleGameID);
		}

		finish();
	}

	/**
	 * Submits through ScavHuntUtils with the game ID from the intent, which is -1 if none was
	 * passed; the two flags are forwarded unchanged.
	 */
	public void submitRegistration(boolean showSuccessModal, boolean closeActivity) {
		ScavHuntUtils.getInstance(this).submitRegistration(this, mGameID,
			showSuccessModal, closeActivity);
	}

	/**
	 * Reads the raw text of all three fields, so an empty optional phone is saved as an empty
	 * string; it is called only after name and email validate.
	 */
	public void saveRegistration() {
		ScavHuntUtils.getInstance(this).saveRegistration(
			mNameInput.getInput().getText().toString(),
			mEmailInput.getInput().getText().toString(),
			mPhoneInput.getInput().getText().toString());
	}

}
