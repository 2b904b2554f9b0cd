/*
 * Builds the scavenger hunt info page in code when the activity is created: a logo, intro text,
 * three links whose URLs come from settings, a styled block with the registered user's name and
 * contact, and one button. Registration data is read from ScavHuntUtils each time, and onResume
 * reads it again so changes made on the registration screen appear on return. A first-run flag
 * read from settings picks the button label and what a click does. onStop sets that flag to false,
 * so any later visit treats the screen as already seen.
 */
package com.obvavia.cventconnect.scavengerhunt;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentLinks;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerBase;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.fragments.BaseFragment;
import com.obvavia.cventconnect.util.StringUtils;

public class ScavHuntInfoFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * These setting keys supply the intro text, link URLs and text colours; each read passes its
	 * own default.
	 */
	private static final String SETTINGS_INTRO_TEXT = "ScavIntroText";

	private static final String SETTINGS_PRIZES_URL = "ScavPrizesURL";
	private static final String SETTINGS_RULES_URL = "ScavRulesURL";
	private static final String SETTINGS_PRIVACY_POLICY_URL = "ScavPrivacyURL";

	private static final String SETTINGS_DETAIL_TEXT_COLOR = "DetailTextColor";
	private static final String SETTINGS_DETAIL_TITLE_TEXT_COLOR = "DetailTitleTextColor";
	private CTContainerBase mRootContainer;

	private CTContainerClear mTextContainer;
	private CTComponentText mWelcomeText;

	private CTContainerClear mLinksContainer;
	private CTComponentLinks mComponentLinks;

	private CTContainerStyled mUserInfoContainer;
	private CTComponentText mRegisteredText;
	private CTComponentText mUserName;
	private CTComponentText mUserContact;

	private CTContainerClear mButtonContainer;
	private CTComponentButton mButton;

	private CTComponentImage mPromoImage;

	private boolean mFirstRun;

	private Context mContext;

	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one must
	 * remain.
	 */
	public ScavHuntInfoFragment() {
	}

	public ScavHuntInfoFragment(Context context) {
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setLayoutID(R.layout.scavenger_info_fragment);

		RelativeLayout root = (RelativeLayout) inflater.inflate(
				getLayoutID(), container, false);
		setRootView(root);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mContext = getActivity();

		// The flag reads as true when it is missing, so it stays true until onStop first stores
		// false.
		mFirstRun = getSettings().getBoolean(
				"com.obvavia.scavhunt.first_time", true);

		mRootContainer = new CTContainerBase(mContext);

		ScrollView mainScrollView = (ScrollView) getActivity().findViewById(
				R.id.scavenger_info_scrollview);
		// The scroll view is found through the activity; it is in place by now because
		// onCreateView has already returned this fragment's layout.
		mainScrollView.addView(mRootContainer);

		mPromoImage = new CTComponentImage(mContext, mRootContainer,
				"scavenger_logo.png", true, XLayoutAttribute.Edge);
		mRootContainer.addView(mPromoImage);

		mTextContainer = new CTContainerClear(mContext, mRootContainer);

		mWelcomeText = new CTComponentText(mContext, mTextContainer);
		mWelcomeText.setText(getSettings().getString(SETTINGS_INTRO_TEXT,
				"Welcome to " + getString(R.string.app_name)
						+ " Scavenger Hunt!"));
		// Color.parseColor throws on strings it cannot read, so these settings need a form such as
		// "#000000"; the title colour in the activity goes through ColorUtils instead.
		mWelcomeText.setTextColor(Color.parseColor(getSettings().getString(
				SETTINGS_DETAIL_TITLE_TEXT_COLOR, "#000000")));

		mTextContainer.addView(mWelcomeText);

		mRootContainer.addView(mTextContainer);

		// The links are built from a cursor with ids 1 to 3; a URL setting that is not there
		// becomes an empty string.
		MatrixCursor matrix = new MatrixCursor(new String[] { "_id", "Name",
				"URL" });

		matrix.addRow(new Object[] { 1, "Prizes",
				getSettings().getString(SETTINGS_PRIZES_URL, "") });

		matrix.addRow(new Object[] { 2, "Rules",
				getSettings().getString(SETTINGS_RULES_URL, "") });

		matrix.addRow(new Object[] { 3, "Privacy Policy",
				getSettings().getString(SETTINGS_PRIVACY_POLICY_URL, "") });

		Cursor data = new MergeCursor(new Cursor[] { matrix });

		mLinksContainer = new CTContainerClear(mContext, mRootContainer);
		mComponentLinks = new CTComponentLinks(mContext, getSkinPath(),
				mLinksContainer, data);
		mLinksContainer.addView(mComponentLinks);

		mRootContainer.addView(mLinksContainer);

		mUserInfoContainer = new CTContainerStyled(mContext, mRootContainer);

		mRegisteredText = new CTComponentText(mContext, mUserInfoContainer);
		mRegisteredText.setText("Registered as");
		mRegisteredText.setTextColor(Color.parseColor(getSettings().getString(
				SETTINGS_DETAIL_TEXT_COLOR, "#999999")));

		mUserName = new CTComponentText(mContext, mUserInfoContainer);
		mUserName.setText(ScavHuntUtils.getInstance(getActivity())
				.getRegisteredName());
		mUserName.setTextSize(20);

		mUserName.setTypeface(Typeface.DEFAULT_BOLD);
		mUserName.setTextColor(Color.parseColor(getSettings().getString(
				SETTINGS_DETAIL_TEXT_COLOR, "#999999")));

		mUserContact = new CTComponentText(mContext, mUserInfoContainer);
		mUserContact.setTextColor(Color.parseColor(getSettings().getString(
				SETTINGS_DETAIL_TEXT_COLOR, "#999999")));

		// Contact text is filled before the views are added; the method does nothing while
		// mUserContact is null.
		setUserContactInfo();

		mUserInfoContainer.addView(mRegisteredText);
		mUserInfoContainer.addView(mUserName);
		mUserInfoContainer.addView(mUserContact);

		mRootContainer.addView(mUserInfoContainer);

		String changeRegistrationText = "Change registration info";

		// The user block is removed from layout with GONE, not just hidden, when no one has
		// registered.
		if (ScavHuntUtils.getInstance(getActivity()).isRegistered())
			mUserInfoContainer.setVisibility(View.VISIBLE);
		else
			mUserInfoContainer.setVisibility(View.GONE);

		mButtonContainer = new CTContainerClear(mContext, mRootContainer);
		mButton = new CTComponentButton(mContext, mButtonContainer);

		mButton.setOnClickListener(this);
		// On the first visit the label is "Start"; after that it offers to change the
		// registration.
		mButton.setText(mFirstRun ? "Start" : changeRegistrationText);

		mButtonContainer.addView(mButton);
		mRootContainer.addView(mButtonContainer);
	}

	@Override
	public void onStop() {
		super.onStop();

		// This write happens on every stop, not only the first, and commit() saves it before
		// returning.
		getSettings().edit()
				.putBoolean("com.obvavia.scavhunt.first_time", false)
				.commit();
	}

	@Override
	public void onResume() {
		super.onResume();

		// onResume follows onActivityCreated, so the views it updates already exist.
		if (ScavHuntUtils.getInstance(getActivity()).isRegistered())
			mUserInfoContainer.setVisibility(View.VISIBLE);
		else
			mUserInfoContainer.setVisibility(View.GONE);

		mUserName.setText(ScavHuntUtils.getInstance(getActivity())
				.getRegisteredName());

		setUserContactInfo();
	}

	@Override
	public void onClick(View v) {
		// Example: on a first visit mFirstRun is true, so registration opens in mode 0 and this
		// screen closes. On later visits a registered user, or one who chose to register later,
		// gets mode 1 and this screen stays under it.
		if (!mFirstRun
				&& (ScavHuntUtils.getInstance(getActivity()).isRegistered() || ScavHuntUtils
						.getInstance(getActivity()).getRegisterLater()))
			ScavHuntUtils.getInstance(getActivity()).launchRegistration(
					getActivity(), 1);
		else {
			ScavHuntUtils.getInstance(getActivity()).launchRegistration(
					getActivity(), 0);
			getActivity().finish();
		}
	}

	/**
	 * The contact text is the registered email, followed by a newline and the phone number only
	 * when a phone is stored, so no blank second line appears.
	 */
	private void setUserContactInfo() {
		if (mUserContact != null) {
			StringBuilder userContact = new StringBuilder();
			userContact.append(ScavHuntUtils.getInstance(getActivity())
					.getRegisteredEmail());
			if (!StringUtils.isNullOrEmpty(ScavHuntUtils
					.getInstance(getActivity()).getRegisteredPhone())) {
				userContact.append("\n");
				userContact.append(ScavHuntUtils.getInstance(getActivity())
						.getRegisteredPhone());
			}

			mUserContact.setText(userContact.toString());
		}
	}

}
