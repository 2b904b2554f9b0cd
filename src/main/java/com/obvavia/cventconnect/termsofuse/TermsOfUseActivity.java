/*
 * Hosts the terms-of-use screen and applies a skin background image for the selected instance.
 * Depending on the MenuType setting, it either hides the action bar or skins it with a title
 * image. Its lifecycle overrides report each stage to MemoryManager, and onDestroy unbinds
 * drawables from the root view before releasing SQLite memory.
 */
package com.obvavia.cventconnect.termsofuse;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

public class TermsOfUseActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setAnalyticString("Contact Capture");
		MemoryManager.activityCreate(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.terms_of_use_activity);

		// String.format fills getSkinPath()'s placeholder with a name such as "back_menu_" +
		// instance ID + ".png", and BitmapDrawable loads the resulting file path.
		View root = findViewById(R.id.tou_layout_root);
		root.setBackgroundDrawable(new BitmapDrawable(
				getResources(),
				String.format(getSkinPath(), "back_menu_"
						+ Instance.getSelectedInstanceId(getSettings()) + ".png")));
		setRootView(root);

		// Only some menu types show the title bar
		int menuType = getSettings().getInt("MenuType", 1);
		boolean showTitleBar = false;
		// MenuType 0 or 2 shows the title bar. Any other value hides it, including the default 1
		// used when the setting is absent.
		if (menuType == 2 || menuType == 0) {
			showTitleBar = true;
		}

		if (showTitleBar == false) {
			getSupportActionBar().hide();
		} else {
			getSupportActionBar().setBackgroundDrawable(
					new BitmapDrawable(getResources(), String.format(
							getSkinPath(), "back_title_"
									+ Instance.getSelectedInstanceId(getSettings()) + ".png")));

			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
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
	protected void onDestroy() {
		// getRootView() is null if onCreate never reached setRootView, hence the check before
		// unbinding.
		if (getRootView() != null)
			SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}
}
