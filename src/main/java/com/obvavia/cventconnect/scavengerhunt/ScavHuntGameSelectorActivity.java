/*
 * Hosts the list of scavenger hunts. On first creation it places a ScavHuntGameSelectorFragment
 * into the layout root, and the fragment loads and displays the hunts. It sets a skin background
 * and configures the action bar title the same way as the task detail screen, resizing the title
 * once after the first layout. Each lifecycle step is reported to MemoryManager, and onDestroy
 * also unbinds drawables and asks SQLite to release memory.
 */
package com.obvavia.cventconnect.scavengerhunt;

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
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

public class ScavHuntGameSelectorActivity extends BaseFragmentActivity{

    @Override
    public void onCreate(Bundle arg0) {

        MemoryManager.activityCreate(this);
        Resources res = getResources();
        super.onCreate(arg0);
        
        setContentView(R.layout.scavenger_game_selector);
    
        View root = this.findViewById(R.id.scavenger_game_selector_layout_root);
        // getSkinPath is used as a format pattern, and the image file name fills its placeholder
        // to give the path of the bitmap.
        root.setBackgroundDrawable(new BitmapDrawable(res, String.format(this.getSkinPath(),"back_scavenger.png")));
        
        setRootView(root);
        
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowCustomEnabled(true);
        // The action bar background depends on the selected instance; for example, instance 7
        // gives "back_title_7.png".
        String customTitleBackString = "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png";
        actionbar.setBackgroundDrawable(FileUtils.getDrawable(this, customTitleBackString));
        actionbar.setDisplayHomeAsUpEnabled(true);
        
        /*
         * custom title only set this when needed based on preference
         */
        if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {

            // Once the custom view is attached, the activity's findViewById can reach the title
            // TextView inside it.
            actionbar.setCustomView(R.layout.temp_custom_actionbar);

            final TextView text = (TextView) this.findViewById(R.id.invisible_action_bar_title);
            text.setText("Scavenger Hunt");
            text.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
            text.setVisibility(View.VISIBLE);

            /*
             * Wait for the views to lay themselves out, then adjust the title size and padding.
             */

            ViewTreeObserver vto1 = text.getViewTreeObserver();
            // The title's line count and on-screen positions are only valid after layout, so they
            // are read in this one-shot listener.
            vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = text.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int screenWidth = size.x;
                    int screenHeight = size.y;
                    ActionBar actionbar = ScavHuntGameSelectorActivity.this.getSupportActionBar();
                    TextView tv = ((TextView) actionbar.getCustomView().findViewById(R.id.invisible_action_bar_title));
                    LinearLayout ll = (LinearLayout) actionbar.getCustomView().findViewById(R.id.actionbar_holder);
                    int[] coords = new int[2];
                    ll.getLocationOnScreen(coords);
                    int[] TVcoords = new int[2];
                    tv.getLocationOnScreen(TVcoords);

                    int containerAbsoluteLeft = coords[0];
                    int containerAbsoluteRight = coords[0] + ll.getWidth();
                    int tvAbsoluteLeft = TVcoords[0];
                    int tvAbsoluteRight = TVcoords[0] + tv.getWidth();
                    int spaceRightOfContainer = screenWidth - containerAbsoluteRight;
                    int homeButtonWidth = containerAbsoluteLeft;

                    // A wrapped title is shrunk to 14dip. A single-line title is set to 18dip and,
                    // if it ends before screenWidth minus the left offset, the container is padded
                    // on the right by that offset.
                    if (tv.getLineCount() > 1) {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    } else {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        if (tvAbsoluteRight < (screenWidth - homeButtonWidth)) {
                            ll.setPadding(0, 0, homeButtonWidth, 0);
                        }
                    }
                }
            });

        } else {
            actionbar.setDisplayShowTitleEnabled(false);
        }
        
        // Get FragmentManager to access fragments.
        FragmentManager fm = this.getSupportFragmentManager();

        // On recreation the fragment manager restores the fragment added earlier, so adding it
        // again here would put a second copy on screen.
        if (arg0 == null) {
        // Start a new FragmentTransaction
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Create the game selector fragment.
        Fragment newFragment = new ScavHuntGameSelectorFragment(this);
        // Add it to the layout root.
        fragmentTransaction.add(R.id.scavenger_game_selector_layout_root, newFragment);
        // Commit management of the fragment.
        fragmentTransaction.commit();
        }

    }
    
    @Override
    public void onResume() {
        // MemoryManager is notified before super.onResume, while pause and stop notify it after
        // their super calls.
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
    protected boolean containsActionBar() {
        // Unlike the task detail screen, this screen answers true here.
        return true;
    }
    
    @Override
    protected boolean showMySchedButtonInActionBar() {
        return false;
    }
    
    @Override
    protected void onDestroy() {
        // Drawables under the root view are unbound and the reference is cleared before
        // super.onDestroy runs.
        SeedUtils.unbindDrawables(getRootView());
        setRootView(null);
        super.onDestroy();
        // This static call asks SQLite to free any memory it can spare once the activity is gone.
        SQLiteDatabase.releaseMemory();
        MemoryManager.activityDestroy(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Home closes this screen; any other item is handled by the base class.
        boolean tempResult = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                tempResult = super.onOptionsItemSelected(item);
                break;
            }
        }

        return tempResult;
    }
    

}
