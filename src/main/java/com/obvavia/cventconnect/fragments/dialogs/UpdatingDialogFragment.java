/*
 * Supplies a horizontal-style progress dialog with a fixed updating message; the fragment takes no
 * arguments and sets no progress value or callbacks.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.cventconnect.R;

public class UpdatingDialogFragment extends DialogFragment {
	public static UpdatingDialogFragment newInstance() {
		UpdatingDialogFragment frag = new UpdatingDialogFragment();
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog prog = new ProgressDialog(getActivity());
		prog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		prog.setMessage(getString(R.string.updating_dialog_message));
		return prog;
	}
}
