/*
 * Hosts the scavenger hunt item list. The layout declares a ScavengerListFragment, which onCreate
 * looks up and configures with type 5 after skinning the background and action bar from
 * per-instance image files. A Help action-bar item and the getHelp handler both open
 * ScavHuntInfoActivity with info_type 4, the same page the intro screen's instructions button
 * opens. Lifecycle methods report to MemoryManager, and onDestroy unbinds the root's drawables
 * before the base teardown.
 */
package com.obvavia.cventconnect.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.fragments.ScavengerListFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.scavengerhunt.ScavHuntInfoActivity;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

public class ScavengerListActivity extends BaseFragmentActivity {
	private ScavengerListFragment mFragment;
	private int mType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);
		this.setAnalyticString("Scavenger List");
		// Set before super.onCreate and used only after setContentView, when the fragment is
		// configured.
		mType = 5;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scavenger_list);

		Resources res = getResources();

		View rootView = findViewById(R.id.scavenger_list_layout_root);
		// Uses the back_list_ image for the selected instance, where the intro screen uses
		// back_detail_.
		BitmapDrawable backDetail = new BitmapDrawable(res,
				String.format(getSkinPath(), "back_list_"
						+ Instance.getSelectedInstanceId(getSettings())
						+ ".png"));
		rootView.setBackgroundDrawable(backDetail);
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

		FragmentManager fragManager = getSupportFragmentManager();
		// The fragment comes from the inflated layout, so this lookup must follow setContentView.
		// A layout without this id returns null, and setType would then throw.
		mFragment = (ScavengerListFragment) fragManager
				.findFragmentById(R.id.scavenger_list_list);
		mFragment.setType(mType);

		SeedUtils.checkForConnection(this);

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
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
		MemoryManager.activityDestroy(this);
	}

	public void getHelp(View v) {
		Intent infoIntent = new Intent();
		infoIntent.setClassName(this.getPackageName(),
				ScavHuntInfoActivity.class.getName());
		infoIntent.putExtra("com.seedlabs.info_type", 4);
		startActivity(infoIntent);

	}

	/**
	 * Returns the fragment found in onCreate, which is null before onCreate has run.
	 */
	protected ScavengerListFragment getFragment() {
		return mFragment;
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
		case android.R.id.home:
			finish();
			break;
		// This item is the one added in onCreateOptionsMenu, and it opens the same info page as
		// getHelp.
		case R.id.help_action_item:
			Intent infoIntent = new Intent();
			infoIntent.setClassName(this.getPackageName(),
					ScavHuntInfoActivity.class.getName());
			infoIntent.putExtra("com.seedlabs.info_type", 4);
			startActivity(infoIntent);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		BitmapDrawable d = new BitmapDrawable(getResources(),
				String.format(getSkinPath(), "button_title_search.png"));
		d.setTargetDensity(dm);
		// SHOW_AS_ACTION_ALWAYS keeps Help in the action bar rather than the overflow menu.
		// Returning true makes the menu display.
		menu.add(0, R.id.help_action_item, 0, "Help").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}
}
