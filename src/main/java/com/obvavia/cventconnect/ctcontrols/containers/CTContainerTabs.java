/*
 * A fragment that shows paged content in a ViewPager under a header, which is either a row of tab
 * buttons or a title strip. The Context constructor builds the tab strip, the pager and the title
 * strip up front, with both headers hidden; the no-argument constructor leaves them null, and most
 * methods here dereference them. onCreateView inflates the layout, places the tab strip above the
 * pager, puts the title strip inside the pager and attaches the stored adapter. setTabCount
 * chooses which header to show. Swipes in the pager and taps on tab buttons keep the selected tab
 * in step in both directions.
 */
package com.obvavia.cventconnect.ctcontrols.containers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.CTPagerTitleStrip;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.activities.interfaces.ITabContainer;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.fragments.BaseFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedUtils;

import java.util.ArrayList;

public class CTContainerTabs extends BaseFragment {

	private Context mContext;

	private PagerAdapter mAdapter;

	@SuppressWarnings("unused")
	private RelativeLayout mRootLayout;

	private CTPagerTitleStrip mPagerTitleStrip;

	private CTContainerTabStrip mPagerTabStrip;

	private ViewPager mPager;


	public static final String TOOLBAR_SELECTED_TEXT_COLOR_SETTING = "ToolbarTextSelectedColor";
	public static final String TOOLBAR_TEXT_COLOR_SETTING = "ToolbarTextColor";


	public CTContainerTabs(Context context) {
		// Runs the no-argument constructor first, so the layout id is set before the views are
		// built.
		this();

		mContext = context;

		mPagerTabStrip = new CTContainerTabStrip(mContext);
		mPagerTabStrip.setVisibility(View.GONE);

		mPager = new ViewPager(mContext);

		mPagerTitleStrip = new CTPagerTitleStrip(mContext);
		mPagerTitleStrip.setVisibility(View.GONE);
		// Keeps the tab strip's highlighted button in step with swipes. onCreateView installs an
		// identical listener again.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				mPagerTabStrip.setSelectedTab(position);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	public CTContainerTabs() {
		super();

		// onCreateView inflates this layout id.
		this.setLayoutID(R.layout.tabbed_data_list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container to attach to, no view is created.
		if (container == null) {
			return null;
		}

		// The cast requires the root of the inflated layout to be a RelativeLayout.
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				this.getLayoutID(), container, false);

		// The id is set so the pager's BELOW rule can refer to the tab strip.
		mPagerTabStrip.setId(R.id.tab_strip);
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.height = ViewPager.LayoutParams.WRAP_CONTENT;
		params.width = ViewPager.LayoutParams.FILL_PARENT;
		params.gravity = Gravity.TOP;
		view.addView(mPagerTabStrip, params);

		mPager.setId(R.id.tab_pager);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the pager under the tab strip in the root layout.
		rParams.addRule(RelativeLayout.BELOW, R.id.tab_strip);
		view.addView(mPager, rParams);

		mPagerTitleStrip.setId(R.id.title_strip);
		ViewPager.LayoutParams p = new ViewPager.LayoutParams();
		p.height = ViewPager.LayoutParams.WRAP_CONTENT;
		p.width = ViewPager.LayoutParams.FILL_PARENT;
		p.gravity = Gravity.TOP;
		// The title strip is added to the pager itself, not to the root layout.
		mPager.addView(mPagerTitleStrip, p);

		// This replaces any listener set earlier through setOnPageChangeListener before the view
		// was created.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				mPagerTabStrip.setSelectedTab(position);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		// Attaches whatever adapter setAdapter stored earlier, which may still be null if none was
		// given.
		mPager.setAdapter(mAdapter);

		return view;
	}

	public CTPagerTitleStrip getPagerTitleStrip() {
		return mPagerTitleStrip;
	}

	public CTContainerTabStrip getPagerTabStrip() {
		return mPagerTabStrip;
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	public void setCurrentItem(int position) {
		mPager.setCurrentItem(position);
	}

	public void setAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		// When the pager already exists, the adapter is applied immediately; otherwise
		// onCreateView attaches it later.
		if (mPager != null) {
			mPager.setAdapter(adapter);
		}
	}

