/*
 * Hosts the ticket purchase screen. onCreate inflates the layout, skins the root view and action
 * bar with images keyed by the selected instance id, and then adds a TicketPurchaseFragment into
 * the root layout, or finishes at once if the launching intent carried no extras. When the
 * HideTitles flag is off, a custom action bar shows a "Tickets" label whose size and padding are
 * tuned by a one-shot layout listener once real screen positions are known. The lifecycle
 * overrides report each stage to MemoryManager, and onDestroy unbinds the drawables held under the
 * stored root view before teardown.
 */
package com.obvavia.cventconnect.ticketing;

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
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

public class TicketPurchaseActivity extends BaseFragmentActivity {
	/**
	 * Extra keys that callers use when launching this screen; this class itself only checks that
	 * the intent has some extras at all.
	 */
	public static final String INTENT_EXTRA_TICKETING_EVENT_NAME = "com.obvavia.ticketing.event";
	public static final String INTENT_EXTRA_TICKETING_TICKET_PAIRS = "com.obvavia.ticketing.tiers";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MemoryManager.activityCreate(this);
		// The layout is always needed: the views below are looked up before missing extras finish the activity
		setContentView(R.layout.ticket_purchase);
		
		View root = findViewById(R.id.ticket_purchase_layout_root);
		// The background file name embeds the selected instance id, so each instance gets its own
		// skin image; the root is then stored so onDestroy can unbind its drawables.
		root.setBackgroundDrawable(FileUtils.getDrawable(this, "back_list_" + Instance.getSelectedInstanceId(getSettings()) + ".png"));
    	this.setRootView(root);
    	
    	// Set up the support action bar
    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setDisplayShowCustomEnabled(true);
    	// getSkinPath serves as a format string whose placeholder receives the instance-specific
    	// title image name.
    	actionBar.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
    	// With HideTitles set, the custom title view is skipped and the stock title is hidden
    	// instead, as in the else branch.
    	if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
    		actionBar.setCustomView(R.layout.temp_custom_actionbar);
			
			final TextView text = (TextView) findViewById(R.id.invisible_action_bar_title);
			text.setText("Tickets");
			text.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
			text.setVisibility(View.VISIBLE);
			// Sizing waits for a layout pass, because screen positions, widths and line count are
			// only meaningful after the views are measured.
			text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					
					// Removing the listener first makes the adjustment run once; otherwise it
					// would run again on every layout, including the one caused by the padding
					// change below.
					text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int width = size.x;
					int height = size.y;
																
					ActionBar actionbar = getSupportActionBar();
					TextView tv = (TextView)actionbar.getCustomView().findViewById(R.id.invisible_action_bar_title);
					LinearLayout ll = (LinearLayout)actionbar.getCustomView().findViewById(R.id.actionbar_holder);
					
					int[] coords = new int[2];
					ll.getLocationOnScreen(coords);
					
					int[] TVcoords = new int[2];
					tv.getLocationOnScreen(TVcoords);
					
					int containerAbsoluteLeft = coords[0];
					int containerAbsoluteRight = coords[0]+ll.getWidth();
					
					int tvAbsoluteLeft = TVcoords[0];
					int tvAbsoluteRight = TVcoords[0]+tv.getWidth();
										
					int rightGap = width - containerAbsoluteRight;
					// The container's left edge on screen is the space taken by the home/up button
					// to its left, so it is used as that button's width.
					int homeButtonWidth = containerAbsoluteLeft;
					
					// A label that wrapped onto several lines gets the smaller 14dip size; a
					// single-line label is set to 18dip.
					if ( tv.getLineCount() > 1 ){
						/* Nullify all attempts to correctly size the Actionbar label if the text wont fit */
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					} else {
						/* Reset the Actionbar label to be default size */
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						/* Check to see if the full label text will not be rendered in the space available
						 * if so, then we align right otherwise align center */
						if (tvAbsoluteRight < width-homeButtonWidth ){
							// Right padding equal to the home button width offsets the space on
							// the left so the label sits centered; e.g. screen width 720,
							// container left 96, label right edge 500: 500 < 624, so the holder
							// gets 96px of right padding.
							ll.setPadding(0, 0, homeButtonWidth, 0);
						}
						
					}
				}});
    	} else {
    		actionBar.setDisplayShowTitleEnabled(false);
    	}
    	this.setAnalyticString("Tickets");

		// The fragment is only added when extras exist; with none there is nothing to show, so the
		// activity closes.
		if (getIntent().getExtras() != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			Fragment tpf =  new TicketPurchaseFragment();
			fragmentTransaction.add(R.id.ticket_purchase_layout_root, tpf);

			fragmentTransaction.commit();
		} else {
			finish();
		}

	}

	@Override
	public void onResume() {
		// MemoryManager hears of resume before the base class runs, and of pause and stop after
		// it.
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
		// Unbinding Cached Drawables
		SeedUtils.unbindDrawables(getRootView());
		// Cleared only after unbindDrawables has received the view, so the stored reference does
		// not outlive the activity.
		setRootView(null);
		super.onDestroy();
		// SQLite is asked to free spare memory after the base teardown, and MemoryManager is
		// notified last.
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
	}

	/**
	 * Both base class hooks are answered false for this screen, which builds its own action bar in
	 * onCreate.
	 */
	@Override
	protected boolean containsActionBar() { return false; }

	@Override
	protected boolean showMySchedButtonInActionBar() { return false; }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled here, closing the screen; every other item falls
        // through to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; close this screen
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
