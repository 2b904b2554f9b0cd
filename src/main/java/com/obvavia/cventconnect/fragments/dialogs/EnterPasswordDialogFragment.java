/*
 * Shows a modal password prompt whose title, message and hint come from SharedPreferences, with a
 * string resource used whenever a stored value is missing or empty. newInstance must supply the
 * preferences and an instance name before the dialog is shown, because onCreateDialog reads both
 * to build an AlertDialog around a text field. The positive button passes the typed text to each
 * registered OnPasswordEnteredListener, while the negative button and a cancel call each
 * listener's onCancelled instead.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;

import java.util.ArrayList;
import java.util.List;

public class EnterPasswordDialogFragment extends DialogFragment
{
	/**
	 * Set only through newInstance or setSettings and never written to the saved instance state.
	 */
	private SharedPreferences mSettings;
	/**
	 * Inserted into the message, either as the format argument or in place of the token.
	 */
	private String mInstanceName;

	/**
	 * Keys where callers may store custom texts; an empty or absent value selects the matching
	 * built-in resource string.
	 */
	public static final String SETTING_MESSAGE_TEXT = "EnterPasswordMessageText";
	public static final String SETTING_HINT_TEXT = "EnterPasswordHintText";
	public static final String SETTING_TITLE_TEXT = "EnterPasswordTitleText";

	/**
	 * Kept only in memory; a List allows the same listener twice, and such a listener is then
	 * notified twice.
	 */
	private List<OnPasswordEnteredListener> mOnPasswordEnteredListeners = new ArrayList<EnterPasswordDialogFragment.OnPasswordEnteredListener>();

	public static EnterPasswordDialogFragment newInstance(SharedPreferences settings, String instanceName)
	{
		EnterPasswordDialogFragment dialogFragment = new EnterPasswordDialogFragment();
		dialogFragment.setSettings(settings);
		dialogFragment.setInstanceName(instanceName);
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if (this.getSettings() == null)
		{
			// recreated by the system: the settings and listeners are not kept, so close
			setShowsDialog(false);
			dismissAllowingStateLoss();
			return null;
		}
		Resources res = this.getResources();
		// A stored message has every occurrence of the pass_message_token resource string replaced
		// by the instance name. Without one, pass_message is used as a format string with the name
		// as its argument. A null name prints as "null" in the format branch, but String.replace
		// throws NullPointerException on it.
		String messageText = this.getSettings().getString(SETTING_MESSAGE_TEXT, "");
		if (TextUtils.isEmpty(messageText))
		{
			messageText = String.format(res.getString(R.string.pass_message), this.getInstanceName());
		}
		else
		{
			messageText = messageText.replace(res.getString(R.string.pass_message_token), this.getInstanceName());
		}

		String titleText = this.getSettings().getString(SETTING_TITLE_TEXT, "");
		if (TextUtils.isEmpty(titleText))
		{
			titleText = res.getString(R.string.pass_title);
		}

		String hintText = this.getSettings().getString(SETTING_HINT_TEXT, "");
		if (TextUtils.isEmpty(hintText))
		{
			hintText = res.getString(R.string.pass_hint);
		}

		RelativeLayout layout;
		final EditText textEntry;
		TextView messageView;
		AlertDialog.Builder alertDialogBuilder;
		Dialog dialog;

		// Inflated with no parent; the AlertDialog hosts it through setView.
		layout = (RelativeLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout.enter_password_dialog, null);

		textEntry = (EditText) layout.findViewById(R.id.pass_text_entry);
		textEntry.setHint(hintText);
		messageView = (TextView) layout.findViewById(R.id.pass_message_text);
		messageView.setText(messageText);

		alertDialogBuilder = new AlertDialog.Builder(this.getActivity());
		alertDialogBuilder.setView(layout);
		alertDialogBuilder.setTitle(titleText);
		alertDialogBuilder.setPositiveButton(R.string.pass_positive_button, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The field is read only at click time, so the listeners get whatever text is
				// present then, possibly empty.
				EnterPasswordDialogFragment.this.onPasswordEntered(textEntry.getText().toString());
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.pass_negative_button, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				EnterPasswordDialogFragment.this.onCancelled();
			}
		});

		dialog = alertDialogBuilder.create();
		// A tap outside neither closes the dialog nor triggers onCancel, so it ends through a
		// button or a cancel such as the back key.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public SharedPreferences getSettings()
	{
		return mSettings;
	}

	public void setSettings(SharedPreferences settings)
	{
		mSettings = settings;
	}

	public String getInstanceName()
	{
		return mInstanceName;
	}

	public void setInstanceName(String instanceName)
	{
		mInstanceName = instanceName;
	}

	/**
	 * Adds rather than replaces an earlier listener; ArrayList.add always returns true.
	 */
	public boolean setOnPasswordEnteredListener(OnPasswordEnteredListener listener)
	{
		return mOnPasswordEnteredListeners.add(listener);
	}

	/**
	 * Removes only the first occurrence and returns false when the listener was never added.
	 */
	public boolean removeOnPasswordEnteredListener(OnPasswordEnteredListener listener)
	{
		return mOnPasswordEnteredListeners.remove(listener);
	}

	private void onPasswordEntered(String givenPassword)
	{
		// Listeners are called in the order they were added.
		for (int i = 0; i < mOnPasswordEnteredListeners.size(); i++)
		{
			mOnPasswordEnteredListeners.get(i).onPasswordEntered(givenPassword);
		}
	}

	private void onCancelled()
	{
		for (int i = 0; i < mOnPasswordEnteredListeners.size(); i++)
		{
			mOnPasswordEnteredListeners.get(i).onCancelled();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// A cancel, such as the back key, reaches listeners the same way as the negative button.
		super.onCancel(dialog);
		this.onCancelled();
	}

	/**
	 * Both methods are called from dialog callbacks on the main thread.
	 */
	public interface OnPasswordEnteredListener
	{
		public void onPasswordEntered(String givenPassword);

		public void onCancelled();
	}
}
