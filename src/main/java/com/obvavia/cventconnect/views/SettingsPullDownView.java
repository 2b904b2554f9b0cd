/*
 * A pull-down drawer that shows a logo, a skinned background and one line of version text.
 * initialize must be called after the child views with the referenced ids exist, because it looks
 * them up by id, and it sets the context, skin path and settings that buildAppVersionString reads.
 * The version text joins the package versionName with database version values read from settings,
 * and it is cached for getAppVersion.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * Pull-down drawer showing the app version and the database versions.
 */
public class SettingsPullDownView extends LinearLayout {

	protected SeedPreferences mSettings;
	protected Context mContext;
	protected String mSkinPath;
	protected String mAppVersion;



	public SettingsPullDownView(Context context) {
		super(context);
		// The two-argument constructor leaves mContext unset, so initialize assigns it again
		// before anything reads it.
		mContext = context;
	}

	public SettingsPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* This function must be called */
	public void initialize(Context context, SeedPreferences settings, String skinPath) {
		mContext = context;
		mSkinPath = skinPath;
		mSettings = settings;

		// Initialize the pull down drawer
		ImageView pullImage;
		LinearLayout versionDrawer;
		TextView versionDrawerTextView;
		BitmapDrawable backgroundBitmap;
		pullImage = (ImageView) findViewById(R.id.logo_image);
		pullImage.setImageResource(R.drawable.test_mode);
		versionDrawer = (LinearLayout) findViewById(R.id.version_drawer);
		// The skin path is a format string, and "back_filterbar.png" fills its %1$s slot.
		backgroundBitmap = new BitmapDrawable(getResources(), String.format(mSkinPath, "back_filterbar.png"));
		versionDrawer.setBackgroundDrawable(backgroundBitmap);
		versionDrawerTextView = (TextView) findViewById(R.id.version_drawer_text_view);
		// White is used when the settings lack FilterBarTextColor.
		versionDrawerTextView.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("FilterBarTextColor", "FFFFFF")));
		mAppVersion = buildAppVersionString();
		versionDrawerTextView.setText(mAppVersion);
	}

	/**
	 * Builds "Version: <versionName>  <DatabaseCreatedOn> <UpdateVersion>.<DynamicDBNode>
	 * <StaticVersion>.<StaticDBNode>". For example, versionName 2.1, an empty creation value,
	 * update "5" with node 3, and static "4" with no node give "Version: 2.1   5.3 4.0".
	 */
	protected String buildAppVersionString() {
		int nodeNumber;
		// Initialize version string
		final StringBuilder buffer = new StringBuilder();
		buffer.append("Version: ");
		try {
			buffer.append(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		buffer.append("  ");
		buffer.append(mSettings.getString("DatabaseCreatedOn", ""));
		buffer.append(" ");
		buffer.append(mSettings.getString("UpdateVersion", "0"));
		buffer.append(".");
		nodeNumber = mSettings.getInt("DynamicDBNode", 0);
		// A zero or negative node prints as 0, so -1 shows as "0".
		if (nodeNumber <= 0) {
			buffer.append("0");
		} else {
			buffer.append(nodeNumber);
		}
		buffer.append(" ");
		buffer.append(mSettings.getString("StaticVersion", "0"));
		buffer.append(".");
		nodeNumber = mSettings.getInt("StaticDBNode", 0);
		if (nodeNumber <= 0) {
			buffer.append("0");
		} else {
			buffer.append(nodeNumber);
		}

		return buffer.toString();

	}

	/**
	 * Null until initialize has run.
	 */
	public String getAppVersion() {
		return mAppVersion;
	}

	/**
	 * Both animation hooks only defer to the superclass.
	 */
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
	}

}
