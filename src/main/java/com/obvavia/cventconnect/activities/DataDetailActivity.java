package com.obvavia.cventconnect.activities;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.adapters.DataDetailStatePagerCursorAdapter;
import com.obvavia.cventconnect.controllers.NotesDialogControl;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DetailSettingsFlags;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.fragments.DataDetailFragment;
import com.obvavia.cventconnect.maps.CTDetailMapView;
import com.obvavia.cventconnect.maps.model.CTMapModel;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

/**
 * The detail page of an item of a data type (session, item, speaker, exhibitor, sponsor, generic list item), paged
 * between the rows of the list it was opened from; the action bar favourites it, edits its notes and shares it.
 */
public class DataDetailActivity extends BaseFragmentActivity implements DataDetailFragment.OnDataDetailFragmentListener,
		NotesDialogControl.OnNoteDialogListener {

	public static final String SKIN_FAVORITE_OFF = "button_toolbar_favorites_off.png";
	public static final String SKIN_FAVORITE_ON = "button_toolbar_favorites_on.png";
	public static final String SKIN_NOTES = "button_toolbar_notes.png";
	public static final String SKIN_SHARE = "button_toolbar_share.png";

	protected ViewPager mPager;
	protected DataDetailStatePagerCursorAdapter mAdapter;
	protected DataType mDataType;
	protected int mDataTypeIndex;
	protected long mInstanceId;
	protected String mSettingsPrefix;

	private CTComponentActionBarButton mFavoriteButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		long id = extras.getLong("com.seedlabs.id", -1);
		long timeAssociationId = extras.getLong("com.obvavia.time_association_id", -1);
		mDataType = DataType.fromInt(extras.getInt("com.seedlabs.detail_type"));
		mDataTypeIndex = extras.getInt("com.seedlabs.generic_list_number", 0);
		mInstanceId = extras.getLong("com.seedlabs.instance_id", -1);
		if (mInstanceId == -1) {
			mInstanceId = Instance.getSelectedInstanceId(getSettings());
		}
		mSettingsPrefix = DataType.getSettingsPrefix(mDataType, mDataTypeIndex);

		setContentView(R.layout.data_detail);
		View root = findViewById(R.id.detail_layout_root);
		root.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_detail_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png")));
		setRootView(root);

		setupActionBar(extras.getString("com.seedlabs.pagetitle"));

		// the pages: the paging set of the list (time association ids for events), else the shown row alone
		int[] pagingSet = extras.getBoolean("com.seedlabs.pagingEnabled", false) ? extras.getIntArray("com.seedlabs.pagingSet") : null;
		if (pagingSet == null) {
			pagingSet = new int[] { (int) (mDataType == DataType.Event ? timeAssociationId : id) };
		}
		Cursor pages = getPagesCursor(pagingSet, id, timeAssociationId);
		int current = 0;
		for (int i = 0; i < pagingSet.length; i++) {
			if (pagingSet[i] == (mDataType == DataType.Event ? timeAssociationId : id)) {
				current = i;
			}
		}

		mAdapter = createAdapter(pages, timeAssociationId);
		mPager = (ViewPager) findViewById(R.id.detail_pager);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(current);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				supportInvalidateOptionsMenu();
			}
		});
	}

	protected DataDetailStatePagerCursorAdapter createAdapter(Cursor pages, long timeAssociationId) {
		return new DataDetailStatePagerCursorAdapter(getSupportFragmentManager(), pages, mDataType, mDataTypeIndex, timeAssociationId,
				mInstanceId);
	}

	protected void setupActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_title_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png")));
		actionBar.setDisplayHomeAsUpEnabled(true);
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles) && title != null) {
			actionBar.setTitle(title);
			getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		} else {
			actionBar.setDisplayShowTitleEnabled(false);
		}
	}

	/**
	 * The rows the pager shows: _id, and TimeAssociationID for events, whose paging set holds time association ids
	 */
	private Cursor getPagesCursor(int[] pagingSet, long id, long timeAssociationId) {
		if (mDataType != DataType.Event) {
			MatrixCursor pages = new MatrixCursor(new String[] { "_id" });
			for (int page : pagingSet) {
				pages.addRow(new Object[] { page });
			}
			return pages;
		}
		MatrixCursor pages = new MatrixCursor(new String[] { "_id", "TimeAssociationID" });
		for (int page : pagingSet) {
			long eventId = page == timeAssociationId ? id : -1;
			if (eventId == -1) {
				Cursor c = getContentResolver().query(Uri.parse(String.format(getString(R.string.sql_uri), getPackageName())), null,
						"SELECT ParentID FROM TimeAssociations WHERE _id = " + page, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						eventId = c.getLong(0);
					}
					c.close();
				}
			}
			pages.addRow(new Object[] { eventId, page });
		}
		return pages;
	}

	protected DataDetailFragment getCurrentFragment() {
		return (DataDetailFragment) mAdapter.getCurrentItem();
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
	public boolean onCreateOptionsMenu(Menu menu) {
		DataDetailFragment fragment = getCurrentFragment();
		boolean loaded = fragment != null && fragment.getDetailObject() != null;

		if (SeedPreferences.hasFlag(mSettingsPrefix, DetailSettingsFlags.ShareStatus)) {
			CTComponentActionBarButton share = new CTComponentActionBarButton(this, SKIN_SHARE);
			share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getCurrentFragment().socialTouch(null);
				}
			});
			menu.add(0, R.id.detail_share_action_item, 0, "Share").setActionView(share).setEnabled(loaded)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		if (SeedPreferences.hasFlag(mSettingsPrefix, DetailSettingsFlags.UseNotes)) {
			CTComponentActionBarButton notes = new CTComponentActionBarButton(this, SKIN_NOTES);
			notes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openNotes();
				}
			});
			menu.add(0, R.id.detail_notes_action_item, 1, "Notes").setActionView(notes).setEnabled(loaded)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		if (SeedPreferences.hasFlag(mSettingsPrefix, UserDataFlags.FavoritesEnabled)) {
			mFavoriteButton = new CTComponentActionBarButton(this, loaded && fragment.favoriteTouch(false) ? SKIN_FAVORITE_ON
					: SKIN_FAVORITE_OFF);
			mFavoriteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean favorited = getCurrentFragment().favoriteTouch(true);
					mFavoriteButton.getComponentIcon().setImageName(favorited ? SKIN_FAVORITE_ON : SKIN_FAVORITE_OFF);
				}
			});
			menu.add(0, R.id.detail_favorite_action_item, 2, "Favorite").setActionView(mFavoriteButton)
					.setEnabled(loaded).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void openNotes() {
		DataDetailFragment fragment = getCurrentFragment();
		NotesDialogControl notes = new NotesDialogControl(this, mDataType, getSettings(), getSkin(), "Notes", this, fragment.getShownID());
		notes.show();
	}

	@Override
	public void notesDialogSaved(String newNoteText) {
		getCurrentFragment().updateNotes(newNoteText);
	}

	@Override
	public void shareNotesTouch(String newNoteText) {
		getCurrentFragment().socialTouch(newNoteText);
	}

	@Override
	public void detailFragmentDataLoaded() {
		supportInvalidateOptionsMenu();
	}

	@Override
	public void detailMapLoaded(final int listItemId, final int mapId, final CTDetailMapView mapView, final View controlWrapper) {
		new AsyncTask<Void, Void, CTMapModel>() {
			@Override
			protected CTMapModel doInBackground(Void... params) {
				return CTMapModel.generateDataDetailMapModel(DataDetailActivity.this, mapId, listItemId, mDataType, mDataTypeIndex,
						(int) mInstanceId);
			}

			@Override
			protected void onPostExecute(CTMapModel model) {
				mapView.setMapModel(model);
				controlWrapper.setVisibility(View.VISIBLE);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
	}
}
