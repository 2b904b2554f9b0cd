/*
 * Shows a yes/no dialog offering to add an event to a calendar, with a message and a "don't ask
 * again" checkbox taken from a custom layout. Callers build it with a newInstance factory, which
 * stores either string resource IDs or literal strings in the arguments bundle. They then call
 * setCalendarData and setOnDialogSelectedListener before it is shown. onCreateDialog resolves each
 * text, preferring a nonzero resource ID over the literal string, and each button hands the stored
 * event data or the checkbox state to the listener before cancelling the dialog.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.OnDialogSelectedListener;

public class ScheduleCalendarDialogFragment extends DialogFragment {
	/**
	 * Resolved dialog texts, plus the event details that the positive button passes back to the
	 * listener.
	 */
	private String mTitle, mMessage, mPositive, mNegative, mCalendarTitle,
			mCalendarDescription, mCalendarLocation;
	private int mTitleID, mMessageID, mPositiveID, mNegativeID;
	/**
	 * Set only through setCalendarData; unlike the texts, these are not kept in the arguments
	 * bundle.
	 */
	private long mCalendarStartTime, mCalendarEndTime, mID;
	private TextView mMessageTextView;
	private CheckBox mDontAskCheckBox;
	/**
	 * Must be set before any button is pressed, since both click handlers call it directly.
	 */
	private OnDialogSelectedListener mListener;

	/**
	 * Resource-ID variant without a title; it delegates with a null title, so no titleID key is
	 * written.
	 */
	public static ScheduleCalendarDialogFragment newInstance(int message,
			int positive, int negative) {
		return newInstance(null, message, positive, negative);
	}

	public static ScheduleCalendarDialogFragment newInstance(Integer title,
			int message, int positive, int negative) {
		ScheduleCalendarDialogFragment frag = new ScheduleCalendarDialogFragment();
		Bundle args = new Bundle();
		// A missing title is stored as 0, which means "no title resource"
		if (title != null) {
			args.putInt("titleID", title);
		}
		args.putInt("messageID", message);
		args.putInt("positiveID", positive);
		args.putInt("negativeID", negative);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Literal-string variant; a null title is stored as null, and the dialog then shows no title.
	 */
	public static ScheduleCalendarDialogFragment newInstance(String message,
			String positive, String negative) {
		return newInstance(null, message, positive, negative);
	}

	public static ScheduleCalendarDialogFragment newInstance(String title,
			String message, String positive, String negative) {
		ScheduleCalendarDialogFragment frag = new ScheduleCalendarDialogFragment();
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
		// getInt returns 0 for an absent key, so 0 selects the literal-string path. For example,
		// the string factory writes no IDs, so all four texts come from the string keys.
		mTitleID = getArguments().getInt("titleID");
		if (mTitleID == 0) {
			mTitle = getArguments().getString("title");
		} else {
			mTitle = res.getString(mTitleID);
		}
		mMessageID = getArguments().getInt("messageID");
		if (mMessageID == 0) {
			mMessage = getArguments().getString("message");
		} else {
			mMessage = res.getString(mMessageID);
		}
		mPositiveID = getArguments().getInt("positiveID");
		if (mPositiveID == 0) {
			mPositive = getArguments().getString("positive");
		} else {
			mPositive = res.getString(mPositiveID);
		}
		mNegativeID = getArguments().getInt("negativeID");
		if (mNegativeID == 0) {
			mNegative = getArguments().getString("negative");
		} else {
			mNegative = res.getString(mNegativeID);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A null title leaves the builder without a title rather than setting an empty one.
		if (mTitle != null) {
			builder.setTitle(mTitle);
		}
		builder.setPositiveButton(mPositive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Reports the event fields stored by setCalendarData together with the
						// checkbox state, so the "don't ask" choice travels with either answer.
						mListener.onDialogPositiveSelected(mID,
								mCalendarStartTime, mCalendarEndTime,
								mCalendarTitle, mCalendarDescription,
								mCalendarLocation, mDontAskCheckBox.isChecked());
						dialog.cancel();
					}
				});

		builder.setNegativeButton(mNegative,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mListener.onDialogNegativeSelected(mDontAskCheckBox
								.isChecked());
						dialog.cancel();
					}
				});
		// The message goes into the inflated layout's TextView rather than builder.setMessage, so
		// it sits alongside the checkbox.
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.schedule_calendar_dialog_fragment, null, false);
		builder.setView(v);
		mMessageTextView = (TextView) v.findViewById(R.id.dialog_message);
		mMessageTextView.setText(mMessage);
		// Kept in a field so the click handlers can read its state when a button is pressed.
		mDontAskCheckBox = (CheckBox) v.findViewById(R.id.dialog_checkbox);
		return builder.create();
	}

	public void setOnDialogSelectedListener(OnDialogSelectedListener listener) {
		this.mListener = listener;
	}

	/**
	 * Stores the event details that the positive button passes to the listener; the id is
	 * forwarded unchanged.
	 */
	public void setCalendarData(long id, long startTime, long endTime,
			String title, String description, String location) {
		mID = id;
		mCalendarStartTime = startTime;
		mCalendarEndTime = endTime;
		mCalendarTitle = title;
		mCalendarDescription = description;
		mCalendarLocation = location;
	}

}
