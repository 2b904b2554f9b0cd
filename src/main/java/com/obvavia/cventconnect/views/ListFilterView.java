/*
 * Builds a vertical filter strip with up to three bars: a tab bar of image buttons, a horizontally
 * scrolling slider bar of buttons built from a cursor, and a spinner drop bar. Selections are
 * reported through OnFilterChangeListener callbacks. Callers set backgrounds, indicators and
 * margins, then call initialize, which inflates the bars in the order read from settings and wires
 * their listeners. One of the loadFilters overloads then fills each bar and shows or hides it.
 * refilterSliderBar rebuilds the slider buttons later and relies on the scroll row that
 * loadFilters creates.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.adapters.TabBarCursorAdapter;
import com.obvavia.cventconnect.drawables.SliderBarStateListDrawable;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.File;

public class ListFilterView extends LinearLayout implements AdapterView.OnItemSelectedListener {

	/**
	 * Each bar reports something different: the slider bar gives the row _id of the tapped button,
	 * the tab bar gives the adapter id and position, and the drop bar gives the spinner item id.
	 */
	public interface OnFilterChangeListener {
		void onSliderBarFilterChanged(View v, long id);

		void onTabBarFilterChanged(View v, long id, int position);

		void onDropBarFilterChanged(View v, long eventId, String timeZone);
	}

	private Context mContext;
	private RelativeLayout mSliderBarLayout;
	private RelativeLayout mDropBarLayout;
	private LinearLayout mTabBarLayout;
	private LinearLayout mScrollLayout;
	private HorizontalScrollView mScrollView;
	/**
	 * Each bar has its own listener, and any of them may be null; that bar's selections then go
	 * unreported.
	 */
	private OnFilterChangeListener mDropBarListener;
	private OnFilterChangeListener mTabBarListener;
	private OnFilterChangeListener mSliderBarListener;
	/**
	 * When true, the slider bar is shown even with a null or empty cursor, so its buttons can be
	 * filled in later with refilterSliderBar.
	 */
	private boolean mSliderLazyLoad;

	private Spinner mDropdown;
	private ButtonListView mImageButtonList;
	private Drawable mSliderBarBackground = null;
	private Drawable mTabBarBackground = null;
	private Drawable mDropBarBackground = null;
	private Drawable mSliderRight = null;
	private Drawable mSliderLeft = null;
	/**
	 * Horizontal margin for each slider button, passed through SeedUtils.getScaledPixels when the
	 * buttons are built.
	 */
	private int mSetMargins = 0;
	private long mID;
	/**
	 * Format template "<skins dir>/<skin>/%1$s" built in initialize. The %1$s slot takes an image
	 * file name, and the template is handed to each SliderBarStateListDrawable.
	 */
	private String mSkinPath;
	private Button mScrollButton;

	private String mButtonTextColor;
	private String mSelectedButtonTextColor;

	public ListFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		// Reads the three bar backgrounds by index from the ListFilterView styleable: 0 is the
		// slider bar, 1 the tab bar and 2 the drop bar. They only take effect when initialize
		// applies them.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ListFilterView);
		mSliderBarBackground = a.getDrawable(0);
		mTabBarBackground = a.getDrawable(1);
		mDropBarBackground = a.getDrawable(2);

		a.recycle();
	}

	/**
	 * Created from code with no backgrounds, so call setBackgrounds before initialize to give the
	 * bars one.
	 */
	public ListFilterView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Must run before any loadFilters or set*Adapter call, because those use the layouts and views
	 * found here. Backgrounds and slider indicators set after this call are not applied.
	 */
	public void initialize(SeedPreferences settings, String settingPrefix,
			String skin) {
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		File skinsDir = FileUtils.getCacheDirectory(mContext, "skins", false,
				true);
		StringBuilder sb = new StringBuilder(skinsDir.getPath());
		sb.append("/");
		sb.append(skin);
		sb.append("/%1$s");
		mSkinPath = sb.toString();

		// Colors are kept as setting strings and parsed with ColorUtils each time a slider button
		// is painted.
		mButtonTextColor = settings.getString("ButtonTextColor", "ff000000");
		mSelectedButtonTextColor = settings.getString(
				"ButtonTextSelectedColor", "ffffffff");

		// "<prefix>BarOrder" holds a comma list such as "slider,drop", matched without regard to
		// case. Each known token inflates that bar at the bottom, so the list fixes the
		// top-to-bottom order, and unknown tokens are skipped. A bar left out is never found
		// below, so its field stays null and later code skips it. A missing or empty setting, or
		// an empty prefix, inflates all three bars as tab, slider, drop.
		if (!StringUtils.isNullOrEmpty(settingPrefix)) {
			TextUtils.SimpleStringSplitter stringSplit = new TextUtils.SimpleStringSplitter(
					',');
			stringSplit.setString(settings.getString(settingPrefix
					+ "BarOrder", ""));
			if (stringSplit.hasNext()) {
				do {
					String bar = stringSplit.next();
					if (bar.equalsIgnoreCase("button"))
						layoutInflater.inflate(R.layout.list_filter_tab_bar,
								this);

					else if (bar.equalsIgnoreCase("slider"))
						layoutInflater.inflate(R.layout.list_filter_slider_bar,
								this);

					else if (bar.equalsIgnoreCase("drop"))
						layoutInflater.inflate(R.layout.list_filter_drop_bar,
								this);
				} while (stringSplit.hasNext());
			} else {
				layoutInflater.inflate(R.layout.list_filter_tab_bar, this);
				layoutInflater.inflate(R.layout.list_filter_slider_bar, this);
				layoutInflater.inflate(R.layout.list_filter_drop_bar, this);
			}
		} else {
			layoutInflater.inflate(R.layout.list_filter_tab_bar, this);
			layoutInflater.inflate(R.layout.list_filter_slider_bar, this);
			layoutInflater.inflate(R.layout.list_filter_drop_bar, this);
		}

		// The tab bar's ButtonListView is created here and filled later by setTabBarAdapter.
		mTabBarLayout = (LinearLayout) findViewById(R.id.tab_bar_layout);
		if (mTabBarLayout != null) {
			if (mTabBarBackground != null)
				mTabBarLayout.setBackgroundDrawable(mTabBarBackground);

			mImageButtonList = new ButtonListView(mContext);

			mImageButtonList.setClickable(true);
			mImageButtonList.setFocusable(true);

			// Taps on a tab go straight to the tab listener with the adapter's id and position.
			mImageButtonList
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parentView,
								View selectedItemView, int position, long id) {

							if (mTabBarListener != null)
								mTabBarListener.onTabBarFilterChanged(
										selectedItemView, id, position);
							mID = -1;

						}

						public void onNothingSelected(AdapterView<?> parentView) {

						}
					});

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mTabBarLayout.addView(mImageButtonList, lp);
		}

		mScrollView = (HorizontalScrollView) findViewById(R.id.filter_scoll);
		mSliderBarLayout = (RelativeLayout) findViewById(R.id.slider_bar_layout);
		// Indicators from setSliderIndicators are applied only when a slider background was set as
		// well.
		if (mSliderBarBackground != null && mSliderBarLayout != null) {
			mSliderBarLayout.setBackgroundDrawable(mSliderBarBackground);
			ImageView left = (ImageView) findViewById(R.id.left_scroll);
			left.setBackgroundDrawable(mSliderLeft);
			ImageView right = (ImageView) findViewById(R.id.right_scroll);
			right.setBackgroundDrawable(mSliderRight);
		}
		mDropBarLayout = (RelativeLayout) findViewById(R.id.drop_bar_layout);
		if (mDropBarBackground != null && mDropBarLayout != null)
			mDropBarLayout.setBackgroundDrawable(mDropBarBackground);

		// This view is itself the spinner's listener, so drop bar selections arrive in
		// onItemSelected.
		mDropdown = (Spinner) findViewById(R.id.filter_dropdown);
		if (mDropdown != null)
			mDropdown.setOnItemSelectedListener(this);

	}

	/**
	 * Passing no data hides the tab bar and the drop bar, and hides the slider bar unless lazy
	 * loading is on.
	 */
	public void loadFilters() {
		loadFilters(null, -1, null, (TabBarCursorAdapter) null, -1, null);
	}

	public void loadFilters(SimpleCursorAdapter dropBarAdapter) {
		loadFilters(null, -1, null, (TabBarCursorAdapter) null, -1,
				dropBarAdapter);
	}

	public void loadFilters(String buttonTextColor,
			TabBarCursorAdapter tabBarAdapter, int selected,
			SimpleCursorAdapter dropBarAdapter) {
		loadFilters(null, -1, buttonTextColor, tabBarAdapter, selected,
				dropBarAdapter);
	}

	public void loadFilters(Cursor sliderBarCursor, long selected,
			String buttonTextColor, TabBarCursorAdapter tabBarAdapter,
			int tabBarSelected, SimpleCursorAdapter dropBarAdapter) {
		loadFilters(sliderBarCursor, selected, buttonTextColor, null,
				tabBarAdapter, tabBarSelected, dropBarAdapter);
	}

	/**
	 * Every overload ends here. The slider bar is shown when the cursor has rows or lazy loading
	 * is on. The tab and drop bars are each shown only when their adapter holds more than one row,
	 * so a single choice hides that bar. The slider cursor is closed here once read, so callers
	 * must not use it afterwards.
	 */
	public void loadFilters(Cursor sliderBarCursor, long selected,
			String buttonTextColor, String sliderBarSchedButtonName,
			TabBarCursorAdapter tabBarAdapter, int tabBarSelected,
			SimpleCursorAdapter dropBarAdapter) {
		if (mSliderBarLayout != null) {
			if ((sliderBarCursor != null && sliderBarCursor.getCount() > 0)
					|| mSliderLazyLoad) {
				setSliderBarSchedButton(sliderBarSchedButtonName);

				ViewGroup filter = (ViewGroup) findViewById(R.id.filter_scoll);
				// A HorizontalScrollView holds at most one child, so the button row is created
				// only on the first load. Later loads keep the existing buttons and do not read
				// the new cursor's rows; refilterSliderBar is the way to replace them.
				if (filter.getChildCount() == 0) {
					mScrollLayout = new LinearLayout(mContext);
					mScrollLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					mScrollLayout.setLayoutParams(lp);
					filter.addView(mScrollLayout);
					// With lazy loading and no rows, the row stays empty until refilterSliderBar
					// fills it.
					if (sliderBarCursor != null && sliderBarCursor.getCount() > 0) {
						refilterSliderBar(sliderBarCursor, selected);
					}
				}

				if (sliderBarCursor != null && !sliderBarCursor.isClosed()) {
					sliderBarCursor.close();
				}

				mSliderBarLayout.setVisibility(View.VISIBLE);
			} else {
				mSliderBarLayout.setVisibility(View.GONE);
			}
		}

		if (mTabBarLayout != null)
			setTabBarAdapter(tabBarAdapter, tabBarSelected, buttonTextColor);

		if (mDropBarLayout != null) {
			if (dropBarAdapter != null && dropBarAdapter.getCount() > 1) {
				mDropdown.setAdapter(dropBarAdapter);
				mDropBarLayout.setVisibility(View.VISIBLE);
			} else
				mDropBarLayout.setVisibility(View.GONE);
		}

		this.requestLayout();
	}

	/**
	 * Clears the slider row and adds one button per cursor row, labelled from "Name" and tagged
	 * with "_id". The first button starts selected; a row whose _id equals selected takes the
	 * selection and the selected text color, and the first button is deselected. For ids 5, 7, 9
	 * and selected 7, button 5 is selected when added, then button 7 takes over and button 5 is
	 * cleared. With no match, the first button stays selected but keeps the normal text color.
	 * This needs mScrollLayout from loadFilters, and the cursor is not closed here.
	 */
	public void refilterSliderBar(Cursor sliderBarAdapter, long selected) {
		mScrollLayout.removeAllViews();
		if (null != sliderBarAdapter) {
			if (sliderBarAdapter.moveToFirst()) {
				do {
					Button b = new Button(mContext);
					b.setText(sliderBarAdapter.getString(sliderBarAdapter
							.getColumnIndex("Name")));

					b.setTextAppearance(mContext, R.style.slider_bar_filter_text);
					
					b.setTextColor(ColorUtils.parseColorSetting(mButtonTextColor));

					// On a tap, each button in the row is compared by tag with the tapped id. The
					// match is selected and given the selected color, and the rest are reset,
					// before the listener receives the id.
					b.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Long id = (Long) v.getTag();
							for (int i = 0; i < mScrollLayout.getChildCount(); i++) {
								Button child = (Button) mScrollLayout
										.getChildAt(i);
								if ((Long) child.getTag() == id) {
									child.setSelected(true);
									child.setTextColor(ColorUtils
											.parseColorSetting(mSelectedButtonTextColor));
								} else {
									child.setTextColor(ColorUtils
											.parseColorSetting(mButtonTextColor));
									child.setSelected(false);
								}
							}
							if (mSliderBarListener != null)
								mSliderBarListener.onSliderBarFilterChanged(v,
										id);
							mID = -1;
						}
					});

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					// Margins apply only on the left and right. Padding is cleared because the
					// state drawable supplies the button's look.
					lp.setMargins(
							SeedUtils.getScaledPixels(mSetMargins, mContext),
							0,
							SeedUtils.getScaledPixels(mSetMargins, mContext), 0);
					b.setLayoutParams(lp);
					b.setPadding(0, 0, 0, 0);
					b.setBackgroundDrawable(new SliderBarStateListDrawable(
							mContext, mSkinPath));
					long id = sliderBarAdapter.getLong(sliderBarAdapter
							.getColumnIndex("_id"));
					if (sliderBarAdapter.isFirst()) {
						b.setSelected(true);
					}
					if (id == selected) {
						b.setSelected(true);
						b.setTextColor(ColorUtils
								.parseColorSetting(mSelectedButtonTextColor));
						if (mScrollLayout.getChildAt(0) != null)
							mScrollLayout.getChildAt(0).setSelected(false);
					}

					b.setTag(id);

					mScrollLayout.addView(b);
				} while (sliderBarAdapter.moveToNext());

				// After a rebuild the row scrolls back to its start, so the first buttons are in
				// view.
				mScrollView.smoothScrollTo(0, 0);
			}
		} else {
			// A null cursor hides the whole slider bar.
			mSliderBarLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns false when setSliderBarSchedButton never set the button up, which happens when no
	 * name was given.
	 */
	public boolean getScrollButtonState() {
		if (mScrollButton != null)
			return mScrollButton.isSelected();
		else
			return false;
	}

	/**
	 * The tab bar is shown only with more than one row; a null adapter or a single row hides it.
	 */
	public void setTabBarAdapter(TabBarCursorAdapter buttonBarAdapter,
			int buttonBarSelected, String buttonTextColor) {
		if (buttonBarAdapter != null && buttonBarAdapter.getCount() > 1) {
			if (mImageButtonList != null) {
				mImageButtonList.setTextColor(ColorUtils
						.parseColorSetting(buttonTextColor));
				mImageButtonList.setSelection(buttonBarSelected);
				mImageButtonList.setAdapter(buttonBarAdapter);
				mImageButtonList.requestLayout();
			}
			mTabBarLayout.setVisibility(View.VISIBLE);
		} else {
			mTabBarLayout.setVisibility(View.GONE);
		}
	}

	public void setTabBarSelected(int buttonBarSelected) {
		if (mImageButtonList != null) {
			mImageButtonList.setSelection(buttonBarSelected);
			mImageButtonList.requestLayout();
		}
	}

	/**
	 * Finds the spinner row whose _id equals selectedTimezoneID by counting rows from the first.
	 * For ids 3, 8, 12 and selectedTimezoneID 8, the index is 1. A value of 0 or below leaves the
	 * index at 0. selectedName becomes the spinner prompt, and the bar is shown only with more
	 * than one row.
	 */
	@SuppressWarnings("deprecation")
	public void setDropBarAdapter(SimpleCursorAdapter dropBarAdapter,
			String selectedName, long selectedTimezoneID) {
		int index = 0;
		if (dropBarAdapter != null && dropBarAdapter.getCount() > 1) {
			Cursor c = dropBarAdapter.getCursor();
			if (c.moveToFirst() && selectedTimezoneID > 0) {
				do {
					if (c.getLong(c.getColumnIndex("_id")) == selectedTimezoneID)
						break;
					index++;
				} while (c.moveToNext());
			}
			mDropdown.setAdapter(dropBarAdapter);
			mDropdown.setPrompt(selectedName);
			mDropdown.setSelection(index);
			mDropBarLayout.setVisibility(View.VISIBLE);
		} else {
			mDropBarLayout.setVisibility(View.GONE);
		}
	}

	public void setOnSliderBarChangeListener(OnFilterChangeListener l) {
		mSliderBarListener = l;
	}

	public void setOnTabBarChangeListener(OnFilterChangeListener l) {
		mTabBarListener = l;
	}

	public void setOnDropBarChangeListener(OnFilterChangeListener l) {
		mDropBarListener = l;
	}

	/**
	 * Read only in loadFilters, so set it before that call.
	 */
	public void setSliderLazyLoad(boolean status) {
		mSliderLazyLoad = status;
	}

	/**
	 * Read when slider buttons are built, so set it before loadFilters or refilterSliderBar.
	 */
	public void setMargins(int value) {
		mSetMargins = value;
	}

	/**
	 * Applied only in initialize, so call this before it.
	 */
	public void setBackgrounds(Drawable sliderBarBackground,
			Drawable tabBarBackground, Drawable dropBarBackground) {
		mSliderBarBackground = sliderBarBackground;
		mTabBarBackground = tabBarBackground;
		mDropBarBackground = dropBarBackground;
	}

	public void setSliderIndicators(Drawable right, Drawable left) {
		mSliderRight = right;
		mSliderLeft = left;
	}

	/**
	 * Acts only with a non-empty name. The filter_scroll_button from the slider layout gets the
	 * name, the slider text style and a skin drawable, and is made visible. Each tap flips its
	 * selected state and reports the fixed id -1000 to the slider listener.
	 */
	private void setSliderBarSchedButton(String sliderBarSchedButtonName) {
		if (!StringUtils.isNullOrEmpty(sliderBarSchedButtonName)) {
			mScrollButton = (Button) findViewById(R.id.filter_scroll_button);
			mScrollButton.setText(sliderBarSchedButtonName);
			mScrollButton.setTextAppearance(mContext,
					R.style.slider_bar_filter_text);
			mScrollButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					v.setSelected(!v.isSelected());
					if (mSliderBarListener != null)
						mSliderBarListener.onSliderBarFilterChanged(v, -1000);
					mID = -1;
				}
			});
			mScrollButton.setBackgroundDrawable(new SliderBarStateListDrawable(
					mContext, mSkinPath));
			mScrollButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On a drop bar selection, the spinner item id is stored in mID and passed to the drop
	 * listener.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		mID = id;
		String name = "";
		if (mDropBarListener != null)
			mDropBarListener.onDropBarFilterChanged(view, mID, name);
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
