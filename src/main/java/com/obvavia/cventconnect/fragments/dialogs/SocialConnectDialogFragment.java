/*
 * Asks the user to connect a social account and, if they agree, opens the settings screen. The
 * numeric type stored by newInstance picks the message and button string resources in
 * onCreateDialog, and the negative button just cancels.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.SettingsActivity;

public class SocialConnectDialogFragment extends DialogFragment {
	/**
	 * String resource IDs chosen from the type each time the dialog is built.
	 */
	private int mMessage, mPositive, mNegative;

	public static SocialConnectDialogFragment newInstance(int type) {
		SocialConnectDialogFragment frag = new SocialConnectDialogFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Any type other than 0, 1 or 2 falls into the empty default branch, which leaves all
		// three IDs at their initial 0.
		int type = getArguments().getInt("type");
		// 0 = Facebook, 1 = Twitter, 2 = GroupMe
		switch (type) {
		case 0:
			mMessage = R.string.facebook_connect_dialog_message;
			mPositive = R.string.facebook_connect_dialog_positive;
			mNegative = R.string.facebook_connect_dialog_negative;
			break;
		case 1:
			mMessage = R.string.twitter_connect_dialog_message;
			mPositive = R.string.twitter_connect_dialog_positive;
			mNegative = R.string.twitter_connect_dialog_negative;
			break;
		case 2:
			mMessage = R.string.groupme_connect_dialog_message;
			mPositive = R.string.groupme_connect_dialog_positive;
			mNegative = R.string.groupme_connect_dialog_negative;
			break;
		default:
		}

		return new AlertDialog.Builder(getActivity())
				.setMessage(mMessage)
				.setPositiveButton(mPositive,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The settings screen receives a page title extra of "Settings"
								// and an empty skin extra.
								Intent i = new Intent(getActivity(),
										SettingsActivity.class);
								i.putExtra("com.seedlabs.pagetitle",
										"Settings");
								i.putExtra("com.obvavia.cventconnect.skin", "");
								startActivity(i);
							}
						})
				.setNegativeButton(mNegative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).create();
	}

}
