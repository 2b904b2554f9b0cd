/*
 * Builds a scrolling showcase screen of the app's custom CT containers and components, with
 * listeners that only log, toast, toggle or dismiss. onCreate inflates the layout and skins the
 * window and action bar with images chosen by the selected instance id. It puts a ScrollView above
 * the toolbar anchor, nests one CTContainerBase in it, and runs a fixed series of demo methods,
 * each adding its widgets to that base. Other public demo methods build further samples against a
 * base container or the root view but are not called from onCreate. The scroll listener drives
 * mProgressBar only after demoProgressBarAndToolBar has created it. Lifecycle callbacks report
 * each stage to MemoryManager, and onDestroy strips drawables from the root view before releasing
 * it.
 */
package com.obvavia.cventconnect.activities;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.controllers.CTMenuControl;
import com.obvavia.cventconnect.ctcontrols.CTAnimation;
import com.obvavia.cventconnect.ctcontrols.CTListAdapter;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellSelector;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellTileRow;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentAdmin;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentLinkbar;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentLinks;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentProgress;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentSpacer;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentTextInput;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentThrobber;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentToggleInput;
import com.obvavia.cventconnect.ctcontrols.components.CTSelectInput;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerBase;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerHorizontal;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerList;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerModal;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerOverlay;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerPanel;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerScrollView;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerTabsOld;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerToolbar;
import com.obvavia.cventconnect.ctcontrols.modals.CTModal;
import com.obvavia.cventconnect.enums.CTTextInputType;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.models.DataDetailObject;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.scavengerhunt.ScavHuntUtils;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.memory.MemoryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseFragmentActivity for getSettings, getSkinPath, the root-view holder used in
 * onCreate and onDestroy, and the two action-bar hooks overridden near the end.
 */
public class CTContainerTestActivity extends BaseFragmentActivity {

	/**
	 * Settings key whose value becomes the "Rules" row's URL in demoLinks; a missing key yields an
	 * empty string there.
	 */
	private static final String SETTINGS_RULES_URL = "ScavRulesURL";
	/**
	 * Settings key read for the "Privacy Policy" row in demoLinks, with an empty-string default.
	 */
	private static final String SETTINGS_PRIVACY_POLICY_URL = "ScavPrivacyPolicyURL";
	/**
	 * Settings key read for the "Prizes" row in demoLinks, with an empty-string default.
	 */
	private static final String SETTINGS_PRIZES_URL = "ScavPrizesURL";
	/**
	 * Anchor id for the toolbar's ABOVE rule in demoProgressBarAndToolBar; the toolbar is laid out
	 * above whichever sibling carries this id.
	 */
	private static final int VIEW_ID_PROGRESS_BAR = 1234;
	/**
	 * Stays null until demoProgressBarAndToolBar assigns it, so the scroll listener in onCreate
	 * must null-check it before every update.
	 */
	private CTComponentProgress mProgressBar;

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

