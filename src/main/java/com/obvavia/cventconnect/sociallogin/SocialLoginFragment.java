/*
 * Provides the username/password form shown inside an ISocialLoginActivity. Once the host activity
 * is created, it adds a title, two single-line text controls and a submit button. On submit it
 * validates both controls, then passes their values to an auth task obtained from
 * SocialLoginTaskFactory. The task reports back through the SocialLoginAuthListener callbacks,
 * which close the progress dialog and show a SimpleMessageDialog; dismissing the success dialog
 * calls setLoggedIn(true) on the host. The username is written to settings on pause and restored
 * on resume, and pausing cancels any running task.
 */
package com.obvavia.cventconnect.sociallogin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.controllers.BaseCustomDialogControl;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.fragments.BaseFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.views.FormElementControl;
import com.obvavia.cventconnect.views.FormElementSingleText;

public class SocialLoginFragment extends BaseFragment implements SocialLoginAuthTask.SocialLoginAuthListener {

	/**
	 * Settings key under which onPause stores the typed username and onResume reads it back.
	 */
	public final static String PREF_KEY_USERNAME_SAVED_STATE = "com.obvavia.cventconnect.socialloginfragment.username_state";
	public final static String SUBMIT_MESSAGE = "Authenticating...";
	public final static String DIALOG_NO_CONNECTION_TITLE = "No Connection";
	public final static String DIALOG_NO_CONNECTION_MESSAGE = "Sorry, you don't have any connection.  Please try again later.";

	/**
	 * Set in onAttach. The host supplies the account name and api type, and receives the login
	 * result.
	 */
	protected ISocialLoginActivity mActivityCallbacks;

	protected CTComponentIcon mSubmitButton;
	/**
	 * Index 0 is the username control and index 1 the password control; onResume, onPause and
	 * onSubmitForm all rely on this order.
	 */
	protected FormElementControl[] mControls;
	/**
	 * Holds the success message with the account name already filled in. For example, a setting of
	 * "Logged in to %s" with account name "Example" becomes "Logged in to Example".
	 */
	protected String mSuccessfulSubmitMessage;

	protected ProgressDialog mProgressDialog;
	/**
	 * Holds the running auth task, or null when none has started or the last one was cancelled.
	 */
	protected SocialLoginAuthTask mSubmitTask;

	/**
	 * Specifies the layout for this fragment.
	 */
	public SocialLoginFragment() {
		setLayoutID(R.layout.social_login_fragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails at attach time with a ClassCastException when the host does not implement
		// ISocialLoginActivity.
		try {
			mActivityCallbacks = (ISocialLoginActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SocialLoginFragment.IActivityCallbacks");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(getLayoutID(), container, false);
		setRootView(fragView);
		return fragView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstancesState) {
		super.onActivityCreated(savedInstancesState);
		String unformattedSuccessString = getSettings().getString("SocialLoginSuccessMessage",
				getString(R.string.sl_successful_submit_message));

		mSuccessfulSubmitMessage = String.format(unformattedSuccessString, mActivityCallbacks.getSocialAccountName());

		// These builders run here rather than in the constructor because they find views through
		// getView(), which only has a value once onCreateView has returned the root.
		addTitleToLayout();
		addControlsToLayout();
		addSubmitButtonToLayout();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restores the username saved by onPause, or an empty string if nothing was saved yet; any
		// exception is printed and the field is left as it was.
		try {
			String username = getSettings().getString(PREF_KEY_USERNAME_SAVED_STATE, "");
			mControls[0].setValue(username);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		// The task is cancelled before the fragment leaves the screen. Only the username, not the
		// password, is then persisted for the next onResume.
		cancelSubmitTask();
		getSettings().edit().putString(PREF_KEY_USERNAME_SAVED_STATE, (String) mControls[0].getValue(0)).commit();
		super.onPause();
	}

	protected void addTitleToLayout() {
		TextView titleText = (TextView) getView().findViewById(R.id.sl_title);
		titleText.setText(mActivityCallbacks.getSocialAccountName());
		titleText.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("DetailTitleTextColor", "#ff000000")));
	}

	protected void addControlsToLayout() {
		getView().findViewById(R.id.sl_input_field_border).setBackgroundColor(
				ColorUtils.parseColorSetting(getSettings().getString("DetailContainerBorderColor", "#ff474747")));
		LinearLayout inputFieldLayout = (LinearLayout) getView().findViewById(R.id.sl_input_field_layout);
		inputFieldLayout.setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString("DetailContainerBackgroundColor",
				"#ffffffff")));
		String topLabel = getSettings().getString("SocialLoginTopInputLabel", getString(R.string.sl_top_input_label));
		String bottomLabel = getSettings().getString("SocialLoginBottomInputLabel", getString(R.string.sl_bottom_input_label));
		// Both controls take the same arguments except the input type: the second adds the
		// password variation, so its text is masked.
		mControls = new FormElementControl[] {
				new FormElementSingleText(getActivity(), getSettings(), topLabel, true, InputType.TYPE_CLASS_TEXT),
				new FormElementSingleText(getActivity(), getSettings(), bottomLabel, true, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) };

		for (FormElementControl control : mControls) {
			inputFieldLayout.addView(control);
		}
	}

