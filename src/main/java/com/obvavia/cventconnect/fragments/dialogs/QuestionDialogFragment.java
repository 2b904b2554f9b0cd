/*
 * Builds a two-button question dialog whose title, message and labels come from resource ids or
 * literal strings. onCreateDialog resolves each one the same way: a nonzero id stored under its ID
 * key wins, otherwise the string key is read. Each button forwards to the OnDialogSelectedListener
 * and then cancels the dialog.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.cventconnect.activities.interfaces.OnDialogSelectedListener;

public class QuestionDialogFragment extends DialogFragment {

	private int mTitleID, mMessageID, mPositiveID, mNegativeID;
	private String mTitle, mMessage, mPositive, mNegative;
	/**
	 * Both button handlers call this without a null check, so setOnDialogSelectedListener must be
	 * called before a button can be pressed.
	 */
	private OnDialogSelectedListener mListener;

	public static QuestionDialogFragment newInstance(int message, int positive,
			int negative) {
		return newInstance(null, message, positive, negative);
	}

	/**
	 * A null title stores no titleID key, so the id reads as 0, the title string lookup returns
	 * null, and no title is shown.
	 */
	public static QuestionDialogFragment newInstance(Integer title,
			int message, int positive, int negative) {

		QuestionDialogFragment frag = new QuestionDialogFragment();

		Bundle args = new Bundle();
		if (title != null)
			args.putInt("titleID", title);
		args.putInt("messageID", message);
		args.putInt("positiveID", positive);
		args.putInt("negativeID", negative);

		frag.setArguments(args);

		return frag;
	}

	public static QuestionDialogFragment newInstance(String message,
			String positive, String negative) {
		return newInstance(null, message, positive, negative);
	}

	public static QuestionDialogFragment newInstance(String title,
			String message, String positive, String negative) {

		QuestionDialogFragment frag = new QuestionDialogFragment();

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

		Resources res = getActivity().getResources();

		// Example: newInstance("Delete?", "Yes", "No") stores only strings, so every id below
		// reads as 0 and each label comes from its string key.
		mTitleID = getArguments().getInt("titleID");
		if (mTitleID == 0)
			mTitle = getArguments().getString("title");
		else
			mTitle = res.getString(mTitleID);
		mMessageID = getArguments().getInt("messageID");
		if (mMessageID == 0)
			mMessage = getArguments().getString("message");
		else
			mMessage = res.getString(mMessageID);
		mPositiveID = getArguments().getInt("positiveID");
		if (mPositiveID == 0)
			mPositive = getArguments().getString("positive");
		else
			mPositive = res.getString(mPositiveID);
		mNegativeID = getArguments().getInt("negativeID");
		if (mNegativeID == 0)
			mNegative = getArguments().getString("negative");
		else
			mNegative = res.getString(mNegativeID);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Only the title is optional; message and both buttons are always set.
		if (mTitle != null)
			builder.setTitle(mTitle);
		builder.setMessage(mMessage);
		builder.setPositiveButton(mPositive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						mListener.onDialogPositiveSelected();
						dialog.cancel();
					}
				});

		builder.setNegativeButton(mNegative,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						mListener.onDialogNegativeSelected();
						dialog.cancel();
					}
				});

		return builder.create();
	}

	public void setOnDialogSelectedListener(OnDialogSelectedListener listener) {
		mListener = listener;
	}
}
