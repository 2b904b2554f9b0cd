/*
 * Activity that shows a list of songs (track, artist, album) handed in through the launching
 * intent. It has a skinned background and action bar, a list header of logo and text, and an
 * action-bar button that opens the about dialog. onCreate builds the layout and reads the
 * serialized list into mListOfSongs. It installs a SongInfoAdapterCT with no cursor, then calls
 * insertData to give the adapter a cursor built from that list. The action-bar title is centred
 * twice: once when the invisible title is first laid out, and again through addTitleAndCenter once
 * the menu button is laid out.
 */
package com.obvavia.cventconnect.Radio;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.SettingNames;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerBase;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerList;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

import java.util.ArrayList;

public class RadioSongListCT extends BaseFragmentActivity {
    private SongInfoAdapterCT mAdapter;
    /**
     * Filled from the "sendsonglist" extra in onCreate; stays null when that extra is absent, and
     * insertData then leaves the adapter without a cursor.
     */
    ArrayList<SongListPlay> mListOfSongs;
    
    /**
     * Order matters here: setContentView must run before findViewById, and the adapter must be set
     * on the list before insertData swaps a cursor into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // MemoryManager is told of every lifecycle step in this activity; on create it is told
        // before super.onCreate runs.
        MemoryManager.activityCreate(this);
        final Resources resources = getResources();
        // Sets contentView to the song list page
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.radio_song_list_ct);
        
        RelativeLayout root = (RelativeLayout) findViewById(R.id.radio_list_layout_root);
        
        // The background file name is built from the selected instance id and placed into the skin
        // path format, so instance 7 gives back_detail_7.png.
        root.setBackgroundDrawable(new BitmapDrawable(resources,
                String.format(getSkinPath(), "back_detail_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
        // onDestroy unbinds drawables from this same root and then clears it.
        setRootView(root);
        
        // MENU_TYPE defaults to 1; values 0 and 2 set up the sliding menu, and the home and back
        // handlers check the same two values again.
        int menutype = getSettings().getInt(SettingNames.MENU_TYPE, 1);
        if (menutype == 0 || menutype == 2) {
            setupSlidingMenu(menutype, 28, true, false,
                    0, getIntent().getExtras().
                    getString("com.seedlabs.pagetitle"));
        }
        
        CTContainerList scrollLayout = new CTContainerList(this);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The list fills the layout above the toolbar view; dividers are removed so rows have no
        // gap between them.
        layoutParams1.addRule(RelativeLayout.ABOVE, R.id.ct_container_toolbar);
        scrollLayout.setLayoutParams(layoutParams1);
        scrollLayout.setDivider(null);
        scrollLayout.setDividerHeight(0);
        
        root.addView(scrollLayout);
        
        final Bundle extras = getIntent().getExtras();
        

        

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(new BitmapDrawable(resources,
                String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
        actionBar.setDisplayHomeAsUpEnabled(true);

        
        // With titles hidden, no custom view is set and the plain title is switched off.
        if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {        
            actionBar.setCustomView(R.layout.temp_custom_actionbar);
            final TextView text = (TextView) findViewById (R.id.invisible_action_bar_title);
            text.setText(extras.getString("com.seedlabs.pagetitle"));
            text.setTextColor(ColorUtils.parseColorSetting(getSettings().
                    getString(SettingNames.TITLE_COLOR, "FF40FF00")));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            text.setVisibility(View.VISIBLE);
            // Runs after the first layout pass, when widths and screen positions are real; the
            // listener removes itself at once, so later layouts don't resize the title again.
            text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    int screenWidth, y;
                    display.getSize(size);
                    screenWidth = size.x;
                    y = size.y;
                    
                    
                    // Get relativeView actionbar
                    ActionBar actionBar = getSupportActionBar();
                    final TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.invisible_action_bar_title);
                    final LinearLayout ll = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_holder);
                  //Place the title in the center of the bar
                    int[] coords = new int[2];
                    ll.getLocationOnScreen(coords);
                    
                    int[] TVcoords = new int[2];
                    tv.getLocationOnScreen(TVcoords);
                    
                    // The holder's left edge on screen counts as the home button width. E.g.
                    // screen 1080 with the holder at x=120 and width 800 gives homeButtonWidth 120
                    // and containerAbsoluteRight 920.
                    int containerAbsoluteLeft   = coords[0];
                    int containerAbsoluteRight    = coords[0] + ll.getWidth();
                    int tvAbsoluteLeft   = TVcoords[0];
                    int tvAbsoluteRight    = TVcoords[0] + tv.getWidth();
                    
                    int menuItemsWidth = screenWidth - containerAbsoluteRight;             
                    int homeButtonWidth = containerAbsoluteLeft;
                    // A title that wraps onto more than one line is shrunk to 14sp
                    // and shifted as if there was only the home button
                    if(tv.getLineCount()>1){

                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        // Right padding equal to the home button width mirrors the space on the
                        // left, so the title's centre sits at the screen's centre.
                        ll.setPadding(0, 0, homeButtonWidth, 0);

                    }
                    else{
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        ll.setPadding(0, 0, homeButtonWidth, 0);
                        // E.g. screen 1080 and home width 120: the limit is 960, so a title whose
                        // right edge is at 955 (955 + 10 = 965) drops to 14sp.
                        if(tvAbsoluteRight + 10 > screenWidth - homeButtonWidth){
                            // if the textview right bound comes within 10 pixels of the
                            // mirrored home button margin, shrink the font to compensate
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        }
                    }
                    
                }
                
            });
        }else {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        
        // Logo and the two texts go into a base container, wrapped in a FrameLayout and added as
        // the list's header view, so they sit above the song rows.
        CTContainerBase baseView = new CTContainerBase(this);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(baseView);
        scrollLayout.addHeaderView(frame);
    	
        CTComponentImage mLogo = new CTComponentImage(this, baseView, "radio_logo.png", true, XLayoutAttribute.Edge);
        baseView.addView(mLogo);
        
        CTComponentText mRecentView = new CTComponentText(this, baseView);
        mRecentView.setText(R.string.recent_title);
        mRecentView.setTypeface(null, Typeface.BOLD);
        mRecentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Both header texts read the DetailTitleTextColor setting, with the same fallback string
        // as the dialogs.
        mRecentView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString(
                "DetailTitleTextColor", "FFFF49E6")));
        baseView.addView(mRecentView);  
        
        CTComponentText mDiscView = new CTComponentText(this, baseView);
        mDiscView.setText(R.string.recent_description);
        mDiscView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mDiscView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString(
                "DetailTitleTextColor", "FFFF49E6")));
        baseView.addView(mDiscView);

        try
        {
            // The extra is cast unchecked to a song list. A missing key leaves mListOfSongs null;
            // a missing extras bundle throws NullPointerException, which is only logged and leaves
            // the field null as well.
            mListOfSongs = (ArrayList<SongListPlay>)getIntent().getExtras()
            .getSerializable("sendsonglist");
            Log.i("things", "mListOfSongs set ");
        }
        catch (NullPointerException e)
        {
            Log.i("things", "it broke!");
        }
                    
       // Pass the array list into the cursor adapter as a
       // cursor
       
        // Setup SongInfoAdapterCT
        mAdapter = new SongInfoAdapterCT(this, null, getSettings());
        scrollLayout.setAdapter(mAdapter);
        
        insertData();
                
    }
   

   /**
    * Hands back the activity's own list field, so callers see and change the same list; null when
    * no list was passed in.
    */
   public ArrayList<SongListPlay> GetListOfSongs()
   {
       return mListOfSongs;
   }
   
   
   /**
    * Builds a four-column MatrixCursor (_ID, Track, Artist, Album) from mListOfSongs and swaps it
    * into the adapter. Three songs give three rows, and an empty list gives one row with null
    * fields. When the list is null nothing is swapped.
    */
   public void insertData() {
       MatrixCursor matrixCursor = new MatrixCursor(
               new String[] { BaseColumns._ID, "Track", "Artist", "Album" });
       if (mListOfSongs != null) {
           // If no songs, insert a blank row to indicate the list is empty
           if (mListOfSongs.size()==0) {
                matrixCursor.addRow(new Object[] {1,
                                           null,
                                           null,
                                           null
                    
                });
           }
           // otherwise make a matrix cursor that has all the content u need
           else{
               for (int x = 0; x < mListOfSongs.size(); x++) {
                   matrixCursor.addRow(new Object[] {1,
                                           mListOfSongs.get(x).track,
                                           mListOfSongs.get(x).artist,
                                           mListOfSongs.get(x).album
                    
                });

               }
           }  
           // get that MatrixCursor into a cursor
           Cursor SongListCursor = new MergeCursor(new Cursor[] {
                     matrixCursor, null });
           // give that cursor over to the adapter to populate with content
            mAdapter.swapCursor(SongListCursor);
          
          
       }
   }
   
