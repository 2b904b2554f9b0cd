package com.obvavia.cventconnect.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.models.FilterObject;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.UrbanAirshipUtils;
import com.obvavia.cventconnect.views.CheckBoxListItemView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Lists push topics from the content provider as checkboxes, with a select-all box above them. The
 * selection is registered with UrbanAirshipUtils only when the dialog is dismissed.
 */
public class PushMessagesDialog extends BaseCustomDialogControl implements
		CheckBoxListItemView.OnCheckboxListener {
	/*
	 * Some local hold ids we are going to need for various items just to make
	 * control creation easier
	 */
	private static final int SELECT_ALL_ID = 1000;
	/**
	 * Every topic row shares TOPICS_ID, so checkboxClicked can only tell select-all from a topic
	 * row. Individual topics are told apart by their FilterObject.
	 */
	private static final int TOPICS_ID = 1001;

	// ids of the topics the user has selected
	private Set<Integer> mSelectedTopics;
	private CheckBoxListItemView mSelectAllPushmsgsCheckBox;
	private List<CheckBoxListItemView> mPushmsgsCheckboxList;
	private boolean mPushTopicsExist = false;

	private FrameLayout mSelectAllPushmsgsContainer;
	private LinearLayout mPushmsgsListContainer;
	private LinearLayout mPushmsgsContainer;

	private boolean mSelectAllChecked = false;

	public PushMessagesDialog(Context context, DataType dataType,
			SeedPreferences settings, String skinPath) {
		super(context, dataType, settings, skinPath,
				"Push Topics");
		mSelectedTopics = new HashSet<Integer>();
		mPushmsgsCheckboxList = new ArrayList<CheckBoxListItemView>();
		RelativeLayout view;
		RelativeLayout body = (RelativeLayout) findViewById(R.id.body);
		view = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.push_messages_dialog, body, true);
		mPushmsgsContainer = (LinearLayout) view
				.findViewById(R.id.pushmsgs_container);
		mSelectAllPushmsgsContainer = (FrameLayout) view
				.findViewById(R.id.select_all_pushmsgs_container);
		mPushmsgsListContainer = (LinearLayout) view
				.findViewById(R.id.pushmsgs_list_container);
		setup();

	}

	public void setup() {
		Cursor cursor = fetchTopicsCursor();
		// Runs before the rows are built so that topics registered earlier show as checked.
		setupTopicList();
		// check whether any push topics exist
		if (cursor != null) {
			// Stays false for a null or empty cursor, which leaves the container hidden and builds
			// no rows. The do/while below relies on moveToFirst having succeeded.
			mPushTopicsExist = cursor.moveToFirst();
		}
		// setup the checkboxes
		if (mPushTopicsExist) {
			mPushmsgsContainer.setVisibility(View.VISIBLE);
			// see if all topics were selected
			checkIfSelectAll();

			// create the all topics checkbox
			mSelectAllPushmsgsCheckBox = (CheckBoxListItemView) View.inflate(
					getContext(), R.layout.checkbox_list_item, null);
			mSelectAllPushmsgsCheckBox.initialize(this,
					Integer.valueOf(SELECT_ALL_ID), mSkinPath,
					Boolean.valueOf(mSelectAllChecked),
					mContext.getResources().getString(
							R.string.dialog_all_push_topics_label),
					Boolean.valueOf(false));
			mSelectAllPushmsgsContainer.addView(mSelectAllPushmsgsCheckBox);
			// loop through all push topics to go through each and create the
			// checkbox controls
			do {
				FilterObject filterObject = new FilterObject();
				filterObject._id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				filterObject.name = cursor.getString(cursor
						.getColumnIndex("Name"));
				CheckBoxListItemView cell = (CheckBoxListItemView) View.inflate(
						getContext(), R.layout.checkbox_list_item, null);
				// check to see prior checked state
				if (mSelectAllChecked) {
					cell.initialize(this, Integer.valueOf(TOPICS_ID), mSkinPath,
							Boolean.valueOf(true), filterObject.name,
							Boolean.valueOf(true));
					if (!mSelectedTopics.contains(filterObject._id)) {
						mSelectedTopics.add(filterObject._id);
					}
				} else {
					if (mSelectedTopics.contains(filterObject._id)) {
						cell.initialize(this, Integer.valueOf(TOPICS_ID),
								mSkinPath, Boolean.valueOf(true),
								filterObject.name, Boolean.valueOf(true));
					} else {
						cell.initialize(this, Integer.valueOf(TOPICS_ID),
								mSkinPath, Boolean.valueOf(false),
								filterObject.name, Boolean.valueOf(true));
					}
				}
				cell.setFilterObject(filterObject);
				mPushmsgsListContainer.addView(cell);
				mPushmsgsCheckboxList.add(cell);
			} while (cursor.moveToNext());

		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/*
	 * Queries the push topics table.
	 */
	private Cursor fetchTopicsCursor() {

		Resources res = this.mContext.getResources();
		String[] projection = res.getStringArray(R.array.push_topic_projection);
		Uri data = Uri.parse(String.format(res.getString(R.string.push_topic_uri),mContext.getPackageName()));
		String sort = res.getString(R.string.push_topic_sort);
		Cursor cursor = mContext.getContentResolver().query(data, projection, null, null, sort);

		return cursor;
	}

	/*
	 * Logic for handling the select all pushmessages checkbox
	 */
	private void selectAllCheckboxLogic(CheckBoxListItemView v) {
		// logic handling and updating of settings
		mSelectAllChecked = v.isChecked();
		// Also records the new state in mSelectAllChecked, which dismiss() persists.
		if (v.isChecked()) {
			// we need to iterate through the checkbox array and check each
			// checkbox
			for (CheckBoxListItemView cell : mPushmsgsCheckboxList) {
				cell.setCheckedState(true);
				cell.toggleCheckMark();
				if (!mSelectedTopics.contains(cell.getFilterObject()._id)) {
					mSelectedTopics.add(cell.getFilterObject()._id);
				}
			}
		} else {
			// we need to iterate through the checkbox array and uncheck each
			// checkbox
			for (CheckBoxListItemView cell : mPushmsgsCheckboxList) {
				cell.setCheckedState(false);
				cell.toggleCheckMark();
				// Only topics shown in the list are removed. Registered ids that the provider no
				// longer returns stay in the set.
				mSelectedTopics.remove(cell.getFilterObject()._id);
			}
		}
	}

	/*
	 * Logic for handling the push topics checkboxes activity
	 */
	private void topicsCheckboxLogic(CheckBoxListItemView v) {
		// After each toggle, select-all is recomputed by comparing the number of selected ids with
		// the number of rows.
		if (v.getFilterObject() != null) {
			if (v.isChecked()) {
				if (!mSelectedTopics.contains(v.getFilterObject()._id)) {
					mSelectedTopics.add(v.getFilterObject()._id);
				}
			} else {
				if (mSelectedTopics.contains(v.getFilterObject()._id)) {
					mSelectedTopics.remove(v.getFilterObject()._id);
				}
			}
			// make sure we updated the select all checkbox if needed
			if (mSelectedTopics.size() != mPushmsgsCheckboxList.size()) {
				// this means something has not been selected so we need may
				// need to uncheck select all control
				mSelectAllPushmsgsCheckBox.setCheckedState(false);
				mSelectAllPushmsgsCheckBox.toggleCheckMark();
				mSelectAllChecked = false;
			} else {
				// everything is checked now so time to set the all checkbox to
				// check
				mSelectAllPushmsgsCheckBox.setCheckedState(true);
				mSelectAllPushmsgsCheckBox.toggleCheckMark();
				mSelectAllChecked = true;

			}
		}

	}

	/*
	 * Adds the already registered topics to the selected topics
	 */
	private void setupTopicList() {
		Set<Integer> regiseredTopics = UrbanAirshipUtils
				.getAllRegisteredTopics(mSettings);
		for (Iterator<Integer> i = regiseredTopics.iterator(); i.hasNext();) {
			Integer tempID = i.next();
			if (!mSelectedTopics.contains(tempID)) {
				mSelectedTopics.add(tempID);
			}
		}
	}

	/*
	 * We must intercept an event whereby the checkbox has been clicked so that
	 * we can perform logic for setting checked state and saving data.
	 */
	@Override
	public void checkboxClicked(CheckBoxListItemView v, Integer id) {
		// Ids other than the two constants are ignored.
		switch (id) {
		case SELECT_ALL_ID:
			selectAllCheckboxLogic(v);
			break;
		case TOPICS_ID:
			topicsCheckboxLogic(v);
			break;
		}

	}

	private void checkIfSelectAll() {
		// determine if the select all control had been unchecked previously or
		// not
		mSelectAllChecked = mSettings.getBoolean(
				"PushTopicsSelectedAll", false);
	}

	/**
	 * Uses the same key that checkIfSelectAll reads, so the select-all state carries over to the
	 * next time the dialog opens. commit() writes synchronously. The return value is always false.
	 */
	private boolean saveIfSelectAll() {
		SharedPreferences.Editor temp = mSettings.edit();
		temp.putBoolean("PushTopicsSelectedAll",
				mSelectAllChecked);
		temp.commit();
		return false;
	}

	private void userAlertNotification() {
		// for a rather unique effect lets make the dialog shake as an alert
		Animation animShake = AnimationUtils.loadAnimation(mContext,
				R.anim.shake);
		findViewById(R.id.modal_controller_parent).startAnimation(animShake);
		// lets make sure it does not persist after alert finished
		animShake.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(R.id.modal_controller_parent).invalidate();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.modal_controller_parent).invalidate();
			}

		});
	}

	@Override
	public void dismiss() {

		// we are going to save the state of the checkboxes as user data
		try {
			// A registration failure is only printed, so the select-all flag is still saved and
			// the dialog still closes.
			UrbanAirshipUtils.registerTopics(mSettings, mSelectedTopics);
		} catch (Exception e) {
			e.printStackTrace();
		}
		saveIfSelectAll();
		super.dismiss();
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	public boolean pushTopicsExist() {
		return mPushTopicsExist;
	}
}