	public void setOnPageChangeListener(
			ViewPager.OnPageChangeListener listener) {
		// This replaces the listener that syncs the tab strip, so the strip no longer follows
		// swipes unless the new listener does that itself.
		mPager.setOnPageChangeListener(listener);
	}

	public void setTabTitles(String[] tabTitles) {
		// Each title may contain '|'; only the text before the first '|' appears on the button.
		mPagerTabStrip.setTabTitles(tabTitles);
	}

	/**
	 * Example: a count of 2 shows the tab buttons, 3 or more shows the title strip, and 0 or 1
	 * hides both headers.
	 */
	public void setTabCount(int pageCount) {

		if (pageCount == 2) {
			mPagerTabStrip.setVisibility(View.VISIBLE);
			mPagerTitleStrip.setVisibility(View.GONE);
			// Only this branch links the strip to the pager. Otherwise, tapping a tab button just
			// logs an error instead of changing pages.
			mPagerTabStrip.setPager(mPager);
			mPager.setCurrentItem(0);

		} else if (pageCount > 2) {
			mPagerTitleStrip.setVisibility(View.VISIBLE);
			mPagerTabStrip.setVisibility(View.GONE);

		} else {
			mPagerTitleStrip.setVisibility(View.GONE);
			mPagerTabStrip.setVisibility(View.GONE);
		}
	}

	public void refreshTabColors() {
		// Recolors the title strip from the adapter and the pager's current position.
		mPagerTitleStrip.setTabTextColors(mAdapter, mPager.getCurrentItem());

	}

	public void setTabsVisibility(int state) {
		// Applies the same visibility to both headers, overriding the choice made by setTabCount.
		mPagerTabStrip.setVisibility(state);
		mPagerTitleStrip.setVisibility(state);
	}


	/**
	 * Standard Tab Strip for setting up and controlling current view.
	 */
	public class CTContainerTabStrip extends CTContainerClear {

		private Context mContext;

		/**
		 * Each tab's id equals its position in this list, because ids come from the list size and
		 * the list is cleared along with the buttons.
		 */
		private ArrayList<Tab> mTabs = new ArrayList<Tab>();

		private Drawable mSelectedTabDrawable;

		/**
		 * The horizontal row that holds one button per tab.
		 */
		private CTContainerHorizontal mTabsContainer;

		private int mTabTextColor;
		private int mTabSelectedTextColor;

		private ViewPager mPager;

		public CTContainerTabStrip(Context context) {
			this(context, null, XLayoutAttribute.Edge, null);
		}

		public CTContainerTabStrip(Context context, AttributeSet attrs) {
			this(context, null, XLayoutAttribute.Edge, attrs);
		}

		public CTContainerTabStrip(Context context,
				ICTParentContainer containerBase) {
			this(context, null, XLayoutAttribute.Edge, null);

		}

		@SuppressLint("NewApi")
		public CTContainerTabStrip(Context context,
				ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt,
				AttributeSet attrs) {
			// No parent container is passed up, so the strip takes no margin from a parent.
			super(context, null, xLayoutAtt, attrs);

			this.setXPaddingForChildren(0);
			this.setTopMargin(0);
			// Reapplies the margins and padding after the two values set just above.
			init();
			mContext = context;

			mTabTextColor = ColorUtils.parseColorSetting(this
					.getSettings()
					.getString(CTContainerTabs.TOOLBAR_TEXT_COLOR_SETTING,
							"#ff000000"));
			mTabSelectedTextColor = ColorUtils.parseColorSetting(this
					.getSettings().getString("ToolbarTextSelectedColor",
							"#ffffffff"));

			mTabsContainer = new CTContainerHorizontal(context, this);
			mTabsContainer.setTopMargin(0);
			mTabsContainer.setBottomPadding(0);
			mTabsContainer.init();
			// Five unscaled units converted to pixels, used on all four sides of the button row.
			int padding = SeedUtils.getScaledPixels(5, this.getContext());
			mTabsContainer.setPadding(padding, padding,
					padding, padding);

			// The background file name includes the selected instance id from the settings.
			Drawable rootBackground = FileUtils
					.getDrawable(mContext, "back_toolbar_"
							+ Instance.getSelectedInstanceId(this.getSettings())
							+ ".png");

			// setBackground needs Jelly Bean or later; older versions fall back to
			// setBackgroundDrawable.
			if (AppConstants.SUPPORTS_JELLY_BEAN) {
				mTabsContainer.setBackground(rootBackground);
			} else {
				mTabsContainer.setBackgroundDrawable(rootBackground);
			}

			this.addView(mTabsContainer);
			mSelectedTabDrawable = FileUtils.getDrawable(mContext,
					"back_toolbar_tab.png");

		}

