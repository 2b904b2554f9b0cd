package com.obvavia.cventconnect.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.fragments.TimelineFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * The timeline (dispatch action 34): TimelineFragment over the instance's timeline feed, under the dashboard when
 * com.seedlabs.show_dashboard is set.
 */
public class TimelineActivity extends BaseFragmentActivity {

	private boolean mShowDashboard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnalyticString("Timeline");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeline);
		Bundle extras = getIntent().getExtras();

		View root = findViewById(R.id.layout_root);
		root.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_list_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png")));
		setRootView(root);

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(),
				"back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setTitle(extras.getString("com.obvavia.pagetitle"));
			getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		setIsChildApp(extras.getBoolean("com.seedlabs.is_child_app", false));
		mShowDashboard = extras.getInt("com.seedlabs.show_dashboard", 0) > 0;

		int menuType = getSettings().getInt("MenuType", 1);
		if (menuType == 0 || menuType == 2) {
			setupSlidingMenu(menuType, extras.getInt("com.seedlabs.current_menu_id"), false, true, 1,
					extras.getString("com.obvavia.pagetitle"));
		}

		TimelineFragment fragment = savedInstanceState == null ? new TimelineFragment()
				: (TimelineFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		fragment.setInstanceId(extras.getLong("com.obvavia.instance_id", Instance.getSelectedInstanceId(getSettings())));
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}

	public boolean getShowDashboard() {
		return mShowDashboard;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return true;
	}
}
