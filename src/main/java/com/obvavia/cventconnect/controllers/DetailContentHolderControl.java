/*
 * Wraps a supplied child view group in a bordered container with an optional title tab and a show
 * more/less bar, all colored from preference settings. After the child's first layout, setHeight
 * records the child's full height. If the scaled minimum height is smaller, it clips the container
 * to that minimum and reveals the bar. Clicking the bar first asks the optional callback and then
 * toggles expand or collapse. Both post their state change and resize or animate the container
 * between the two heights. The show-more view's tag holds the collapsed/expanded state, and
 * forceExpansion pins the content open and hides the bar.
 */
package com.obvavia.cventconnect.controllers;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.TabAlignment;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

public class DetailContentHolderControl extends RelativeLayout {
	private ViewGroup mChildControl;
	private LinearLayout mTabContainer;
	private TextView mTabTextView;
	private TabAlignment mTabAlignment;
	private FrameLayout mChildControlContainer;
	private LinearLayout mShowMoreView;
	private TextView mShowMoreTextView;
	private ImageView mShowMoreArrowImageView;
	/**
	 * Minimum visible height, passed through SeedUtils.getScaledPixels before use; when null,
	 * setHeight never clips the content.
	 */
	private Integer mMinHeight;
	/**
	 * Full child height in pixels, 0 until setHeight captures it; because setHeight only writes it
	 * while it is <= 0, it is captured once.
	 */
	private Integer mMaxHeight;
	private boolean mHasBackground;
	private int mContainerTabColor;
	private int mContainerTabTextColor;
	private int mContainerBackgroundColor;
	private int mContainerBorderColor;
	private int mShowMoreColor;
	private int mShowMoreTextColor;
	/**
	 * Arrow images loaded from the selected skin's cache folder; collapse shows mShowMoreDrawable
	 * and expand shows mShowLessDrawable.
	 */
	private BitmapDrawable mShowMoreDrawable;
	private BitmapDrawable mShowLessDrawable;
	private RelativeLayout mBorderLayout;
	private Context mContext;
	private SeedPreferences mSettings;
	private OnContentHolderListener mCallBack;
	/**
	 * Tag values stored on mShowMoreView; isCollapsed and isExpanded compare by reference, so the
	 * tag must be set to these exact constants.
	 */
	protected static final String STATE_EXPANDED = "showing";
	protected static final String STATE_COLLAPSED = "hiding";
	
