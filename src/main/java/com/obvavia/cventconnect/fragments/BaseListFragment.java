package com.obvavia.cventconnect.fragments;

import android.view.View;

import com.actionbarsherlock.app.SherlockListFragment;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;
import com.flurry.android.FlurryAgent;

/**
 * The Sherlock list fragment under the app's list fragments: its layout, root view and the settings of the selected skin
 */
public class BaseListFragment extends SherlockListFragment {

	private int mLayoutID;
	private View mRootView;
	private SeedPreferences mSettings;
	private String mAnalyticString;

	public void setLayoutID(int layoutID) {
		mLayoutID = layoutID;
	}

	/** The layout set, else the one the arguments name (com.seedlabs.layout_id) */
	public int getLayoutID() {
		if (mLayoutID == 0 && getArguments() != null) {
			return getArguments().getInt("com.seedlabs.layout_id", 0);
		}
		return mLayoutID;
	}

	public void setRootView(View rootView) {
		mRootView = rootView;
	}

	public View getRootView() {
		return mRootView;
	}

	public SeedPreferences getSettings() {
		if (mSettings == null) {
			mSettings = SeedPreferences.getSettings(getActivity());
		}
		return mSettings;
	}

	public void setSettings(SeedPreferences settings) {
		mSettings = settings;
	}

	public String getSkin() {
		return SeedPreferences.getSelectedSkin(getActivity());
	}

	/** The path format of the selected skin's files */
	public String getSkinPath() {
		return FileUtils.getCacheDirectory(getActivity(), "skins", false, true).getPath() + "/" + getSkin() + "/%1$s";
	}

	/** The class name format of the app's activities */
	public String getClassName() {
		return getActivity().getPackageName() + ".activities.%1$s";
	}

	/** The name under which the fragment's visits are logged, as BaseFragmentActivity logs its screens */
	public void setAnalyticString(String value) {
		mAnalyticString = value;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!StringUtils.isNullOrEmpty(getSettings().getString("FlurryAPIKeyAndroid", null)) && !StringUtils.isNullOrEmpty(mAnalyticString))
			FlurryAgent.logEvent(mAnalyticString, null, true);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!StringUtils.isNullOrEmpty(getSettings().getString("FlurryAPIKeyAndroid", null)) && !StringUtils.isNullOrEmpty(mAnalyticString))
			FlurryAgent.endTimedEvent(mAnalyticString);
	}
}
