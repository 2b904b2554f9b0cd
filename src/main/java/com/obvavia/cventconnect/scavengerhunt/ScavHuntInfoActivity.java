/*
 * Shows the scavenger hunt information screen and hosts ScavHuntInfoFragment, which draws the page
 * content. onCreate loads a skinned background and action bar, and unless titles are hidden it
 * installs a custom title view whose text size and padding are set once the first layout pass has
 * run. The fragment is added to the layout root only on a fresh start. Each lifecycle callback
 * reports to MemoryManager, and onDestroy unbinds drawables from the stored root view before
 * clearing it.
 */
package com.obvavia.cventconnect.scavengerhunt;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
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

public class ScavHuntInfoActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);
		getResources();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scavenger_info);

		View root = findViewById(R.id.scavenger_info_layout_root);
		// The background image is looked up by file name through FileUtils rather than as a
		// packaged resource.
		root.setBackgroundDrawable(FileUtils.getDrawable(this,	"back_scavenger.png"));

		setRootView(root);
		
		ActionBar actionBar = (ActionBar) getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);  
		// The image name contains the selected instance id, so id 7 loads "back_title_7.png".
		actionBar.setBackgroundDrawable(FileUtils.getDrawable(this, "back_title_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png"));
		actionBar.setDisplayHomeAsUpEnabled(true);
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			
			actionBar.setCustomView(R.layout.temp_custom_actionbar); 
			

			final TextView text = (TextView) findViewById(R.id.invisible_action_bar_title);
			
			text.setText("Scavenger Hunt");
			// The title colour comes from the "TitleColor" setting and falls back to "FF40FF00",
			// parsed by ColorUtils.
			text.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00"))); 
			text.setVisibility(View.VISIBLE);
			
			// Widths and screen positions read as zero until the views have been laid out, so the
			// sizing work waits for a global layout callback.
			final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener removes itself first so it runs only once; otherwise every
					// later layout, including the one its own padding change triggers, would run
					// it again.
					text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					Display display = getWindowManager().getDefaultDisplay();  
					Point size = new Point();  
					display.getSize(size);
					int width = size.x;  
					int height = size.y;
			        
			        
			        ActionBar bar = getSupportActionBar();
					TextView tv = (TextView) bar.getCustomView().findViewById(R.id.invisible_action_bar_title);
					LinearLayout ll = (LinearLayout) bar.getCustomView().findViewById(R.id.actionbar_holder);
					
					int[] coords = new int[2];
			        ll.getLocationOnScreen(coords);
			        
			        int[] TVcoords = new int[2];
			        tv.getLocationOnScreen(TVcoords);
			        
			        int containerAbsoluteLeft = coords[0];
			        int containerAbsoluteRight = coords[0] + ll.getWidth();
			        
			        int tvAbsoluteLeft = TVcoords[0];
			        int tvAbsoluteRight = TVcoords[0] + tv.getWidth();
			        
			        int rightGap = width - containerAbsoluteRight;
			        // The holder's left edge on screen is taken as the width of the home button,
			        // which sits to its left.
			        int homeButtonWidth = containerAbsoluteLeft;
			        
			        // Shrink a wrapped title; otherwise pad right to offset the home button
			        if(tv.getLineCount() > 1)
			        	tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			        else {
				        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				        // Example: with a screen width of 720 and the holder starting at 96, right
				        // padding of 96 is added only when the title's right edge is left of 624,
				        // balancing the space the home button takes on the left.
				        if(tvAbsoluteRight < width - homeButtonWidth)
				        {
				        	ll.setPadding(0, 0, homeButtonWidth, 0);
				        }
			        }
			   
				}
			};
			text.getViewTreeObserver().addOnGlobalLayoutListener(listener);
			
		} else {
			actionBar.setDisplayShowTitleEnabled(false);
		}
		setAnalyticString("Scavenger Hunt");

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Add/Create new fragment transaction
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// After recreation, FragmentManager restores the earlier fragment itself, so adding one
		// here would stack a duplicate; the empty transaction is still committed.
		if (savedInstanceState == null) {
			// The context given here is replaced in the fragment's onActivityCreated.
			Fragment fragment = new ScavHuntInfoFragment(this);

			// Add fragment to the layout root
			fragmentTransaction.add(R.id.scavenger_info_layout_root, fragment);
		}
		fragmentTransaction.commit();
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Notify our memory manager that this activity is no longer
		// visisble.
		MemoryManager.activityPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Notify our memory manager that this activity is no longer
		// visisble.
		MemoryManager.activityStop(this);
	}

	@Override
	protected void onDestroy()
	{

		// Unbind drawables from the top level view of our layout.
		SeedUtils.unbindDrawables(getRootView());
		// Clearing the stored root view means the activity holds no reference to the unbound view
		// tree.
		setRootView(null);
		
		super.onDestroy();

		// Release all database memory grabbed by this process
		SQLiteDatabase.releaseMemory();
		
		MemoryManager.activityDestroy(this);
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
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up simply closes this screen and returns to whatever lies below it on the back
			// stack.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
