/*
 * Shows a vote checkbox for one item, with a description and a vote count, and records at most one
 * vote for each parent data type and index. A tap on the checkbox picks a confirm dialog or a
 * switch dialog, depending on whether a vote id is already stored for that pair, and the host
 * shows that dialog through IDialogFragment. A positive answer while a network connection exists
 * checks the box, updates the shown count and calls submitUserData. submitUserData first withdraws
 * any earlier vote, then submits this one and stores its id and name in the settings. The
 * mIsClearingVote flag ties that two-step submit to prepareContentValues, which writes Vote 0 or
 * 1.
 */
package com.obvavia.cventconnect.views;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.OnDialogSelectedListener;
import com.obvavia.cventconnect.controllers.UserDataEditControl;
import com.obvavia.cventconnect.drawables.VotingCheckboxDrawable;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.QuestionDialogFragment;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

public class DetailVotingControlView extends UserDataEditControl implements View.OnClickListener {

	private static final int ROOT_ORIENTATION = LinearLayout.VERTICAL;
	private static final int ROOT_GRAVITY = Gravity.CENTER_VERTICAL;
	private static final int ROOT_WIDTH = LayoutParams.MATCH_PARENT;
	private static final int ROOT_HEIGHT = LayoutParams.MATCH_PARENT;
	private static final int ROOT_PADDING = 5;
	private static final LinearLayout.LayoutParams ROOT_PARAMS = new LinearLayout.LayoutParams(ROOT_WIDTH, ROOT_HEIGHT);
	
	/**
	 * Format keys filled with the data type's settings prefix; with a prefix P they become
	 * PVoting, TermPPlural and TermP.
	 */
	protected static final String SETTING_DESCRIPTION = "%1$sVoting";
	protected static final String SETTING_PLURAL_DATATYPE_NAME = "Term%1$sPlural";
	protected static final String SETTING_SINGLE_DATATYPE_NAME = "Term%1$s";
	protected static final String SETTING_NUM_VOTES_LABEL = "UserDataNumVotesLabel";
	protected static final String SETTING_TEXT_COLOR = "DetailTextColor";
	
	protected static final String SETTING_CONFIRM_VOTE_DIALOG = "VoteTextConfirmVoteDialog";
	protected static final String SETTING_SWITCH_VOTE_DIALOG = "VoteTextSwitchVoteDialog";
	protected static final String SETTING_ALREADY_VOTED_DIALOG = "VoteTextAlreadyVotedDialog";
	protected static final String SETTING_NO_NETWORK_DIALOG = "VoteTextNoNetworkDialog";
	/**
	 * The tokens are settings too, so a skin can change the placeholder words that the dialog
	 * texts use for the new and old item names.
	 */
	protected static final String SETTING_NEW_VOTE_NAME_TOKEN = "VoteTextNewVoteToken";
	protected static final String SETTING_OLD_VOTE_NAME_TOKEN = "VoteTextOldVoteToken";

	protected static final String DEFAULT_CONFIRM_VOTE_DIALOG = "You've chosen to vote for NEW_VOTE_NAME.  Are you sure?";
	protected static final String DEFAULT_SWITCH_VOTE_DIALOG = "You've already voted for OLD_VOTE_NAME.  Would you like to change your vote to NEW_VOTE_NAME instead?";
	protected static final String DEFAULT_ALREADY_VOTED_DIALOG = "You have already voted for OLD_VOTE_NAME.  Come back tomorrow to submit this vote again!";
	protected static final String DEFAULT_NO_NETWORK_DIALOG = "No network connection detected.  You must be connected to a network in order to submit this vote.";
	protected static final String DEFAULT_NEW_VOTE_NAME_TOKEN = "NEW_VOTE_NAME";
	protected static final String DEFAULT_OLD_VOTE_NAME_TOKEN = "OLD_VOTE_NAME";
	
	protected static final boolean SHOW_ALREADY_VOTED_DIALOG = false;
	
