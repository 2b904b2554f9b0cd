package com.obvavia.cventconnect.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.fragments.StoryDetailFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

/**
 * A social feed story (dispatch action 33, a story of the Feedinator feeds): the story's JSON node
 * (com.seedlabs.json_object) shown by StoryDetailFragment; the action bar switches easy-reader mode and opens the
 * story's website.
 */
public class StoryDetailActivity extends BaseFragmentActivity {

	private StoryDetailFragment mFragment;
	private boolean mEasyReaderModeOn;
	private boolean mStoryShown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnalyticString("Story Detail");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_detail);

		View root = findViewById(R.id.layout_root);
		root.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_detail_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png")));
		setRootView(root);

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(),
				"back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		if (savedInstanceState == null) {
			mFragment = StoryDetailFragment.newInstance(getIntent().getStringExtra("com.seedlabs.json_object"));
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
		} else {
			mFragment = (StoryDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			mEasyReaderModeOn = savedInstanceState.getBoolean("easyReaderModeOn");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The fragment's view exists once the activity has started: show the story in it
		if (!mStoryShown) {
			mStoryShown = true;
			mFragment.setJsonNode(mFragment.getJsonString());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("easyReaderModeOn", mEasyReaderModeOn);
	}

	public boolean isEasyReaderModeOn() {
		return mEasyReaderModeOn;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.story_easy_reader_action_item, 0, "Easy reader").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (mFragment != null && !StringUtils.isNullOrEmpty(mFragment.getWebsiteUrl())) {
			menu.add(0, R.id.story_website_action_item, 1, "Website").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.story_easy_reader_action_item:
			mEasyReaderModeOn = !mEasyReaderModeOn;
			mFragment.setEasyReaderModeOn(mEasyReaderModeOn);
			return true;
		case R.id.story_website_action_item:
			SeedUtils.launchUrl(this, mFragment.getWebsiteUrl());
			return true;
		default:
			return super.onOptionsItemSelected(item);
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
}
