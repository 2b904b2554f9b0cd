/*
 * Lets a list cell's content be swiped right to uncover a share layout underneath it. onTouch
 * turns drags into calls to pushView, which moves every child except the share layout by the drag
 * offset and fades the share layout in. On release or cancel, animateView settles the cell either
 * at the stop point (Pushed) or back at zero (None). The fields mStartX, mLastX, mDirection, mEndX
 * and mPushState carry the gesture from one touch event to the next, and the animation listeners
 * write the final state. resetCell returns a recycled cell to rest and resizes its share layout
 * for the action type.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.CellLayoutType;
import com.obvavia.cventconnect.enums.FeedinatorActionType;
import com.obvavia.cventconnect.util.SeedUtils;

public class ListCellContentView extends RelativeLayout  implements OnTouchListener{
	
	/**
	 * None is at rest, Pushing follows the finger without animation, and Pushed rests at mStopX
	 * once the settle animation has ended.
	 */
	public static enum PushState {
		None, Pushing, Pushed;
	}
	
	
	private float mStartX;
	private float mLastX;
	/**
	 * Running horizontal movement, clamped by calcDirection; animateView reads only its sign to
	 * choose where the cell settles.
	 */
	private float mDirection;
	/**
	 * X offset where a pushed cell rests; onTouch sets it lazily to three quarters of the width
	 * whenever it is still zero, since the width is zero before layout.
	 */
	private float mStopX;
	/**
	 * Offset the cell rested at when the gesture began: mStopX after settling right, 0 after
	 * settling left or after resetCell.
	 */
	private float mEndX;

	private PushState mPushState = PushState.None;

	public ListCellContentView(Context context) {
		super(context);
	}
	
	public ListCellContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor registers the touch listener, so a view built with the
		// context-only constructor does not react to swipes.
		setOnTouchListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;
        // Integer division: a width of 800 gives 100 pixels of slack before a drag counts as a
        // push. pushDiff below uses mLastX as stored by the previous event, so it is one move
        // behind this event.
        float startThreshold = getWidth()/8;
        
        //take the 3 variables and calculate how far you have moved
        float pushDiff = calcMovementDifference(mLastX, mStartX, mEndX, startThreshold);
        
        int eAction = event.getAction();

        // With a width of 800, mStopX becomes 600.
        if(mStopX == 0)
        	mStopX = getWidth() - (getWidth()/4);
        
        //if it is the beginning of the touch event then just record the real coordinates and move on
        if(eAction == MotionEvent.ACTION_DOWN)
        {
            mStartX = event.getX();
            mLastX = event.getX();
        }
        else if(eAction == MotionEvent.ACTION_CANCEL && mPushState == PushState.Pushing)
        {
        	animateView(pushDiff, mDirection);
        }
        //if it is a moving event calculate the direction and whether or not we are at a point 
        //of anchoring the list
        else if(eAction == MotionEvent.ACTION_MOVE)
        {
        	mDirection = calcDirection(mDirection, event.getX(), mLastX);
            mLastX = event.getX();
                        
            // From rest, a rightward drag past the threshold starts a push; once Pushing, every
            // move follows the finger until release, and returning true consumes the event.
            if((event.getX()-mStartX > startThreshold || mPushState == PushState.Pushing) && mPushState != PushState.Pushed){
                pushView(pushDiff);
                return result;
            }
            else if(event.getX()-mStartX + mEndX < mStopX - startThreshold && mPushState == PushState.Pushed)
            {
            	// A pushed cell follows the finger again only after a leftward drag brings x -
            	// start + mEndX below mStopX minus the threshold; pushView also moves the state
            	// back to Pushing.
            	pushView(pushDiff);
            	return result;
            }
        	
        }
        //if it is a release of the press then calculate whether we have 
        //moved over an anchor or not
        else if(eAction == MotionEvent.ACTION_UP && mPushState == PushState.Pushing)
        {
        	// Release and cancel only animate while Pushing; the sign of mDirection picks the
        	// settle side.
        	animateView(pushDiff, mDirection);
        }
        
        // Events not consumed above, taps included, go to the normal RelativeLayout handling.
        result = super.onTouchEvent(event);
        return result;
	}
	
	private void pushView(float diff)
	{
		mPushState = PushState.Pushing;

		// Negative offsets are clamped so the content never slides left of its resting place.
		if(diff < 0) diff = 0;
		
    	// Zero-duration, fill-after animations place the children at the drag offset at once. The
    	// alpha works out to diff / mStopX: with mStopX 600 and diff 150, the share layout is
    	// drawn at 0.25.
    	float conversion = (diff-mStopX)/mStopX;
				    	
    	AlphaAnimation alphaAni = new AlphaAnimation(1+conversion, 1+conversion);
    	alphaAni.setDuration(0);
    	alphaAni.setFillAfter(true);
				    	
    	TranslateAnimation transAni = new TranslateAnimation(diff, diff, 0, 0);
    	transAni.setDuration(0);
    	transAni.setFillAfter(true);

        for(int i = 0; i < getChildCount(); i++)
        {
        	View v = getChildAt(i);
        	
        	if(v.getId() !=  R.id.list_item_share_layout)
        	{
        		v.startAnimation(transAni);        		        			
            }
        	else
        	{
        		v.startAnimation(alphaAni);
        	}
        }
        
	}

	private void animateView(float diff, float direction)
	{
		// Clearing the direction makes the next gesture start its accumulation from zero.
		mDirection = 0;
		if(diff < 0) diff = 0;
		
    	float conversion = (diff-mStopX)/mStopX;
    	
    	DecelerateInterpolator aniInterp = new DecelerateInterpolator();
    	
    	// A zero or positive direction (no movement included) settles at mStopX with full alpha,
    	// and a negative one slides back to 0 with alpha 0. mEndX changes now, but mPushState
    	// changes only when the 250 ms animation ends.
    	if(direction >= 0)
    	{
	    	mEndX = mStopX;
	    	
	    	AlphaAnimation alphaAni = new AlphaAnimation(1+conversion, 1);
	    	alphaAni.setDuration(250);
	    	alphaAni.setFillAfter(true);
	    	
	    	TranslateAnimation transAni = new TranslateAnimation(diff, mStopX, 0, 0);
	    	transAni.setDuration(250);
	    	transAni.setInterpolator(aniInterp);
	    	transAni.setFillAfter(true);
	    	
	    	transAni.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					//finished the animation to complete the pushed state
					mPushState = PushState.Pushed;
				}
	    	});
	
	        for(int i = 0; i < getChildCount(); i++)
	        {
	        	View v = getChildAt(i);
	        	
	        	if(v.getId() !=  R.id.list_item_share_layout)
	        	{
	        		v.startAnimation(transAni);        		        			
	            }
	        	else
	        	{
	        		v.startAnimation(alphaAni);
	        	}
	        }
    	}
        else
        {
	    	mEndX = 0;
        	
	    	AlphaAnimation alphaAni = new AlphaAnimation(1+conversion, 0);
	    	alphaAni.setDuration(250);
	    	alphaAni.setFillAfter(true);
	    	
	    	TranslateAnimation transAni = new TranslateAnimation(diff, 0, 0, 0);
	    	transAni.setDuration(250);
	    	transAni.setInterpolator(aniInterp);
	    	transAni.setFillAfter(true);

	    	transAni.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					//finished the animation back to the resting state
					mPushState = PushState.None;
				}
	    	});
	    	
	        for(int i = 0; i < getChildCount(); i++)
	        {
	        	View v = getChildAt(i);
	        	
	        	if(v.getId() !=  R.id.list_item_share_layout)
	        	{
	        		v.startAnimation(transAni);        		        			
	            }
	        	else
	        	{
	        		v.startAnimation(alphaAni);
	        	}
	        }
        }
        
	}
	
	/**
	 * Content offset is the drag distance plus the resting offset x. The threshold is subtracted
	 * at rest, so content starts from 0 just as the push begins. It is added when pushed, so
	 * content picks up at mStopX where the leftward test in onTouch starts. With threshold 100 and
	 * stop 600, a 250 drag from rest gives 150, and a 200 leftward drag from pushed gives 500.
	 */
	private float calcMovementDifference(float lastX, float startX, float x, float thresh)
	{
        float pushDiff = 0;
        if(x == 0)
        	pushDiff =  lastX - startX + x - thresh; 
        else
        	pushDiff =  lastX - startX + x + thresh; 
        
        return pushDiff;
	}

	/**
	 * Adds the latest movement to the running total and clamps it to plus or minus 15 scaled
	 * pixels. After a long drag one way, moving back a little over that amount flips the sign.
	 */
	private float calcDirection(float oldDirection, float x, float mLastX)
	{
		float dirChangeThreshold = SeedUtils.getScaledPixels(15, getContext());
		
        float newDirection =  oldDirection + (x-mLastX);
        
        if(newDirection > dirChangeThreshold)
        {
        	newDirection = dirChangeThreshold;
        }
        else if(newDirection < -dirChangeThreshold)
        {
        	newDirection = -dirChangeThreshold;
        }
        
        return newDirection;
	}
	
	/**
	 * pushView(0) snaps the children back without animation; because it sets Pushing, the state is
	 * overwritten to None afterwards. The share layout is then hidden with alpha 0 and sized to
	 * the large or small cell height minus twice the cell padding, chosen by the timeline cell
	 * type for the action.
	 */
	public void resetCell(FeedinatorActionType actionType)
	{
		if(mPushState != PushState.None)
		{
			pushView(0);
			
            mPushState = PushState.None;
            mEndX = 0;
		}
		
    	AlphaAnimation alphaAni = new AlphaAnimation(0,0);
    	alphaAni.setDuration(0);
    	alphaAni.setFillAfter(true);
    	
        for(int i = 0; i < getChildCount(); i++)
        {
        	View v = getChildAt(i);
        	
        	if(v.getId() ==  R.id.list_item_share_layout)
        	{
                // The cast applies before the doubling, so the padding is truncated to whole
                // pixels first.
                int listPadding = (int) getResources().getDimension(R.dimen.list_cell_padding) * 2;
                
        		v.startAnimation(alphaAni);
        		
        		LayoutParams lp = (LayoutParams)v.getLayoutParams();
        		if(CellLayoutType.getTimelineCellForAction(actionType) == CellLayoutType.Timeline_Large){
            		int lHeight = (int) getResources().getDimension(R.dimen.list_cell_large_height) - listPadding;
                    lp.height = lHeight;
        		}
        		else
        		{
            		int sHeight = (int) getResources().getDimension(R.dimen.list_cell_small_height) - listPadding;
                    lp.height = sHeight;
        		}
                v.setLayoutParams(lp);
            }
        }
	}

	public PushState getPushState() {
		return mPushState;
	}
	
}
