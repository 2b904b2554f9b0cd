package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvavia.cventconnect.activities.DataDetailActivity;
import com.obvavia.cventconnect.activities.DataListActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.adapters.DataListPagerCursorAdapter;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerTabs;
import com.obvavia.cventconnect.fragments.DataDetailFragment;
import com.obvavia.cventconnect.fragments.DataListFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * The steps of the content screens' tests: the app started at the Main Hall venue, its lists and detail pages opened
 * from the intents that the app starts
 */
final class ContentScreens {

	/** Picks the venue (instance) as the instance selector does, before the app starts: its menu items show */
	static MainActivity startAtMainHall() throws Exception {
		// The cursor must be on its first row before it is read, and it is closed once the
		// instance is set.
		Cursor c = Instance.getInstanceCursor(EventApplication.getContext(), 1);
		c.moveToFirst();
		Instance.getInstanceFromCursor(c).setAsCurrentInstance(SeedPreferences.getSettings(EventApplication.getContext()));
		c.close();
		return AppTestCase.startApp();
	}

	/** Starts the list activity that the intent names and waits for its current tab's rows */
	static DataListActivity openList(Intent intent) throws Exception {
		assertEquals(DataListActivity.class.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its fragments exist when
		// it returns.
		final DataListActivity list = Robolectric.buildActivity(DataListActivity.class, intent).setup().get();
		// The rows load in the background, so this waits until the current tab has an adapter and
		// a cursor.
		AppTestCase.idleUntil("the list's rows", new Callable<Boolean>() {
			public Boolean call() {
				DataListFragment tab = currentTab(list);
				return tab != null && tab.getListAdapter() != null && rows(tab) != null;
			}
		});
		return list;
	}

	static ViewPager pager(DataListActivity list) {
		return ((CTContainerTabs) list.getSupportFragmentManager().findFragmentById(R.id.list_fragment_container)).getViewPager();
	}

	static DataListFragment currentTab(DataListActivity list) {
		ViewPager pager = pager(list);
		// Until the tabs' adapter is set, the pager may have no adapter or a different one.
		// Returning null lets the callers keep waiting.
		if (pager == null || !(pager.getAdapter() instanceof DataListPagerCursorAdapter)) {
			return null;
		}
		return (DataListFragment) ((DataListPagerCursorAdapter) pager.getAdapter()).getItemAtPosition(pager.getCurrentItem());
	}

	/** Shows the tab and waits for its rows */
	static DataListFragment showTab(DataListActivity list, int position) throws Exception {
		pager(list).setCurrentItem(position);
		// The page change is applied through the looper, so the tab fragment is read only after
		// the idle.
		shadowOf(Looper.getMainLooper()).idle();
		final DataListFragment tab = currentTab(list);
		AppTestCase.idleUntil("the tab's rows", new Callable<Boolean>() {
			public Boolean call() {
				return tab.getListAdapter() != null && rows(tab) != null;
			}
		});
		return tab;
	}

	/** Waits for the list's current tab to load again (after a search, a filter or a change of user data); returns it */
	static DataListFragment reloaded(final DataListActivity list, final int rows) throws Exception {
		// Waits for the exact count, because a non-null cursor may still be the one from before
		// the reload.
		AppTestCase.idleUntil("the list with " + rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				DataListFragment tab = currentTab(list);
				return tab != null && rows(tab) != null && rows(tab).getCount() == rows;
			}
		});
		return currentTab(list);
	}

	/** The rows the list shows, or null before they are loaded */
	static Cursor rows(DataListFragment tab) {
		return tab.getListAdapter() == null ? null : ((CursorAdapter) tab.getListAdapter()).getCursor();
	}

	/** The names of the list's rows, in order */
	static List<String> names(DataListFragment tab) {
		List<String> names = new ArrayList<String>();
		Cursor c = rows(tab);
		// Rows must already be loaded. An empty cursor gives an empty list, and the cursor is left
		// on its last row.
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			names.add(c.getString(c.getColumnIndex("Name")));
		}
		return names;
	}

	/** The cell of the list's row, as the list view shows it */
	static View cell(DataListFragment tab, int position) {
		ListView listView = tab.getListView();
		// A ListView creates its child views only in layout. 480×4000 px is tall enough to lay out
		// the rows these tests read.
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 4000);
		// Children are indexed from the first visible row, so the position is offset by it.
		return listView.getChildAt(position - listView.getFirstVisiblePosition());
	}

	/** Taps the row; returns the activity intent it started */
	static Intent tapRow(DataListFragment tab, int position) {
		// Clears earlier starts so that lastStarted returns the start made by this tap.
		AppTestCase.startedActivities();
		ListView listView = tab.getListView();
		View cell = cell(tab, position);
		listView.performItemClick(cell, position, listView.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		return AppTestCase.lastStarted();
	}

	/** Starts the detail activity that the intent names and waits for its page's controls */
	static <T extends DataDetailActivity> T openDetail(Class<T> type, Intent intent) throws Exception {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		final T detail = Robolectric.buildActivity(type, intent).setup().get();
		AppTestCase.idleUntil("the detail page", new Callable<Boolean>() {
			public Boolean call() {
				DataDetailFragment page = page(detail);
				// Ready only when the detail object is set and detail_layout holds at least one
				// control.
				return page != null && page.getView() != null && page.getDetailObject() != null
						&& ((ViewGroup) page.getView().findViewById(R.id.detail_layout)).getChildCount() > 0;
			}
		});
		return detail;
	}

	static DataDetailFragment page(DataDetailActivity detail) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.detail_pager);
		com.obvavia.cventconnect.adapters.FragmentStatePagerCursorAdapter adapter = (com.obvavia.cventconnect.adapters.FragmentStatePagerCursorAdapter) pager.getAdapter();
		return (DataDetailFragment) adapter.getCurrentItem();
	}

	/** The rows of a table of the content database */
	static Cursor query(String sql) {
		// The SQL goes in the selection argument to the content database's sql path.
		return EventApplication.getContext().getContentResolver().query(Uri.parse("content://com.obvavia.cventconnect/sql"), null, sql, null, null);
	}

	static String one(String sql) {
		Cursor c = query(sql);
		try {
			// Returns the first column of the first row, or null when the query has no rows.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