		// Clicks are handled by a listener on the custom action view itself, not by
		// onOptionsItemSelected, because an action view takes its item's touches.
		final CTComponentActionBarButton infoButtonIcon = new CTComponentActionBarButton(this, "button_title_info.png");
		infoButtonIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(CTContainerTestActivity.this, "Info Button Pressed", Toast.LENGTH_SHORT).show();
				
			}
		});
		
        // SHOW_AS_ACTION_ALWAYS keeps the item in the bar instead of the overflow menu; the hint
        // string is the item's title.
        menu.add(Menu.NONE, R.id.scavhunt_info_action_item, Menu.NONE, this.getString(R.string.scavhunt_action_bar_info_hint)).
                setActionView(infoButtonIcon).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        
        // Built the same way as the info button but with the search image and its own toast.
        final CTComponentActionBarButton searchButtonIcon = new CTComponentActionBarButton(this, "button_title_search.png");
		searchButtonIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(CTContainerTestActivity.this, "Search Button Pressed", Toast.LENGTH_SHORT).show();
				
			}
		});
		
        // Registered with the same item id and title string as the info item; the two are told
        // apart only by their action views' listeners.
        menu.add(Menu.NONE, R.id.scavhunt_info_action_item, Menu.NONE, this.getString(R.string.scavhunt_action_bar_info_hint)).
                setActionView(searchButtonIcon).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        // Returning the superclass result lets BaseFragmentActivity add its own items and decide
        // whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reported to MemoryManager before super.onCreate, so tracking starts before any view or
		// fragment state is restored.
		MemoryManager.activityCreate(this);

		// Kept for the two BitmapDrawable constructors below, which need Resources to scale the
		// images for the screen density.
		Resources res = getResources();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_container_test);
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.ct_container_test_layout_root);
		// getSkinPath returns a format pattern that String.format fills with the file name; with
		// instance id 7 the file name becomes "back_detail_7.png".
		rootView.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_detail_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		// Registered with the base class so onDestroy can later reach the hierarchy through
		// getRootView and unbind its drawables.
		setRootView(rootView);

		final ScrollView scrollLayout = new ScrollView(this);
		// MATCH_PARENT in both directions, but the ABOVE rule added next makes the scroll area
		// stop at the toolbar's top edge; RelativeLayout ignores the rule if no sibling has that
		// id.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		params.addRule(RelativeLayout.ABOVE, R.id.ct_container_toolbar);
		scrollLayout.setLayoutParams(params);
		
		// Maps the scroll offset onto the progress bar: the maximum is the content height minus
		// the visible height, and the progress is scrollY.
		scrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			public void onScrollChanged() {
				// Example: content 2000 px tall in an 800 px viewport gives max 1200, so scrollY
				// 600 shows the bar half full.
				int top = scrollLayout.getScrollY();
			  	if (mProgressBar != null) {
			  		// getChildAt(0) is baseView, the single child added to the ScrollView further
			  		// down, so its height is the full content height.
			  		mProgressBar.setMax(scrollLayout.getChildAt(0).getHeight() - scrollLayout.getHeight());
			  		mProgressBar.setProgress(top);
			  	}
	  		}
	  	});

        // Same skin pattern as the root background, with the "back_title_" prefix, for the action
        // bar.
        this.getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
        
        // Shows the up arrow; pressing it arrives as android.R.id.home in onOptionsItemSelected,
        // which finishes the activity.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        //set font color on my action bar
        this.getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));

		// Root CT container that every demo in the sequence below appends to.
		CTContainerBase baseView = new CTContainerBase(this);
		// The ScrollView joins the root layout first; it may hold only one direct child, which is
		// why demos add to baseView rather than to scrollLayout.
		rootView.addView(scrollLayout);
		scrollLayout.addView(baseView);
		RelativeLayout.LayoutParams scrollViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SeedUtils.getScaledPixels(500, this));
		// Bottom padding is set before init(), the same set-then-init order that demoTabContainer
		// uses for its tab containers' margins.
		baseView.setBottomPadding(0);
		baseView.init();
		
		// Each call appends its widgets to baseView in turn, so reordering these lines reorders
		// the screen.
		demoCTSelectInput1(baseView);
		demoCTSelectInput2(baseView);
		demoCTSelectInput3(baseView);
		// Takes no container: it builds and shows its own modal, so that dialog opens over the
		// screen when the activity starts.
		demoCTSelectInput4();
		demoCTSelectInput5(baseView);
		demoCTSelectInput6(baseView);
		demoCTToggleInput1(baseView);
		// Runs last, so its child-count-based insertion places the toggle relative to everything
		// the earlier demos added.
		demoCTToggleInput2(baseView);
		
	}
	
	/**
	 * The menu control receives the base container in its constructor; the local is not used
	 * afterwards, so any visible effect comes from that constructor.
	 */
	public void demoGridMenu(CTContainerBase baseView) {
		    CTMenuControl menu = new CTMenuControl(this, baseView);
	}

	/**
	 * Adds three CTCellTileRow rows built from int arrays; rows with two entries fill both the
	 * left and right child, while the single-entry row fills only its left child.
	 */
	public void demoCTComponentTile(CTContainerBase baseView) {
		CTCellTileRow comp = new CTCellTileRow(this, new int[]{2,3});
		comp.getLeftChild().setImageDrawable(FileUtils.getDrawable(this, "list_no_image.png"));
		comp.getRightChild().setImageDrawable(FileUtils.getDrawable(this, "list_no_image.png"));
		// The action-button listener is set to null on the tile that also carries the long label
		// meant to test wrapping.
		comp.getRightChild().setActionButtonListener(null);
		comp.getRightChild().setTileLabel("2Really Long label should wrap up to 2 lines");
		baseView.addView(comp);
		
		CTCellTileRow comp2 = new CTCellTileRow(this, new int[]{1});
		comp2.getLeftChild().setImageDrawable(FileUtils.getDrawable(this, "list_no_image.png"));
		comp2.getLeftChild().setActionButtonListener(null);
		comp2.getLeftChild().setTileLabel("2Really Long label should wrap up to 2 lines");
		baseView.addView(comp2);
		
		CTCellTileRow comp3 = new CTCellTileRow(this, new int[]{3,2});
		comp3.getLeftChild().setImageDrawable(FileUtils.getDrawable(this, "list_no_image.png"));
		comp3.getRightChild().setImageDrawable(FileUtils.getDrawable(this, "list_no_image.png"));
		comp3.getRightChild().setActionButtonListener(null);
		comp3.getRightChild().setTileLabel("2Really Long label should wrap up to 2 lines");
		baseView.addView(comp3);
		
		
	}

	/**
	 * Wraps a plain ArrayAdapter in CTListAdapter so that the CTAnimation given to it is applied
	 * to the list's items, and adds the list to the base.
	 */
	public void demoListAnimations(CTContainerBase baseView) {
		String[] listItems = { "item 1", "item 2 ", "list", "android", "item 3", "foobar", "bar", "item 3", "item 4", "item 5", "something else", "hey", "this", "is", "truly",
				"a", "drag", "itesefa", "itefa ", "lieat", "andrfsafd", "itaesfas", "fovwer", "bgggg", "itefwe", "itemfase", "itemfasa", "somethiffffng else", "yoy", "thes", "isnt",
				"taeg", "agag", "daagra" };
		CTContainerList list = new CTContainerList(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// A Position animation from 1f to 0f with direction 1; demoAnimations cycles through the
		// same Position, Scale and Opacity properties.
		CTAnimation anim = new CTAnimation(this, CTAnimation.AnimationProperty.Position, 1f, 0f);
		anim.setDirection(1);
		// The ArrayAdapter supplies the row views from the string array, and CTListAdapter
		// delegates to it while adding the animation.
		CTListAdapter adapter = new CTListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems));
		adapter.setCTAnimation(anim);

		list.setLayoutParams(lp);
		list.setAdapter(adapter);
		baseView.addView(list);

	}

	/**
	 * Shows three CTComponentSpacer variants inside one styled container, each placed after a
	 * label that names the variant it stands under.
	 */
	public void demoSpacer(CTContainerBase baseView) {
		CTComponentText label2 = new CTComponentText(this, baseView, XLayoutAttribute.Edge);
		label2.setText("Below Spacers in CTContainerStyle");
		label2.setTextColor(0xFFFFFFFF);
		label2.setTypeface(null, Typeface.BOLD);
		baseView.addView(label2);

		// Styled container that receives the three labels and the three clear containers holding
		// the spacers.
		CTContainerStyled styCtn = new CTContainerStyled(this, baseView);
		baseView.addView(styCtn);
		
 		CTComponentText spacerLabel1 = new CTComponentText(this, styCtn, XLayoutAttribute.Edge);
 		spacerLabel1.setText("Spacer in clear container, Padding");
 		spacerLabel1.setTextColor(Color.DKGRAY);
 		styCtn.addView(spacerLabel1);
 		
		// Default clear container, matching the label "Padding" added just before it.
		CTContainerClear clrCtn = new CTContainerClear(this, styCtn);
		styCtn.addView(clrCtn);
		
		CTComponentSpacer spacer = new CTComponentSpacer(this, clrCtn);
		clrCtn.addView(spacer);
		
		CTComponentText spacerLabel2 = new CTComponentText(this, styCtn, XLayoutAttribute.Edge);
		spacerLabel2.setText("Spacer in clear container, Edge");
		spacerLabel2.setTextColor(Color.DKGRAY);
		styCtn.addView(spacerLabel2);
		
		// Passing XLayoutAttribute.Edge gives the second variant an edge layout instead of the
		// default one.
		CTContainerClear clrCtn1 = new CTContainerClear(this, styCtn, XLayoutAttribute.Edge);
		styCtn.addView(clrCtn1);
		
		CTComponentSpacer spacer1 = new CTComponentSpacer(this, clrCtn1);
		clrCtn1.addView(spacer1);

		CTComponentText spacerLabel3 = new CTComponentText(this, styCtn, XLayoutAttribute.Edge);
		spacerLabel3.setText("Spacer in clear container, Edge, 10 pt height");
		spacerLabel3.setTextColor(Color.DKGRAY);
		styCtn.addView(spacerLabel3);
		
		
		CTContainerClear clrCtn2 = new CTContainerClear(this, styCtn);
		styCtn.addView(clrCtn2);
		
		// This spacer takes an explicit layout attribute and the value 10, which its label
		// describes as a 10 pt height.
		CTComponentSpacer spacer2 = new CTComponentSpacer(this, clrCtn2, XLayoutAttribute.Padding, 10);
		clrCtn2.addView(spacer2);
	}

	/**
	 * Adds the admin pull-down to the root layout, not the base, so it sits outside the scrolled
	 * content while watching the given ScrollView.
	 */
	public void demoAdminPanel(final ScrollView scrollLayout, RelativeLayout rootView) {

		// Callback the admin component calls on activation; here it only shows a toast.
		CTComponentAdmin.AdminPullDownActivated pullDownInterface = new CTComponentAdmin.AdminPullDownActivated() {
			public void onAdminActivate() {
				Toast.makeText(CTContainerTestActivity.this, "Admin Triggered", Toast.LENGTH_SHORT).show();
			}
		};

		CTComponentAdmin admin = new CTComponentAdmin(this, scrollLayout, pullDownInterface);
		rootView.addView(admin);

	}

	/**
	 * Adds a progress bar pinned to the bottom of the root layout and a toolbar anchored above
	 * VIEW_ID_PROGRESS_BAR, then puts a text and an icon in a horizontal row inside the toolbar.
	 */
	public void demoProgressBarAndToolBar(RelativeLayout rootView) {

		// Assigning the field here is what turns on the scroll-progress updates in onCreate's
		// listener.
		mProgressBar = new CTComponentProgress(this, null);
		// The component's own layout params are copied into RelativeLayout params so that
		// RelativeLayout rules can be added to them.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mProgressBar.getLayoutParams());
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mProgressBar.setLayoutParams(params);
		rootView.addView(mProgressBar);
		
		CTContainerToolbar toolbar = new CTContainerToolbar(this);
		RelativeLayout.LayoutParams toolbarparams = new RelativeLayout.LayoutParams(toolbar.getLayoutParams());
		// Layout rule that keeps the toolbar above the view carrying VIEW_ID_PROGRESS_BAR.
		toolbarparams.addRule(RelativeLayout.ABOVE, VIEW_ID_PROGRESS_BAR);
		toolbar.setLayoutParams(toolbarparams);
		rootView.addView(toolbar);

		CTContainerHorizontal horContainer = new CTContainerHorizontal(this, toolbar);
		toolbar.addView(horContainer);
		
		// Created with the toolbar as its CT parent but added to the horizontal row below it; the
		// int argument is passed as given.
		CTComponentText toolLeftText = new CTComponentText(this, toolbar, 4);
		toolLeftText.setGravity(Gravity.LEFT);
		toolLeftText.setText("Left Text");
		toolLeftText.setTypeface(Typeface.DEFAULT_BOLD);
		// The color comes from the "ToolbarTextColor" setting, with the literal as the fallback
		// string given to parseColorSetting.
		toolLeftText.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("ToolbarTextColor", "#ffffffff")));
		horContainer.addView(toolLeftText);
		
		// Icon loaded from the named skin image; FIT_END on the next line draws it against the
		// row's end edge.
		CTComponentIcon toolRightIcon = new CTComponentIcon(this, toolbar, "button_title_search.png", 1);
		toolRightIcon.setScaleType(ImageView.ScaleType.FIT_END);
		horContainer.addView(toolRightIcon);
		
	}

	/**
	 * Adds a bold header, then three horizontal rows of CTComponentText whose int arguments are 1
	 * and 1, 3 and 1, and 1 and 1, the last pair left- and right-aligned.
	 */
	public void demoHorizontalTextViews(CTContainerBase baseView) {

		// The header sits in its own clear container, separate from the horizontal rows below it.
		CTContainerClear clrCtn = new CTContainerClear(this, baseView);
		baseView.addView(clrCtn);
		CTComponentText label2 = new CTComponentText(this, clrCtn);
		label2.setText("Below: Horizontal W/ Text");
		label2.setTextColor(0xFFFFFFFF);
		label2.setTypeface(null, Typeface.BOLD);
		clrCtn.addView(label2);

		CTContainerHorizontal horCtn1 = new CTContainerHorizontal(this, baseView);
		baseView.addView(horCtn1);
		// The int argument matches the row's "weight" label text, so a 3 beside a 1 shows how the
		// widths split.
		CTComponentText button1 = new CTComponentText(this, horCtn1, 1);
		button1.setText("weight 1");
		button1.setTextColor(0xFFFFFFFF);
		horCtn1.addView(button1);

		CTComponentText button1a = new CTComponentText(this, horCtn1, 1);
		button1a.setText("weight 1");
		button1a.setTextColor(0xFFFFFFFF);
		horCtn1.addView(button1a);

		CTContainerHorizontal horCtn2 = new CTContainerHorizontal(this, baseView);
		baseView.addView(horCtn2);
		CTComponentText button3 = new CTComponentText(this, horCtn2, 3);
		button3.setText("weight 3");
		button3.setTextColor(0xFFFFFFFF);
		horCtn2.addView(button3);
		CTComponentText button4 = new CTComponentText(this, horCtn2, 1);
		button4.setText("weight 1");
		button4.setTextColor(0xFFFFFFFF);
		horCtn2.addView(button4);

		CTContainerHorizontal horCtn3 = new CTContainerHorizontal(this, baseView);
		baseView.addView(horCtn3);
		CTComponentText buttonno1 = new CTComponentText(this, horCtn3, 1);
		buttonno1.setText("Left Aligned");
		buttonno1.setTextColor(0xFFFFFFFF);
		// Gravity only aligns the text within each half; both halves still take the same share of
		// the row.
		buttonno1.setGravity(Gravity.LEFT);
		horCtn3.addView(buttonno1);
		CTComponentText buttonno2 = new CTComponentText(this, horCtn3, 1);
		buttonno2.setText("Right Aligned");
		buttonno2.setTextColor(0xFFFFFFFF);
		buttonno2.setGravity(Gravity.RIGHT);
		horCtn3.addView(buttonno2);
	}

	/**
	 * Same layout as demoHorizontalTextViews but mixes a weighted button with two play icons per
	 * row, to show buttons and images sharing one row.
	 */
	public void demoHorizontalsCombination(CTContainerBase baseView) {

		CTContainerClear clrCtn = new CTContainerClear(this, baseView);
		baseView.addView(clrCtn);
		CTComponentText label2 = new CTComponentText(this, clrCtn);
		label2.setText("Below: Horizontal Mix Content");
		label2.setTextColor(0xFFFFFFFF);
		label2.setTypeface(null, Typeface.BOLD);
		clrCtn.addView(label2);

		CTContainerHorizontal horCtn1 = new CTContainerHorizontal(this, baseView);
		baseView.addView(horCtn1);
		CTComponentButton button1 = new CTComponentButton(this, horCtn1, 1);
		button1.setText("Weight 1");
		horCtn1.addView(button1);

		CTComponentIcon img1 = new CTComponentIcon(this, horCtn1, "button_play.png", 1);
		horCtn1.addView(img1);
		CTComponentIcon img2 = new CTComponentIcon(this, horCtn1, "button_play.png", 1);
		horCtn1.addView(img2);

		CTContainerHorizontal horCtn2 = new CTContainerHorizontal(this, baseView);
		baseView.addView(horCtn2);
		CTComponentButton button2 = new CTComponentButton(this, horCtn2, 3);
		button2.setText("Weight 3");
		horCtn2.addView(button2);
		CTComponentIcon img3 = new CTComponentIcon(this, horCtn2, "button_play.png", 1);
		horCtn2.addView(img3);
		CTComponentIcon img4 = new CTComponentIcon(this, horCtn2, "button_play.png", 1);
		horCtn2.addView(img4);

	}

	/**
	 * Adds eight horizontal rows that all use the same layout attribute, so calling it once per
	 * attribute shows the attributes side by side.
	 */
	public void demoHorizontals(CTContainerBase baseView, XLayoutAttribute xLayoutAtt) {

		CTContainerClear clrCtn = new CTContainerClear(this, baseView);
		baseView.addView(clrCtn);
		CTComponentText label2 = new CTComponentText(this, clrCtn);
		// Padding reads "Padding" and Edge reads "Edge"; any other value, null included, falls
		// through to "Center".
		label2.setText("Below: Horizontal " + (xLayoutAtt == XLayoutAttribute.Padding ? "Padding" : (xLayoutAtt == XLayoutAttribute.Edge ? "Edge" : "Center")));
		label2.setTextColor(0xFFFFFFFF);
		label2.setTypeface(null, Typeface.BOLD);
		clrCtn.addView(label2);

		// Rows follow a fixed pattern: one button, one icon, buttons 2:1, icons 2:1, three
		// buttons, three icons, buttons 1:2:1, icons 1:2:1.
		CTContainerHorizontal horCtn1 = new CTContainerHorizontal(this, baseView, xLayoutAtt);
		baseView.addView(horCtn1);
		CTComponentButton button1 = new CTComponentButton(this, horCtn1, 1);
		button1.setText("Weight 1");
		horCtn1.addView(button1);

		CTContainerHorizontal horCtn1a = new CTContainerHorizontal(this, baseView, xLayoutAtt);
		baseView.addView(horCtn1a);
		CTComponentIcon img1c = new CTComponentIcon(this, horCtn1a, "button_play.png", 1);
		horCtn1a.addView(img1c);

		CTContainerHorizontal horCtn1b = new CTContainerHorizontal(this, baseView, xLayoutAtt);
		baseView.addView(horCtn1b);
		CTComponentButton button1b = new CTComponentButton(this, horCtn1b, 2);
		button1b.setText("Weight 2");
		horCtn1b.addView(button1b);
		CTComponentButton button2b = new CTComponentButton(this, horCtn1b, 1);
		button2b.setText("Weight 1");
		horCtn1b.addView(button2b);

		CTContainerHorizontal horCtn1c = new CTContainerHorizontal(this, baseView, xLayoutAtt);
		baseView.addView(horCtn1c);
		CTComponentIcon img1s = new CTComponentIcon(this, horCtn1c, "button_play.png", 2);
		horCtn1c.addView(img1s);
		CTComponentIcon img2s = new CTComponentIcon(this, horCtn1c, "button_play.png", 1);
		horCtn1c.addView(img2s);

		CTContainerHorizontal horCtn2 = new CTContainerHorizontal(this, baseView, xLayoutAtt);
		baseView.addView(horCtn2);
		CTComponentButton button2 = new CTComponentButton(this, horCtn2, 1);
		button2.setText("Weight 1");
		horCtn2.addView(button2);
		CTComponentButton button3 = new CTComponentButton(this, horCtn2, 1);
		button3.setText("Weight 1");
		horCtn2.addView(button3);
		CTComponentButton button4 = new CTComponentButton(this, horCtn2, 1);
		button4.setText("Weight 1");
		horCtn2.addView(button4);

		CTContainerHorizontal horCtn5 = new CTContainerHorizontal(this, baseView, xLayoutAtt);
		baseView.addView(horCtn5);
		CTComponentIcon img1 = new CTComponentIcon(this, horCtn5, "button_play.png", 1);
		horCtn5.addView(img1);
		CTComponentIcon img2 = new CTComponentIcon(this, horCtn5, "button_play.png", 1);
		horCtn5.addView(img2);
		CTComponentIcon img3 = new CTComponentIcon(this, horCtn5, "button_play.png", 1);
		horCtn5.addView(img3);

		CTContainerHorizontal horCtn3 = new CTContainerHorizontal(this, baseView, xLayoutAtt);
		baseView.addView(horCtn3);
		CTComponentButton button5 = new CTComponentButton(this, horCtn3, 1);
		button5.setText("Weight 1");
		horCtn3.addView(button5);
		CTComponentButton button6 = new CTComponentButton(this, horCtn3, 2);
		button6.setText("Weight 2");
		horCtn3.addView(button6);
		CTComponentButton button7 = new CTComponentButton(this, horCtn3, 1);
		button7.setText("Weight 1");
		horCtn3.addView(button7);

		CTContainerHorizontal horCtn4 = new CTContainerHorizontal(this, baseView, xLayoutAtt);
		baseView.addView(horCtn4);
		CTComponentIcon img1b = new CTComponentIcon(this, horCtn4, "button_play.png", 1);
		horCtn4.addView(img1b);
		CTComponentIcon img2b = new CTComponentIcon(this, horCtn4, "button_play.png", 2);
		horCtn4.addView(img2b);
		CTComponentIcon img3b = new CTComponentIcon(this, horCtn4, "button_play.png", 1);
		horCtn4.addView(img3b);

	}

	/**
	 * Pairs a container attribute with a button attribute in four clear containers: Edge in Edge,
	 * Edge in Padding, Padding in Padding, and Center in Padding.
	 */
	public void demoButtonWithContainers(CTContainerBase baseView) {

		// The first container carries the header label as well, so the label takes that
		// container's Edge layout.
		CTContainerClear clear = new CTContainerClear(this, baseView, XLayoutAttribute.Edge);
		baseView.addView(clear);
		CTComponentText label2 = new CTComponentText(this, clear);
		label2.setText("Below are buttons in CTContainerClear");
		label2.setTextColor(0xFFFFFFFF);
		label2.setTypeface(null, Typeface.BOLD);
		clear.addView(label2);

		CTComponentButton edgeButton = new CTComponentButton(this, clear, XLayoutAttribute.Edge);
		edgeButton.setText("Edge Button, edge container");
		clear.addView(edgeButton);

		CTContainerClear clear2 = new CTContainerClear(this, baseView, XLayoutAttribute.Padding);
		baseView.addView(clear2);
		CTComponentButton edgeButton2 = new CTComponentButton(this, clear2, XLayoutAttribute.Edge);
		edgeButton2.setText("Edge Button, padding container");
		clear2.addView(edgeButton2);

		CTContainerClear clear3 = new CTContainerClear(this, baseView, XLayoutAttribute.Padding);
		baseView.addView(clear3);
		CTComponentButton padButton = new CTComponentButton(this, clear3, XLayoutAttribute.Padding);
		padButton.setText("Padding Button, padding container");
		clear3.addView(padButton);

		CTContainerClear clear4 = new CTContainerClear(this, baseView, XLayoutAttribute.Padding);
		baseView.addView(clear4);
		CTComponentButton cenButton = new CTComponentButton(this, clear4, XLayoutAttribute.Center);
		cenButton.setText("Center Button");
		clear4.addView(cenButton);

	}

	/**
	 * Places one button of each layout attribute straight into the base container, with no clear
	 * container, for comparison with demoButtonWithContainers.
	 */
	public void demoButtonWithoutContainers(CTContainerBase baseView) {

		CTComponentText label2 = new CTComponentText(this, baseView);
		label2.setText("Below are buttons in CTContainerBase");
		label2.setTextColor(0xFFFFFFFF);
		label2.setTypeface(null, Typeface.BOLD);
		baseView.addView(label2);

		CTComponentButton edgeButton = new CTComponentButton(this, baseView, XLayoutAttribute.Edge);
		edgeButton.setText("Edge Button");
		baseView.addView(edgeButton);

		CTComponentButton padButton = new CTComponentButton(this, baseView, XLayoutAttribute.Padding);
		padButton.setText("Padding Button");
		baseView.addView(padButton);

		CTComponentButton cenButton = new CTComponentButton(this, baseView, XLayoutAttribute.Center);
		cenButton.setText("Centered Button");
		baseView.addView(cenButton);

	}

	/**
	 * Adds a button that builds a new CTContainerModal on every press, fills its body container,
	 * and shows it.
	 */
	public void demoButtonLaunchingModal(CTContainerBase baseView) {

		CTContainerClear clear = new CTContainerClear(this, baseView);
		baseView.addView(clear);
		CTComponentText label2 = new CTComponentText(this, clear);
		label2.setText("Below launches the modal");
		label2.setTextColor(0xFFFFFFFF);
		label2.setTypeface(null, Typeface.BOLD);
		clear.addView(label2);

		CTComponentButton button = new CTComponentButton(this, clear);
		button.setText("Press Me!");
		clear.addView(button);

		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Declared final so the Cancel and OK listeners below can capture this same
				// instance and dismiss it.
				final CTContainerModal modal = new CTContainerModal(CTContainerTestActivity.this, "Test");

				CTComponentText label2 = new CTComponentText(CTContainerTestActivity.this, modal.getBodyContainer());
				label2.setText("Below Image is in a Styled Container and is expandable");
				label2.setTextColor(0xFF000000);
				label2.setTypeface(null, Typeface.BOLD);
				modal.getBodyContainer().addView(label2);

				CTContainerStyled styCtn = new CTContainerStyled(CTContainerTestActivity.this, modal.getBodyContainer());
				modal.getBodyContainer().addView(styCtn);

				// Inside the styled container; enableEnlargment needs the support fragment manager
				// to host the enlarged view.
				CTComponentImage image = new CTComponentImage(CTContainerTestActivity.this, styCtn, "menu_logo.png", true);
				image.enableEnlargment(true, CTContainerTestActivity.this.getSupportFragmentManager());
				styCtn.addView(image);

				CTContainerHorizontal horCtn2 = new CTContainerHorizontal(CTContainerTestActivity.this, modal.getBodyContainer());
				modal.getBodyContainer().addView(horCtn2);
				CTComponentButton button2 = new CTComponentButton(CTContainerTestActivity.this, horCtn2, 1);
				button2.setText("Cancel");
				horCtn2.addView(button2);
				// Cancel and OK both only dismiss the modal; neither keeps a result.
				button2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						modal.dismiss();
					}
				});

				CTComponentButton button3 = new CTComponentButton(CTContainerTestActivity.this, horCtn2, 1);
				button3.setText("OK");
				horCtn2.addView(button3);
				button3.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						modal.dismiss();
					}
				});

				// Called only after all body content and listeners are in place.
				modal.show();
			}

		});

	}

	/**
	 * Builds an in-memory cursor of three link rows and hands it to CTComponentLinks, which
	 * receives the skin path as well.
	 */
	public void demoLinks(CTContainerBase baseView) {

		CTContainerClear clear = new CTContainerClear(this, baseView);
		baseView.addView(clear);

		// The "_id" column follows the Android cursor convention, and the rows carry the Name and
		// URL columns next to it.
		final MatrixCursor matrix = new MatrixCursor(new String[] { "_id", "Name", "URL" });

			// URLs come from settings at the moment the demo runs; later changes to the settings
			// do not update this cursor.
			matrix.addRow(new Object[] { 1, "Prizes" , getSettings().getString(SETTINGS_PRIZES_URL, "")});
			
			matrix.addRow(new Object[] { 2, "Rules" , getSettings().getString(SETTINGS_RULES_URL, "")});
			
			matrix.addRow(new Object[] { 3, "Privacy Policy" , getSettings().getString(SETTINGS_PRIVACY_POLICY_URL, "")});

		// A MergeCursor over a single cursor gives the same rows in the same order as that cursor.
		Cursor c = new MergeCursor(new Cursor[] { matrix });

		CTComponentLinks linkObj = new CTComponentLinks(this, getSkinPath(), clear, c);
		clear.addView(linkObj);

	}

	/**
	 * Fills the contact fields of a DataDetailObject and gives it, with the settings and the label
	 * "Event", to CTComponentLinkbar to build its link buttons.
	 */
	public void demoLinkBar(CTContainerBase baseView) {

		DataDetailObject obj = new DataDetailObject();
		obj.email = "developer@company.example";
		obj.websiteUrl = "company.example";
		obj.directionUrl = "100 Sample Street Springfield";
		obj.ticketUrl = "http://www.company.example/tickets.shtml";
		obj.phoneNumber = "5550100000";

		CTContainerClear clear = new CTContainerClear(this, baseView);
		baseView.addView(clear);

		CTComponentLinkbar linkObj = new CTComponentLinkbar(this, clear, getSettings(), "Event", obj);
		clear.addView(linkObj);

	}

	/**
	 * Fills a styled container with a text label, five CTComponentTextInput fields of different
	 * input types, required flags and layout attributes, and a Validate button.
	 */
	public void demoContainerSytle(CTContainerBase baseView) {

		CTComponentText label2 = new CTComponentText(this, baseView, XLayoutAttribute.Edge);
		label2.setText("Below are vairous components in CTContainerStyle");
		label2.setTextColor(0xFFFFFFFF);
		label2.setTypeface(null, Typeface.BOLD);
		baseView.addView(label2);

		final CTContainerStyled styCtn = new CTContainerStyled(this, baseView);
		baseView.addView(styCtn);

		CTComponentText label1 = new CTComponentText(this, styCtn);
		label1.setText("CTCompentText Here");
		styCtn.addView(label1);

		// The boolean is the required flag, matching the words "required" and "not required" in
		// each input's label text.
		CTComponentTextInput input1 = new CTComponentTextInput(this, styCtn, true, "Expiration, input1, required, padding");
		input1.setInputType(CTTextInputType.ExpirationDateSpinner);
		styCtn.addView(input1);

		// The constructors without an attribute argument use a default layout, which the label
		// texts call padding.
		CTComponentTextInput input2 = new CTComponentTextInput(this, styCtn, false, "Email, input2, not required, edge", XLayoutAttribute.Edge);
		input2.setInputType(CTTextInputType.Email);
		styCtn.addView(input2);

		CTComponentTextInput input2R = new CTComponentTextInput(this, styCtn, true, "Email, input2R,required, edge",
		XLayoutAttribute.Edge);
		input2R.setInputType(CTTextInputType.Email);
		styCtn.addView(input2R);

		CTComponentTextInput input3 = new CTComponentTextInput(this, styCtn, true, "CreditCard, input3, required, center",
		XLayoutAttribute.Center);
		input3.setInputType(CTTextInputType.CreditCard);
		styCtn.addView(input3);

		CTComponentTextInput input4 = new CTComponentTextInput(this, styCtn, true, "Password, input4, required, padding");
		input4.setInputType(CTTextInputType.Password);
		styCtn.addView(input4);

		CTContainerClear clear = new CTContainerClear(this, styCtn);
		styCtn.addView(clear);
		CTComponentButton button = new CTComponentButton(this, clear);
		button.setText("Validate");
		clear.addView(button);
		// Calls validate() on the styled container holding all five inputs, not on the inputs one
		// by one.
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				styCtn.validate();
			}
		});

	}

	/**
	 * Adds the skin's menu logo as an image with Edge layout at the current end of the base
	 * container.
	 */
	public void demoTopImageView(CTContainerBase baseView) {
		CTComponentImage image = new CTComponentImage(this, baseView, "menu_logo.png", true, XLayoutAttribute.Edge);
		baseView.addView(image);
	}

	/**
	 * Adds a tabs container to the base and builds three tab pages, Green, Red and List, each
	 * named with setTabTitle.
	 */
	public void demoTabContainer(CTContainerBase baseView) {

		final CTContainerTabsOld tabs = new CTContainerTabsOld(this, baseView);
		baseView.addView(tabs);

		// The null parent is cast to CTContainerBase to pick that constructor overload; margin,
		// color and title are set before init().
		CTContainerClear greenBaseView = new CTContainerClear(this, (CTContainerBase) null);
		greenBaseView.setTopMargin(0);
		greenBaseView.setBackgroundColor(ColorUtils.parseColorSetting("#ff00cc00"));
		greenBaseView.setTabTitle("Green");
		greenBaseView.init();
		CTComponentText label2 = new CTComponentText(this, greenBaseView);
		label2.setText("This is the green tab.");
		label2.setTextColor(0xFFFFFFFF);
		label2.setTypeface(null, Typeface.BOLD);
		greenBaseView.addView(label2);

		// Horizontal row of two equal-weight buttons with different favourites icons; only the
		// first gets a click listener.
		CTContainerHorizontal clear1 = new CTContainerHorizontal(this, greenBaseView);
		greenBaseView.addView(clear1);
		CTComponentButton button = new CTComponentButton(this, clear1, 1);
		button.setText("Launch");
		clear1.addView(button);
		button.setIconDrawable("button_toolbar_favorites_off.png");
		CTComponentButton button2 = new CTComponentButton(this, clear1, 1);
		button2.setText("Launch");
		clear1.addView(button2);
		button2.setIconDrawable("button_toolbar_favorites_on.png");

		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The CTModal hosts a CTContainerOverlay built with true; its label tells the user
				// to tap around the content or press back to close it.
				final CTModal modal = new CTModal(CTContainerTestActivity.this, true);

				final CTContainerOverlay overlayDialog = new CTContainerOverlay(CTContainerTestActivity.this, true, modal);

				CTComponentText label2 = new CTComponentText(CTContainerTestActivity.this, overlayDialog);
				label2.setText("This is the overlay! Press around the content or back button to exit");
				label2.setTextColor(0xFFFFFFFF);
				label2.setTypeface(null, Typeface.BOLD);
				overlayDialog.addView(label2);

				modal.setView(overlayDialog);

				// Shown through the support fragment manager under the tag "tag", like the other
				// CTModal demos.
				modal.show(CTContainerTestActivity.this.getSupportFragmentManager(), "tag");
			}

		});

		CTContainerClear greenBaseView2 = new CTContainerClear(this, greenBaseView);
		greenBaseView.addView(greenBaseView2);
		CTComponentText buttonLabel = new CTComponentText(this, greenBaseView2);
		buttonLabel.setText("Below launches a non-cancellable overlay:");
		buttonLabel.setTextColor(0xFFFFFFFF);
		buttonLabel.setTypeface(null, Typeface.BOLD);
		greenBaseView2.addView(buttonLabel);

		CTComponentButton overlayButton = new CTComponentButton(this, greenBaseView2, XLayoutAttribute.Center);
		overlayButton.setText("Launch");
		greenBaseView2.addView(overlayButton);

		overlayButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final CTModal modal = new CTModal(CTContainerTestActivity.this, true);
				// Second overlay, built with false instead of true; its label and Dismiss button
				// give the button as the way to close it.
				final CTContainerOverlay overlayDialog = new CTContainerOverlay(CTContainerTestActivity.this, false, modal);

				CTComponentText label2 = new CTComponentText(CTContainerTestActivity.this, overlayDialog);
				label2.setText("This is the overlay! Press button below to exit.");
				label2.setTextColor(0xFFFFFFFF);
				label2.setTypeface(null, Typeface.BOLD);

				CTComponentButton dismissButton = new CTComponentButton(CTContainerTestActivity.this, overlayDialog);
				dismissButton.setText("Dismiss");
				// The modal is stored in the button's tag, and the listener reads it back with
				// getTag(), so the listener holds no direct reference to the modal.
				dismissButton.setTag(modal);
				dismissButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CTModal modal = (CTModal) v.getTag();
						modal.dismiss();
					}
				});

				// Both views are added only after the button's listener is set; the order of these
				// calls puts the label above the button.
				overlayDialog.addView(label2);
				overlayDialog.addView(dismissButton);

				modal.setView(overlayDialog);
				modal.show(CTContainerTestActivity.this.getSupportFragmentManager(), "tag");

			}

		});

		// Red tab: a CTContainerScrollView holding one clear container, which wraps two inner
		// clear containers with different top margins.
		CTContainerScrollView scrollBaseView = new CTContainerScrollView(this);
		scrollBaseView.setBackgroundColor(ColorUtils.parseColorSetting("#ffcc0000"));
		scrollBaseView.setTabTitle("Red");

		CTContainerClear scrollClearContainer = new CTContainerClear(this, (CTContainerBase) null);
		scrollClearContainer.setBackgroundColor(ColorUtils.parseColorSetting("#ffcc0000"));

		CTContainerClear topContainer = new CTContainerClear(this, (CTContainerBase) null);
		// Margins are set before init(), the same order used for the green tab container.
		topContainer.setTopMargin(100);
		topContainer.setBottomMargin(100);
		topContainer.init();
		// Created with scrollBaseView as its CT parent but added to topContainer on the next
		// lines.
		CTComponentText label3 = new CTComponentText(this, scrollBaseView);
		label3.setText("This is the red tab.");
		label3.setTextColor(0xFFFFFFFF);
		label3.setTypeface(null, Typeface.BOLD);
		topContainer.addView(label3);
		scrollClearContainer.addView(topContainer);

		CTContainerClear topContainer1 = new CTContainerClear(this, (CTContainerBase) null);
		topContainer1.setTopMargin(300);
		topContainer1.setBottomMargin(100);
		topContainer1.init();
		CTComponentText label4 = new CTComponentText(this, scrollBaseView);
		label4.setText("This is the red tab.");
		label4.setTextColor(0xFFFFFFFF);
		label4.setTypeface(null, Typeface.BOLD);
		topContainer1.addView(label4);
		scrollClearContainer.addView(topContainer1);

		scrollBaseView.addView(scrollClearContainer);

		// List tab: a CTContainerList fed by a 13-row MatrixCursor through
		// GameSelectorCursorAdapter.
		final CTContainerList listTab = new CTContainerList(this);
		listTab.setTabTitle("List");

		// Column names must match the ones bindView looks up by name, namely "Name", "_id" and
		// "MaxScore"; getColumnIndex returns -1 for a name that is absent.
		MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_id", "InstanceID", "Name", "Description", "MapID", "Unit", "Units", "GameType", "Custom", "SortID",
				"AdminCode", "MaxScore" });
		matrixCursor.addRow(new Object[] { "1", "0", "Default Game 1", "", "4", "pt", "pts", "1002", "", "0", "1234", "1234" });
		matrixCursor.addRow(new Object[] { "2", "0", "Default Game 2", "", "4", "pt", "pts", "1002", "", "0", "1234", "1234" });
		matrixCursor.addRow(new Object[] { "3", "0", "Default Game 3", "", "4", "pt", "pts", "1002", "", "0", "1234", "1234" });
		matrixCursor.addRow(new Object[] { "4", "0", "Default Game 4", "", "4", "pt", "pts", "1002", "", "0", "1234", "1234" });
		matrixCursor.addRow(new Object[] { "5", "0", "Default Game 5", "", "4", "pt", "pts", "1002", "", "0", "1234", "1234" });
		matrixCursor.addRow(new Object[] { "6", "0", "Default Game 6", "", "4", "pt", "pts", "1002", "", "0", "1234", "1234" });
		matrixCursor.addRow(new Object[] { "7", "0", "Default Game 7", "", "4", "pt", "pts", "1002", "", "0", "1234", "1234" });
		matrixCursor.addRow(new Object[] { "8", "0", "Default Game 8", "", "4", "pt", "pts", "1002", "", "0", "1234", "1234" });
		matrixCursor.addRow(new Object[] { "9", "0", "Default Game 9", "", "4", "pt", "pts", "1002", "", "0", "1234", "1234" });
		matrixCursor.addRow(new Object[] { "10", "0", "Default Game 10", "", "4", "pt", "pts", "1002", "", "0", "1234", "1234" });
		matrixCursor.addRow(new Object[] { "11", "0", "Default Game 11", "", "4", "pt", "pts", "1002", "", "0", "1234", "1234" });
		matrixCursor.addRow(new Object[] { "12", "0", "Default Game 12", "", "4", "pt", "pts", "1002", "", "0", "1234", "1234" });
		matrixCursor.addRow(new Object[] { "13", "0", "Default Game 13", "", "4", "pt", "pts", "1002", "", "0", "1234", "1234" });

		matrixCursor.moveToFirst();

		// Passing false turns off auto-requery, so this fixed cursor is never requeried when its
		// content changes.
		GameSelectorCursorAdapter cursorAdapter = new GameSelectorCursorAdapter(this, matrixCursor, false);

		listTab.setAdapter(cursorAdapter);

	}

	/**
	 * Adds two labelled Launch buttons in separate clear containers; only the first gets an icon
	 * drawable.
	 */
	public void demoButtonLaunchingOverlay(CTContainerBase baseView) {
		CTContainerClear clear = new CTContainerClear(this, baseView);
		baseView.addView(clear);
		CTComponentText label2 = new CTComponentText(this, clear);
		label2.setText("Below launches a cancellable overlay:");
		label2.setTextColor(0xFFFFFFFF);
		label2.setTypeface(null, Typeface.BOLD);
		clear.addView(label2);

		CTComponentButton button = new CTComponentButton(this, clear);
		button.setText("Launch");
		clear.addView(button);
		button.setIconDrawable("button_toolbar_favorites_on.png");

		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

			}

		});

		CTContainerClear clear2 = new CTContainerClear(this, baseView);
		baseView.addView(clear2);
		CTComponentText label3 = new CTComponentText(this, clear2);
		label3.setText("Below launches a non-cancellable overlay:");
		label3.setTextColor(0xFFFFFFFF);
		label3.setTypeface(null, Typeface.BOLD);
		clear2.addView(label3);

		CTComponentButton button3 = new CTComponentButton(this, clear2);
		button3.setText("Launch");
		clear2.addView(button3);

		button3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

			}

		});
	}

	/**
	 * Shows a non-fullscreen-flag CTModal whose translucent container holds 50 labels, with a
	 * Dismiss button after the 16th label.
	 */
	public void demoCTModal() {

		final CTModal fullScreenModal = new CTModal(this, false);
		CTContainerClear clrContainer = new CTContainerClear(this, fullScreenModal);
		// Alpha 120 of 255 leaves the red tint partly see-through, so the screen behind stays
		// visible.
		clrContainer.setBackgroundColor(Color.argb(120, 150, 0, 0));
		fullScreenModal.setView(clrContainer);
		// Loop indexes 0 to 49; index 17 gets different text, and index 15 also appends the button
		// right after its own label.
		for (int i = 0; i < 50; i++) {
			CTComponentText label = new CTComponentText(this, clrContainer);
			if (i != 17)
				label.setText("This is a full screen overlay! Press button to exit.");
			else 
				label.setText("Hodor");
		    
			label.setTextColor(0xFFFFFFFF);
			label.setTypeface(null, Typeface.BOLD);
			clrContainer.addView(label);
			if (i == 15) {
				CTComponentButton button = new CTComponentButton(this, clrContainer);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CTModal modal = (CTModal) v.getTag();
						modal.dismiss();
					}
				});
				button.setText("Dismiss");
				// The modal is stored in the tag, and the listener casts it back from v.getTag()
				// to dismiss it.
				button.setTag(fullScreenModal);
				clrContainer.addView(button);
			}
		
		}
		
		// Shown only after all 50 labels and the button have been added.
		fullScreenModal.show(this.getSupportFragmentManager(), "tag");
	}

	/**
	 * Single CTSelectInput built with mode value 0 and four items, with Item2 marked as selected
	 * from the start by its boolean.
	 */
	public void demoCTSelectInput1(CTContainerBase baseView) {

		CTSelectInput selectInput = new CTSelectInput(this, baseView, 0);
		selectInput.setInputLabel("SingleSelectMode");
		selectInput.addItem("Item1", false);
		selectInput.addItem("Item2", true);
		selectInput.addItem("Item3", false);
		selectInput.addItem("Item4", false);
		baseView.addView(selectInput);
	}
	
	/**
	 * Select input built with Padding layout, the label "Test" and mode value 1; three items begin
	 * selected, and two long texts test wrapping.
	 */
	public void demoCTSelectInput2(CTContainerBase baseView) {

		CTSelectInput selectInput = new CTSelectInput(this, baseView, XLayoutAttribute.Padding, "Test", null, 1);
        
		selectInput.addItem("Item1", false);
		selectInput.addItem("Item2", true);
		selectInput.addItem("Item3", true);
		selectInput.addItem("Item4: This text should wrap like a Bad ASS mofo. If it doesn't, well shit.", false);
		selectInput.addItem("Item5: bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla bla", true);
		
		// Joins currentlySelected with a space after each entry, so ["Item2", "Item3"] logs "Item2
		// Item3 " with a trailing space.
		selectInput.addOnItemSelectedListener(new CTSelectInput.OnItemSelectedListener() {
					
					@Override
					public void OnItemSelected(String name, boolean isSelected, View v, List<String> currentlySelected) {
						String selected = "";
						for (String st : currentlySelected)
							selected = selected + st + " ";
						Log.d("OnItemSelected", "Selected: "+name+" Currently Selected: "+selected);
					}
				});
				
		baseView.addView(selectInput);
	}
	