		/**
		 * Adds a new tab to the Tab Strip and sets the selected state if
		 * necessary
		 * 
		 * @param tabTitle
		 */
		public void addTab(final String tabTitle) {

			// The new id is the current tab count. Example: with two tabs already present, the
			// next tab gets id 2.
			Integer newTabID = mTabs.size();

			// The title is split on '|', and only the first segment becomes the button text.
			// Example: "Agenda|x" shows "Agenda".
			TextUtils.SimpleStringSplitter sp = new TextUtils.SimpleStringSplitter(
					'|');
			sp.setString(tabTitle);

			final CTComponentButton tabButton = new CTComponentButton(mContext,
					this, 1);
			tabButton.setText(sp.next());
			// The tag carries the tab id to the click handler below.
			tabButton.setTag(newTabID);
			tabButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int tabID = (Integer) v.getTag();

					setSelectedTab(tabID);
					// The pager is only set when setTabCount is called with 2.
					if (mPager != null)
						mPager.setCurrentItem(tabID);
					else
						Log.e("CTContainerTabs", "Can't change view, pager hasn't been set.");
				}
			});

			// The first tab starts with the selected look; later tabs get the same look as
			// Tab.setSelected(false).
			if (newTabID != 0) {

				tabButton.setTextColor(mTabTextColor);
				tabButton.setBackgroundDrawableByFilename("back_toolbar_tab.png");
				// In the unselected look, the button ends up with no background drawable.
				tabButton.setBackgroundDrawable(null);
			} else {
				tabButton.setTextColor(mTabSelectedTextColor);
				tabButton.setBackgroundDrawableByFilename("back_toolbar_tab.png");
			}

			mTabs.add(new Tab(newTabID, tabButton));

			mTabsContainer.addView(tabButton);
		}

		/**
		 * Use to set the selected tab of the Tab Strip
		 * 
		 * @param tabID
		 */
		public void setSelectedTab(int tabID) {

			// Every tab is updated, so exactly the tab with a matching id looks selected. An id
			// that matches no tab leaves all tabs unselected.
			for (int i = 0; i < mTabs.size(); i++) {

				if (mTabs.get(i).id == tabID) {
					mTabs.get(i).setSelected(true);
				} else {
					mTabs.get(i).setSelected(false);
				}
			}
		}

		@Override
		public View getTabView() {
			// Returns null, so the strip does not supply a view to be used as tab content.
			return null;
		}

		/**
		 * Represents the contents of the tab in the Tab Strip. Manages
		 * selection state
		 */
		public class Tab {

			public int id;
			public CTComponentButton button;
			public ITabContainer tabView;

			public Tab(int id, CTComponentButton button) {
				this.id = id;
				this.button = button;

			}

			public void setSelected(boolean selected) {

				// Both branches set the same background file, but the unselected branch then
				// clears the background.
				if (selected) {

					this.button.setTextColor(mTabSelectedTextColor);
					this.button.setBackgroundDrawableByFilename("back_toolbar_tab.png");

				} else {

					this.button.setTextColor(mTabTextColor);
					this.button.setBackgroundDrawableByFilename("back_toolbar_tab.png");
					this.button.setBackgroundDrawable(null);
				}

			}

		}

		public void setTabTitles(String[] tabTitles) {

			// Clearing the list and the buttons together restarts ids at 0, so they keep matching
			// positions.
			mTabs.clear();
			mTabsContainer.removeAllViews();

			for (int i = 0; i < tabTitles.length; i++) {
				addTab(tabTitles[i]);
			}

		}

		public void setPager(ViewPager pager) {
			// Once set, button taps also move the pager to the tapped page.
			mPager = pager;
		}
	}
}