	protected void addSubmitButtonToLayout() {
		TextView submitButtonText = (TextView) getView().findViewById(R.id.sl_submit_button_text);
		submitButtonText.setText(getSettings().getString("SocialLoginSubmitButtonText", getString(R.string.sl_submit_button_text)));
		submitButtonText.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("ButtonTextColor", "ff000000")));
		mSubmitButton = (CTComponentIcon) getView().findViewById(R.id.sl_submit_button);
		mSubmitButton.setEnabled(true);
		// The button image is chosen per instance, in the same way as the activity's skin images,
		// e.g. button_7.png for instance 7.
		mSubmitButton.setImageName("button_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png");
		mSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSubmitForm();
			}

		});
	}

	/**
	 * validate() is called on every control even after one fails, and focus goes to the first
	 * failing one. For example, if only the password fails, firstInvalidPosition becomes 1 and the
	 * password field receives focus.
	 */
	protected void onSubmitForm() {

		boolean success = true;
		int firstInvalidPosition = -1;
		for (int i = 0; i < mControls.length; i++) {
			FormElementControl control = mControls[i];
			boolean controlValid = control.validate();
			success = success && controlValid;
			if (!controlValid) {
				if (firstInvalidPosition < 0) {
					firstInvalidPosition = i;
				}
			}
		}

		if (!success) {
			mControls[firstInvalidPosition].giveInputFocus();
		} else {
			showProgress();
			String username = (String) mControls[0].getValue(0);
			String password = (String) mControls[1].getValue(0);
			// A new task is created for each submit because an AsyncTask can be executed only
			// once. Username and password are passed in the order the task's doInBackground reads
			// them.
			mSubmitTask = SocialLoginTaskFactory.getAuthTask(getSettings(), mActivityCallbacks.getApiType(), this);
			mSubmitTask.execute(username, password);
		}
	}

	public void showProgress() {
		// Disabling the button blocks a second submit while a task runs; hideProgress re-enables
		// it.
		mSubmitButton.setEnabled(false);
		// The progress dialog is created once on first use and reused for later submits.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(SUBMIT_MESSAGE);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setIndeterminate(true);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void hideProgress() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		mSubmitButton.setEnabled(true);
	}

	/**
	 * Called from onPause. cancel(true) may interrupt the request thread, and clearing the field
	 * means the next submit starts a fresh task.
	 */
	public void cancelSubmitTask() {
		if (mSubmitTask != null) {
			mSubmitTask.cancel(true);
			mSubmitTask = null;
		}
		hideProgress();

	}

	@Override
	public void onCancelAuth(boolean success) {
		if (getActivity() == null || getActivity().isFinishing()) {
			// Activity is gone, so report a successful login with a toast
			if (success) {
				Toast.makeText(EventApplication.getContext(), mSuccessfulSubmitMessage, Toast.LENGTH_LONG).show();
			}
		} else {
			// The success flag tells whether the background work stored a login before
			// cancellation. While the host is still running, a success is handled exactly like a
			// normal completion.
			if (success) {
				onAuthSuccess();
			} else {
				hideProgress();
			}
		}

	}

	@Override
	public void onAuthSuccess() {
		hideProgress();

		// The host is told of the login only when this dialog is dismissed; it then sets RESULT_OK
		// and finishes.
		String title = getSettings().getString("SocialLoginSuccessTitle", getString(R.string.sl_successful_submit_title));
		Dialog dialog = new SimpleMessageDialog(getActivity(), null, getSettings(), getSkin(), title, mSuccessfulSubmitMessage);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Upon successful login, let activity know and pass control
				// back to activity that called the login form
				mActivityCallbacks.setLoggedIn(true);
			}
		});
		dialog.show();
	}

	@Override
	public void onAuthError() {
		hideProgress();
		// A failure while offline shows the no-connection dialog, and dismissing it closes the
		// host. With a connection, the configurable failure dialog leaves the form open for
		// another attempt.
		if (!SeedUtils.isConnected(getActivity())) {
			Dialog dialog = new SimpleMessageDialog(getActivity(), null, getSettings(), getSkin(), DIALOG_NO_CONNECTION_TITLE,
					DIALOG_NO_CONNECTION_MESSAGE);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					getActivity().finish();
				}
			});
			dialog.show();
		} else {
			String title = getSettings().getString("SocialLoginFailedTitle", getString(R.string.sl_failed_submit_title));
			String message = getSettings().getString("SocialLoginFailedMessage", getString(R.string.sl_failed_submit_message));
			Dialog dialog = new SimpleMessageDialog(getActivity(), null, getSettings(), getSkin(), title, message);
			dialog.show();
		}
	}

	/**
	 * A message dialog built on BaseCustomDialogControl: it inflates message_dialog into the base
	 * layout's body view and dismisses itself when its OK button is clicked.
	 */
	public static class SimpleMessageDialog extends BaseCustomDialogControl {

		public SimpleMessageDialog(Context context, DataType dataType, SeedPreferences settings, String skin, String titleName, String message) {
			super(context, dataType, settings, skin, titleName);
			RelativeLayout bodyView = (RelativeLayout) findViewById(R.id.body);
			LayoutInflater.from(context).inflate(R.layout.message_dialog, bodyView, true);

			TextView messageView = (TextView) bodyView.findViewById(R.id.message_dialog_text);
			messageView.setText(message);

			TextView okayButtonText = (TextView) bodyView.findViewById(R.id.message_dialog_okay_text);
			okayButtonText.setTextColor(ColorUtils.parseColorSetting(settings.getString("ButtonTextColor", "ff000000")));
			CTComponentIcon okayButton = (CTComponentIcon) bodyView.findViewById(R.id.message_dialog_okay_button);
			// Uses the same per-instance button image naming as the form's submit button.
			okayButton.setImageName("button_"
					+ Instance.getSelectedInstanceId(mSettings) + ".png");
			okayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SimpleMessageDialog.this.dismiss();
				}
			});
		}
	}

}