   /**
    * Opens the about dialog with the current settings, skin and title string; it is called from
    * the action-bar button built in onCreateOptionsMenu.
    */
   public void showAbout() {
       AboutFeedfmDialog aboutFeed = new AboutFeedfmDialog(this, DataType.Event,
               getSettings(), getSkin(), getResources().getString(R.string.about_feed_title));
       aboutFeed.show();
   }
   /**
    * Home toggles the sliding menu when the menu type is 0 or 2 and the menu exists; in every
    * other case it finishes the activity. Other items go to the base class.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       boolean result = false;
       int menutype = getSettings().getInt(SettingNames.MENU_TYPE, 1);
       switch (item.getItemId()) {
       case android.R.id.home:

           
           if ((menutype == 2 || menutype == 0) && mSlidingMenu != null) {
               mSlidingMenu.toggle(true);
           } else {
               finish();
           }
           result = true;
           break;

       default:
           result = super.onOptionsItemSelected(item);
           break;
       }
       return result;
   }
   @Override
   public void onBackPressed() {
       int menutype = getSettings().getInt(SettingNames.MENU_TYPE, 1);
       if (menutype == 2 || menutype == 0) {
           if (mSlidingMenu != null) {
               if (isChildApp()) // Child apps always return to the master on
                                 // the back button
               {
                   if (!mSlidingMenu.isMenuShowing()) {
                       mSlidingMenu.showMenu(true);
                   }
               }

               else {
                   if (isTaskRoot() && !mSlidingMenu.isMenuShowing()) {
                       mSlidingMenu.showMenu(true);
                   } else {
                       super.onBackPressed();
                   }
               }
           } else {
               super.onBackPressed();
           }
       } else {
           super.onBackPressed();
       }

   }
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       DisplayMetrics metrics = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(metrics);

           // The About button is added only while no sliding menu is open; with the menu showing,
           // the options menu stays empty.
           if (mSlidingMenu == null || !mSlidingMenu.isMenuShowing()) {
               
               
            
               CTComponentActionBarButton syncDrawable = new CTComponentActionBarButton(this,
                       "menu_eventinfolist.png");
               syncDrawable.setOnClickListener(new View.OnClickListener(){
                   @Override
                   public void onClick(View v) {
                       showAbout();
                   }
               });

               menu.add(Menu.NONE, R.id.about_feed_fm, 1, "About").setActionView(syncDrawable).setShowAsAction(2);
               // Once the menu item is laid out, place the title in the center of the bar
               if(menu.size()>0){
                   
                   final View itemView = menu.getItem(0).getActionView();
                   
                   // Centring waits until the button has been laid out, because addTitleAndCenter
                   // measures how much room the menu items take. The listener removes itself, so
                   // centring runs once each time the menu is created.
                   itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                    
                   @Override
                   public void onGlobalLayout() {
                        
                       itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                       addTitleAndCenter();
                   }
                                        
                   });
               } else if (getSupportActionBar().getCustomView() != null) {
                   TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.invisible_action_bar_title);
                   tv.setVisibility(View.VISIBLE);
               } 

           }
      
       // Returning true lets the menu be shown.
       return true;
   }
   
    @Override
    public void onResume() {
        // MemoryManager hears of resume before super runs, but of pause and stop only after super
        // has finished.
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
        // Drawables are unbound from the root and the reference is cleared before super.onDestroy;
        // the SQLite memory release and MemoryManager notice come after it.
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
    	return false;
    }
    
   /**
    * Inflates a fresh action-bar layout, sizes and pads its title using the on-screen positions of
    * the current custom view's invisible title and holder, then installs the new layout as the
    * custom view. It must run after that custom view is laid out, since it reads real widths and
    * screen positions. When HideTitles is set it only switches the title off and returns.
    */
   public void addTitleAndCenter() {
       LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       RelativeLayout relativeActionBar = (RelativeLayout) inflater.inflate(R.layout.custom_actionbar, null);
       TextView newTextView = (TextView) relativeActionBar.findViewById(R.id.action_bar_title);
       // getTextSize returns pixels, so the later check compares the invisible title's current
       // size with 18sp in pixels. A mismatch means the onCreate listener had shrunk it to 14sp.
       newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

       
       Display display = getWindowManager().getDefaultDisplay();
       int screenWidth, y;
       Point size = new Point();
       display.getSize(size);
       screenWidth = size.x;
       y = size.y;
       
       ActionBar actionBar = getSupportActionBar();
       if (SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
           actionBar.setDisplayShowTitleEnabled(false);
           return;
       }
       final TextView invis = (TextView) actionBar.getCustomView().findViewById(R.id.invisible_action_bar_title);
       final LinearLayout ll = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_holder);
         //Place the title in the center of the bar
       int[] coords = new int[2];
       ll.getLocationOnScreen(coords);
       int containerAbsoluteLeft   = coords[0];
       int containerAbsoluteRight    = coords[0] + ll.getWidth();
       // Space to the right of the holder counts as the menu items width and its left edge as the
       // home width. E.g. screen 1080 with the holder at 120..920 gives menu 160 and home 120.
       int menuItemsWidth = screenWidth - containerAbsoluteRight;             
       int homeButtonWidth = containerAbsoluteLeft;
       
