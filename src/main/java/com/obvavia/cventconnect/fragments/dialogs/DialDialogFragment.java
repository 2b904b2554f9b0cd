/*
 * Confirms that the user wants to phone a number and, on yes, starts a direct call. The number
 * travels in the fragment's arguments, so onCreateDialog can read it back after the fragment is
 * recreated.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.cventconnect.R;

public class DialDialogFragment extends DialogFragment
{
	private String mPhoneNumber;

	public static DialDialogFragment newInstance(String phoneNumber)
	{
		DialDialogFragment frag = new DialDialogFragment();
		Bundle args = new Bundle();
		args.putString("phoneNumber", phoneNumber);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		mPhoneNumber = getArguments().getString("phoneNumber");
		// The prompt text is a fixed English format string with one positional argument; the title
		// and buttons come from resources.
		return new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.sym_action_call).setTitle(R.string.dial_dialog_title)
				.setMessage(String.format("Would you like to call %1$s?", mPhoneNumber))
				.setPositiveButton(R.string.dial_dialog_positive, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// ACTION_CALL dials without a further prompt and needs the CALL_PHONE
						// permission at runtime.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + mPhoneNumber));
						startActivity(callIntent);
					}
				}).setNegativeButton(R.string.dial_dialog_negative, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Cancelling dismisses the dialog without placing a call.
						dialog.cancel();
					}
				}).create();
	}

}
