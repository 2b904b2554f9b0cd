/*
 * A container that switches on each click between its full height and a collapsed height that
 * shows only its first child. The collapsed height is the given minHeight, scaled, or, when that
 * is 0, the first child's height plus its vertical margins, measured at the first layout after
 * addView(View); the full height is read at the same moment. collapse and expand post their work
 * so it runs after pending layout. On API 11 and above they animate the layout height over 200 ms;
 * otherwise they set it directly.
 */
package com.obvavia.cventconnect.ctcontrols.containers;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.util.SeedUtils;

public class CTContainerCollapse extends CTContainerBase {

	/**
	 * Heights in pixels: an explicit mMinHeight is kept as scaled, while mMaxHeight is refreshed
	 * on every measurement.
	 */
	private int mMinHeight;
	private int mMaxHeight;
	private boolean isCollapsed;

	
	public CTContainerCollapse(Context context) {
		this(context, (ICTParentContainer) null, XLayoutAttribute.Padding, 0);
	}

	public CTContainerCollapse(Context context, ICTParentContainer parentContainer) {
		this(context, parentContainer, XLayoutAttribute.Padding, 0);
	}

	public CTContainerCollapse(Context context, ICTParentContainer parentContainer, XLayoutAttribute XLayoutAtt) {
		this(context, parentContainer, XLayoutAtt, 0);
	}
	
	public CTContainerCollapse(Context context, ICTParentContainer parentContainer, XLayoutAttribute xLayoutAtt, int minHeight) {
		super(context, parentContainer, xLayoutAtt);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		if(parentContainer != null)
		{
			setParentContainer(parentContainer);
			
			if(xLayoutAtt == XLayoutAttribute.Padding)
				setXMarginFromParent(getParentContainer().getXMarginForChildren());
			
			if(xLayoutAtt == XLayoutAttribute.Center)
			{
				lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
		}
		else
		{
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		setLayoutParams(lp);
		
		isCollapsed = false;
		mMinHeight = SeedUtils.getScaledPixels(minHeight, context);
		
		setXPaddingForChildren(0);
		setBottomPadding(0);
		setTopMargin(20);
		
		init();
		setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(isCollapsed)
				{
					expand(true);
				}
				else
				{
					collapse(true);
				}
			}
		});
	}
	
	@Override
	protected int scaledPixels(int rawPixels)
	{
		return SeedUtils.getScaledPixels(rawPixels, getContext());
	}
	
	/**
	 * Only this single-argument overload refreshes the collapse heights.
	 */
	@Override
	public void addView(View child)
	{
		super.addView(child);
		
		calculateCollapseHeight();
	}
	
	/**
	 * Registers a one-shot listener on the first child that removes itself on the first layout
	 * pass, using the older method name before Jelly Bean. Example: a 48 px child with 8 px top
	 * and bottom margins gives mMinHeight 64. Does nothing when there are no children.
	 */
	public void calculateCollapseHeight()
	{
		if(getChildCount() > 0)
		{
			final View firstView = getChildAt(0);
			
			// get collapsed height of the first child
			firstView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						firstView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this); // older version
					} else {
						firstView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this); // newer version
					}

					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) firstView.getLayoutParams();
					if(mMinHeight == 0)
						mMinHeight = firstView.getHeight() + lp.topMargin + lp.bottomMargin;
					mMaxHeight = getHeight();
				}
			});
		}		
	}
	
	/**
	 * Does nothing when already collapsed. The state flips inside the posted runnable, and focus
	 * moves to the first child, so at least one child must exist by then.
	 */
	public void collapse(final boolean animate)
	{
		if(!isCollapsed)
		{
			post(new Runnable()
		   { 
		         public void run()
		         {
			    	 isCollapsed = true;
			    	 getChildAt(0).requestFocus();
			    	 
			    	if(Build.VERSION.SDK_INT >= 11 && animate)
					{
						animateView(mMaxHeight, mMinHeight);
					}
					else
					{
						getLayoutParams().height = mMinHeight;
					}
		         }
		   });
		}
	}
	
	/**
	 * Does nothing unless collapsed; restores mMaxHeight as last measured.
	 */
	public void expand(final boolean animate)
	{
		if(isCollapsed)
		{
			post(new Runnable()
			   { 
			         public void run()
			         {
				    	 isCollapsed = false;
				    	 
				    	if(Build.VERSION.SDK_INT >= 11 && animate)
						{
							animateView(mMinHeight, mMaxHeight);
						}
						else
						{
							getLayoutParams().height = mMaxHeight;
						}
			         }
			   });
		}
	}

	/**
	 * Animates between the two heights as floats and truncates each frame to an int, so 63.7
	 * becomes 63. It requests layout each time so the new height is measured.
	 */
	@SuppressLint("NewApi")
	private void animateView(float startY, float endY) {
        ValueAnimator va = ValueAnimator.ofFloat(startY, endY);
        int mDuration = 200; //in millis
        va.setDuration(mDuration);
        va.setInterpolator(new AccelerateDecelerateInterpolator()); 
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
            		Float value = (Float) animation.getAnimatedValue();
            		getLayoutParams().height = value.intValue();
            		requestLayout();
            }
        });
        va.start();
    }

}
