/*
 * Hosts the social login screen for one SocialLoginApiType. It skins the layout and action bar,
 * reads the api type from saved state or from the launching intent, and finishes at once when no
 * type above zero is found. It then asks SocialLoginManager whether that type is already logged
 * in. If so, the logout fragment goes into the single container; if not, the login fragment does,
 * but only for types that do not require OAuth. The fragments call back through the
 * ISocialLoginActivity methods: setLoggedIn(true) returns RESULT_OK to the caller, while
 * setLoggedIn(false) puts the login fragment back.
 */
package com.obvavia.cventconnect.sociallogin;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

public class SocialLoginActivity extends BaseFragmentActivity implements ISocialLoginActivity {

	/**
	 * These tags let showLoginFragment and showLogoutFragment reuse a fragment the FragmentManager
	 * already holds, such as one restored after recreation, instead of always creating a new one.
	 */
	public static final String FRAG_TAG_LOGOUT = "com.obvavia.cventconnect.sociallogin.fragtag_logout";
	public static final String FRAG_TAG_LOGIN = "com.obvavia.cventconnect.sociallogin.fragtag_login";

	/**
	 * The same key is read from the launching intent extras and from the saved instance state
	 * bundle, so the api type survives recreation.
	 */
	public static final String PREF_KEY_API_TYPE = "com.obvavia.cventconnect.sociallogin.apiType";

	protected SocialLoginApiType mApiType;
	protected String mSocialAccountName;
	/**
	 * Records which fragment is shown; setLoggedIn acts only when the reported state differs from
	 * this value.
	 */
	protected boolean mIsLoggedIn;

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnalyticString("Social Login");

		// MemoryManager is notified before super in onCreate and onResume, and after super in
		// onPause, onStop and onDestroy.
		MemoryManager.activityCreate(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.social_login_activity);

		View socialLoginRootView = findViewById(R.id.social_login_layout_root);
		// Skin images are chosen per instance: the skin path format receives a file name built
		// from the selected instance id, so id 7 gives back_detail_7.png.
		socialLoginRootView.setBackgroundDrawable(new BitmapDrawable(getResources(),
				String.format(getSkinPath(), "back_detail_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		setRootView(socialLoginRootView);

		@SuppressWarnings("unused")
		int menuType = getSettings().getInt("MenuType", 1);

		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(getResources(), String.format(getSkinPath(),
						"back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// With the HideTitles flag set, no title is shown. Otherwise the title text and colour
		// come from settings, and the text falls back to the string resource.
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setDisplayShowTitleEnabled(true);

			getSupportActionBar().setTitle(
					getSettings().getLongString("SocialLoginActionBarText",
							getString(R.string.sl_action_bar_title)));
			getSupportActionBar().setTitleTextColor(
					ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// If the intent has no extras, getExtras() returns null and the call throws. A missing
		// extra yields -1, which fromInt maps to null because no constant has that value. Either
		// way the finally block sees no usable type and finishes; None (0) is also rejected by the
		// check for values at or below zero.
		try {
			if (savedInstanceState != null) {
				mApiType = SocialLoginApiType.fromInt(savedInstanceState.getInt(PREF_KEY_API_TYPE));
			} else {
				mApiType = SocialLoginApiType.fromInt(getIntent().getExtras().getInt(PREF_KEY_API_TYPE, -1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mApiType == null || mApiType.toInt() <= 0) {
				Log.e("SocialLoginActivity", "Could not retrieve api type for Social Login.");
				finish();
			}
		}

		// Activity is already finishing without a usable api type
		if (mApiType == null || mApiType.toInt() <= 0) {
			return;
		}

		mSocialAccountName = SocialLoginManager.getSocialAccountName(getSettings(), getResources(), mApiType);

		// An existing login for this type shows the logout fragment. Otherwise OAuth types end the
		// activity after a toast, and all other types show the credentials form.
		if (SocialLoginManager.isLoggedIn(getSettings(), mApiType)) {
			mIsLoggedIn = true;
			showLogoutFragment();
		} else {
			if (mApiType.requiresOAuth()) {
				Toast.makeText(this, "OAuth would launch at this point if it was implemented.", Toast.LENGTH_LONG).show();
				finish();
			} else {
				mIsLoggedIn = false;
				showLoginFragment();
			}

		}
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();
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
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		// The type is saved as its int value so that onCreate can rebuild it with fromInt.
		savedInstanceState.putInt(PREF_KEY_API_TYPE, mApiType.toInt());
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Unbind xml views from their views on the Activity so that they can be
		// garbage collected
		// because of their relation to the Destroyed Activity
		if (getRootView() != null) {
			SeedUtils.unbindDrawables(getRootView());
		}
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home/up button abandons the flow, and the caller receives
		// RESULT_CANCELED.
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public SocialLoginApiType getApiType() {
		return mApiType;
	}

	@Override
	public String getSocialAccountName() {
		return mSocialAccountName;
	}

	@Override
	public void setLoggedIn(boolean isLoggedIn) {
		// Repeated calls with the same state are ignored, so a second success report does not call
		// finish again, and a logout while already logged out does not re-add the form.
		if (mIsLoggedIn != isLoggedIn) {
			mIsLoggedIn = isLoggedIn;
			if (isLoggedIn) {
				// If user has successfully logged in, let calling activity know
				// and return to it
				setResult(RESULT_OK);
				finish();
			} else {
				// Otherwise show the login form again
				showLoginFragment();
			}
		}
	}

	protected void showLogoutFragment() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(FRAG_TAG_LOGOUT);
		if (fragment == null) {
			fragment = new SocialLogoutFragment();
		}
		// replace swaps out whatever fragment occupies the container and tags the new one so that
		// a later findFragmentByTag locates it; the commit is applied asynchronously.
		fm.beginTransaction().replace(R.id.social_login_fragment_container, fragment, FRAG_TAG_LOGOUT).commit();
	}

	protected void showLoginFragment() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(FRAG_TAG_LOGIN);
		if (fragment == null) {
			fragment = new SocialLoginFragment();
		}
		fm.beginTransaction().replace(R.id.social_login_fragment_container, fragment, FRAG_TAG_LOGIN).commit();
	}

}