       int[] tvcoords = new int[2];
       invis.getLocationOnScreen(tvcoords);
       int tvAbsoluteLeft   = tvcoords[0];
       int invisAbsoluteRight    = tvcoords[0] + invis.getWidth();
       
       // First try to see if the title matches the value in the invisible title
       if(invis.getLineCount()>1||invis.getTextSize()!=newTextView.getTextSize()){            
           // A wrapped or shrunk title keeps 14sp and is padded on the narrower side by the
           // difference; menu 160 and home 120 give left padding 40.
           newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
           if(menuItemsWidth > homeButtonWidth){
                relativeActionBar.setPadding(menuItemsWidth - homeButtonWidth, 0, 0, 0);
            } else if(homeButtonWidth > menuItemsWidth) {
                relativeActionBar.setPadding(0, 0, homeButtonWidth - menuItemsWidth, 0);
            }
       } else {
           // The title fits on one line at the same size; shift it to align
           // with the center of the screen
           if(screenWidth == containerAbsoluteRight){
               // The holder reaching the screen's right edge means no menu items take space, so
               // right padding equal to the home width balances the left side.
               relativeActionBar.setPadding(0,0,homeButtonWidth,0);
               newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
           }
           // The menu buttons are wider than the home button, so pad the title
           // on the left by the difference
           else if (menuItemsWidth > homeButtonWidth) {                    
               // With menu 160 and home 120 the left padding is 40; the font shrinks when the
               // invisible title's right edge plus 10 passes 1080 - 160 = 920.
               relativeActionBar.setPadding(menuItemsWidth - homeButtonWidth, 0, 0, 0);
               // When we shift the title some, we have to check to be certain that it fits in the space available to it
               if(invisAbsoluteRight + 10 > screenWidth - menuItemsWidth){
                   // if the textview right bound comes within 10 pixels of the
                   // menu items, shrink the font to compensate
                   newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
              } else {
                  newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
              }
           }
           // Same shift, but in the reverse direction
           else if((menuItemsWidth < homeButtonWidth)){
               // With home 150 and menu 100 the right padding is 50; the font shrinks when the
               // right edge plus 10 passes the screen width minus 150.
               relativeActionBar.setPadding(0, 0, homeButtonWidth - menuItemsWidth, 0);
               if(invisAbsoluteRight + 10 > screenWidth - homeButtonWidth){
                   // if the textview right bound comes within 10 pixels of the
                   // mirrored home button margin, shrink the font to compensate
                   newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
              } else {
                  newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
              }
           } else {
               // Equal widths already balance, so no padding is added and the title keeps the 18sp
               // set when it was inflated.
               relativeActionBar.setPadding(0,0,0,0);
           }
       }
       newTextView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString(
               SettingNames.TITLE_COLOR, "FF40FF00")));
       // The title text is the same intent extra that onCreate put in the invisible title.
       String titleName = getIntent().getExtras().getString("com.seedlabs.pagetitle");
       newTextView.setText(titleName);
       if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
           // Replaces the custom view inflated in onCreate, so later lookups of the invisible
           // title in the custom view no longer find the earlier one.
           actionBar.setCustomView(relativeActionBar);
       }else {
           actionBar.setDisplayShowTitleEnabled(false);
       }
   }



	
}
