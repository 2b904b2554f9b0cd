/*
 * Builds a one- or two-button alert dialog whose title, message and button labels come either from
 * string resource ids or from literal strings. Each static factory packs its arguments into the
 * fragment's argument Bundle, and onCreateDialog reads them back later, preferring a nonzero
 * resource id and otherwise reading the string key. Without caller listeners, each button either
 * finishes the host activity or cancels the dialog, depending on the dismissActivity flag.
 * Listeners given to the listener-taking factory are held in static fields, so every instance
 * shares them and they stay set until that factory is called again.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.cventconnect.util.StringUtils;

public class MessageDialogFragment extends DialogFragment {

	/**
	 * Resource ids read back in onCreateDialog; 0 means no id was stored, and the matching String
	 * field is read from its string key instead.
	 */
	private int mTitleID, mMessageID, mPositiveID, mNegativeID;
	private String mTitle, mMessage, mPositive, mNegative;
	private boolean mDismissActivity;
	/**
	 * When non-null, onCreateDialog uses this in place of the default positive handler.
	 */
	private static DialogInterface.OnClickListener mPositiveListener = null;
	private static DialogInterface.OnClickListener mNegativeClickListener = null;

	public static MessageDialogFragment newInstance(int message, int positive) {
		return newInstance(null, message, positive, false);
	}

	public static MessageDialogFragment newInstance(int message, int positive,
			boolean dismissActivity) {
		return newInstance(null, message, positive, dismissActivity);
	}

	/**
	 * A null title stores no titleID key, so onCreateDialog reads 0, finds no title string either,
	 * and shows no title.
	 */
	public static MessageDialogFragment newInstance(Integer title, int message,
			int positive, boolean dismissActivity) {
		// A negative id of 0 makes onCreateDialog read the absent negative string key, so the
		// negative label it checks is null.
		return newInstance(title, message, positive, 0, dismissActivity);
	}

	public static MessageDialogFragment newInstance(Integer title, int message,
			int positive, int negative, boolean dismissActivity) {

		MessageDialogFragment frag = new MessageDialogFragment();

		Bundle args = new Bundle();
		if (title != null)
			args.putInt("titleID", title);
		args.putInt("messageID", message);
		args.putInt("positiveID", positive);
		args.putInt("negativeID", negative);
		args.putBoolean("dismissActivity", dismissActivity);

		frag.setArguments(args);

		return frag;
	}

	public static MessageDialogFragment newInstance(String message,
			String positive) {
		return newInstance(null, message, positive, false);
	}

	public static MessageDialogFragment newInstance(String message,
			String positive, boolean dismissActivity) {
		return newInstance(null, message, positive, dismissActivity);
	}

	public static MessageDialogFragment newInstance(String title,
			String message, String positive, boolean dismissActivity) {
		return newInstance(title, message, positive, null, dismissActivity);
	}

	public static MessageDialogFragment newInstance(String title,
			String message, String positive, String negative,
			boolean dismissActivity) {

		MessageDialogFragment frag = new MessageDialogFragment();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		args.putBoolean("dismissActivity", dismissActivity);

		frag.setArguments(args);

		return frag;
	}
	
	public static MessageDialogFragment newInstance(String title,
			String message, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener,
			boolean dismissActivity) {

		MessageDialogFragment frag = new MessageDialogFragment();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		args.putBoolean("dismissActivity", dismissActivity);

		// These writes replace the static listeners for every instance, including ones created
		// earlier and not yet shown.
		mPositiveListener = positiveListener;
		mNegativeClickListener = negativeListener;
		
		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Resources res = getActivity().getResources();

		// Bundle.getInt returns 0 for a missing key, so the String factories, which never store
		// ids, always take the string branch here. For example, newInstance("Hi", "OK") leaves
		// titleID at 0 and reads a null title.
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
		mDismissActivity = getArguments().getBoolean("dismissActivity");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (mTitle != null)
			builder.setTitle(mTitle);
		builder.setMessage(mMessage);

		// A caller listener fully replaces the default handler, so dismissActivity has no effect
		// on this button.
		if(mPositiveListener != null) {
			builder.setPositiveButton(mPositive, mPositiveListener);
		}
		else { 
		builder.setPositiveButton(mPositive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// With dismissActivity set, a click ends the host activity instead of only
						// closing the dialog.
						if (mDismissActivity)
							getActivity().finish();
						else
							dialog.cancel();
					}
				});
		}

		// The negative button is added only when its label passes this check, so callers that give
		// no negative label get a single-button dialog.
		if (!StringUtils.isNullOrEmpty(mNegative)){
		if(mNegativeClickListener != null)
			builder.setNegativeButton(mNegative, mNegativeClickListener);
		else
			builder.setNegativeButton(mNegative,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mDismissActivity)
							getActivity().finish();
						else
							dialog.cancel();
					}
				});
		}
		
		return builder.create();
	}
	

}
