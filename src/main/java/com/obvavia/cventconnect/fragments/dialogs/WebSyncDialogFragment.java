/*
 * Shows a web sync dialog built around an inflated login layout and passes that layout to a
 * listener on either button, so the receiver can read what the user entered. onCreateDialog casts
 * the host activity to OnDialogSelectedListener, so the host must implement it, and this replaces
 * any listener set earlier.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.OnDialogSelectedListener;

public class WebSyncDialogFragment extends DialogFragment {

	private OnDialogSelectedListener mListener;

	public static WebSyncDialogFragment newInstance() {
		WebSyncDialogFragment frag = new WebSyncDialogFragment();
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Final so that both click handlers can pass this same view to the listener.
		final View layout = inflater.inflate(R.layout.login_dialog, null);

		mListener = (OnDialogSelectedListener) getActivity();

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.web_sync_dialog_title)
				.setPositiveButton(R.string.web_sync_dialog_positive,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								mListener.onDialogPositiveSelected(layout);

							}
						})
				.setNegativeButton(R.string.web_sync_dialog_negative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								mListener.onDialogNegativeSelected(layout);

							}
						}).setView(layout).create();
	}

	public void setOnDialogSelectedListener(OnDialogSelectedListener listener) {
		this.mListener = listener;
	}
}
