/*
 * Builds the scavenger hunt start screen: it skins the background, action bar and seven buttons
 * from settings and skin files, shows two progress checkmarks and a score label, and sends button
 * taps to the info, registration, list and submit screens. The integer setting
 * ScavengerRegisterStatus gates the flow: at 1 or more the first checkmark shows and registration
 * opens, at 2 or more the second shows and the game list opens, and at 3 or more submission opens.
 * onCreate binds views into fields that onResume reuses, so onResume depends on onCreate having
 * run. onResume rereads status and score so that changes made on other screens appear on return.
 */
package com.obvavia.cventconnect.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.drawables.ButtonStateListDrawable;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.scavengerhunt.ScavHuntInfoActivity;
import com.obvavia.cventconnect.scavengerhunt.ScavHuntRegisterActivity;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

public class ScavengerIntroActivity extends BaseFragmentActivity {

	private int mTextColor;
	private int mButtonTextColor;
	/**
	 * Score target parsed from the ScavengerThreshold string setting. A value of 0 means no
	 * target, so the progress denominator falls back to SeedUtils.getScavengerSum() and the submit
	 * message has no number. A non-numeric setting makes Integer.parseInt throw in onCreate.
	 */
	private int mThreshold;
	/**
	 * Read once in onCreate. onResume reads the setting directly instead of this field, so this
	 * field can hold an older score.
	 */
	private int mTotalScore = 0;
	private TextView mInfoLabel1;
	private TextView mInfoLabel2;
	private TextView mInfoLabel3;
	private TextView mInfoLabel4;
	private TextView mLabelBottom;
	private TextView mStepLabel1;
	private TextView mStepLabel2;
	private TextView mStepLabel3;
	private TextView mStepLabel4;
	/**
	 * Checkmarks for steps one and two. They are hidden with a transparent text color rather than
	 * by visibility, so they keep their place in the layout.
	 */
	private TextView check1;
	private TextView check2;
	private TextView progressBarLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);
		this.setAnalyticString("Scavenger Menu");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scavenger_intro);

		Resources res = getResources();

		View rootView = findViewById(R.id.scavenger_signup_layout_root);
		// getSkinPath() is used as a format pattern, and the per-instance file name is substituted
		// into it, so each selected instance id gets its own background image.
		BitmapDrawable backDetail = new BitmapDrawable(res,
				String.format(getSkinPath(), "back_detail_"
						+ Instance.getSelectedInstanceId(getSettings())
						+ ".png"));
		rootView.setBackgroundDrawable(backDetail);
		// Registering the root lets onDestroy find it and unbind its drawables.
		setRootView(rootView);

		BitmapDrawable backTitle = new BitmapDrawable(
				res,
				String.format(
						getSkinPath(),
						"back_title_"
								+ Instance.getSelectedInstanceId(getSettings())
								+ ".png"));
		getSupportActionBar().setBackgroundDrawable(backTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Scavenger Hunt");
		getSupportActionBar().setTitleTextColor(
				ColorUtils.parseColorSetting(getSettings().getString(
						"TitleColor", "FF40FF00")));

		// Create the button background drawables
		final String mSkinResPath = FileUtils.getCacheDirectory(this, "skins",
				false, true).getPath();

		// Builds the pattern skins-cache-dir/skin/%1$s. The %1$s slot is left unformatted, and the
		// whole pattern is handed to each ButtonStateListDrawable.
		StringBuilder background = new StringBuilder(mSkinResPath);
		background.append("/");
		background.append(getSkin());
		background.append("/%1$s");

		// Each button below gets its own ButtonStateListDrawable from the same pattern. One
		// Drawable instance keeps a single state and a single callback view, so sharing it would
		// leak one button's pressed state to the others.
		Drawable mBackground = new ButtonStateListDrawable(this,
				background.toString());

		mTextColor = ColorUtils.parseColorSetting(getSettings().getString(
				"TextColor", "FF40FF00"));
		mButtonTextColor = ColorUtils.parseColorSetting(getSettings()
				.getString("ButtonTextColor", "FF40FF00"));
		// The threshold is stored as a string setting, unlike ScavengerScore, which is read as an
		// int.
		mThreshold = Integer.parseInt(getSettings().getString(
				"ScavengerThreshold", "0"));
		mTotalScore = getSettings().getInt("ScavengerScore", 0);

		mInfoLabel1 = (TextView) findViewById(R.id.scavenger_signup_label1);
		mInfoLabel1.setTextColor(mTextColor);
		mInfoLabel2 = (TextView) findViewById(R.id.scavenger_signup_label2);
		mInfoLabel2.setTextColor(mTextColor);
		mInfoLabel3 = (TextView) findViewById(R.id.scavenger_signup_label3);
		mInfoLabel3.setTextColor(mTextColor);
		mInfoLabel4 = (TextView) findViewById(R.id.scavenger_signup_label4);
		mInfoLabel4.setTextColor(mTextColor);
		mLabelBottom = (TextView) findViewById(R.id.scavenger_signup_label_bottom);
		mLabelBottom.setTextColor(mTextColor);

		mStepLabel1 = (TextView) findViewById(R.id.step1_label);
		mStepLabel1.setTextColor(mTextColor);
		mStepLabel2 = (TextView) findViewById(R.id.step2_label);
		mStepLabel2.setTextColor(mTextColor);
		mStepLabel3 = (TextView) findViewById(R.id.step3_label);
		mStepLabel3.setTextColor(mTextColor);
		mStepLabel4 = (TextView) findViewById(R.id.step4_label);
		mStepLabel4.setTextColor(mTextColor);

		mInfoLabel1.setText(R.string.scavenger_intro_text);
		mLabelBottom.setText(SeedPreferences.getLongString("ScavDisclaimer"));

		Button getPrizes = (Button) findViewById(R.id.scavenger_signup_prizes);
		getPrizes.setBackgroundDrawable(mBackground);
		getPrizes.setTextColor(mButtonTextColor);
		// Prizes, rules and privacy labels come from settings with fixed defaults. The other four
		// buttons keep their layout text.
		getPrizes.setText(getSettings().getString("ScavPrizesBtnText", "Prizes"));

		Drawable mBackground2 = new ButtonStateListDrawable(this, background.toString());
		Button getRules = (Button) findViewById(R.id.scavenger_signup_rules);
		getRules.setBackgroundDrawable(mBackground2);
		getRules.setTextColor(mButtonTextColor);
		getRules.setText(getSettings().getString("ScavRulesBtnText", "Rules"));

		Drawable mBackground3 = new ButtonStateListDrawable(this, background.toString());
		Button getPrivacy = (Button) findViewById(R.id.scavenger_signup_privacy);
		getPrivacy.setBackgroundDrawable(mBackground3);
		getPrivacy.setTextColor(mButtonTextColor);
		getPrivacy.setText(getSettings().getString("ScavPrivacyBtnText", "Privacy"));

		Drawable mBackground1 = new ButtonStateListDrawable(this, background.toString());
		Button getInstructions = (Button) findViewById(R.id.scavenger_instructions);
		getInstructions.setBackgroundDrawable(mBackground1);
		getInstructions.setTextColor(mButtonTextColor);

		Drawable mBackground4 = new ButtonStateListDrawable(this, background.toString());
		Button register = (Button) findViewById(R.id.scavenger_signup_register);
		register.setBackgroundDrawable(mBackground4);
		register.setTextColor(mButtonTextColor);

		Drawable mBackground5 = new ButtonStateListDrawable(this, background.toString());
		Button start = (Button) findViewById(R.id.scavenger_signup_start);
		start.setBackgroundDrawable(mBackground5);
		start.setTextColor(mButtonTextColor);

		Drawable mBackground6 = new ButtonStateListDrawable(this, background.toString());
		Button submit = (Button) findViewById(R.id.scavenger_submit);
		submit.setBackgroundDrawable(mBackground6);
		submit.setTextColor(mButtonTextColor);

		check1 = (TextView) findViewById(R.id.step1_placehold);
		check2 = (TextView) findViewById(R.id.step2_placehold);

		progressBarLabel = (TextView) findViewById(R.id.progress_bar_label);
		progressBarLabel.setTextColor(mTextColor);

		// Status 1 or more shows the first checkmark, and status 2 or more the second. A status of
		// 0 hides both.
		if (getSettings().getInt("ScavengerRegisterStatus", 0) >= 1) {
			check1.setTextColor(mTextColor);
		} else {
			check1.setTextColor(Color.TRANSPARENT);
		}
		if (getSettings().getInt("ScavengerRegisterStatus", 0) >= 2) {
			check2.setTextColor(mTextColor);
		} else {
			check2.setTextColor(Color.TRANSPARENT);
		}

		// For example, score 7 with threshold 0 and a scavenger sum of 20 gives "7/20", and with
		// threshold 50 it gives "7/50". If the denominator is still 0, the label keeps its layout
		// text instead of showing "7/0".
		int score = mTotalScore;
		int overall = mThreshold;
		if (mThreshold == 0) {
			overall = SeedUtils.getScavengerSum();
		}

		if (overall != 0) {
			progressBarLabel.setText(score + "/" + overall);
		}

	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();

		// Progress may change on other screens while this one is paused, so the checkmarks are
		// recomputed. onResume also runs right after onCreate, so on first display both methods
		// set the same state.
		if (getSettings().getInt("ScavengerRegisterStatus", 0) >= 1) {
			check1.setTextColor(mTextColor);
		} else {
			check1.setTextColor(Color.TRANSPARENT);
		}
		if (getSettings().getInt("ScavengerRegisterStatus", 0) >= 2) {
			check2.setTextColor(mTextColor);
		} else {
			check2.setTextColor(Color.TRANSPARENT);
		}

		// Reads the setting rather than mTotalScore, so a score earned on another screen shows on
		// return.
		int score = getSettings().getInt("ScavengerScore", 0);
		int overall = mThreshold;
		if (mThreshold == 0) {
			overall = SeedUtils.getScavengerSum();
		}

		if (overall != 0) {
			progressBarLabel.setText(score + "/" + overall);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MemoryManager.activityPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		MemoryManager.activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Unbinds the root's drawables and drops the root reference before the base teardown. It
		// then asks SQLite to release the memory it can spare.
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The action bar's up arrow just closes this screen.
		case android.R.id.home:
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * Public with one View parameter, the form Android requires of a handler named by a layout
	 * onClick attribute. The four info handlers differ only in info_type: 1 here, 2 for rules, 3
	 * for privacy and 4 for instructions.
	 */
	public void getPrizes(View v) {
		Intent infoIntent = new Intent();
		infoIntent.setClassName(this.getPackageName(),
				ScavHuntInfoActivity.class.getName());
		infoIntent.putExtra("com.seedlabs.info_type", 1);
		startActivity(infoIntent);
	}

	public void getRules(View v) {
		Intent infoIntent = new Intent();
		infoIntent.setClassName(this.getPackageName(),
				ScavHuntInfoActivity.class.getName());
		infoIntent.putExtra("com.seedlabs.info_type", 2);
		startActivity(infoIntent);
	}

	public void getPrivacy(View v) {
		Intent infoIntent = new Intent();
		infoIntent.setClassName(this.getPackageName(),
				ScavHuntInfoActivity.class.getName());
		infoIntent.putExtra("com.seedlabs.info_type", 3);
		startActivity(infoIntent);
	}

	public void getInstructions(View v) {
		Intent infoIntent = new Intent();
		infoIntent.setClassName(this.getPackageName(),
				ScavHuntInfoActivity.class.getName());
		infoIntent.putExtra("com.seedlabs.info_type", 4);
		startActivity(infoIntent);
	}

	/**
	 * Requires status 1 or more. It opens ScavHuntRegisterActivity with register_type 0 and the
	 * title Register, the same screen submitGame opens with type 1. Otherwise it shows the
	 * step-one-incomplete dialog.
	 */
	public void registerInfo(View v) {
		if (getSettings().getInt("ScavengerRegisterStatus", 0) >= 1) {
			Intent infoIntent = new Intent();
			infoIntent.setClassName(this.getPackageName(),
					ScavHuntRegisterActivity.class.getName());
			infoIntent.putExtra("com.seedlabs.pagetitle", "Register");
			infoIntent.putExtra("com.seedlabs.register_type", 0);
			startActivity(infoIntent);
		} else {
			MessageDialogFragment messageDialog = MessageDialogFragment
					.newInstance(R.string.scav_not_complete_title,
							R.string.scav_step1_not_complete,
							R.string.dialog_default_positive, false);
			messageDialog.show(getSupportFragmentManager(), "dialog");
		}

	}

	/**
	 * Checks the enable flag first, so a disabled hunt shows its own message even when status is 2
	 * or more. The list screen's class name is formatted from the getClassName() pattern rather
	 * than taken from a class literal.
	 */
	public void startGame(View v) {
		if (getSettings().getInt("ScavHuntEnabled", 0) == 0) {
			MessageDialogFragment messageDialog = MessageDialogFragment
					.newInstance(R.string.scavenger_title,
							R.string.scavenger_not_enabled,
							R.string.dialog_default_positive, false);
			messageDialog.show(getSupportFragmentManager(), "dialog");
		} else if (getSettings().getInt("ScavengerRegisterStatus", 0) >= 2) {
			Intent infoIntent = new Intent();
			infoIntent.setClassName(this.getPackageName(),
					String.format(getClassName(), "ScavengerListActivity"));
			startActivity(infoIntent);
		} else {
			MessageDialogFragment messageDialog = MessageDialogFragment
					.newInstance(R.string.scav_not_complete_title,
							R.string.scav_step2_not_complete,
							R.string.dialog_default_positive, false);
			messageDialog.show(getSupportFragmentManager(), "dialog");
		}

	}

	/**
	 * Needs status 3 or more. Otherwise the message depends on mThreshold: with 50, every "%d" in
	 * the threshold string becomes "50" through String.replace rather than String.format, and with
	 * 0 a message without a number is used. This dialog is built from strings, while the others
	 * pass resource ids.
	 */
	public void submitGame(View v) {
		if (getSettings().getInt("ScavengerRegisterStatus", 0) >= 3) {
			Intent infoIntent = new Intent();
			infoIntent.setClassName(this.getPackageName(),
					ScavHuntRegisterActivity.class.getName());
			infoIntent.putExtra("com.seedlabs.pagetitle", "Submit");
			infoIntent.putExtra("com.seedlabs.register_type", 1);
			startActivity(infoIntent);
		} else {
			Resources res = getResources();
			String submitMsg;
			if (mThreshold != 0) {
				submitMsg = res.getString(R.string.scav_step3_not_complete_w_threshold);
				submitMsg = submitMsg.replace("%d", Integer.toString(mThreshold));
			} else {
				submitMsg = res.getString(R.string.scav_step3_not_complete);
			}
			MessageDialogFragment messageDialog = MessageDialogFragment
					.newInstance(
							res.getString(R.string.scav_not_complete_title),
							submitMsg,
							res.getString(R.string.dialog_default_positive),
							false);
			messageDialog.show(getSupportFragmentManager(), "dialog");
		}
	}

}
