package com.obvavia.cventconnect.fragments;

import android.view.View;

import com.actionbarsherlock.app.SherlockListFragment;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * The Sherlock list fragment under the app's list fragments: its layout, root view and the settings of the selected skin
 */
public class BaseListFragment extends SherlockListFragment {

	private int mLayoutID;
	private View mRootView;
	private SeedPreferences mSettings;

	public void setLayoutID(int layoutID) {
		mLayoutID = layoutID;
	}

	public int getLayoutID() {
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

	/** The class name format of the app's activities */
	public String getClassName() {
		return getActivity().getPackageName() + ".activities.%1$s";
	}
}
