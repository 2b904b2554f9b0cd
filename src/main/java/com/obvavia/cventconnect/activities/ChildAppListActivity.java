/*
 * Hosts a ChildAppListFragment declared in the layout, skins the screen like the other activities,
 * and routes list selections through URIRouter. onCreate reads the title and "com.seedlabs.id"
 * from the extras, finds the fragment and passes it that id. Each lifecycle step is reported to
 * MemoryManager. onDestroy unbinds drawables from the stored root view and asks SQLite to release
 * memory.
 */
package com.obvavia.cventconnect.activities;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.OnItemSelectedListener;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.fragments.ChildAppListFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

public class ChildAppListActivity extends BaseFragmentActivity implements OnItemSelectedListener
{

	/** The Fragment containing the content for this screen */
	protected ChildAppListFragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		// Create and resume are reported to MemoryManager before the superclass call; pause, stop
		// and destroy are reported after it.
		MemoryManager.activityCreate(this);
		Bundle extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);

		// set content view
		setContentView(R.layout.child_app_list);
		Resources r = getResources();
		// set background
		View v = findViewById(R.id.layout_root);
		v.setBackgroundDrawable(new BitmapDrawable(r, String.format(getSkinPath(), "back_list_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		// The stored root view is what onDestroy later passes to SeedUtils.unbindDrawables.
		setRootView(v);

		// configure the app action bar
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(r, String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles))
		{
			getSupportActionBar().setTitle(extras.getString("com.seedlabs.pagetitle"));
			getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		}
		else
			getSupportActionBar().setDisplayShowTitleEnabled(false);

		mFragment = initializeFragment();
		// Bundle.getLong returns 0 when the id extra is absent, so the fragment then receives 0.
		mFragment.setID(extras.getLong("com.seedlabs.id"));
	}

	@Override
	public void onItemSelected(int listID, int position, long id, String name, String custom)
	{
		// Only name and custom choose the destination; the settings and fragment manager let
		// URIRouter launch an activity or fragment from here.
		URIRouter.launchClassByUri(this, getApplicationContext(), getSettings(), getSupportFragmentManager(), name, custom);
	}

	@Override
	public void onResume()
	{
		MemoryManager.activityResume(this);
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MemoryManager.activityPause(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		MemoryManager.activityStop(this);
	}

	@Override
	protected void onDestroy()
	{
		// Drawables are unbound before super.onDestroy while the root view is still held.
		SeedUtils.unbindDrawables(getRootView());
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}

	@Override
	protected boolean containsActionBar()
	{
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar()
	{
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
		// The home (up) button closes this screen instead of navigating to a parent.
		case android.R.id.home:
			finish();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	public ChildAppListFragment getFragment()
	{
		return mFragment;
	}

	/**
	 * Initialize the Fragment to use on this page
	 * 
	 * @return The initialized Fragment subclass to use for this Activity
	 */
	protected ChildAppListFragment initializeFragment()
	{
		// Looks up the fragment that the layout declares, so it only works after setContentView
		// has run; otherwise no fragment is found.
		return (ChildAppListFragment) this.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
	}
}
