/*
 * Wraps a spinner-style ProgressDialog in a DialogFragment and reads its message and indeterminate
 * flag from the argument Bundle that newInstance builds, so both survive the fragment being
 * recreated.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

	private String mMessage;
	private boolean mIndeterminate;

	public static ProgressDialogFragment newInstance(String message, boolean indeterminate) {

		ProgressDialogFragment frag = new ProgressDialogFragment();

		Bundle args = new Bundle();
		args.putString("message", message);
		args.putBoolean("indeterminate", indeterminate);

		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		mMessage = getArguments().getString("message");
		// A missing flag reads as false.
		mIndeterminate = getArguments().getBoolean("indeterminate");

		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(mMessage);
		progressDialog.setIndeterminate(mIndeterminate);

		return progressDialog;
	}
}
