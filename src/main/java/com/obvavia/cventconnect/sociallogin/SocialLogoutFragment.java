/*
 * Shows a sign-out screen for one social login service. The host activity supplies the account
 * name and API type, and is cast to ISocialLoginActivity on attach. Once the activity is created,
 * the title, the stored username and a sign-out button are filled in, with colors taken from
 * preference strings. Pressing the button clears that API type's stored login through
 * SocialLoginManager, then tells the activity the user is logged out.
 */
package com.obvavia.cventconnect.sociallogin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.fragments.BaseFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;

public class SocialLogoutFragment extends BaseFragment {

	protected ISocialLoginActivity mActivityCallbacks;

	public SocialLogoutFragment() {
		setLayoutID(R.layout.social_logout_fragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Rethrowing here makes a host activity that lacks the interface fail as soon as it
		// attaches, not later when a callback is first used.
		try {
			mActivityCallbacks = (ISocialLoginActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SocialLoginFragment.IActivityCallbacks");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater
				.inflate(getLayoutID(), container, false);
		setRootView(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstancesState) {
		super.onActivityCreated(savedInstancesState);

		// Views are filled here because getView() only returns the root once onCreateView has run,
		// and mActivityCallbacks was already set in onAttach.
		addTitleToLayout();
		addTextsToLayout();
		addSignoutButtonToLayout();
	}

	protected void addTitleToLayout() {

		TextView textView = (TextView) getView().findViewById(R.id.sl_title);
		textView.setText(mActivityCallbacks.getSocialAccountName());
		textView.setTextColor(ColorUtils.parseColorSetting(getSettings()
				.getString("DetailTitleTextColor", "#ff000000")));
	}

	protected void addTextsToLayout() {

		getView().findViewById(R.id.sl_text_field_border).setBackgroundColor(
				ColorUtils.parseColorSetting(getSettings().getString(
						"DetailContainerBorderColor", "#ff474747")));

		LinearLayout textFieldLayout = (LinearLayout) getView().findViewById(
				R.id.sl_text_field_layout);
		textFieldLayout.setBackgroundColor(ColorUtils.parseColorSetting(getSettings()
				.getString("DetailContainerBackgroundColor", "#ffffffff")));

		TextView topText = (TextView) textFieldLayout
				.findViewById(R.id.sl_username_intro_text);
		topText.setText(getSettings().getString(
				"SocialLoginSignoutIntro",
				getString(R.string.sl_signout_username_intro)));
		topText.setTextColor(ColorUtils.parseColorSetting(getSettings()
				.getString("DetailTextColor", "#ff000000")));

		TextView bottomText = (TextView) textFieldLayout
				.findViewById(R.id.sl_username_text);
		// Shows the username stored for this API type. If none is stored, SocialLoginManager
		// returns its DEFAULT_USERNAME.
		bottomText.setText(SocialLoginManager.getUsername(getSettings(),
				mActivityCallbacks.getApiType()));
		bottomText.setTextColor(ColorUtils.parseColorSetting(getSettings()
				.getString("DetailTextColor", "#ff000000")));
	}

	protected void addSignoutButtonToLayout() {
		TextView submitButtonText = (TextView) getView().findViewById(
				R.id.sl_signout_button_text);
		submitButtonText.setText(getSettings().getString(
				"SocialLoginSignoutButtonText",
				getString(R.string.sl_signout_button_text)));
		submitButtonText.setTextColor(ColorUtils.parseColorSetting(getSettings()
				.getString("ButtonTextColor", "ff000000")));

		CTComponentIcon signoutButton = (CTComponentIcon) getView()
				.findViewById(R.id.sl_signout_button);
		// The button image name is keyed by the selected instance, e.g. instance ID 3 gives
		// "button_3.png".
		signoutButton.setImageName("button_"
						+ Instance.getSelectedInstanceId(getSettings()) + ".png");
		signoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSignoutPressed();
			}
		});
	}

	protected void onSignoutPressed() {
		// logOut writes false and empty username and ID to preferences before the activity is
		// notified, so the cleared values are already stored when setLoggedIn(false) runs.
		SocialLoginManager.logOut(getSettings(), mActivityCallbacks.getApiType());
		mActivityCallbacks.setLoggedIn(false);
	}
}
