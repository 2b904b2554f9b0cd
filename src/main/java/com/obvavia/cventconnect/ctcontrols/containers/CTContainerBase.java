/*
 * A vertical LinearLayout that nests inside other containers, takes its side margin from its
 * parent container, and sends the adding and removing of child containers through optional
 * CTAnimation effects. A child's own add or remove animation is preferred over this container's
 * child animation. When a staggered animation is already running, the child is queued, and the
 * animation's onStagger callback releases the next one, so queued views enter or leave one
 * interval apart. removeOffset counts views still animating out, and getActiveChildCount combines
 * it with both queues. A Scroller with a quintic ease-out curve drives smoothVerticalScrollTo
 * through computeScroll.
 */
package com.obvavia.cventconnect.ctcontrols.containers;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.activities.interfaces.ITabContainer;
import com.obvavia.cventconnect.activities.interfaces.Validatable;
import com.obvavia.cventconnect.ctcontrols.CTAnimation;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CTContainerBase extends LinearLayout implements ICTParentContainer, Validatable, ITabContainer {
	/**
	 * Null when the container was built without a parent container, so callers check before using
	 * it.
	 */
	private ICTParentContainer mParentContainer;

    protected String mTabTitle;
    protected CTAnimation mOnChildAddAnim;
    protected CTAnimation mOnChildRemoveAnim;
    protected CTAnimation mOnAddAnim;
    protected CTAnimation mOnRemoveAnim;
    /**
     * Horizontal margin handed to nested containers through getXMarginForChildren; it is a raw
     * value, scaled to pixels only when the child applies it in setMargins.
     */
    protected int mXPaddingForChildren = 20;
    /**
     * Raw layout values; setMargins and setPadding scale them with scaledPixels, so a change takes
     * effect only at the next init().
     */
    protected int mXMarginFromParent = 0;
    protected int mXPaddingOverride = 0;
    protected int mTopMargin = 0;
    protected int mBottomMargin = 0;
    protected int mTopPadding = 0;
    protected int mBottomPadding = 0;
    /**
     * Number of child containers whose remove animation has started but not ended; they are still
     * attached, so getActiveChildCount subtracts them.
     */
    private int removeOffset = 0;
	private SeedPreferences mSettings;
	
	/**
	 * Child containers waiting for the running add stagger to reach them; each keeps its target
	 * index in the view_animation_index tag until popAddViewQueue takes it.
	 */
	protected ArrayList<CTContainerBase> addViewQueue = new ArrayList<CTContainerBase>();
	/**
	 * Child containers waiting to start their remove animation; they stay attached until popped.
	 */
	protected ArrayList<CTContainerBase> removeViewQueue = new ArrayList<CTContainerBase>();
	private Scroller mScroller;
	/**
	 * Quintic ease-out: with t shifted to t-1, t^5+1 maps 0 to 0, 1 to 1 and 0.5 to 0.96875, so a
	 * scroll covers most of its distance early and slows near the end.
	 */
	private static final Interpolator sInterpolator = new Interpolator() 
    {
			public float getInterpolation(float t) 
		{
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
    	}
    };
	private LinearLayout self = this;

	/**
	 * The shorter constructors delegate to the four-argument one, with no parent and the Padding
	 * attribute unless these are given.
	 */
	public CTContainerBase(Context context) {
		this(context, (ICTParentContainer) null, XLayoutAttribute.Padding);
	}

	public CTContainerBase(Context context, AttributeSet attributeSet) {
		this(context, (ICTParentContainer) null, XLayoutAttribute.Padding, attributeSet);
	}
	
	public CTContainerBase(Context context, ICTParentContainer containerBase) {
		this(context, containerBase, XLayoutAttribute.Padding);
	}

	public CTContainerBase(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt ) {
		this(context, containerBase, xLayoutAtt, null);
	}
	
	/**
	 * Default params fill the width and wrap the height. With a parent and the Padding attribute,
	 * the parent's child margin becomes this container's side margin; with any other attribute the
	 * container wraps both dimensions; without a parent it fills both. Layout params are set
	 * before init() so that setMargins finds MarginLayoutParams to update.
	 */
	public CTContainerBase(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt, AttributeSet attributeSet ) {
		super(context, attributeSet);
		
		mScroller = new Scroller(context, sInterpolator);
		setSettings(SeedPreferences.getSettings(context, SeedPreferences.getSelectedSkin(context)));
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp;
		
		// Raw 20, scaled in init(); subclasses override it afterwards and run init() again.
		setBottomPadding(20);
		
		lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		
		if(containerBase != null)
		{
			setParentContainer(containerBase);
			
			if(xLayoutAtt == XLayoutAttribute.Padding)
				setXMarginFromParent(containerBase.getXMarginForChildren());
			else
				lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		else
		{
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		setLayoutParams(lp);
		
		init();
	}

	/**
	 * Reapplies margins and padding from the stored raw values; setters other than setTopMargin
	 * only store values, so callers run init() after them.
	 */
	public void init()
	{
		setMargins();
		setPadding();
	}
	
	/**
	 * Does nothing until layout params exist; the same horizontal margin is used on both sides.
	 */
	protected void setMargins()
	{
		MarginLayoutParams currentParams = (MarginLayoutParams) getLayoutParams();
		
		if(currentParams != null)
		{		
			currentParams.setMargins(scaledPixels(mXMarginFromParent), scaledPixels(mTopMargin), scaledPixels(mXMarginFromParent), scaledPixels(mBottomMargin));
			setLayoutParams(currentParams);
		}
	}
	
	/**
	 * Uses mXPaddingOverride on both sides, not mXPaddingForChildren, which is only passed on to
	 * nested containers.
	 */
	protected void setPadding()
	{
		setPadding(scaledPixels(mXPaddingOverride), scaledPixels(mTopPadding), scaledPixels(mXPaddingOverride), scaledPixels(mBottomPadding));
	}
	
	protected void setParentContainer(ICTParentContainer parentContainer)
	{
		mParentContainer = parentContainer;
	}

	public ICTParentContainer getParentContainer()
	{
		return mParentContainer;
	}
	
	public void setXMarginFromParent(int margin)
	{
		mXMarginFromParent = margin;
	}
	
	/** Returns the horizontal margin that child containers take from this container.
	 * @see com.obvavia.cventconnect.activities.interfaces.ICTParentContainer#getXMarginForChildren()
	 */
	public int getXMarginForChildren()
	{
		return mXPaddingForChildren;
	}
	
	public void setXPaddingForChildren(int padding)
	{
		mXPaddingForChildren = padding;
	}
	
	public void setTopPadding(int padding)
	{
		mTopPadding = padding;
	}

	public void setBottomPadding(int padding)
	{
		mBottomPadding = padding;
	}
	
	public void setXPaddingOverride(int padding)
	{
		mXPaddingOverride = padding;
	}
	
	/**
	 * Unlike the other setters, this one applies at once by calling init().
	 */
	public void setTopMargin(int margin)
	{
		mTopMargin = margin;
		init();
	}

	public void setBottomMargin(int margin)
	{
		mBottomMargin = margin;
	}
	
	public void setOnChildAddAnimation(CTAnimation anim)
	{
		mOnChildAddAnim = anim;
	}
	
	public CTAnimation getOnChildAddAnimation()
	{
		return mOnChildAddAnim;
	}
	
	public void setOnChildRemoveAnimation(CTAnimation anim)
	{
		mOnChildRemoveAnim = anim;
	}
	
	public CTAnimation getOnChildRemoveAnimation()
	{
		return mOnChildRemoveAnim;
	}
	
	public void setOnAddAnimation(CTAnimation anim)
	{
		mOnAddAnim = anim;
	}
	
	public CTAnimation getOnAddAnimation()
	{
		return mOnAddAnim;
	}
	
	public void setOnRemoveAnimation(CTAnimation anim)
	{
		mOnRemoveAnim = anim;
	}
	
	public CTAnimation getOnRemoveAnimation()
	{
		return mOnRemoveAnim;
	}
	public void animateLayoutChange(boolean animate) {
		animateLayoutChange(animate, null);
	}
	/**
	 * Siblings shift over induration when a child appears, and over outduration with no delay when
	 * one disappears. The appear and disappear animators stay empty unless anim is given; in that
	 * case anim supplies both, and its duration replaces every duration set before. The transition
	 * is installed only when animate is true.
	 */
	public void animateLayoutChange(boolean animate, CTAnimation anim, int induration, int outduration) {
		LayoutTransition lt = new LayoutTransition();
		
		// add animation
		lt.setDuration(LayoutTransition.CHANGE_APPEARING, induration);
        lt.setAnimator(LayoutTransition.APPEARING, null);
        lt.setAnimator(LayoutTransition.DISAPPEARING, null);
    	
        // remove animation
        lt.setDuration(LayoutTransition.CHANGE_DISAPPEARING, outduration);
        lt.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
		
        if(anim != null)
        {
			lt.setAnimator(LayoutTransition.APPEARING, anim.generateAnimator());
			lt.setDuration((long) anim.getDuration());
			lt.setAnimator(LayoutTransition.DISAPPEARING, anim.generateAnimator());
        }
		
		if(animate)
			setLayoutTransition(lt);
		else
			setLayoutAnimation(null);
	}
	
	public void animateLayoutChange(boolean animate, CTAnimation anim) {
		// Uses 150 ms in both directions.
		animateLayoutChange(animate, anim, 150, 150);
	}
	
	protected void setSettings(SeedPreferences newSettings)
	{
		mSettings = newSettings;
	}
	
	protected SeedPreferences getSettings()
	{
		return mSettings;
	}

	/**
	 * position is a distance added to the current vertical scroll, not an absolute target: from
	 * scrollY 100, a position of 50 ends at 150 after 600 ms. A scroll still running is aborted
	 * and jumped to its current point first, so the new one starts from where the view is.
	 * invalidate() leads to computeScroll, which steps the scroll each frame.
	 */
	public void smoothVerticalScrollTo(int position)
	{
        // Child drawing caches stay on until computeScroll sees that the scroller has finished.
        setScrollingCacheEnabled(true);

        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
        }

        mScroller.startScroll(getScrollX(), getScrollY(), 0, position, 600);
        invalidate();
	}
	
	public String getTabTitle() {
		return mTabTitle;
	}

	public void setTabTitle(String title) {
		mTabTitle = title;
	}

	public View getTabView() {
		return this;
	}
	
	/**
	 * Counts children as they will be once the queues and running removals settle: 5 attached, 1
	 * queued add, 1 queued remove and 1 animating out give 5 + 1 - 1 - 1 = 4.
	 */
	public int getActiveChildCount()
	{
		return getChildCount() + addViewQueue.size() - removeViewQueue.size() - removeOffset;
	}
	
    protected int scaledPixels(int rawPixels)
	{
		return SeedUtils.getScaledPixels(rawPixels, getContext());
	}

    /**
     * Merges the maps returned by direct Validatable children in child order, so a later child's
     * key overwrites an earlier one's. A null from any child means failure: the loop still visits
     * every child, then the whole result becomes null. With no Validatable children the result is
     * an empty map. Nested containers of this type answer through this same method.
     */
    public HashMap<String, Object> validate()
    {
    	HashMap<String, Object> result = new HashMap<String, Object>();
    	boolean failed = false;
    	for(int i = 0; i < getChildCount(); i++)
    	{
    		if(getChildAt(i) instanceof Validatable)
    		{
    			HashMap<String, Object> pair = ((Validatable) getChildAt(i)).validate();
    			if(pair != null)
    			result.putAll(pair);
    			else
    				failed = true;
    		}
    	}
    	if(failed)
    		result = null;
    	
    	return result;
    }
    
    /**
     * Called during drawing. While the scroller runs, it applies the current offset (skipping
     * scrollTo when nothing moved) and invalidates to request the next frame. Once the scroller
     * has finished, it turns the child drawing caches back off.
     */
    public void computeScroll() {
        if (!mScroller.isFinished()) {
            if (mScroller.computeScrollOffset()) {
                int oldX = getScrollX();
                int oldY = getScrollY();
                int x = mScroller.getCurrX();
                int y = mScroller.getCurrY();

                if (oldX != x || oldY != y) {
                    scrollTo(x, y);
                }

                invalidate();
            }
        } else {
            mScroller.abortAnimation();        
            setScrollingCacheEnabled(false);
        }
    }
    
    /**
     * Index -1 appends at the end.
     */
    @Override
    public void addView(View child) {
    	addView(child, -1);
    }
    
    /**
     * Both addView overloads go through the animation logic instead of attaching the child
     * directly.
     */
    @Override
    public void addView(View child, int index)
    {
    	handleAddViewAnimation(child, index);
    }

	/**
	 * Plain views detach at once. Child containers may animate out or wait in the remove queue, so
	 * they can stay attached after this returns.
	 */
	public void removeView(View view) {
		if(view instanceof CTContainerBase) {
			handleRemoveViewAnimation((CTContainerBase) view);
		}
		else
		{
	        super.removeView(view);
		}
    }

    /**
     * Looks up the child at index and applies the same rule as removeView.
     */
    public void removeViewAt(int index)
    {
    	if(!(getChildAt(index) instanceof CTContainerBase)) {
	        super.removeViewAt(index);
    	}
    	else
    	{
    		CTContainerBase view = (CTContainerBase) getChildAt(index);
    		handleRemoveViewAnimation(view);
    	}
    }
    
    /**
     * Calls the superclass removal directly, so that finishing a remove animation does not
     * re-enter the overridden removeView and start another animation.
     */
    private void detachView(View v)
    {
        super.removeView(v);
    }
    
    /**
     * An add animation whose property is None means no animation, and the child is attached at
     * once. Otherwise the child's own add animation wins over this container's child animation;
     * with neither, the child is attached plainly.
     */
    private void handleAddViewAnimation(View child, int index)
    {
    	if(!(child instanceof CTContainerBase))
    	{
	        super.addView(child, index);
    	}
    	else
    	{
    		if(((CTContainerBase) child).getOnAddAnimation() != null && ((CTContainerBase) child).getOnAddAnimation().getAnimationProperty() == CTAnimation.AnimationProperty.None)
    		{
    	        super.addView(child, index);
    		}
    		else
    		{
    			final CTContainerBase v = (CTContainerBase) child;
    			CTAnimation anim = null;
    			if(v.getOnAddAnimation() != null)
    			{
    				anim = v.getOnAddAnimation();
    			}
    			else if(mOnChildAddAnim != null)
    			{
    				anim = mOnChildAddAnim;
    			}
    			
    			if(anim != null)
    			{
    				// the child's own animation takes over the stagger interval of the global child add animation
    				if(mOnChildAddAnim != null && anim != mOnChildAddAnim && mOnChildAddAnim.isStaggerEnabled())
    				{
    					anim.enableStagger(mOnChildAddAnim.getStaggerInterval());
    				}

					// Runs now when neither the chosen animation nor this container's child
					// animation is mid-stagger; a stagger in progress means earlier children are
					// still being revealed, so this one waits its turn.
					if(!anim.isStaggerRunning() && mOnChildAddAnim != null && !mOnChildAddAnim.isStaggerRunning())
					{
						super.addView(child, index);
						anim.runAnimationOnView(v, true);
					}
					else
        			{
						// no global child animation and no stagger running on this animation, run it directly
						if(mOnChildAddAnim == null && !anim.isStaggerRunning())
						{
							super.addView(child, index);
							anim.runAnimationOnView(v, true);
						}
						else
						{
	        				// queue up this view to be run in the add stagger queue
	        				v.setTag(R.id.view_animation_index, index);
	            			// The queue holds only views, so the target index is kept on the view
	            			// for popAddViewQueue to read back.
	            			addViewQueue.add(v);
						}
        			}

					// Each stagger tick of the animation calls onStagger, which releases one
					// queued child.
					anim.setAddCTAnimationListener(new CTAnimation.CTAnimationListener(){
	    				public void onAnimationStart(Animation animation, View v)
	    				{
						}

						public void onAnimationEnd(Animation animation, View v)
	    				{
						}

						public void onAnimationRepeat(Animation animation, View v)
	    				{
						}

						public void onStagger()
	    				{
	    	    			popAddViewQueue();
	    				}
	    			});
    			}
    			else
    			{
    				super.addView(child, index);
    			}
    		}
    	}
    }
    
    /**
     * Mirrors the add path, using the child's remove animation or this container's child remove
     * animation. The listener is set before the animation starts, so its end callback can detach
     * the view and undo the removeOffset increment made at the start. With no animation at all,
     * the view detaches immediately.
     */
    private void handleRemoveViewAnimation(final CTContainerBase view)
    {
		if(view.getOnRemoveAnimation() != null && view.getOnRemoveAnimation().getAnimationProperty() == CTAnimation.AnimationProperty.None)
		{
	        super.removeView(view);
		}
		else
		{
			CTAnimation anim = null;
			if(view.getOnRemoveAnimation() != null)
			{
				anim = view.getOnRemoveAnimation();
			}
			else if(mOnChildRemoveAnim != null)
			{
				anim = mOnChildRemoveAnim;
			}

			if(anim != null)
			{
				// anim is modified, pass the child remove stagger value to the anim instance
				if(mOnChildRemoveAnim != null && anim != mOnChildRemoveAnim && mOnChildRemoveAnim.isStaggerEnabled())
				{
					anim.enableStagger(mOnChildRemoveAnim.getStaggerInterval());
				}
				
				anim.setRemoveCTAnimationListener(new CTAnimation.CTAnimationListener(){
	    			public void onAnimationStart(Animation animation, View v)
	    			{
					}

					public void onAnimationEnd(Animation animation, View v)
	    			{
						detachView(v);
						removeOffset--;
					}

					public void onAnimationRepeat(Animation animation, View v)
	    			{
					}

					public void onStagger()
	    			{
	    				popRemoveViewQueue();
    				}
    			});

				// Same start-or-queue rule as adding. removeOffset rises only for views that
				// actually start animating, because queued views are counted through
				// removeViewQueue instead.
				if(!anim.isStaggerRunning() && mOnChildRemoveAnim != null && !mOnChildRemoveAnim.isStaggerRunning())
				{
	        		removeOffset++;
	    			anim.runAnimationOnView(view, false); 
    			}
				else
        		{
					if(mOnChildRemoveAnim == null && !anim.isStaggerRunning())
					{
						removeOffset++;
						anim.runAnimationOnView(view, false);
					}
					else
					{
		        		// queue up this view to be run in the remove stagger queue
						removeViewQueue.add(view);
					}
        		}
			}
			else
			{
				detachView(view);
			}
		}		
    }

    /**
     * First in, first out: takes the oldest queued child and runs the add logic again with its
     * stored index, so the child either attaches and animates or, if a stagger is still running,
     * goes back to the end of the queue.
     */
    private void popAddViewQueue() {
    	if(addViewQueue.size() > 0 )
    	{
			CTContainerBase v = addViewQueue.remove(0);
			int index = (Integer) v.getTag(R.id.view_animation_index);
			handleAddViewAnimation(v, index);
    	}
    }
    
    /**
     * Same as popAddViewQueue for removals; does nothing on an empty queue.
     */
    private void popRemoveViewQueue() {
    	if(removeViewQueue.size() > 0)
    	{
    		CTContainerBase v = removeViewQueue.remove(0);
    		handleRemoveViewAnimation(v);
    	}
    }
    
	
    /**
     * Toggles drawing caches only on children that are not GONE; it is called with true before a
     * smooth scroll and with false when the scroll ends.
     */
    private void setScrollingCacheEnabled(boolean enabled) {
        final int size = getChildCount();
        for (int i = 0; i < size; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.setDrawingCacheEnabled(enabled);
            }
        }
    }

}
