/*
 * Shows an editable note for one record, identified by a data type and an ID. The note is loaded
 * from and written back through a content provider URI built from the package name, the type
 * number and the ID. The constructor must build the views first, then load any saved note into the
 * editor, then wire the share button and a text watcher. That watcher keeps the share button
 * disabled whenever the trimmed text is empty. Tapping Done inserts, updates or deletes the note
 * row depending on the last loaded text and the new text, reports the result to the listener and
 * closes the dialog.
 */
package com.obvavia.cventconnect.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;

public class NotesDialogControl extends BaseCustomDialogControl {

	private EditText mEditText;
	private Integer mNoteID;
	/**
	 * Text of the note as read at load time; it stays null when no row exists, which
	 * saveNotesDialog takes to mean a new row must be inserted.
	 */
	private String mLastSavedNoteText;
	CTComponentIcon mShareButton = null;
	private OnNoteDialogListener mNotesShareListener;

	/**
	 * ID of the parent record; it goes into the content URI and, on insert, into the ParentID
	 * column.
	 */
	private long mDataID;
	public final static String SETTING_NOTES_TEXT_COLOR = "NotesTextColor";
	public final static String DEFAULT_NOTES_TEXT_COLOR = "FF000000";

	public NotesDialogControl(Context context, DataType dataType,
			SeedPreferences settings, String skinPath, String dialogTitle,
			OnNoteDialogListener listener, long dataID) {
		super(context, dataType, settings, skinPath, dialogTitle);
		mNotesShareListener = listener;
		mDataID = dataID;
		// setup must run first, since getSavedNote and both register calls dereference the editor
		// and share button it looks up.
		setup();
		getSavedNote();
		registerShareClickListener();
		registerEditTextClickListener();
	}

	public void setup() {
		RelativeLayout body = (RelativeLayout) findViewById(R.id.body);
		LayoutInflater.from(mContext).inflate(
				R.layout.notes_dialog, body, true);
		mShareButton = (CTComponentIcon) findViewById(R.id.notes_share_button);
		mShareButton.setImageName("button_notes_share.png");
		mEditText = (EditText) findViewById(R.id.notes_text);
		mEditText.setTextColor(ColorUtils.parseColorSetting(mSettings.getString(
				SETTING_NOTES_TEXT_COLOR, DEFAULT_NOTES_TEXT_COLOR)));

		// Asks for the soft keyboard implicitly for the editor; if no input method service is
		// returned, the request is skipped.
		InputMethodManager mgr = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null) {
			mgr.showSoftInput(mEditText,
					InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void getSavedNote() {

		Resources res = mContext.getResources();

		String[] projection = res.getStringArray(R.array.note_projection);

		Uri data = Uri.parse((String.format(res.getString(R.string.note_uri),
				mContext.getPackageName(), getDataType().toInt(), mDataID)));

		String sort = "";

		Cursor cursor = mContext.getContentResolver().query(data, projection,
				null, null, sort);
		// Only the first row is read; with no row the editor stays empty and the saved text stays
		// null.
		if (cursor.moveToFirst()) {
			mNoteID = cursor.getInt(cursor.getColumnIndex("_id"));
			mLastSavedNoteText = cursor.getString(cursor
					.getColumnIndex("Note"));
			mEditText.setText(mLastSavedNoteText);
		}
		// The share button starts enabled only when a non-empty note was loaded.
		if(StringUtils.isNullOrEmpty(mLastSavedNoteText))
		{
			mShareButton.setDisabledState(true);
		}
		else
		{
			mShareButton.setDisabledState(false);
		}
		cursor.close();
	}

	@Override
	protected void registerHeaderClickListeners() {
		mDoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving happens before dismissal so the editor text is still available to read.
				saveNotesDialog();
				dismiss();
			}
		});
	}

	public void registerShareClickListener() {
		mShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNotesShareListener.shareNotesTouch(mEditText.getText()
						.toString().trim());
			}
		});
	}
	
	
	public void registerEditTextClickListener() {

		// Each edit re-checks the trimmed text, so typing only spaces, e.g. "   ", leaves sharing
		// disabled.
		mEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtils.isNullOrEmpty(mEditText.getText().toString().trim()))
				{
					mShareButton.setDisabledState(true);
				}
				else
				{
					mShareButton.setDisabledState(false);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
	}

	public void saveNotesDialog() {

		ContentValues cv = new ContentValues();

		String newNoteText = mEditText.getText().toString().trim();
		Resources res = mContext.getResources();
		String[] whereArgs;
		String where;
		// No row was loaded: an empty entry writes nothing and returns without notifying the
		// listener; otherwise a new row is inserted carrying the parent ID and type.
		if (mLastSavedNoteText == null) {
			if (StringUtils.isNullOrEmpty(newNoteText)) {
				return;
			} else {
				cv.put("ParentID", mDataID);
				cv.put("ParentType", getDataType().toInt());
				cv.put("Note", mEditText.getText().toString());
				mContext.getContentResolver().insert(
						Uri.parse((String.format(
								res.getString(R.string.note_uri),
								mContext.getPackageName(), getDataType()
										.toInt(), mDataID))), cv);
			}
		} else {
			// The comparison uses the trimmed text, so adding only surrounding whitespace counts
			// as unchanged and returns early without notifying.
			if (mLastSavedNoteText.equals(newNoteText)) {
				return;
			} else {
				where = "_id = ?";
				// Non-empty new text updates the loaded row by its _id; clearing the text deletes
				// that row instead.
				if (!StringUtils.isNullOrEmpty(newNoteText)) {
					cv.put("Note", newNoteText);
					whereArgs = new String[] { String.valueOf(mNoteID) };
					mContext.getContentResolver().update(
							Uri.parse((String.format(
									res.getString(R.string.note_uri),
									mContext.getPackageName(), getDataType()
											.toInt(), mDataID))), cv, where,
							whereArgs);
				} else {
					whereArgs = new String[] { String.valueOf(mNoteID) };
					mContext.getContentResolver().delete(
							Uri.parse((String.format(
									res.getString(R.string.note_uri),
									mContext.getPackageName(), getDataType()
											.toInt(), mDataID))), where,
							whereArgs);
				}
			}
		}
		// Reached only after an insert, update or delete; the listener gets the trimmed text,
		// which is empty after a delete.
		mNotesShareListener.notesDialogSaved(newNoteText);
	}

	public EditText getEditText() {
		return mEditText;
	}

	public void setEditText(EditText et) {
		mEditText = et;
	}

	public interface OnNoteDialogListener {
		void notesDialogSaved(String newNoteText);

		void shareNotesTouch(String newNoteText);
	}

}
