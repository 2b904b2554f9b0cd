/*
 * Shows the detail screen for one scavenger hunt task. It reads the task id, admin code, position
 * number and unit labels from the launching intent and passes them to the fragment declared in the
 * layout. Around that it sets the screen and action bar backgrounds and, unless the HideTitles
 * flag is set, a custom action bar title whose size and padding are fixed once after the first
 * layout pass. Pressing home or up closes the screen.
 */
package com.obvavia.cventconnect.scavengerhunt;

import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.obvavia.memory.MemoryManager;

public class ScavHuntDetailActivity extends BaseFragmentActivity {
    /** Used to send the singular unit label to an instance of this activity */
    public static final String INTENT_EXTRA_SCAVHUNT_UNIT_TEXT = "com.obvavia.scavenger.unit";
    /**
     * Intent extra key for the plural unit label, the counterpart of the singular key above.
     */
    public static final String INTENT_EXTRA_SCAVHUNT_UNITS_TEXT = "com.obvavia.scavenger.units";
    /** Used to send the task detail id to an instance of this activity */
    public static final String INTENT_EXTRA_SCAVHUNT_TASK_DETAIL_ID = "com.obvavia.scavenger.id";
    /** Used to send the admin code value to an instance of this activity */
    public static final String INTENT_EXTRA_SCAVHUNT_ADMIN_CODE = "com.obvavia.scavenger.admincode";
    /**
     * Intent extra key for the position number, which is read as a String and not an int.
     */
    public static final String INTENT_EXTRA_SCAVHUNT_POSITION_NUM = "com.obvavia.scavenger.positionnum";

    /**
     * Fixed text shown in the custom action bar title.
     */
    private static final String SCAVENGER_TITLE_NAME = "Scavenger Hunt";

    /**
     * The fragment declared in ct_scavenger_task_detail_layout; it gets its parameters at the end
     * of onCreate.
     */
    private ScavHuntDetailFragment mFragment;

    /**
     * Answers false to the base class query; the game selector activity answers true.
     */
    @Override
    protected boolean containsActionBar() {
        return false;
    }

    @Override
    protected boolean showMySchedButtonInActionBar() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticString("ScavTaskDetailActivity");

        // MemoryManager is told of the new activity before super.onCreate runs.
        MemoryManager.activityCreate(this);
        getResources();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_scavenger_task_detail_layout);

        // Returns null if the layout has no fragment with this id, and then the SetupParams call
        // at the end of onCreate throws a NullPointerException.
        mFragment = (ScavHuntDetailFragment) getSupportFragmentManager().findFragmentById(R.id.scav_task_detail_fragment_container);

        RelativeLayout root = (RelativeLayout) this.findViewById(R.id.scavenger_task_detail_layout_root);

        // The background image is looked up by file name through FileUtils.
        root.setBackgroundDrawable(FileUtils.getDrawable(this, "back_scavenger.png"));
        setRootView(root);

        // These defaults only hold when the intent carries no extras at all. If extras exist but a
        // key is missing, Bundle.getInt gives 0 and getString gives null.
        int mID = -1;
        String adminCode = null;
        String positionNum = null;
        String units = "";
        String unitsPlural = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mID = extras.getInt(INTENT_EXTRA_SCAVHUNT_TASK_DETAIL_ID);
            adminCode = extras.getString(INTENT_EXTRA_SCAVHUNT_ADMIN_CODE);
            positionNum = extras.getString(INTENT_EXTRA_SCAVHUNT_POSITION_NUM);
            units = extras.getString(INTENT_EXTRA_SCAVHUNT_UNIT_TEXT);
            unitsPlural = extras.getString(INTENT_EXTRA_SCAVHUNT_UNITS_TEXT);
        }

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowCustomEnabled(true);
        // The file name is built from the selected instance id; for example, instance 42 gives
        // "back_title_42.png".
        String customTitleBackString = "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png";
        actionbar.setBackgroundDrawable(FileUtils.getDrawable(this, customTitleBackString));
        actionbar.setDisplayHomeAsUpEnabled(true);

        if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {

            actionbar.setCustomView(R.layout.temp_custom_actionbar);

            // This lookup finds the view only because setCustomView has just attached the custom
            // layout.
            final TextView text = (TextView) this.findViewById(R.id.invisible_action_bar_title);
            text.setText(SCAVENGER_TITLE_NAME);
            // The title color comes from the "TitleColor" setting, which falls back to "FF40FF00"
            // before ColorUtils parses it.
            text.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
            text.setVisibility(View.VISIBLE);

            /*
             * Wait for the views to lay themselves out, then adjust the title size and padding.
             */

            ViewTreeObserver vto1 = text.getViewTreeObserver();
            // Widths and screen positions are all 0 before layout, so the sizing waits for a
            // global layout pass.
            vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = text.getViewTreeObserver();
                    // The listener removes itself first so the resizing runs once and is not
                    // repeated on every later layout pass.
                    obs.removeGlobalOnLayoutListener(this);
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int screenWidth = size.x;
                    int screenHeight = size.y;
                    ActionBar actionbar = ScavHuntDetailActivity.this.getSupportActionBar();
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
                    // The container's left edge on screen is treated as the width taken by the
                    // home button to its left.
                    int homeButtonWidth = containerAbsoluteLeft;

                    // A title that wraps onto more than one line drops to 14dip; a single-line
                    // title is set to 18dip.
                    if (tv.getLineCount() > 1) {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    } else {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        // Example: with screen width 720 and container left 96, a title ending at
                        // x=500 is below 624, so the container gets a right padding of 96, the
                        // same as the space on its left.
                        if (tvAbsoluteRight < (screenWidth - homeButtonWidth)) {
                            ll.setPadding(0, 0, homeButtonWidth, 0);
                        }
                    }
                }
            });

        } else {
            // With titles hidden, the default action bar title is switched off.
            actionbar.setDisplayShowTitleEnabled(false);
        }
        // This call runs in both branches, before the layout listener fires. It passes -1, null,
        // null, "" and "" when there were no extras.
        mFragment.SetupParams(mID, adminCode,positionNum, units,unitsPlural);
    }

    /** Handle the activity options menu selection */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Home finishes the activity and reports the item as handled; every other item goes to the
        // base class.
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
