/*
 * Asks the user to confirm replacing a previous vote with a new one and reports the answer to
 * registered listeners. newInstance stores the preferences, data type, index and new vote name on
 * the instance. onCreateDialog builds the message from an optional template in those preferences,
 * with the previous vote name taken from DetailVotingControlView. Both buttons funnel into
 * onChangeVote, which passes true or false to every listener in order.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.DetailVotingControlView;

import java.util.ArrayList;
import java.util.List;

public class ChangeVoteDialogFragment extends DialogFragment
{
	private SeedPreferences mSettings;
	private DataType mDataType;
	private int mDataTypeIndex;
	private String mNewVoteName;

	/**
	 * Preference key for a custom confirmation template; an empty or absent value selects the
	 * built-in resource message.
	 */
	public static final String SETTING_VOTE_CHANGE_CONFIRM_TEXT = "VoteChangeConfirmedText";

	private List<OnChangeVoteListener> mOnChangeVoteListeners = new ArrayList<OnChangeVoteListener>();

	public static ChangeVoteDialogFragment newInstance(SeedPreferences settings, DataType dataType, int dataTypeIndex,
			String newVoteName)
	{
		ChangeVoteDialogFragment dialogFragment = new ChangeVoteDialogFragment();
		dialogFragment.setSettings(settings);
		dialogFragment.setDataType(dataType);
		dialogFragment.setDataTypeIndex(dataTypeIndex);
		dialogFragment.setNewVoteName(newVoteName);
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Resources res = getResources();
		String changeVoteText = getSettings().getString(SETTING_VOTE_CHANGE_CONFIRM_TEXT, "");
		// The default message is a format string whose first argument is the previous vote and
		// whose second is the new vote.
		if (TextUtils.isEmpty(changeVoteText))
		{
			changeVoteText = String.format(res.getString(R.string.change_vote_default_message),
					DetailVotingControlView.getVoteName(this.getSettings(), this.getDataType(), this.getDataTypeIndex()),
					getNewVoteName());
		}
		else
		{
			// replace substitutes every occurrence of each token; a template without the tokens is
			// shown unchanged.
			changeVoteText = changeVoteText.replace(res.getString(R.string.change_vote_message_token_new_vote),
					getNewVoteName());
			changeVoteText = changeVoteText.replace(res.getString(R.string.change_vote_message_token_previous_vote),
					DetailVotingControlView.getVoteName(this.getSettings(), this.getDataType(), this.getDataTypeIndex()));
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(changeVoteText);
		alertDialogBuilder.setPositiveButton(R.string.change_vote_confirm, new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ChangeVoteDialogFragment.this.onChangeVote(true);
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.change_vote_cancel, new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ChangeVoteDialogFragment.this.onChangeVote(false);
			}
		});
		return alertDialogBuilder.create();
	}

	public SeedPreferences getSettings()
	{
		return mSettings;
	}

	protected void setSettings(SeedPreferences settings)
	{
		mSettings = settings;
	}

	public DataType getDataType()
	{
		return mDataType;
	}

	protected void setDataType(DataType type)
	{
		mDataType = type;
	}

	public int getDataTypeIndex()
	{
		return mDataTypeIndex;
	}

	protected void setDataTypeIndex(int index)
	{
		mDataTypeIndex = index;
	}

	public String getNewVoteName()
	{
		return mNewVoteName;
	}

	public void setNewVoteName(String newVoteName)
	{
		mNewVoteName = newVoteName;
	}

	/**
	 * Appends without checking for duplicates, so a listener added twice is notified twice.
	 * ArrayList.add always returns true.
	 */
	public boolean setOnChangeVoteListener(OnChangeVoteListener listener)
	{
		return mOnChangeVoteListeners.add(listener);
	}

	public boolean removeOnChangeVoteListener(OnChangeVoteListener listener)
	{
		return mOnChangeVoteListeners.remove(listener);
	}

	private void onChangeVote(boolean voteChangeConfirmed)
	{
		// The size is read on every pass, so dispatch runs in registration order over the list as
		// it stands during each callback.
		for (int i = 0; i < mOnChangeVoteListeners.size(); i++)
		{
			mOnChangeVoteListeners.get(i).onChangeVote(voteChangeConfirmed);
		}
	}

	public interface OnChangeVoteListener
	{
		public void onChangeVote(boolean voteChangeConfirmed);
	}
}
