/*
 * A horizontally scrolling row of date-interval buttons, built from a cursor and styled with skin
 * images for the background, the scroll arrows and the button states. Calls must come in order.
 * initialize sets the skin path, views and colors. loadDateSlider creates the inner row container
 * once. refilterSliderBar rebuilds the buttons and depends on that container. Each button carries
 * its interval id, start date and end date as view tags. A click recolors the selection, stores
 * the clicked button's pixel offset as "scrollWidth" in settings and notifies the
 * OnSliderChangeListener. After each rebuild a one-shot layout listener scrolls back to that
 * stored offset.
 */
package com.obvavia.cventconnect.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.drawables.SliderBarStateListDrawable;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

import java.io.File;

public class DateSliderView extends LinearLayout implements AdapterView.OnItemSelectedListener {
	private Context 			mContext;
	/**
	 * Inner listeners need the view itself, since this inside them refers to the listener object.
	 */
	private DateSliderView 		mDateSliderView;
	private LinearLayout 		mScrollLayout;

	private OnSliderChangeListener  	mSliderBarListener;
	private HorizontalScrollView 		mScrollView;
	private RelativeLayout 				mSliderBarLayout;
	private String 						mButtonTextColor;
	private String 						mSelectedButtonTextColor;
	private String 						mSkinPath;

	/**
	 * Dates of the interval whose id matched selectedID in the last refilterSliderBar; unchanged
	 * when nothing matched.
	 */
	protected long mCurrentStartDate;
	protected long mCurrentEndDate;
	
	private Drawable mSliderRight = null;
	private Drawable mSliderLeft = null;
	/**
	 * Unscaled margin applied to the left and right of each button through
	 * SeedUtils.getScaledPixels.
	 */
	private int mSetMargins = 0;

	public DateSliderView(Context context) {
		super(context);
		mContext = context;
		mDateSliderView = this;
	}

	public DateSliderView(Context context, AttributeSet aSet) {
		super(context, aSet);
		mContext = context;
		mDateSliderView = this;
	}

	public void initialize(SeedPreferences settings, String skin) {
		File cacheDir = FileUtils.getCacheDirectory(mContext, "skins", false, true);
		StringBuilder sb = new StringBuilder(cacheDir.getPath());
		sb.append("/");
		sb.append(skin);
		sb.append("/%1$s");
		mSkinPath = sb.toString();
		this.setOrientation(LinearLayout.VERTICAL);
		mScrollView = (HorizontalScrollView) findViewById(R.id.filter_scoll);
		mSliderBarLayout = (RelativeLayout) findViewById(R.id.slider_bar_layout);

		// Colors are kept as setting strings and parsed by ColorUtils.parseColorSetting each time
		// a button is colored.
		mButtonTextColor = settings.getString("ButtonTextColor", "ff000000");
		mSelectedButtonTextColor = settings.getString("ButtonTextSelectedColor", "ffffffff");

		// Both image setters format mSkinPath, so they must run after it is built above.
		setSideIndicators();
		setBackground();
	}
	
	public void setBackground(){
		Resources r = EventApplication.getContext().getResources();
		ImageView imageBack = (ImageView) this.findViewById(R.id.imagebackground);
		imageBack.setImageDrawable(new BitmapDrawable(r,String.format(mSkinPath, "back_filter.png")));
	}
	
	public void setSideIndicators()
	{
		Resources r = EventApplication.getContext().getResources();
		mSliderRight = new BitmapDrawable(
				r,
				String.format(mSkinPath, "ind_slider_right.png"));
		mSliderLeft = new BitmapDrawable(
				r,
				String.format(mSkinPath, "ind_slider_left.png"));
		
		// The arrow images are set only when the slider bar layout was found in initialize.
		if(mSliderLeft != null && mSliderRight != null && mSliderBarLayout != null)
		{
			ImageView leftScroll = (ImageView) this.findViewById(R.id.left_scroll);
			leftScroll.setImageDrawable(mSliderLeft);
			ImageView rightScroll = (ImageView) this.findViewById(R.id.right_scroll);
			rightScroll.setImageDrawable(mSliderRight);
		}						
	}

	public void setOnSliderBarChangeListener(OnSliderChangeListener listener) {
		mSliderBarListener = listener;
	}

	public void loadDateSlider() {
		if (mSliderBarLayout != null) {
			ViewGroup filterScroll = (ViewGroup) this.findViewById(R.id.filter_scoll);
			// The inner horizontal row is added only while the scroll view is empty, so repeated
			// calls do not stack containers.
			if (filterScroll.getChildCount() == 0) {
				mScrollLayout = new LinearLayout(mContext);
				mScrollLayout.setOrientation(LinearLayout.HORIZONTAL);
				mScrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				filterScroll.addView(mScrollLayout);
			}
			mSliderBarLayout.setVisibility(VISIBLE);
		} else {
			// Without a slider bar layout the whole view is hidden.
			setVisibility(GONE);
		}
		requestLayout();
	}

