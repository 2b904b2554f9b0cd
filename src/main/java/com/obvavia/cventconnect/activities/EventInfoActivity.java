/*
 * Shows an event information page. onCreate skins the root view and the action bar with
 * per-instance images, then either installs a custom title view or hides the title. The custom
 * title's text size and padding are tuned once, after its first layout. An EventInfoFragment is
 * hosted with the launching intent's extras as its arguments. Each lifecycle callback reports to
 * MemoryManager, and onDestroy releases the drawables of the root view stored in onCreate.
 */
package com.obvavia.cventconnect.activities;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.fragments.EventInfoFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

public class EventInfoActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);
		setAnalyticString("Info List");
		final Bundle extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_info);

		Resources res = getResources();
		View v = findViewById(R.id.event_info_layout_root);
		// getSkinPath() is a format string into which the image file name is substituted; for
		// selected instance 7 this loads back_list_7.png as a bitmap.
		v.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_list_" + 
				Instance.getSelectedInstanceId(getSettings()) + ".png")));
		// The root view is stored so that onDestroy can unbind its drawables and then drop the
		// reference.
		setRootView(v);

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(),
				"back_title_"+Instance.getSelectedInstanceId(getSettings())+".png")));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(),
				"back_title_"+Instance.getSelectedInstanceId(getSettings())+".png")));
		actionBar.setDisplayHomeAsUpEnabled(true);

		// When the HideTitles flag is set, no custom view is installed and the standard title is
		// hidden instead.
		if(!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			actionBar.setCustomView(R.layout.temp_custom_actionbar);
			//Title view of the custom action bar; its size is adjusted once it has been laid out
			final TextView text = (TextView) findViewById(R.id.invisible_action_bar_title);
			text.setText(extras.getString("com.seedlabs.pagetitle"));
			// The TitleColor setting is parsed by ColorUtils, and FF40FF00 is used when it is
			// unset.
			text.setTextColor(ColorUtils.parseColorSetting(getSettings().getString(
					"TitleColor", "FF40FF00")));
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			text.setVisibility(View.VISIBLE);
			text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// Removing the listener first makes the adjustment run only on the first
					// layout pass, so the size and padding changes below do not trigger it again.
					text.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int width = size.x;
					int height = size.y;
					ActionBar actionBar = getSupportActionBar();
					final TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.invisible_action_bar_title);
					final LinearLayout ll = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_holder);
					int[] coordinates= new int[2];
					ll.getLocationOnScreen(coordinates);
					int[] TVcoordinates = new int[2];
					tv.getLocationOnScreen(TVcoordinates);

					int containerAbsoluteLeft = coordinates[0];
					int containerAbsoluteRight = coordinates[0] + ll.getWidth();
					int tvLeft = TVcoordinates[0];
					int tvAbsoluteRight = TVcoordinates[0] + tv.getWidth();

					int spaceRight = width - containerAbsoluteRight;

					// The container's left edge on screen is taken as the width of the home button
					// that sits to its left.
					int homeButtonWidth = containerAbsoluteLeft;

					if(tv.getLineCount()>1) { //If more than one line, decrease font size
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						// The right padding mirrors the home button width so the title area is
						// balanced on both sides.
						ll.setPadding(0, 0, homeButtonWidth, 0);
					} else { //Pad the right side by the width of the home button
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						ll.setPadding(0, 0, homeButtonWidth, 0);
						// Example: with a screen width of 480 and homeButtonWidth of 60 the limit
						// is 420, so a title ending at 415 gives 425 > 420 and drops to 14dip.
						if(tvAbsoluteRight + 10 > width - homeButtonWidth) { //If the window is too small, shrink the text by one step
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						}
					}
				}
			});
		}
		else {
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// The fragment is added only when extras exist, and it receives the whole bundle as its
		// arguments.
		if (extras != null) {
			FragmentManager fragManager = getSupportFragmentManager();
			FragmentTransaction fragTransaction = fragManager.beginTransaction();

			Fragment fragmentDemo = EventInfoFragment.newInstance();
			fragmentDemo.setArguments(extras); // the page's com.seedlabs.id, if one is given

			// Build fragment content
			fragTransaction.add(R.id.event_info_layout_root, fragmentDemo);
			// Execute pending transactions
			fragTransaction.commit();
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
	protected void onDestroy() {
		// The drawables are unbound and the stored root is cleared before super.onDestroy runs.
		SeedUtils.unbindDrawables(getRootView());

		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);

	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The home (up) button simply finishes this activity, returning to whichever screen
		// launched it.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
