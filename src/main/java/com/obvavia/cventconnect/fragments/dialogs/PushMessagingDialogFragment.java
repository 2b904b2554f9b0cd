/*
 * Asks the user whether to turn on push messaging, with a message formatted from a string resource
 * and the app name. The skin passed to newInstance selects the SeedPreferences that the positive
 * button uses to set up Urban Airship. That button then enables push, sound and vibration,
 * registers the current instance, notifies the delegate and cancels the dialog. The dialog is not
 * cancelable, so it closes only through its two buttons.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.UrbanAirshipUtils;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

public class PushMessagingDialogFragment extends DialogFragment {

	protected SeedPreferences mSettings;
	private OnPositiveButtonClicked mDelegate;

	public static PushMessagingDialogFragment newInstance(String skin,
			OnPositiveButtonClicked delegate) {
		PushMessagingDialogFragment frag = new PushMessagingDialogFragment();
		Bundle args = new Bundle();
		args.putString("skin", skin);
		frag.setArguments(args);
		// The delegate is held in a field, not in the arguments, so it is null if the system
		// recreates the fragment, and the positive handler then skips the callback.
		frag.mDelegate = delegate;

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String theme = getArguments().getString("skin");
		// Loaded here and reused by the positive handler for both setup and registration.
		mSettings = SeedPreferences.getSettings(getActivity(), theme);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				String.format(getString(R.string.push_messaging_dialog_message), getString(R.string.app_name)))
				.setCancelable(false)
				.setPositiveButton(R.string.push_messaging_dialog_positive,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Setup failures are caught so the delegate is still notified and
								// the dialog still closes.
								try {
									UrbanAirshipUtils
											.setupUrbanAirship(
													getActivity()
															.getApplication(),
													mSettings);
									final PushManager pushManager = UAirship
											.shared().getPushManager();
									pushManager.setPushEnabled(true);
									pushManager.setSoundEnabled(true);
									pushManager.setVibrateEnabled(true);

									// Registration has its own try, so its failure shows a
									// separate toast while the push, sound and vibration settings
									// made above stay on.
									try {
										UrbanAirshipUtils
												.registerCurrentInstance(mSettings);
									} catch (Exception e) {
										Toast.makeText(
												getActivity(),
												"Could not register new instance for push messaging.  Please check the logs.",
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}

								} catch (Exception e) {
									Toast.makeText(
											getActivity(),
											"Could not register for push messaging.  Please check the logs.",
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}

								if (mDelegate != null)
									mDelegate.PositiveClicked();

								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.push_messaging_dialog_negative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
		return builder.create();
	}

	public interface OnPositiveButtonClicked {
		void PositiveClicked();
	}
}
