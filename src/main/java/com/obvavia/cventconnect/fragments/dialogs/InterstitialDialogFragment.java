package com.obvavia.cventconnect.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.obvavia.cventconnect.advertisements.InterstitialAd;

/**
 * Shows an interstitial ad's view in a dialog
 */
public class InterstitialDialogFragment extends DialogFragment {

	private InterstitialAd mAd;

	public static InterstitialDialogFragment newInstance(InterstitialAd ad) {
		InterstitialDialogFragment frag = new InterstitialDialogFragment();
		// The ad is held only in this field and not in the arguments, so a fragment the system
		// recreates has none.
		frag.mAd = ad;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mAd == null) {
			// recreated by the system: the ad is not kept, so close
			setShowsDialog(false);
			dismissAllowingStateLoss();
			return null;
		}
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mAd.getView(getActivity()));
		return dialog;
	}
}