/**
 * Passes the item texts to the constructor instead of calling addItem, then registers the logging
 * listener and marks one item by its text.
 */
public void demoCTSelectInput3(CTContainerBase baseView) {
	List<String> items = new ArrayList<String>();
	items.add("Red is ned");
	items.add("Blue");
	items.add("Green is lean");
	items.add("Hodor");
		CTSelectInput selectInput = new CTSelectInput(this, baseView, 0, items);
        selectInput.addOnItemSelectedListener(new CTSelectInput.OnItemSelectedListener() {
			
			@Override
			public void OnItemSelected(String name, boolean isSelected, View v, List<String> currentlySelected) {
				String selected = "";
				for (String st : currentlySelected)
					selected = selected + st + " ";
				Log.d("OnItemSelected", "Selected: "+name+" Currently Selected: "+selected);
			}
		});
		// Uses the exact text given in the list, "Red is ned", to mark that item selected.
		selectInput.setSelected("Red is ned", true);
        
		baseView.addView(selectInput);
	}
	
/**
 * Builds a CTContainerModal, passes it as the select input's parent, adds the input and shows the
 * modal immediately.
 */
public void demoCTSelectInput4() {

	final CTContainerModal modal = new CTContainerModal(this, "demo", true);

	// Mode value 1, which this demo labels "MultiSelectMode"; the first item's long text tests
	// wrapping.
	CTSelectInput selectInput = new CTSelectInput(this, modal, 1);
	selectInput.setInputLabel("MultiSelectMode");
	selectInput.addItem("Item1WrapWrapWrapWrap", false);
	selectInput.addItem("Item2", true);
	selectInput.addItem("Item3", false);
	selectInput.addItem("Item4", false);
	selectInput.addOnItemSelectedListener(new CTSelectInput.OnItemSelectedListener() {
		
		@Override
		public void OnItemSelected(String name, boolean isSelected, View v, List<String> currentlySelected) {
			String selected = "";
			for (String st : currentlySelected)
				selected = selected + st + " ";
			Log.d("OnItemSelected", "Selected: "+name+" Currently Selected: "+selected);
			
		}
	});
	modal.addView(selectInput);
	// Since onCreate calls this method, the modal appears at launch on top of the screen being
	// built.
	modal.show();
}
	

        /**
         * Appends a CTComponentToggleInput with a title and an action text to the end of the given
         * container.
         */
        public void demoCTToggleInput1(CTContainerBase baseView) {

        	CTComponentToggleInput toggle = new CTComponentToggleInput(this, baseView, "ToggleTitle", "Remove All Bugs");
		
			int i = baseView.getActiveChildCount();
			baseView.addView(toggle);
		
		
	}
        
        /**
         * Select input with no label, mode value 1 and two further int arguments of 1; a custom
         * multi-select icon is set and items are added after the listener.
         */
        public void demoCTSelectInput5(CTContainerBase baseView) {

        	CTSelectInput selectInput = new CTSelectInput(this, baseView, XLayoutAttribute.Padding, null, null,  1, 1, 1);
            
            selectInput.setMultiSelectIcon("ind_select_favorites.png");
            selectInput.addOnItemSelectedListener(new CTSelectInput.OnItemSelectedListener() {
    			
    			@Override
    			public void OnItemSelected(String name, boolean isSelected, View v, List<String> currentlySelected) {
    				String selected = "";
    				for (String st : currentlySelected)
    					selected = selected + st + " ";
    				Log.d("OnItemSelected", "Selected: "+name+" Currently Selected: "+selected);
    			}
    		});
		
			selectInput.addItem("Red is ned");
			selectInput.addItem("Blue's Blueberries");
			selectInput.addItem("Green is lean and mean fighting machine");
			selectInput.addItem("Hodor");
			// Marks the first item selected after all four items exist.
			selectInput.setSelected("Red is ned", true);
			
		
			baseView.addView(selectInput);
	        
		}
        
        /**
         * Same as demoCTSelectInput5 except for the first of the three trailing int arguments, 0
         * instead of 1, to compare the two settings.
         */
        public void demoCTSelectInput6(CTContainerBase baseView) {

        	CTSelectInput selectInput = new CTSelectInput(this, baseView, XLayoutAttribute.Padding, null, null,  0, 1, 1);
            
            selectInput.setMultiSelectIcon("ind_select_favorites.png");
            selectInput.addOnItemSelectedListener(new CTSelectInput.OnItemSelectedListener() {
    			
    			@Override
    			public void OnItemSelected(String name, boolean isSelected, View v, List<String> currentlySelected) {
    				String selected = "";
    				for (String st : currentlySelected)
    					selected = selected + st + " ";
    				Log.d("OnItemSelected", "Selected: "+name+" Currently Selected: "+selected);
    			}
    		});
		
			selectInput.addItem("Red is ned");
			selectInput.addItem("Blue's Blueberries");
			selectInput.addItem("Green is lean and mean fighting machine");
			selectInput.addItem("Hodor");
			selectInput.setSelected("Red is ned", true);
			
		
			baseView.addView(selectInput);
	        
		}
        
        /**
         * Builds a toggle and inserts it at a position that depends on the container's active
         * child count, so that the container's last child stays last.
         */
        public void demoCTToggleInput2(CTContainerBase baseView) {
        	
        	CTComponentToggleInput toggle = new CTComponentToggleInput(this, baseView, true);
        	

    		CTAnimation xmov = new CTAnimation(this, CTAnimation.AnimationProperty.Position, 1f, 0f);
    	    CTAnimation alp = new CTAnimation(this, CTAnimation.AnimationProperty.Opacity, 0f, 1f);
    	    
    	    
    	    // Action text with the int 0 passed alongside, as given.
    	    toggle.setActionText("Remove All Bugs", 0);
    	    
			int i = baseView.getActiveChildCount();
			// One child: insert at 0, before it. Several: insert at count-1, just before the last.
			// None: append. With 5 children the toggle goes to index 4 and the old last child
			// moves to index 5.
			if (baseView.getActiveChildCount() == 1) {
				baseView.addView(toggle, 0);
			} else if(baseView.getActiveChildCount() > 1){
				baseView.addView(toggle, baseView.getActiveChildCount()-1);
			} else {
				baseView.addView(toggle);
			}
		
		
	}
        
	/**
	 * Fills a CTContainerPanel's root container with one toggle and five select inputs (select
	 * demo 3 four times), and adds a base-container button that opens and closes the panel.
	 */
	public void demoCTContainerPanel(CTContainerBase baseView) {
		final CTContainerPanel panel= new CTContainerPanel(this);
		panel.setTitle("Control");
		
		
		demoCTToggleInput1(panel.getRootContainer());
		demoCTSelectInput2(panel.getRootContainer());
		demoCTSelectInput3(panel.getRootContainer());
		demoCTSelectInput3(panel.getRootContainer());
		demoCTSelectInput3(panel.getRootContainer());
		demoCTSelectInput3(panel.getRootContainer());
		
		
		CTComponentButton button = new CTComponentButton(this, baseView);
		button.setText("CTContainerPanel");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The panel is captured by the listener because it is final; every press calls
				// togglePanel on that same panel.
				panel.togglePanel();
			}
		});
		baseView.addView(button);
		
	
	}	
	
	/**
	 * Builds a styled container that animates children as they are added and removed, plus a row
	 * of buttons that add or remove views and cycle the animation type and curve.
	 */
	public void demoAnimations(CTContainerBase baseView) {

		final CTContainerStyled styled = new CTContainerStyled(this, baseView);
		baseView.addView(styled);
		
		// Add animation scales from 0 to 1 and remove animation from 1 to 0, each staggered by 40
		// so siblings start one after another.
		CTAnimation addanimation1 = new CTAnimation(this, CTAnimation.AnimationProperty.Scale, 0f, 1f);
		CTAnimation removeanimation1 = new CTAnimation(this, CTAnimation.AnimationProperty.Scale, 1f, 0f);
		
		removeanimation1.enableStagger(40);
		addanimation1.enableStagger(40);
		
		styled.setOnChildAddAnimation(addanimation1);
		styled.setOnChildRemoveAnimation(removeanimation1);
		styled.animateLayoutChange(true);

		
		CTContainerClear horiz = new CTContainerClear(this, styled, XLayoutAttribute.Padding);
		// The button row gets a None add animation so the row itself appears without the styled
		// container's scale effect.
		horiz.setOnAddAnimation(new CTAnimation(this, CTAnimation.AnimationProperty.None));
		styled.addView(horiz);
	    CTComponentButton addButton = new CTComponentButton(this, horiz, XLayoutAttribute.Padding);
	    horiz.addView(addButton);
	    horiz.animateLayoutChange(true);
	    addButton.setText("Add View");
	    addButton.setPadding(10,10,10,10);
	    // Six demoCTToggleInput2 calls. Since the button row is styled's only child at first, each
	    // toggle is inserted just before it, keeping the row last.
	    addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				demoCTToggleInput2(styled);
				demoCTToggleInput2(styled);
				demoCTToggleInput2(styled);
				demoCTToggleInput2(styled);
				demoCTToggleInput2(styled);
				demoCTToggleInput2(styled);
			}
		});
	    
	    
	    CTComponentButton removeButton = new CTComponentButton(this, horiz, XLayoutAttribute.Padding);
	    removeButton.setText("Remove View");
	    horiz.addView(removeButton);
	    removeButton.setPadding(10,10,10,10);
	    removeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Index count-2 is the child just before the button row, so each of the six calls
				// removes the most recently inserted toggle above the row.
				styled.removeViewAt(styled.getActiveChildCount() -2);
				styled.removeViewAt(styled.getActiveChildCount() -2);
				styled.removeViewAt(styled.getActiveChildCount() -2);
				styled.removeViewAt(styled.getActiveChildCount() -2);
				styled.removeViewAt(styled.getActiveChildCount() -2);
				styled.removeViewAt(styled.getActiveChildCount() -2);
	
			}
		});
	    
    CTComponentButton changeAnimation = new CTComponentButton(this, horiz, XLayoutAttribute.Padding);
    changeAnimation.setText("Change Animations");
	    horiz.addView(changeAnimation);
	    changeAnimation.setPadding(10,10,10,10);
		// Replaces each animation with the next one in a cycle (add: Opacity, Position, Scale,
		// Opacity), then sets stagger 45 and direction 1 on whichever animations end up installed.
		changeAnimation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				CTAnimation addAnimation = styled.getOnChildAddAnimation();
				CTAnimation ranim = styled.getOnChildRemoveAnimation();
				
                // A None animation matches no replacing case and stays installed, yet it still
                // gets the stagger and direction settings below.
                switch(addAnimation.getAnimationProperty()) {
				case None:
					break;
				case Opacity:
					styled.setOnChildAddAnimation(new CTAnimation(styled.getContext(), CTAnimation.AnimationProperty.Position, 1f, 0f));
					break;
				case Position:
					styled.setOnChildAddAnimation(new CTAnimation(styled.getContext(), CTAnimation.AnimationProperty.Scale, 0f, 1f));
					break;
				case Scale:
					styled.setOnChildAddAnimation(new CTAnimation(styled.getContext(), CTAnimation.AnimationProperty.Opacity, 0f, 1f));
					break;
				default:
					break;
				
               }
                
                // The remove cycle follows the same property order but with reversed values, such
                // as Scale from 1 to 0 and Opacity from 1 to 0.
                switch(ranim.getAnimationProperty()) {
				case None:
					break;
				case Opacity:
					styled.setOnChildRemoveAnimation(new CTAnimation(styled.getContext(), CTAnimation.AnimationProperty.Position, 0f, 1f));
					break;
				case Position:
					styled.setOnChildRemoveAnimation(new CTAnimation(styled.getContext(), CTAnimation.AnimationProperty.Scale, 1f, 0f));
					break;
				case Scale:
					styled.setOnChildRemoveAnimation(new CTAnimation(styled.getContext(), CTAnimation.AnimationProperty.Opacity, 1f, 0f));
					break;
				default:
					break;
				
               }
                styled.getOnChildAddAnimation().enableStagger(45);
                styled.getOnChildRemoveAnimation().enableStagger(45);
                styled.getOnChildAddAnimation().setDirection(1);
                styled.getOnChildRemoveAnimation().setDirection(1);
			}
		});
		
	    CTComponentButton changeCurve = new CTComponentButton(this, horiz, XLayoutAttribute.Padding);
		changeCurve.setText("Change Curve");
		horiz.addView(changeCurve);
		changeCurve.setPadding(10,10,10,10);
		changeCurve.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Changes the curve of the installed animation objects in place, unlike Change
				// Animations, which replaces them.
				CTAnimation addAnimation = styled.getOnChildAddAnimation();
				CTAnimation ranim = styled.getOnChildRemoveAnimation();
				
				// cycle the curve 0 -> 1 -> 2 -> 0
                switch(addAnimation.getCurve()) {
				case 0:
					addAnimation.setCurve(1);
					break;
				case 1:
					addAnimation.setCurve(2);
					break;
				case 2:
					addAnimation.setCurve(0);
					break;
				default:
					break;
				
               }
                
                
                // Same 0, 1, 2 cycle for the remove animation; any curve value outside it is left
                // as it is.
                switch(ranim.getCurve()) {
				case 0:
					ranim.setCurve(1);
					break;
				case 1:
					ranim.setCurve(2);
					break;
				case 2:
					ranim.setCurve(0);
					break;
				default:
					break;
				
               }
                
                // Curve 1 gets a 1000 ms duration and the others 150 ms. For example, a curve of 0
                // moves to 1 and its duration becomes 1000.
                if (addAnimation.getCurve() == 1) {
                	addAnimation.setDuration(1000);
                } else {
                	addAnimation.setDuration(150);
                }
                
                if (ranim.getCurve() == 1) {
                	ranim.setDuration(1000);
                } else {
                	ranim.setDuration(150);
                }
			}

			
		});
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
		// Release drawables held by the view hierarchy
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		super.onDestroy();

		// Release memory held by SQLite
		SQLiteDatabase.releaseMemory();

		// Reported last, once the drawables and SQLite memory have been released.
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
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Shows a default throbber and an image-frame throbber in a grey styled container, with a
	 * numeric duration input and two buttons that apply it.
	 */
	public void demoThrobber(CTContainerBase baseView) {
		CTContainerStyled styCtn = new CTContainerStyled(this, baseView);
		styCtn.setBackgroundColor(Color.parseColor("#99999999"));
		baseView.addView(styCtn);

		final CTComponentThrobber throbber = new CTComponentThrobber(this);
		styCtn.addView(throbber);

		// Frame throbber built from three skin images with the value 100, passed next to the
		// frames as the frame duration.
		final CTComponentThrobber mario = new CTComponentThrobber(this, new String[] { "mario_running_1.png", "mario_running_2.png", "mario_running_3.png" }, 100);
		styCtn.addView(mario);

		final CTComponentTextInput durationInput = new CTComponentTextInput(this, styCtn, true, "Frame Duration");
		// The key "duration" names the input's value; the Numeric input type limits what can be
		// typed.
		durationInput.setKey("duration");
		durationInput.setInputType(CTTextInputType.Numeric);
		styCtn.addView(durationInput);

		// Created with baseView as its CT parent but added to the styled container on the next
		// line.
		CTContainerHorizontal throbberOptions = new CTContainerHorizontal(this, baseView);
		styCtn.addView(throbberOptions);

		CTComponentButton throbberButton = new CTComponentButton(this, throbberOptions, 1);
		throbberButton.setText("Throbber");
		throbberButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only when validate() returns non-null is the field's text parsed with
				// Integer.parseInt and set as this throbber's frame duration.
				if (durationInput.validate() != null)
					throbber.setFrameDuration(Integer.parseInt(durationInput.getValue()));
			}

		});
		throbberOptions.addView(throbberButton);

		CTComponentButton marioButton = new CTComponentButton(this, throbberOptions, 1);
		marioButton.setText("Mario");
		marioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same check and parse as the Throbber button, applied to the image-frame throbber
				// instead.
				if (durationInput.validate() != null)
					mario.setFrameDuration(Integer.parseInt(durationInput.getValue()));
			}

		});
		throbberOptions.addView(marioButton);
	}

	/*
     * Cursor Adapter
     */
    private class GameSelectorCursorAdapter extends CursorAdapter {
        /**
         * Stores the context given to the constructor.
         */
        Context mContext;

        /**
         * Passes the cursor and auto-requery flag to CursorAdapter, which owns the cursor and
         * moves it to each row's position before binding.
         */
        public GameSelectorCursorAdapter(Context context, Cursor c, boolean autoQuery) {
            super(context, c, autoQuery);
            this.mContext = context;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            CTCellSelector cell = new CTCellSelector(context);
            return cell;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CTCellSelector cell = (CTCellSelector) view;

            String name = cursor.getString(cursor.getColumnIndex("Name"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            GameHolder holder = new GameHolder();
            holder.name = name;
            holder._id = id;
            cell.setTag(holder);

            // The score comes from ScavHuntUtils by game id, not from the cursor; only MaxScore is
            // read from the row.
            int score = ScavHuntUtils.getInstance(CTContainerTestActivity.this).getScoreForGameID(id);
            int maxScore = cursor.getInt(cursor.getColumnIndex("MaxScore"));
            // For a stored score s and MaxScore 1234, the right text is formatScavHuntScore(s),
            // then "/", then formatScavHuntScore(1234).
            StringBuilder rightText  = new StringBuilder(StringUtils.formatScavHuntScore(score));
            rightText .append("/");
            rightText.append(StringUtils.formatScavHuntScore(maxScore));

            // Name on the left and the score text on the right, passed together in a single call.
            cell.setText(name, rightText.toString());

        }

        /**
         * Holds the name and id set as each cell's tag, so code holding the cell can read them
         * back with getTag() without the cursor.
         */
        private class GameHolder {
            String name;
            int _id;
        }

    }
}
