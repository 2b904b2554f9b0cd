/*
 * Builds an alert from the URL and message that newInstance stores in the arguments. Update opens
 * the URL with an ACTION_VIEW intent, and Later cancels the dialog.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Tells the user a newer version of the app is out, offering to open its download page
 */
public class AppUpdateDialogFragment extends DialogFragment {

	public static AppUpdateDialogFragment newInstance(String url, String message) {
		AppUpdateDialogFragment frag = new AppUpdateDialogFragment();

		// Arguments are restored with the fragment, so onCreateDialog still finds the URL and
		// message after the fragment is recreated.
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("message", message);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The URL is read once here and captured by the Update listener below.
		final String url = getArguments().getString("url");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getArguments().getString("message"));
		builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		return builder.create();
	}
}
