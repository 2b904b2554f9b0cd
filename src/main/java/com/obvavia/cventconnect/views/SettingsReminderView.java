/*
 * A settings row with a checkbox and a bookmark icon that show whether schedule reminder prompts
 * are on. The constructor flag sets the initial checkbox state, and the icon is chosen from that
 * state. Each click flips the checkbox, writes the new value to both alerts_reminders and
 * alerts_calendar, and swaps the bookmark image to match. Click handling is wired only in a task
 * posted to run after layout, and that task also passes touches anywhere on the row to the
 * checkbox.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.drawables.VotingCheckboxDrawable;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;

/**
 * Settings row with a checkbox that turns schedule reminder prompts on or off.
 */
public class SettingsReminderView extends LinearLayout implements View.OnClickListener {

	/**
	 * Fixed label shown next to the checkbox.
	 */
	protected static final String SETTINGS_REMINDER_TEXT = "Prompt me for schedule reminders";
	private ImageView mCheckbox;
	private RelativeLayout mContainer, mBorderLayout;
	private ImageView mBookmark;
	private TextView mReminderText;
	private SeedPreferences mSettings;
	private String mSkinPath;

	public SettingsReminderView(Context context, SeedPreferences settings, String skin, boolean isVotedFor) {
		super(context);
		init(settings, skin, isVotedFor); 

	}

	private void init(SeedPreferences settings, String skin, boolean isVotedFor) {
	
		// Must run before any drawable is created, because the checkbox drawable and the bookmark
		// images below are built from mSkinPath.
		setSkinPath(skin);
		Context ctx = EventApplication.getContext();
		Resources res = ctx.getResources();
		mSettings = settings;
		inflate(getContext(), R.layout.settings_reminder_component, this);
		mContainer = (RelativeLayout) findViewById(R.id.settings_reminder_container);
		mContainer.setBackgroundColor(ColorUtils.parseColorSetting(mSettings.getString("DetailContainerBackgroundColor", "FFFFFFFF")));
		mBorderLayout = (RelativeLayout)findViewById(R.id.settings_reminder_border_layout);
		mBorderLayout.setBackgroundColor(ColorUtils.parseColorSetting(mSettings.getString("DetailContainerBorderColor", "FF474747")));
		// This padding is in raw pixels and is not scaled for density.
		mBorderLayout.setPadding(2, 2, 2, 2);
		mCheckbox = (ImageView) findViewById(R.id.settings_reminder_checkbox);
		mCheckbox.setImageDrawable(new VotingCheckboxDrawable(this.getContext(), mSkinPath));
		// The checkbox's selected state is the checked state, and isChecked reads it back.
		mCheckbox.setSelected(isVotedFor);
		mReminderText = (TextView) findViewById(R.id.settings_reminder_text);
		mReminderText.setText(SETTINGS_REMINDER_TEXT);
		mReminderText.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("DetailTextColor", "FF000000")));
		mBookmark = (ImageView) findViewById(R.id.settings_bookmark);
		// Depends on the selected state set just above to pick the first bookmark image.
		if(this.isChecked()){
			mBookmark.setBackgroundDrawable(new BitmapDrawable(res, String.format(mSkinPath, "button_list_bookmark_on.png")));
		}else{
			mBookmark.setBackgroundDrawable(new BitmapDrawable(res, String.format(mSkinPath, "button_list_bookmark_off.png")));	
		}

		
		
		// Until this posted task runs, the checkbox has no click listener, so clicks before the
		// first layout do nothing.
		post(new Runnable() {
			// Post in the parent's message queue to make sure the parent
			// lays out its children before we call getHitRect()
			public void run() {
				Rect delegateArea = new Rect();
				// The delegate area is this row's hit rectangle, so the whole row forwards touches
				// to the checkbox.
				SettingsReminderView.this.getHitRect(delegateArea);
				mCheckbox.setEnabled(true);
				mCheckbox.setClickable(true);
				mCheckbox.setOnClickListener(SettingsReminderView.this);
				// Touches anywhere on this view are passed to the checkbox
				TouchDelegate touchDelegate = new TouchDelegate(delegateArea, mCheckbox);
				SettingsReminderView.this.setTouchDelegate(touchDelegate);
			}
		});
		
	}

	/**
	 * Returns false while the checkbox has not been looked up yet.
	 */
	public boolean isChecked() {
		boolean result = false;
		if (mCheckbox != null) {
			result = mCheckbox.isSelected();
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		// Both preference keys are always written with the same value, which is the opposite of
		// the state before the click.
		SeedPreferences.Editor editor = mSettings.edit();
		if(isChecked()==true){
			mCheckbox.setSelected(false);
			editor.putBoolean("alerts_reminders", false);
			editor.putBoolean("alerts_calendar", false);
			editor.commit();
			mBookmark.setBackgroundDrawable(new BitmapDrawable(this.getContext().getResources(), String.format(mSkinPath, "button_list_bookmark_off.png")));
			mBookmark.invalidate();

		}else {
			mCheckbox.setSelected(true);
			editor.putBoolean("alerts_reminders", true);
			editor.putBoolean("alerts_calendar", true);
			editor.commit();
			mBookmark.setBackgroundDrawable(new BitmapDrawable(this.getContext().getResources(), String.format(mSkinPath, "button_list_bookmark_on.png")));
			mBookmark.invalidate();
		}

	}
	/**
	 * A skin containing a path separator is used as given. Otherwise the path becomes
	 * "<cache>/skins/<skin>/%1$s", and later String.format calls fill in the image file name.
	 */
	protected void setSkinPath(String skin) {
		if (skin.contains(File.separator)) {
			mSkinPath = skin;
		} else {
			StringBuilder skinBuilder = new StringBuilder(FileUtils.getCacheDirectory(getContext(), "skins", false, true).getPath());
			skinBuilder.append(File.separator);
			skinBuilder.append(skin);
			skinBuilder.append(File.separator);
			skinBuilder.append("%1$s");
			mSkinPath = skinBuilder.toString();
		}
	}
	
}