	/**
	 * Keys under which the current vote's name and id are stored, one pair per parent type number
	 * and index; type 3 with index 0 gives UserVoteIdForParentType3Index0.
	 */
	public static final String PREF_VOTE_NAME_BASE = "UserVoteNameForParentType%1$sIndex%2$s";
	public static final String PREF_VOTE_ID_BASE = "UserVoteIdForParentType%1$sIndex%2$s";
	
	/**
	 * Set only while submitUserData withdraws the earlier vote; prepareContentValues reads it to
	 * choose the Vote value.
	 */
	private boolean mIsClearingVote;
	private String mName;
	private IDialogFragment mDialogFragmentInterface;
	
	private static final String TOKEN_DATATYPE = "DATATYPE";
	private static final String TOKEN_DATATYPE2 = "DATATYPE";
	private static final String TOKEN_DATATYPE_PLURAL = "DATATYPES";
	private static final String TOKEN_PARENT_NAME ="DATANAME";
	private static final String TOKEN_PEOPLE_PLURAL ="PEOPLE_PLURAL";
	
	private TextView mVotingDescriptionView;
	private TextView mNumVotesLabelView;
	private TextView mNumVotesView;
	private ImageView mCheckbox;
	private View mInfoLayout;
	private int mTextColor;
	
	/**
	 * Starts with a count of 0, so the vote count block stays hidden until a vote is added.
	 */
	public DetailVotingControlView(Context context, SeedPreferences settings, String skinPath, long dataID, DataType dataType, int dataTypeIndex, String name, boolean isVotedFor, IDialogFragment fragmentInterface) {
		this(context, settings, skinPath, dataID, dataType, dataTypeIndex, name, isVotedFor, 0, fragmentInterface);
	}

	public DetailVotingControlView(Context context, SeedPreferences settings, String skinPath, long dataID, DataType dataType, int dataTypeIndex, String name, boolean isVotedFor, int numVotes, IDialogFragment fragmentInterface) {
		super(context, settings, skinPath, dataID, dataType, dataTypeIndex);
		
		init(name, isVotedFor, numVotes, fragmentInterface);
	}

