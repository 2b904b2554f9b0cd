package com.obvavia.cventconnect.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.asynctasks.DownloadSkinAsyncTask;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * Shown when the event's skin has not been unpacked yet: downloads it, then restarts the screen with it
 */
public class NoSkinDialogFragment extends DialogFragment {

	public static NoSkinDialogFragment newInstance() {
		return new NoSkinDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		// kept over a configuration change, so that the one download reports to the recreated screen
		setRetainInstance(true);

		StringBuilder url = new StringBuilder(SeedPreferences.getSettings(getActivity()).getString("CloudDirectory", ""));
		url.append("Skins/");
		url.append(EventApplication.getClientEventID());
		url.append("_android_");
		if (getResources().getDisplayMetrics().densityDpi <= 160) {
			url.append("mdpi.zip");
		} else {
			url.append("xhdpi.zip");
		}
		new DownloadSkinTask().execute(url.toString());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("Downloading...");
		return dialog;
	}

	@Override
	public void onDestroyView() {
		// the recreated screen shows this fragment again: the old dialog's dismissal, delivered after that, must not remove it
		if (getDialog() != null) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	class DownloadSkinTask extends DownloadSkinAsyncTask {

		@Override
		protected void onProgressUpdate(Integer... progress) {
			ProgressDialog dialog = (ProgressDialog) getDialog();
			if (dialog != null) {
				if (progress[0] == -1) {
					dialog.setMessage("Copying files...");
					dialog.setIndeterminate(true);
				} else {
					dialog.setProgress(progress[0]);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			FragmentActivity activity = getActivity();
			dismissAllowingStateLoss();
			if (activity == null) {
				return;
			}
			if (result) {
				activity.startActivity(activity.getIntent());
				activity.finish();
			} else {
				MessageDialogFragment.newInstance("An error occured while trying to download the skin.  Please try again later.", "OK")
						.show(activity.getSupportFragmentManager(), "dialog");
			}
		}
	}
}
