package com.obvavia.cventconnect.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.fragments.SubMenuFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * A submenu (dispatch action 32): the menu items under the menu item com.obvavia.submenuid, in SubMenuFragment
 */
public class SubMenuActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnalyticString("Sub Menu");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submenu);

		View root = findViewById(R.id.layout_root);
		root.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_list_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png")));
		setRootView(root);

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(),
				"back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setTitle(getIntent().getStringExtra("com.seedlabs.pagetitle"));
			getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.list_fragment, new SubMenuFragment(getIntent().getLongExtra("com.obvavia.submenuid", 0)))
					.commit();
		}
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
		return false;
	}
}