	/**
	 * Order matters here: the text color is read before any text view is styled, the checkbox is
	 * assigned before setIsVotedFor uses it, and the name is set before the description because
	 * replaceTokens fills DATANAME from getName.
	 */
	protected void init(String name, boolean isVotedFor, int numVotes, IDialogFragment fragmentInterface) {

		String settingPrefix = DataType.getSettingsPrefix(getDataType(), getDataTypeIndex());
		
 		LayoutParams rootParams = ROOT_PARAMS;
 		setLayoutParams(rootParams);
 		
		int rootPadding = SeedUtils.getScaledPixels(ROOT_PADDING, getContext());
		setPadding(rootPadding, rootPadding, rootPadding, rootPadding);
	    setOrientation(ROOT_ORIENTATION);
		setGravity(ROOT_GRAVITY);
				
		inflate(getContext(), R.layout.user_data_voting_control, this);
		
		// Falls back to opaque black when the setting is absent.
		mTextColor = ColorUtils.parseColorSetting(getSettings().getString(SETTING_TEXT_COLOR, "FF000000"));
		
		// setup checkbox drawable and set initial vote state
		mCheckbox = (ImageView) findViewById(R.id.voting_control_checkbox);
        mCheckbox.setImageDrawable(new VotingCheckboxDrawable(getContext(), getSkinPath()));

        // Sets only the initial checked state; passing false skips the count change and the
        // submit.
        setIsVotedFor(isVotedFor, false);
	    
		// setup description
		String votingDescriptionSetting = String.format(SETTING_DESCRIPTION, settingPrefix);
		String defaultDescription = getResources().getString(R.string.voting_control_default_description);
		String votingDescription = getSettings().getLongString(votingDescriptionSetting, defaultDescription);
		setName(name);
		
		// The count view has not been looked up yet, so getNumVotes returns 0 and PEOPLE_PLURAL in
		// the description is chosen for a quantity of 0.
		setVotingDescription(votingDescription);
		
		setNumVotes(numVotes);
		
		setDialogFragmentInterface(fragmentInterface);
		
		// Deferred with post so the bounds are read after construction rather than while they are
		// still empty; until this runs, the checkbox has no click listener.
		post(new Runnable() {
			
			@Override
			public void run() {
				Rect hitRect = new Rect();
				getHitRect(hitRect);
				mCheckbox.setEnabled(true);
				mCheckbox.setClickable(true);
				mCheckbox.setOnClickListener(DetailVotingControlView.this);
				
				// expand the checkbox touch area to the bounds of this view
				TouchDelegate touchDelegate = new TouchDelegate(hitRect, mCheckbox);
				setTouchDelegate(touchDelegate);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The checkbox's selected state is the vote state, so a tap on an item already voted for
		// never starts a new submit.
		if (isVotedFor()) {
			showAlreadyVotedDialog();
		} else {
			// getVoteId returns -1 when nothing is stored for this parent type and index, so a
			// first vote gets the confirm dialog and any later vote gets the switch dialog.
			int voteId = getVoteId(getSettings(), getDataType(), getDataTypeIndex());
			if (voteId == -1) {
				showConfirmVoteDialog();
			} else {
				showSwitchVoteDialog();
			}
		}
	}
	
	/**
	 * Routes only the plain positive and negative callbacks to onVoteDialogResult, as true and
	 * false; every other overload of OnDialogSelectedListener is ignored.
	 */
	protected abstract class OnVoteDialogResultListener implements OnDialogSelectedListener {

		public abstract void onVoteDialogResult(boolean isSubmit);
		
		@Override
		public void onDialogPositiveSelected() {
			onVoteDialogResult(true);
		}
		
		@Override
		public void onDialogPositiveSelected(View view) { }
		
		@Override
		public void onDialogPositiveSelected(boolean isChecked) { }
		
		@Override
		public void onDialogPositiveSelected(View view, boolean isChecked) { }

		@Override
		public void onDialogNegativeSelected() {
			onVoteDialogResult(false);
		}

		@Override
		public void onDialogNegativeSelected(View view) { }

		@Override
		public void onDialogNegativeSelected(boolean isChecked) { }

		@Override
		public void onDialogNegativeSelected(View view, boolean isChecked) { }

		@Override
		public void onDialogItemSelected(int dialogItemIndex) { }

		@Override
		public void onDialogPositiveSelected(int rating) { }
		
		@Override
		public void onDialogPositiveSelected(long eventID, long startTime, boolean dontAsk) { }
		
		@Override
		public void onDialogPositiveSelected(long eventID, long startTime,
		long endTime, String title, String description, String location,
		boolean dontAsk) { }
		
	}
	
	/**
	 * Implemented by the host, which shows the dialog fragments this view builds, under the tag
	 * given.
	 */
	public interface IDialogFragment {
		public void showDialogFragment(DialogFragment dialogFragment, String tag);
	}
	
	protected void showNoConnectionDialog() {
		String cancelText = "Ok";
		// The VoteTextNoNetworkDialog setting can override the message text.
		String dialogText = getSettings().getString(SETTING_NO_NETWORK_DIALOG, DEFAULT_NO_NETWORK_DIALOG);
		
		MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(dialogText, cancelText);
		getDialogFragmentInterface().showDialogFragment(dialogFragment, "noConnectionDialog");
	}

	protected void showConfirmVoteDialog() {
		String confirmText = "Yes";
		String cancelText = "Cancel";
		
		String newVoteName = getName();
		String newVoteNameToken = getSettings().getString(SETTING_NEW_VOTE_NAME_TOKEN, DEFAULT_NEW_VOTE_NAME_TOKEN);
		String dialogText = getSettings().getString(SETTING_CONFIRM_VOTE_DIALOG, DEFAULT_CONFIRM_VOTE_DIALOG);

		// Every occurrence of the token is replaced; with the default text and a name of Booth 12,
		// the dialog reads You've chosen to vote for Booth 12.  Are you sure?
		dialogText = dialogText.replace(newVoteNameToken, newVoteName);
		
		QuestionDialogFragment dialogFragment = QuestionDialogFragment.newInstance(dialogText, confirmText, cancelText);
		dialogFragment.setOnDialogSelectedListener(new OnVoteDialogResultListener() {
			public void onVoteDialogResult(boolean isConfirmSubmit) {
				
				if(isConfirmSubmit) {
					// Connectivity is checked when the user confirms, not when the checkbox is
					// tapped; when offline, the checkbox stays unchanged and only the message
					// dialog is shown.
					if (SeedUtils.isConnected(getContext())) {
						setIsVotedFor(true, true);
	    			} else {
	    				showNoConnectionDialog();
	    			}
				}
				
			}
		});
		getDialogFragmentInterface().showDialogFragment(dialogFragment, "confirmVoteDialog");
	}
	
	protected void showSwitchVoteDialog() {
		String confirmText = "Yes";
		String cancelText = "Cancel";
		
		String newVoteName = getName();
		String newVoteNameToken = getSettings().getString(SETTING_NEW_VOTE_NAME_TOKEN, DEFAULT_NEW_VOTE_NAME_TOKEN);
		
		// Comes from the name saveVoteInfo stored for the earlier vote, or an empty string when
		// none is stored.
		String oldVoteName = getVoteName(getSettings(), getDataType(), getDataTypeIndex());
		String oldVoteNameToken = getSettings().getString(SETTING_OLD_VOTE_NAME_TOKEN, DEFAULT_OLD_VOTE_NAME_TOKEN);
		
		String dialogText = getSettings().getString(SETTING_SWITCH_VOTE_DIALOG, DEFAULT_SWITCH_VOTE_DIALOG);
		
		dialogText = dialogText.replace(newVoteNameToken, newVoteName).replace(oldVoteNameToken, oldVoteName);
		
		QuestionDialogFragment dialogFragment = QuestionDialogFragment.newInstance(dialogText, confirmText, cancelText);
		dialogFragment.setOnDialogSelectedListener(new OnVoteDialogResultListener() {
			public void onVoteDialogResult(boolean isConfirmSubmit) {
				
				if(isConfirmSubmit) {
					
					if (SeedUtils.isConnected(getContext())) {
						// Takes the same path as a first vote; submitUserData withdraws the
						// earlier vote because a vote id is already stored.
						setIsVotedFor(true, true);
	    			} else {
	    				showNoConnectionDialog();
	    			}
					
				}
				
			}
		});
		getDialogFragmentInterface().showDialogFragment(dialogFragment, "switchVoteDialog");
	}
	
	protected void showAlreadyVotedDialog() {
	}
	
	@Override
	public void submitUserData() {
		// Read before anything is saved, so this is the earlier vote's id, or -1 when there is
		// none.
		int previousVoteId = getVoteId(getSettings(), getDataType(), getDataTypeIndex());
		
		// If user has already voted in this ParentType/Index pair,
		// clear vote and submit before continuing
		if (previousVoteId > 0 || isClearingVote()) {
			// The flag is set before this submit and reset before the next one, so
			// prepareContentValues gives Vote 0 for the earlier item and Vote 1 for this one.
			setIsClearingVote(true);
			submitUserData(previousVoteId, getDataType(), getDataTypeIndex(), false);
		} 
		
		setIsClearingVote(false);
		// Submits this item's vote; the stored vote info changes only afterwards, so the earlier
		// id stays readable until both submits are done.
		super.submitUserData();
		saveVoteInfo();
	}

	protected void saveVoteInfo() {
		// update local stored vote info
		String voteNamePref = getVoteNamePref(getDataType(), getDataTypeIndex());
		String voteIdPref = getVoteIdPref(getDataType(), getDataTypeIndex());
		
		// Overwrites the pair for this parent type and index, so only the latest vote is
		// remembered; the long data ID is narrowed to int, and commit writes synchronously.
		getSettings().edit().putInt(voteIdPref, (int) getDataID()).putString(voteNamePref, getName()).commit();
	}
	
	@Override
	public void prepareContentValues(ContentValues contentValues) {
		// Vote 0 withdraws a vote and Vote 1 adds one.
		if (isClearingVote()) {
			contentValues.put("Vote", 0);
		} else {
			contentValues.put("Vote", 1);
		}
	}
	
	/**
	 * Replaces any dynamic settings based off of the given tokenedString.
	 * 
	 * @param tokenedString the string containing tokens to replace
	 * @param numVotes the number of votes used to pick the plural form
	 * @return the string with tokens replaced
	 */
	public String replaceTokens(String tokenedString, int numVotes) {
		// token constants
		final String dataTypeToken = TOKEN_DATATYPE;
		final String dataTypeToken2 = TOKEN_DATATYPE2;
		final String dataTypePluralToken = TOKEN_DATATYPE_PLURAL;
		final String dataNameToken = TOKEN_PARENT_NAME;
		final String peoplePluralToken = TOKEN_PEOPLE_PLURAL;

		String settingPrefix = DataType.getSettingsPrefix(getDataType(), getDataTypeIndex());
		// The names come from TermP and TermPPlural for prefix P and default to empty, which
		// removes their tokens from the text.
		String singularName = getSettings().getString(String.format(SETTING_SINGLE_DATATYPE_NAME, settingPrefix), "");
		String pluralName = getSettings().getString(String.format(SETTING_PLURAL_DATATYPE_NAME, settingPrefix), "");
		// The people word follows the resource's plural rules for numVotes, so counts such as 1
		// and 5 can give different forms.
		String peoplePluralName = getResources().getQuantityString(R.plurals.voting_control_people_plural, numVotes);
		
		// DATATYPES is replaced before DATATYPE, because otherwise DATATYPE would match its first
		// eight letters and leave a stray S; with Session and Sessions, Pick a DATATYPE of these
		// DATATYPES becomes Pick a session of these sessions. Type names and the people word are
		// lowercased, while the item name is kept as is.
		return tokenedString.replace(dataTypePluralToken, TextUtils.isEmpty(pluralName) ? "" : pluralName.toLowerCase())
		.replace(dataTypeToken, TextUtils.isEmpty(singularName) ? "" : singularName.toLowerCase())
		.replace(dataTypeToken2, TextUtils.isEmpty(singularName) ? "" : singularName.toLowerCase())
		.replace(dataNameToken, TextUtils.isEmpty(getName()) ? "" : getName())
		.replace(peoplePluralToken, TextUtils.isEmpty(peoplePluralName) ? "" : peoplePluralName.toLowerCase());
	}

	public void showInfoLayout() {
		// Looked up lazily and cached, so show and hide work in any order.
		if (mInfoLayout == null) {
			mInfoLayout = findViewById(R.id.voting_control_info_layout);
		}
		mInfoLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideInfoLayout() {
		if (mInfoLayout == null) {
			mInfoLayout = findViewById(R.id.voting_control_info_layout);
		}
		mInfoLayout.setVisibility(View.GONE);
	}
	
	public String getNumVotesLabel() {
		// Empty until setNumVotesLabel has run.
		return (mNumVotesLabelView != null) ? mNumVotesLabelView.getText().toString() : "";
	}
	
	public void setNumVotesLabel(String label, int numVotes) {
		if (mNumVotesLabelView == null) {
			mNumVotesLabelView = (TextView) findViewById(R.id.voting_control_info_avg_label);
			mNumVotesLabelView.setTextColor(mTextColor);
		}
		// The label color is applied only on the first lookup.
		mNumVotesLabelView.setText(replaceTokens(label, numVotes));
	}
	
	public int getNumVotes() {
		// Parses the shown count back from the view's text; returns 0 while the count view has
		// never been looked up, which happens when the count was never above 0.
		return (mNumVotesView != null) ? Integer.valueOf(mNumVotesView.getText().toString()) : 0;
	}
	
	protected void setNumVotes(int numVotes) {
		// A count of 0 or less only hides the info block and leaves the number and label
		// untouched.
		if (numVotes <= 0) {
			hideInfoLayout();
		} else {
			if (mNumVotesView == null) {
				mNumVotesView = (TextView) findViewById(R.id.voting_control_info_avg_text);
				mNumVotesView.setTextColor(mTextColor);
			}
			mNumVotesView.setText(String.valueOf(numVotes));
			
			// The label may contain the tokens handled by replaceTokens, which are filled for this
			// count.
			String numVotesLabel = getSettings().getString(SETTING_NUM_VOTES_LABEL, getResources().getString(R.string.voting_control_default_num_votes_label));
			setNumVotesLabel(numVotesLabel, numVotes);
			showInfoLayout();
		}
	}
	
	public String getVotingDescription() {
		return (mVotingDescriptionView != null) ? mVotingDescriptionView.getText().toString() : "";
	}
	
	public void setVotingDescription(String text) {
		if (mVotingDescriptionView == null) {
			mVotingDescriptionView = (TextView) findViewById(R.id.voting_control_description);
		}
		// The color is applied again on each call, unlike the count views.
		mVotingDescriptionView.setTextColor(mTextColor);
		mVotingDescriptionView.setText(replaceTokens(text, getNumVotes()));
	}
	
	public boolean isVotedFor() {
		// Returns false before the checkbox exists.
		return (mCheckbox != null) ? mCheckbox.isSelected() : false;
	}
	
	public void setIsVotedFor(boolean isVotedFor, boolean shouldSubmit) {
		// mCheckbox must already be assigned, as init does before the first call.
		mCheckbox.setSelected(isVotedFor);
		if (shouldSubmit) {
			int numVotes = getNumVotes();
			// Uses the state just set: from a shown count of 4, a new vote shows 5 and a cleared
			// one shows 3.
			setNumVotes(numVotes + (isVotedFor() ? 1 : -1));
			// Submits at once, including the withdrawal of any earlier vote.
			submitUserData();
		}
	}

	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public boolean isClearingVote() {
		return mIsClearingVote;
	}
	
	protected void setIsClearingVote(boolean isClearingVote) {
		mIsClearingVote = isClearingVote;
	}
	
	public IDialogFragment getDialogFragmentInterface() {
		return mDialogFragmentInterface;
	}
	
	protected void setDialogFragmentInterface(IDialogFragment dialogFragmentInterface) {
		mDialogFragmentInterface = dialogFragmentInterface;
	}

	public static int getVoteId(SharedPreferences preferences, DataType parentType, int parentIndex) {
		// Builds the same key as getVoteIdPref but calls toInt directly, so parentType must not be
		// null here.
		String votePref = String.format(PREF_VOTE_ID_BASE, parentType.toInt(), parentIndex); 
		return preferences.getInt(votePref, -1);
	}
	
	public static String getVoteName(SharedPreferences preferences, DataType parentType, int parentIndex) {
		String voteNamePref = getVoteNamePref(parentType, parentIndex);
		// Returns an empty string when no vote name is stored.
		return preferences.getString(voteNamePref, "");
	}
	
	public static String getVoteIdPref(DataType parentType, int parentIndex) {
		// A null type gives an empty key instead of a formatted one.
		if (parentType == null) {
			return "";
		} else {
			return String.format(PREF_VOTE_ID_BASE, parentType.toInt(), parentIndex);
		}
	}
	
	public static String getVoteNamePref(DataType parentType, int parentIndex) {
		if (parentType == null) {
			return "";
		} else {
			return String.format(PREF_VOTE_NAME_BASE, parentType.toInt(), parentIndex);
		}
	}
	
}
