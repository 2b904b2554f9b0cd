/*
 * Shows a dialog with a custom layout that holds a message and a RatingBar, and passes the chosen
 * rating to the listener when the positive button is pressed. The fragment registers itself as the
 * bar's change listener, so onRatingChanged keeps mRating current and the positive handler reads
 * it at click time. All text comes from literal strings in the argument Bundle, and the
 * no-argument factory supplies default English text.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.OnDialogSelectedListener;

public class RatingDialogFragment extends DialogFragment implements
		android.widget.RatingBar.OnRatingBarChangeListener {

	private String mTitle, mMessage, mPositive, mNegative;
	private RatingBar mMyRating;
	private TextView mMessageTextView;
	private OnDialogSelectedListener mListener;
	/**
	 * Whole-star rating truncated from the bar's float value; it stays 0 until the bar reports a
	 * change.
	 */
	private int mRating;

	public static RatingDialogFragment newInstance() {
		return newInstance(null, "Enter your rating:", "Ok", "Cancel");
	}

	public static RatingDialogFragment newInstance(String message,
			String positive, String negative) {
		return newInstance(null, message, positive, negative);
	}

	public static RatingDialogFragment newInstance(String title,
			String message, String positive, String negative) {

		RatingDialogFragment frag = new RatingDialogFragment();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);

		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		mTitle = getArguments().getString("title");
		mMessage = getArguments().getString("message");
		mPositive = getArguments().getString("positive");
		mNegative = getArguments().getString("negative");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (mTitle != null)
			builder.setTitle(mTitle);
		// Needs a listener from setOnDialogSelectedListener, called without a null check; the
		// negative button never calls the listener.
		builder.setPositiveButton(mPositive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						mListener.onDialogPositiveSelected(mRating);
						dialog.cancel();
					}
				});

		builder.setNegativeButton(mNegative,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.cancel();
					}
				});

		// The message goes into the inflated layout's TextView instead of builder.setMessage, so
		// it sits in the same custom view as the rating bar.
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.rating_dialog_fragment, null, false);
		builder.setView(v);
		
		mMessageTextView = (TextView) v.findViewById(R.id.dialog_message); 
		mMessageTextView.setText(mMessage);
		mMyRating = (RatingBar) v.findViewById(R.id.dialog_rating_bar);
		mMyRating.setOnRatingBarChangeListener(this);
		return builder.create();
	}

	public void setOnDialogSelectedListener(OnDialogSelectedListener listener) {
		mListener = listener;
	}

	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// The cast truncates, so a half-star value such as 3.5 is reported as 3.
		mRating = (int) rating;
		
	}
}