	// Shows this control once the embedded list has items and sizes it after layout
	private OnEmbeddedListLoadedListener mEmbeddedListLoadedListener = new OnEmbeddedListLoadedListener() {

		@Override
		public void onEmbeddedListLoaded(int count) {
			// A count of 0 leaves visibility unchanged; only a non-empty list shows the control
			// and schedules a one-time height measurement.
			if (count > 0) {
				setVisibility(View.VISIBLE);
				final ViewTreeObserver observer = getViewTreeObserver();
				if (observer.isAlive()) {
					observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						// This method is called when this View is laid out onscreen and had dimensions
						@SuppressLint("NewApi")
						public void onGlobalLayout() {
							// Remove this Listener, in Android APIs >= 16, use the new API, otherwise use
							// the deprecated one
							ViewTreeObserver vto = getViewTreeObserver();
							if (vto.isAlive()) {
								if (Build.VERSION.SDK_INT < 16) {
									getViewTreeObserver().removeGlobalOnLayoutListener(this);
								} else {
									getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
								// Now View should be laid out such that we can get the dimensions
								setHeight();
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Shows the control when the loader found content and removes it from layout (GONE) otherwise.
	 */
	private OnControlLoadedListener mControlLoadedListener = new OnControlLoadedListener() {
		@Override
		public void onControlListLoaded(boolean found) {
			if (found)
				setVisibility(View.VISIBLE);
			else
				setVisibility(View.GONE);

		}
	};
	/**
	 * Set by forceExpansion; once true, setHeight no longer clips the container or shows the bar.
	 */
	private boolean mIsExpansionForced = false;
	
	public interface OnContentHolderListener {
		/**
		 * Receives the state before the toggle; returning true consumes the click and skips the
		 * built-in expand/collapse.
		 */
		public boolean contentHolderShowMoreClicked(boolean IsCollapsed);
	}

	public interface OnControlLoadedListener {
		public void onControlListLoaded(boolean found);
	}

	public interface OnEmbeddedListLoadedListener {
		public void onEmbeddedListLoaded(int count);
	}

	/**
	 * Inflates the layout into this view and resolves its parts. It reads colors from settings,
	 * using hex ARGB defaults, then styles the control and attaches the child and the click
	 * handler. The scaled padding is applied to the left, top and right only, with a bottom of 0.
	 */
	public DetailContentHolderControl(Context ctx, ViewGroup child, Integer minHeight, boolean hasBackground, String tabText, SeedPreferences settings, OnContentHolderListener callBack, int cellPaddingDPI) {
		super(ctx);
		final LayoutInflater inflater = LayoutInflater.from(ctx);
		inflater.inflate(com.obvavia.cventconnect.R.layout.detail_content_holder_control, this, true);
		int paddingPixels = SeedUtils.getScaledPixels(cellPaddingDPI, ctx);
		setPadding(paddingPixels, paddingPixels, paddingPixels, 0);
		mContext = ctx;
		mMinHeight = minHeight;
		mMaxHeight = 0;
		mSettings = settings;
		mCallBack = callBack;
		mHasBackground = hasBackground;
		mChildControl = child;
		mTabContainer = (LinearLayout) findViewById(com.obvavia.cventconnect.R.id.tab_container);
		mTabTextView = (TextView) findViewById(com.obvavia.cventconnect.R.id.tab_textview);
		mChildControlContainer = (FrameLayout) findViewById(com.obvavia.cventconnect.R.id.child_control_container);
		mShowMoreView = (LinearLayout) findViewById(com.obvavia.cventconnect.R.id.show_more_view);
		mShowMoreTextView = (TextView) findViewById(com.obvavia.cventconnect.R.id.show_more_textview);
		mShowMoreArrowImageView = (ImageView) findViewById(com.obvavia.cventconnect.R.id.show_arrow_imageview);
		mBorderLayout = (RelativeLayout) findViewById(R.id.border_layout);

		mContainerBorderColor = ColorUtils.parseColorSetting(mSettings.getString("DetailContainerBorderColor", "FF474747"));
		mContainerBackgroundColor = ColorUtils.parseColorSetting(mSettings.getString("DetailContainerBackgroundColor", "FFFFFFFF"));
		mTabAlignment = TabAlignment.fromInt(mSettings.getInt("DetailTabAlignment", 1));

		mContainerTabColor = ColorUtils.parseColorSetting(mSettings.getString("ContainerTitleColor", "FF474747"));
		mContainerTabTextColor = ColorUtils.parseColorSetting(mSettings.getString("ContainerTitleTextColor", "FFFFFFFF"));

		mShowMoreColor = ColorUtils.parseColorSetting(mSettings.getString("ShowMoreColor", "FF474747"));
		mShowMoreTextColor = ColorUtils.parseColorSetting(mSettings.getString("ShowMoreTextColor", "FFFFFFFF"));

		setupControl(child, tabText, hasBackground);

		registerListeners();
	}
	
    /**
     * Same as the full constructor with a cell padding of 15, which is scaled to pixels there.
     */
    public DetailContentHolderControl(Context ctx, ViewGroup child, Integer minHeight, boolean hasBackground, String tabText, SeedPreferences settings, OnContentHolderListener callBack) {
        this(ctx, child, minHeight, hasBackground, tabText, settings, callBack, 15);
    }

	private void setupControl(final ViewGroup child, String tabText, boolean hasBackground) {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		
		Resources r = EventApplication.getContext().getResources();
		// Builds a format template cacheDir/skins/<selected skin>/%1$s, which the next lines fill
		// with each arrow file name.
		StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(mContext, "skins", false, true).getPath());
		sb.append("/").append(SeedPreferences.getSelectedSkin(mContext)).append("/%1$s");
		
		mShowMoreDrawable = new BitmapDrawable(r, String.format(sb.toString(), "ind_arrow_show_more.png"));
		// Scales the bitmap for the current screen density so the arrow is not drawn at raw pixel
		// size.
		mShowMoreDrawable.setTargetDensity(metrics);
		mShowLessDrawable = new BitmapDrawable(r, String.format(sb.toString(), "ind_arrow_show_less.png"));
		mShowLessDrawable.setTargetDensity(metrics);

		mShowMoreArrowImageView.setImageDrawable(mShowMoreDrawable);

		if (hasBackground) {
			mChildControlContainer.setBackgroundColor(mContainerBackgroundColor);
			mBorderLayout.setBackgroundColor(mContainerBorderColor);
			// The border layout sits behind the content, so this 2-pixel padding (raw pixels, not
			// scaled) exposes its color as a thin frame.
			mBorderLayout.setPadding(2, 2, 2, 2);	
		}
		
		
		mShowMoreView.setBackgroundColor(mShowMoreColor);
		mShowMoreTextView.setTextColor(mShowMoreTextColor);

		// setting the text and background color
		if (!StringUtils.isNullOrEmpty(tabText)) {
			mTabContainer.setVisibility(View.VISIBLE);
			switch (mTabAlignment) {
			case None:
				mTabContainer.setVisibility(View.GONE);
				break;
			case Center:
				mTabContainer.setGravity(Gravity.CENTER);
				break;
			case Right:
				mTabContainer.setGravity(Gravity.RIGHT);
				break;
			default: // Left
				mTabContainer.setGravity(Gravity.LEFT);
				break;
			}

			// SRC_ATOP tints the tab's existing background drawable while keeping its shape.
			mTabTextView.getBackground().setColorFilter(mContainerTabColor, PorterDuff.Mode.SRC_ATOP);
			mTabTextView.setText(tabText);
			mTabTextView.setTextColor(mContainerTabTextColor);
		}

		if (child != null) {
			mChildControlContainer.addView(child);
			final ViewTreeObserver observer = child.getViewTreeObserver();
			if (observer.isAlive()) {
				// Waits for the child's first layout so its real height is known; the listener
				// removes itself so setHeight runs only from this first pass.
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					// This method is called when this View is laid out onscreen and had dimensions
					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						// Remove this Listener, in Android APIs >= 16, use the new API, otherwise use
						// the deprecated one
						if (Build.VERSION.SDK_INT < 16) {
							child.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							child.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						// Now View should be laid out such that we can get the dimensions
						setHeight();
					}
				});

			}
		}

	}

	/**
	 * Captures the child height once and clips when it exceeds the minimum. For example, a minimum
	 * scaling to 200 px against a 500 px child stores 500, sets the container to 200 and shows the
	 * bar. A 150 px child is stored but left unclipped.
	 */
	private void setHeight() {
		if (mChildControl != null && mMaxHeight <= 0 && mChildControl.getHeight() > 0) {
			mMaxHeight = mChildControl.getHeight();

			if (mMinHeight != null && SeedUtils.getScaledPixels(mMinHeight, mContext) < mMaxHeight) {
				if (!mIsExpansionForced) {
					mShowMoreView.setVisibility(View.VISIBLE);
					// The state tag is still null here, which isCollapsed treats as collapsed, so
					// the first click expands.
					mChildControlContainer.getLayoutParams().height = SeedUtils.getScaledPixels(mMinHeight, mContext);
					mChildControl.requestLayout();
				}
			}
		}
	}

	private void registerListeners() {
		mShowMoreView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				boolean runNormal = true;
				if (mCallBack != null) {
					// The callback decides whether to override; a true result means it handled the
					// click, so runNormal becomes false.
					runNormal = !mCallBack.contentHolderShowMoreClicked(isCollapsed());
				}
				if (runNormal) {
					if (isCollapsed()) {
						expand(true);
					} else {
						collapse(true);
					}
				}
			}
		});

	}

	/**
	 * Acts only from the expanded state. The work is posted so it runs on the view's message queue
	 * after pending layout. The height animates from the full measured height down to the scaled
	 * minimum.
	 */
	public void collapse(final boolean animate) {
		if (isExpanded()) {
			post(new Runnable() {
				public void run() {
					mShowMoreView.setTag(STATE_COLLAPSED);
					mShowMoreTextView.setText(getResources().getString(R.string.detail_container_show_more));
					mShowMoreArrowImageView.setImageDrawable(mShowMoreDrawable);
					// ValueAnimator needs Honeycomb or later; otherwise, or when animate is false,
					// the height is set directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && animate) {
						animateView((float) mMaxHeight, (float) SeedUtils.getScaledPixels(mMinHeight, mContext));
					} else {
						mChildControlContainer.getLayoutParams().height = SeedUtils.getScaledPixels(mMinHeight, mContext);
						mChildControlContainer.requestLayout();
					}

				}
			});

		}
	}

