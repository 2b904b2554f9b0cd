package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.obvavia.cventconnect.activities.DataDetailActivity;
import com.obvavia.cventconnect.activities.DataListActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellList;
import com.obvavia.cventconnect.fragments.DataDetailFragment;
import com.obvavia.cventconnect.fragments.DataListFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The content screens from the main menu: the schedule list and a detail page
 */
public class ContentListsTest extends AppTestCase {

	/** Picks the venue (instance) as the instance selector does */
	private static void selectInstance(MainActivity main, long id) {
		Cursor c = Instance.getInstanceCursor(main, id);
		c.moveToFirst();
		Instance.getInstanceFromCursor(c).setAsCurrentInstance(SeedPreferences.getSettings(main));
		c.close();
	}

	@Test
	public void scheduleListsTheEventsOfTheSelectedInstance() throws Exception {
		MainActivity main = startApp();
		selectInstance(main, 1);
		Intent intent = tap(main, "Schedule");
		final DataListActivity list = Robolectric.buildActivity(DataListActivity.class, intent).setup().get();
		idleUntil("the schedule's rows", new Callable<Boolean>() {
			public Boolean call() {
				Fragment tab = list.getSupportFragmentManager().findFragmentById(R.id.tab_pager);
				return tab instanceof DataListFragment && ((DataListFragment) tab).getListAdapter() != null
						&& ((DataListFragment) tab).getListAdapter().getCount() > 0;
			}
		});
		DataListFragment tab = (DataListFragment) list.getSupportFragmentManager().findFragmentById(R.id.tab_pager);
		assertEquals(3, tab.getListAdapter().getCount());
		assertTrue(tab.getListView().getChildAt(0) instanceof CTCellList);
	}

	@Test
	public void keynoteOpensItsDetailPage() throws Exception {
		MainActivity main = startApp();
		Intent intent = tap(main, "Keynote");
		assertEquals(DataDetailActivity.class.getName(), intent.getComponent().getClassName());
		final DataDetailActivity detail = Robolectric.buildActivity(DataDetailActivity.class, intent).setup().get();
		idleUntil("the detail page", new Callable<Boolean>() {
			public Boolean call() {
				Fragment page = detail.getSupportFragmentManager().findFragmentById(R.id.detail_pager);
				return page instanceof DataDetailFragment && ((DataDetailFragment) page).getView() != null
						&& ((ViewGroup) page.getView().findViewById(R.id.detail_layout)).getChildCount() > 0;
			}
		});
		DataDetailFragment page = (DataDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.detail_pager);
		assertEquals("Dr. Ada Keynote", page.getDetailObject().name);
		// its controls (detail_content_controls): the title and the description
		assertEquals(2, ((ViewGroup) page.getView().findViewById(R.id.detail_layout)).getChildCount());
	}
}
