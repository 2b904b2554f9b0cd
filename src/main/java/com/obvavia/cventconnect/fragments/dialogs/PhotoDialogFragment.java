/*
 * Shows a list dialog with a camera icon that offers two photo sources and reports the tapped
 * index through an optional listener set with setOnDialogSelectedListener. Pressing the negative
 * button or cancelling the dialog finishes the host activity.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.OnDialogSelectedListener;

public class PhotoDialogFragment extends DialogFragment {

	private OnDialogSelectedListener mListener;

	public static PhotoDialogFragment newInstance() {
		PhotoDialogFragment frag = new PhotoDialogFragment();
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Item order fixes the index sent to the listener: 0 for camera, 1 for gallery.
		CharSequence[] items = { "Take With Camera", "Pick From Gallery" };
		return new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_menu_camera)
				.setTitle(R.string.photo_dialog_title)
				.setNegativeButton(R.string.photo_dialog_negative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// User clicked Cancel button.
								getActivity().finish();
							}
						})
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Send response back to activity
						if (mListener != null) {
							mListener.onDialogItemSelected(which);
						}
					}

				}).create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// finish the activity
		if (getActivity() != null)
			getActivity().finish();
	};

	public void setOnDialogSelectedListener(OnDialogSelectedListener listener) {
		mListener = listener;
	}

}