	/**
	 * Acts when collapsed, which includes the initial null tag, and grows the container from the
	 * scaled minimum to the measured full height.
	 */
	public void expand(final boolean animate) {
		if (isCollapsed()) {
			post(new Runnable() {
				public void run() {

					mShowMoreView.setTag(STATE_EXPANDED);
					mShowMoreTextView.setText(getResources().getString(R.string.detail_container_show_less));
					mShowMoreArrowImageView.setImageDrawable(mShowLessDrawable);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && animate) {

						animateView((float) SeedUtils.getScaledPixels(mMinHeight, mContext), (float) mMaxHeight);

					} else {
						// If the full height has not been measured yet, the container keeps its
						// current height.
						if (mMaxHeight > 0) {
							mChildControlContainer.getLayoutParams().height = mMaxHeight;
						}
						mChildControlContainer.requestLayout();
					}

				}
			});
		}

	}

	@SuppressLint("NewApi")
	private void animateView(float start, float end) {
		ValueAnimator va = ValueAnimator.ofFloat(start, end);
		va.setDuration(300);
		va.setInterpolator(new AccelerateDecelerateInterpolator());

		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				// intValue truncates, so 199.7 becomes 199 px.
				mChildControlContainer.getLayoutParams().height = value.intValue();
				mChildControl.requestLayout();
			}
		});
		va.start();
	}

	public boolean isCollapsed() {
		// A null tag counts as collapsed, because that is the state setHeight leaves after
		// clipping.
		return mShowMoreView.getTag() == null || mShowMoreView.getTag() == STATE_COLLAPSED;
	}

	public boolean isExpanded() {
		return mShowMoreView.getTag() == STATE_EXPANDED;
	}

	public OnEmbeddedListLoadedListener getListLoaderListener() {
		return mEmbeddedListLoadedListener;
	}

	public OnControlLoadedListener getControlLoaderListener() {
		return mControlLoadedListener;
	}
	
	public View getChildControl(){
		return mChildControl;
	}

	public boolean hasBackground(){
		return mHasBackground;
	}

	/**
	 * When on, swaps the colors for a fixed white/gray palette. When off, it restores the colors
	 * read from settings in the constructor. In both cases the border keeps its 2-pixel frame.
	 */
	public void setEasyReaderModeOn(boolean easyReaderModeIsOn) {
		

		if(easyReaderModeIsOn){
			
			if(hasBackground()){
				mChildControlContainer.setBackgroundColor(Color.WHITE);
				mBorderLayout.setBackgroundColor(Color.WHITE);
				mBorderLayout.setPadding(2, 2, 2, 2);
			}

			mShowMoreView.setBackgroundColor(Color.GRAY);
			mShowMoreTextView.setTextColor(Color.parseColor("#50595f"));
			
			mTabTextView.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			mTabTextView.setTextColor(Color.parseColor("#50595f"));
			
			
		}else {
			
			if(hasBackground()){
				mChildControlContainer.setBackgroundColor(mContainerBackgroundColor);
				mBorderLayout.setBackgroundColor(mContainerBorderColor);
				mBorderLayout.setPadding(2, 2, 2, 2);
			}
			
			mShowMoreView.setBackgroundColor(mShowMoreColor);
			mShowMoreTextView.setTextColor(mShowMoreTextColor);
			
			mTabTextView.getBackground().setColorFilter(mContainerTabColor, PorterDuff.Mode.SRC_ATOP);
			mTabTextView.setTextColor(mContainerTabTextColor);
		}
		
	}

	/**
	 * Sets the flag first so a later setHeight will not clip. expand(false) is posted and changes
	 * the tag afterwards, but the bar is hidden at once. If the full height is still 0, expand
	 * leaves the height unchanged.
	 */
	public void forceExpansion() {
		mIsExpansionForced  = true;
		
		if(!isExpanded()){
			expand(false);
		}
		
		mShowMoreView.setVisibility(View.GONE);
	}

}
