/*
 * A container that builds its own tabs without a pager: a horizontal row of tab buttons plus a
 * second container holding every tab's content view. addTab creates a button from the tab's title,
 * adds the tab's view, and hides every view except the first one added. Tapping a button calls
 * setSelectedTab, which shows the chosen tab's view and gives its button the selected colors,
 * while hiding and restyling all the others. Both text colors come from the toolbar settings, and
 * tab ids are list positions in the order tabs were added.
 */
package com.obvavia.cventconnect.ctcontrols.containers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.activities.interfaces.ITabContainer;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;

import java.util.ArrayList;

/**
 * Tabbed container: a strip of tab buttons above the views of the tabs.
 *
 */
public class CTContainerTabsOld extends CTContainerClear {

	private Context mContext;

	/**
	 * Tabs in the order added; each tab's id equals its index.
	 */
	private ArrayList<Tab> mTabs = new ArrayList<Tab>();

	private Drawable mSelectedTabDrawable;
	
	private CTContainerHorizontal mTabsContainer;
	
	/**
	 * Holds the content views of all tabs; only the selected tab's view is visible.
	 */
	private CTContainerClear mTabViewContainer;
	
	private int mTabTextColor;
	private int mTabSelectedTextColor;
	

	public CTContainerTabsOld(Context context) {
		this(context, null, XLayoutAttribute.Edge);
	}

	public CTContainerTabsOld(Context context, ICTParentContainer containerBase) {
		this(context, null, XLayoutAttribute.Edge);
	}

	public CTContainerTabsOld(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt) {
		// No parent container is passed up, so no parent margin is applied.
		super(context, null, xLayoutAtt);
		
		this.setXPaddingForChildren(0);
		this.setTopMargin(0);
		// Reapplies margins and padding after the child padding and top margin set just above.
		init();
		mContext = context;
		
		mTabTextColor = ColorUtils.parseColorSetting(this.getSettings().getString("ToolbarTextColor","#ff000000"));
		
		mTabSelectedTextColor = ColorUtils.parseColorSetting(this.getSettings().getString("ToolbarTextSelectedColor", "#ffffffff"));
		
		mTabsContainer = new CTContainerHorizontal(context, this);
		mTabsContainer.setTopMargin(0);		
		mTabsContainer.setBottomPadding(0);
		mTabsContainer.init();
		// These are raw pixel values and are not passed through scaling.
		mTabsContainer.setPadding(15, 15, 15, 15);
		
		Drawable rootBackground = FileUtils.getDrawable(mContext, "back_toolbar_" + Instance.getSelectedInstanceId(this.getSettings()) + ".png");
		
		if (AppConstants.SUPPORTS_JELLY_BEAN){
			mTabsContainer.setBackground(rootBackground);
		} else {
			mTabsContainer.setBackgroundDrawable(rootBackground);	
		}
		
		this.addView(mTabsContainer);
		
		mTabViewContainer = new CTContainerClear(context, null, XLayoutAttribute.Edge);
		mTabViewContainer.setTopMargin(0);
		mTabViewContainer.setBottomPadding(0);
		mTabViewContainer.init();
		// The content container is added after the button row.
		this.addView(mTabViewContainer);
		
		mSelectedTabDrawable = FileUtils.getDrawable(mContext, "back_toolbar_" + Instance.getSelectedInstanceId(this.getSettings()) + ".png");
		

	}

	/**
	 * Main method for adding tab views to ur tabbed container
	 * @param tabView Should contain a title, indicating the text to be shown on the tab, also 
	 * should contain the view for the contents of the tab
	 */
	public void addTab(ITabContainer tabView) {

		// A null tab is ignored and does not use up an id.
		if (tabView != null) {

			// The new id is the current tab count. Example: the first tab gets 0, the second gets
			// 1.
			Integer newTabID = mTabs.size();

			final CTComponentButton tabButton = new CTComponentButton(mContext, this, 1);
			tabButton.setText(tabView.getTabTitle());
			tabButton.setTag(newTabID);
			tabButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int tabID = (Integer)v.getTag();
					
					setSelectedTab(tabID);
				}
			});
			

			if (newTabID != 0) {

				// Every tab after the first starts hidden, so only the first tab's content shows
				// at first.
				tabView.getTabView().setVisibility(View.GONE);
				
				tabButton.setTextColor(mTabTextColor);
				tabButton.setBackgroundDrawableByFilename("back_toolbar_tab.png");
				tabButton.setBackgroundDrawable(null);
			} else {
				tabButton.setTextColor(mTabSelectedTextColor);
				tabButton.setBackgroundDrawableByFilename("back_toolbar_tab.png");
			}
			

			mTabs.add(new Tab(newTabID, tabButton, tabView));

			
			// The tab's content view joins the shared content container, where selection toggles
			// its visibility.
			mTabViewContainer.addView(tabView.getTabView());
			
			mTabsContainer.addView(tabButton);
		}
	}

	public void setSelectedTab(int tabID) {

		// Example: selecting id 1 out of three tabs shows tab 1's view and hides the views of tabs
		// 0 and 2.
		for (int i = 0; i < mTabs.size() ; i++) {

			if (mTabs.get(i).id == tabID){
				mTabs.get(i).setSelected(true);
			} else {
				mTabs.get(i).setSelected(false);
			}
		}
	}

	/**
	 * Represents each individual tab in the CTContainerTabsOld class. Manages the
	 * Tab view and it's title / button and hide/show states
	 */
	public class Tab {

		public int id;
		public CTComponentButton button;
		public ITabContainer tabView;

		public Tab(int id, CTComponentButton button, ITabContainer tabView) {
			this.id = id;
			this.button = button;
			this.tabView = tabView;

		}

		public void setSelected(boolean selected) {

			if (selected) {

				// Content views are only shown or hidden when getTabView() returns one.
				if (this.tabView.getTabView() != null) {
					this.tabView.getTabView().setVisibility(View.VISIBLE);
				}

				this.button.setTextColor(mTabSelectedTextColor);
				this.button.setBackgroundDrawableByFilename("back_toolbar_tab.png");

			} else {
				if (this.tabView.getTabView() != null) {
					this.tabView.getTabView().setVisibility(View.GONE);
				}
				
				this.button.setTextColor(mTabTextColor);
				this.button.setBackgroundDrawableByFilename("back_toolbar_tab.png");
				// In the unselected look, the button ends up with no background drawable.
				this.button.setBackgroundDrawable(null);				
			}

		}

	}

	/**
	 * @return Container that the Tab View's "views" live in. hides and
	 *         shows the current selected tab content
	 */
	public CTContainerClear getmTabViewContainer() {
		return mTabViewContainer;
	}
	
    @Override
    public View getTabView() {
	    // Returns null, so this container has no content view to offer when used as a tab itself.
	    return null;
    }
	
}