	public void refilterSliderBar(final Cursor sliderBarCursor, long selectedID, final SeedPreferences settings) {
		// Every refilter starts from an empty row; mScrollLayout must already exist from
		// loadDateSlider.
		mScrollLayout.removeAllViews();

		if (sliderBarCursor != null) {			
			if (sliderBarCursor.moveToFirst()) {
				
				do {
					final Button b = new Button(mContext);

					b.setText(sliderBarCursor.getString(sliderBarCursor.getColumnIndex("Name")));
					b.setTextAppearance(mContext, R.style.slider_bar_filter_text);
					b.setTextColor(ColorUtils.parseColorSetting(mButtonTextColor));

					b.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tags come back as Long because the long values were boxed by setTag
							// when the button was built.
							Long id = (Long) v.getTag(R.id.tag_time_interval_id);
							Long startDate = (Long) v.getTag(R.id.tag_time_interval_startdate);
							Long endDate = (Long) v.getTag(R.id.tag_time_interval_enddate);

							// Sums the widths of the buttons before the clicked one. With widths
							// 120 and 80 ahead of a clicked third button, 200 is saved. Margins
							// are not counted.
							int scrollwidth = 0;
							for (int i = 0; i < mScrollLayout.getChildCount(); i++) {
								Button child = (Button) mScrollLayout.getChildAt(i);
								if ((Long) child.getTag(R.id.tag_time_interval_id) == id) {
									child.setSelected(true);
									child.setTextColor(ColorUtils.parseColorSetting(mSelectedButtonTextColor));
									// commit writes synchronously, so the offset is stored before
									// the listener below runs.
									settings.edit().putInt("scrollWidth", scrollwidth).commit();
								} else {
									child.setTextColor(ColorUtils.parseColorSetting(mButtonTextColor));
									child.setSelected(false);
									scrollwidth += child.getWidth();
								}
							}

							// The listener is optional; without it a click only changes the
							// selection and the saved offset.
							if (mSliderBarListener != null) {
								mSliderBarListener.onSliderBarFilterChanged(v, id, startDate, endDate);
							}
						}
					});
					
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					
					lp.setMargins(SeedUtils.getScaledPixels(mSetMargins, mContext),0,SeedUtils.getScaledPixels(mSetMargins, mContext), 0);
					b.setLayoutParams(lp);
					b.setPadding(0, 0, 0, 0);
					// Each button gets its own state-list drawable so its selected look follows
					// its own state.
					b.setBackgroundDrawable(new SliderBarStateListDrawable(mContext, mSkinPath));
					long id = sliderBarCursor.getLong(sliderBarCursor.getColumnIndex("_id"));
					long startDate = sliderBarCursor.getLong(sliderBarCursor.getColumnIndex("StartDate"));
					long endDate = sliderBarCursor.getLong(sliderBarCursor.getColumnIndex("EndDate"));

					// The first row is selected by default. It gets the selected state but keeps
					// the normal text color.
					if (sliderBarCursor.isFirst()) {
						b.setSelected(true);
					}
										
					// When a later row matches, child 0 is deselected so only one button stays
					// selected. If the first row matches, no child exists yet and nothing is
					// deselected.
					if(id == selectedID)
					{
						b.setSelected(true);
						b.setTextColor(ColorUtils.parseColorSetting(mSelectedButtonTextColor));
						if (mScrollLayout.getChildAt(0) != null) {
							mScrollLayout.getChildAt(0).setSelected(false);
						}
						mCurrentStartDate = startDate;
						mCurrentEndDate = endDate;
					}

					// The tags are set after the click listener is attached, but the listener
					// reads them only when clicked.
					b.setTag(R.id.tag_time_interval_id, id);
					b.setTag(R.id.tag_time_interval_startdate, startDate);
					b.setTag(R.id.tag_time_interval_enddate, endDate);
					
					mScrollLayout.addView(b);
				} while (sliderBarCursor.moveToNext());
				
				// Button widths are known only after layout, so the scroll to the saved offset
				// waits for the next global layout pass.
				ViewTreeObserver viewTreeObserver = getViewTreeObserver();

				if (viewTreeObserver.isAlive()) {
					viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@SuppressLint("NewApi")
								@Override
								public void onGlobalLayout() {
									// The listener removes itself on its first call, so the scroll
									// happens once per rebuild. Older APIs only have the
									// removeGlobalOnLayoutListener name.
									if (Build.VERSION.SDK_INT < 16)
									/* API level 16 is Jelly Bean */{
										mDateSliderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									} else {
										mDateSliderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									}
									// Scrolls to the offset saved by the last click, or to 0 if
									// none was saved.
									mScrollView.smoothScrollTo(settings.getInt("scrollWidth", 0), 0);
								}
							});
				}

			}
		} else {
			// A null cursor hides the bar; the old buttons were already removed above.
			mSliderBarLayout.setVisibility(GONE);
		}
	}

	/**
	 * Receives the clicked button and the interval's id and dates taken from its tags.
	 */
	public interface OnSliderChangeListener {
		public void onSliderBarFilterChanged(View selected, long id, long startDate, long endDate);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Depends on mScrollLayout having been created by loadDateSlider.
	 */
	public int getNumSlidebarChildren() {
		return mScrollLayout.getChildCount();
	}

	public LinearLayout getmScrollLayout() {
		return mScrollLayout;
	}

	public long getCurrentStartDate() {
		return mCurrentStartDate;
	}

	public long getCurrentEndDate() {
		return mCurrentEndDate;
	}
}
