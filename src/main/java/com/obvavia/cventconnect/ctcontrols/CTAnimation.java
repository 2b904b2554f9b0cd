package com.obvavia.cventconnect.ctcontrols;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Encapsulated object describing an animation including appropriate
 * parameters and the ability to generate an Animation object given the state
 * of this object
 */
public class CTAnimation {

	/**
	 * None produces no animation: generateAnimation returns null for it.
	 */
	public enum AnimationProperty {
		None,
		Scale,
		Opacity,
		Position,
		Size
	}
	
	/**
	 * Values for setDirection. Only the Position property reads the direction.
	 */
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;
	
	/**
	 * Values for setCurve. Any other value leaves the platform's default interpolator in place.
	 */
	public static final int CURVE_EASE = 0;
	public static final int CURVE_BOUNCE = 1;
	public static final int CURVE_LINEAR = 2;
	
	private CTAnimationListener mAddListener;
	private CTAnimationListener mRemoveListener;
	
	/**
	 * Raised only while a stagger is enabled, and cleared when the stagger timer finishes rather
	 * than when the animation ends.
	 */
	private boolean isRunning = false;
	private boolean isTimerEnabled = false;
	private long stagger = 0;
	
	private Context mContext;
	
	private AnimationProperty mProperty;
	private int mCurve;
	private int mDuration;
	private int mDelay;
	/**
	 * A value of -1 means repeat forever. Any other value goes straight to setRepeatCount, so 0
	 * plays once and 2 plays three times.
	 */
	private int mRepeat;
	private int mDirection;
	private float mInitialValue;
	private float mFinalValue;
	/**
	 * Secondary values default to 0, and Size treats both being 0 as a uniform scale on both axes.
	 */
	private float mInitialValue2;
	private float mFinalValue2;
	
	private ArrayList<CTAnimationListener> mListeners = new ArrayList<CTAnimationListener>();
	/**
	 * Keyed by view hash code. An entry exists from the posted start callback until the posted end
	 * callback removes it.
	 */
	private HashMap<Integer, Boolean> mAnimationMap = new HashMap<Integer,Boolean>();
	
	/**
	 * Only one chained animation is kept, and only generateAnimation uses it. generateAnimator
	 * ignores it.
	 */
	private CTAnimation mChildAnimation;
	
	/**
	 * Callback interface for notifications of Animation events
	 */
	public interface CTAnimationListener {
		
		public abstract void onAnimationStart(Animation animation, final View view);
		public abstract void onAnimationEnd(Animation animation, final View view);
		public abstract void onAnimationRepeat(Animation animation, final View view);
		/**
		 * Called when the stagger interval has elapsed after the animation started, not when it
		 * ends.
		 */
		public abstract void onStagger();
	}
	
	/**
	 * Instantiate a CTAnimation object with:
	 * 		AnimationProperty type
	 * 		Initial and Final values for this property
	 * 
	 * The following parameters will be set with the following defaults:
	 * 		Duration 150ms
	 * 		Delay 0ms
	 * 		Repetitions 0
	 * 		Animation Curve CURVE_LINEAR
	 * 
	 * @param context
	 * @param type
	 * @param initialValue
	 * @param finalValue
	 */
	public CTAnimation(Context context, AnimationProperty type, float initialValue, float finalValue) {
		mContext = context;
		mProperty = type;
		mCurve = CURVE_LINEAR;
		mDuration = 150;
		mDelay = 0;
		mRepeat = 0;
		// Direction defaults to VERTICAL and the secondary values to 0, though the javadoc does
		// not list them.
		mDirection = VERTICAL;
		mInitialValue = initialValue;
		mFinalValue = finalValue;
	}
	
	/**
	 * Instantiate a CTAnimation Object with the minimum parameters that a caller
	 * would have to specify otherwise. This constructor assumes:
	 * 		Initial value = 0
	 * 		Final value = 1
	 * 
	 * @param context
	 * @param type The property to animate
	 */
	public CTAnimation(Context context, AnimationProperty type) {
		this(context,type, 0, 1);
	}
	
	/**
	 * @param value Set the initial value of the animation
	 */
	public void setInitialValue(int value) {
		// Takes an int, so a fractional value such as 0.5 can only be given through the
		// constructor.
		mInitialValue = value;
	}
		
	/**
	 * @param value Set the finalValue of the animation
	 */
	public void setFinalValue(int value) {
		mFinalValue = value;
	}
	
	/**
	 * This parameter depends on AnimationType or whether or not the animation is direction dependent.
	 * If it is, you may use this method to set the secondary initial parameter. Use setInitialValue() for the primary
	 */
	public void setSecondaryInitialValue(int value) {
		mInitialValue2 = value;
	}
	
	/**
	 * This parameter depends on AnimationType or whether or not the animation is direction dependent.
	 * If it is, you may use this method to set the secondary final parameter. Use setFinalValue() for the primary
	 */
	public void setSecondaryFinalValue(int value) {
		mFinalValue2 = value;
	}
	
	/**
	 * @param curve Set the curve of this animation
	 */
	public void setCurve(int curve) {
		mCurve = curve;
	}
	
	/**
	 * @param duration Set the duration of this animation in milliseconds
	 */
	public void setDuration(int duration) {
		mDuration = duration;
	}
	
	/**
	 * @param delay Set the desired time delay before this animation runs
	 */
	public void setDelay(int delay) {
		mDelay = delay;
	}
	
	/**
	 * @param repitions Set the number of times this Animation is repeated
	 */
	public void setRepeat(int repitions) {
		mRepeat = repitions;
	}
	
	public void setDirection(int direction) {
		mDirection = direction;
	}
	
	public int getDelay() {
		return mDelay;
	}
	
	public float getDuration() {
		return mDuration;
	}
	
	public AnimationProperty getAnimationProperty() {
		return mProperty;
	}
	
	/**
	 * This method allows you to chain a second animation to be run concurrently with this one.
	 * 
	 * This method respects this animation's properties for delay and repetition so only the properties
	 * for the stylistic attributes are respected from the specified animation.
	 * 
	 * @param anim
	 */
	public void chainAnimation(CTAnimation anim) {
		mChildAnimation = anim;
	}
	
	/**
	 * Add a listener to this CTAnimation to be notified of animation events, only
	 * one add listener may be set per animation
	 */
	public void setAddCTAnimationListener(CTAnimationListener listener) {
		mAddListener = listener;
	}
	
	/**
	 * Set a listener for removal animations, only one such listener may be set per animation
	 * @param listener
	 */
	public void setRemoveCTAnimationListener(CTAnimationListener listener) {
		mRemoveListener = listener;
	}
	
	/**
	 * Add a listener to this CTAnimation to be notified of animation events, any number
	 * of these listeners can be set
	 * */
	public void addCTAnimationListener(CTAnimationListener listener) {
		mListeners.add(listener);
	}
	
	/**
	 * Is the allocated stagger time remaining if a stagger has been set
	 */
	public boolean isStaggerRunning() {
		if (isTimerEnabled && isRunning) {
			return true;
		}
		return false;
	}
	
	/**
	 * Is stagger enabled for this object
	 */
	public boolean isStaggerEnabled() {
		return isTimerEnabled;
	}
	
	/**
	 * Enable a stagger with the given interval
	 * @param interval
	 */
	public void enableStagger(long interval) {
		stagger = interval;
		isTimerEnabled = true;
	}
	
	/**
	 * Return the interval for the stagger, this does not mean the stagger is enabled
	 */
	public long getStaggerInterval() {
		return stagger;
	}

	/**
	 * Disable any stagger or stagger interval set
	 */
	public void disableStagger() {
		// The interval stays stored, and a timer already started is not cancelled, so onStagger
		// can still fire afterwards.
		isTimerEnabled = false;
	}
	
	/**
	 * Return the curve for this animation
	 */
	public int getCurve() {
		return mCurve;
	}
	
	/**
	 * Generate the appropriate animation according to the current state 
	 * of this object's properties
	 * 
	 * @return The Animation object that is generated
	 */
	public Animation generateAnimation() {
		Animation anim = null;
		
		switch (mProperty) {
		case Scale:
			anim = generateScaleAnimation();
			break;
		case Opacity:
			anim = generateOpacityAnimation();
			break;
		case Position:
			anim = generatePositionAnimation();
			break;
		case Size:
			anim = generateSizeAnimation();
			break;
		default:
			return null;
		}
		
		// -1 maps to an infinite restart loop. Otherwise the count is the number of extra plays.
		if (mRepeat == -1) {
			anim.setRepeatMode(Animation.RESTART);
			anim.setRepeatCount(Animation.INFINITE);
		}
		else {
			anim.setRepeatCount(mRepeat);
		}
		// Curve, duration and delay go on the base animation before any merge, so they hold for
		// this property inside the set.
		applyInterpolator(anim);
		anim.setDuration(mDuration);
		anim.setStartOffset(mDelay);
		
		if (null != mChildAnimation) {
			// The result is then an AnimationSet rather than the specific subclass.
			anim = mergeAnimation(anim, mChildAnimation);
		}
		
		return anim;
	}
	
	/**
	 * Generate the appropriate animator according to the current state
	 * of this objects properties
	 * 
	 * @return The Animator Object that is generated
	 */
	public Animator generateAnimator() {
		Animator animator = null;
		
		switch (mProperty) {
		case Scale:
			animator = generateScaleAnimator();
			break;
		case Opacity:
			animator = generateOpacityAnimator();
			break;
		case Position:
			animator = generatePositionAnimator();
			break;
		case Size:
			animator = generateSizeAnimator();
			break;
		default:
			break;
		}
		
		// Repeat count and the chained animation are not applied here. The ObjectAnimators have no
		// target, so the caller must set one before starting.
		applyInterpolator(animator);
		animator.setDuration(mDuration);
		animator.setStartDelay(mDelay);
		return animator;
	}
	
	/**
	 * Generate and run the specified animation on the given view. As animations will not
	 * actually modify the view itself, the animation will be set on the view with the client
	 * responsible for cleanup.
	 * 
	 * The isAddAnim option should be set to true for animations meant to make a view
	 * appear. This is for the case a view is added to a parent view, but as far as the parent
	 * knows, the child has not been added yet as the layout listener has not yet been called.
	 * The animation is then started once the next global layout happens.
	 *  
	 * @param view View to run animation on
	 * @param isAddAnim Flag indicating if the animation should be started AFTER the view has
	 * been laid out in the UI system or immediately
	 */
	public void runAnimationOnView(final View view, boolean isAddAnim) {
		final Animation anim = generateAnimation();
		handleAnimationListener(view, anim);
		// Detaches any previous animation before the new one is attached.
		view.clearAnimation();
		view.setAnimation(anim);
		if (isAddAnim) {
			// Raised before the layout pass, so isStaggerRunning already reports true while the
			// start is pending.
			if (isTimerEnabled) {
				isRunning = true;
			}
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					
					// Starts only if drawing has not already started it or it has ended. This
					// avoids resetting one that is already under way.
					if (anim.hasEnded() || !anim.hasStarted()) {
						anim.start();
					}
					// Removing itself makes this run for one layout pass only. The deprecated name
					// needs the SuppressWarnings above.
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
		    });
		}
		else {
			if (isTimerEnabled) {
				isRunning = true;
			}
			view.startAnimation(anim);
		}
	}
	
	/**
	 * Ask an animation if it is currently running
	 * @return true if animation is running
	 */
	public boolean isAnimationRunning(View v) {
		// Only true between the posted start and end callbacks, so right after runAnimationOnView
		// it can still be false.
		boolean isRunning = mAnimationMap.get(v.hashCode()) != null;
		if (isRunning) {
			Log.i("CTAnimation", "animation is running");
		}
		else {
			Log.i("CTAnimation", "animation is not running");
		}
		return isRunning;
	}
	
	private Animation mergeAnimation(Animation anim, CTAnimation merge) {
		// With true, the set's interpolator is shared by both children, so this animation's curve
		// overrides the chained one's. Delay and repeat also come from this animation.
		AnimationSet mergedSet = new AnimationSet(true);
		Animation mergedAnimation = merge.generateAnimation();
		mergedSet.addAnimation(anim);
		mergedSet.addAnimation(mergedAnimation);
		mergedSet.setStartOffset(mDelay);
		applyInterpolator(mergedSet);
		
		if (mRepeat == -1) {
			mergedSet.setRepeatMode(Animation.RESTART);
			mergedSet.setRepeatCount(Animation.INFINITE);
		}
		else {
			mergedSet.setRepeatCount(mRepeat);
		}
		return mergedSet;
	}
	
	private ScaleAnimation generateScaleAnimation() {
		// Pivot at half the view's own width and height, so 0 to 1 grows out from the center.
		ScaleAnimation anim = new ScaleAnimation(mInitialValue,
				mFinalValue,
				mInitialValue,
				mFinalValue,
				ScaleAnimation.RELATIVE_TO_SELF,
				.5f,
				ScaleAnimation.RELATIVE_TO_SELF,
				.5f);
		return anim;
	}
	
	private AlphaAnimation generateOpacityAnimation() {
		AlphaAnimation anim = new AlphaAnimation(mInitialValue, mFinalValue);
		return anim;
	}

	private TranslateAnimation generatePositionAnimation() {
		TranslateAnimation anim;
		// RELATIVE_TO_SELF makes values fractions of the view's own size. Vertically, 1 to 0
		// slides in from one full height below.
		if (mDirection == VERTICAL) {
			anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
										  0,
										  TranslateAnimation.RELATIVE_TO_SELF,
										  0,
										  TranslateAnimation.RELATIVE_TO_SELF,
										  mInitialValue,
										  TranslateAnimation.RELATIVE_TO_SELF,
										  mFinalValue);
		}
		else {
			anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
										  mInitialValue,
										  TranslateAnimation.RELATIVE_TO_SELF,
										  mFinalValue,
										  TranslateAnimation.RELATIVE_TO_SELF,
										  0,
										  TranslateAnimation.RELATIVE_TO_SELF,
										  0);
		}
		return anim;
	}
	
	private ScaleAnimation generateSizeAnimation() {
		ScaleAnimation anim;
		
		// If both secondary values are 0, the scale is uniform. If only one is set, the other
		// stays 0 as a Y bound, so a secondary final of 1 gives Y from 0 to 1.
		if (mInitialValue2 == 0 && mFinalValue2 == 0) {
			anim = generateScaleAnimation();
		}
		else {
			anim = new ScaleAnimation(mInitialValue,
					  				  mFinalValue,
									  mInitialValue2,
									  mFinalValue2,
									  ScaleAnimation.RELATIVE_TO_SELF,
									  .5f,
									  ScaleAnimation.RELATIVE_TO_SELF,
									  .5f);
		}
		return anim;
	}
	
	private Animator generateScaleAnimator() {
		AnimatorSet scaleAnim = new AnimatorSet();
		ObjectAnimator xAnim = new ObjectAnimator();
		ObjectAnimator yAnim = new ObjectAnimator();
	
		xAnim.setPropertyName("scaleX");
		yAnim.setPropertyName("scaleY");
		
		xAnim.setDuration(mDuration);
		yAnim.setDuration(mDuration);
		
		xAnim.setFloatValues(mInitialValue, mFinalValue);
		yAnim.setFloatValues(mInitialValue, mFinalValue);
		
		scaleAnim.play(xAnim).with(yAnim);
		return scaleAnim;
	}
	
	private Animator generateOpacityAnimator() {
		ObjectAnimator opacityAnim = new ObjectAnimator();
		// ObjectAnimator finds the setter from the name, so "Alpha" resolves to setAlpha.
		opacityAnim.setPropertyName("Alpha");
		opacityAnim.setFloatValues(mInitialValue, mFinalValue);
		return opacityAnim;
	}
	
	private Animator generatePositionAnimator() {
		ObjectAnimator moveAnim = new ObjectAnimator();
		
		if (mDirection == VERTICAL) {
			// X and Y are absolute pixel positions, unlike the size fractions used by
			// generatePositionAnimation.
			moveAnim.setPropertyName("Y");
		}
		else {
			moveAnim.setPropertyName("X");
		}
		
		moveAnim.setFloatValues(mInitialValue, mFinalValue);
		return moveAnim;
	}
	
	private Animator generateSizeAnimator() {
		AnimatorSet sizeAnim = new AnimatorSet();
		ObjectAnimator xAnim = new ObjectAnimator();
		ObjectAnimator yAnim = new ObjectAnimator();
		
		if (mInitialValue2 == 0 && mFinalValue2 == 0) {
			// The cast holds because generateScaleAnimator always returns an AnimatorSet.
			sizeAnim = (AnimatorSet) generateScaleAnimator();
		}
		else {
			xAnim.setPropertyName("scaleX");
			yAnim.setPropertyName("scaleY");
			
			xAnim.setDuration(mDuration);
			yAnim.setDuration(mDuration);
			
			xAnim.setFloatValues(mInitialValue, mFinalValue);
			yAnim.setFloatValues(mInitialValue2, mFinalValue2);
			
			sizeAnim.play(xAnim).with(yAnim);
			
			return sizeAnim;
		}
		return sizeAnim;
	}
	
	private void applyInterpolator(Animation anim) {
		switch (mCurve) {
		case CURVE_BOUNCE:
			anim.setInterpolator(mContext, android.R.interpolator.bounce);
			break;
		case CURVE_EASE:
			anim.setInterpolator(mContext, android.R.interpolator.accelerate_decelerate);
			break;
		case CURVE_LINEAR:
			anim.setInterpolator(mContext, android.R.interpolator.linear);
			break;
		default:
			break;
		}
	}
	
	private void applyInterpolator(Animator anim) {
		switch (mCurve) {
		case CURVE_BOUNCE:
			anim.setInterpolator(new BounceInterpolator());
			break;
		case CURVE_EASE:
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			break;
		case CURVE_LINEAR:
			anim.setInterpolator(new LinearInterpolator());
			break;
		default:
			break;
		}
	}

	/**
	 * Attach our own listener that forwards animation events to the registered listeners
	 * @param v
	 * @param anim
	 */
	private void handleAnimationListener(final View v, Animation anim) {
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(final Animation animation) {
				// Posting defers listener calls until the framework callback returns. new
				// Handler() binds to the calling thread's Looper.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if (isTimerEnabled) {
							// The interval equals the total time, so only onFinish matters, and a
							// stagger of 0 finishes almost at once. Every start begins a new
							// timer.
							new CountDownTimer(stagger, stagger) {
								
								@Override
								public void onTick(long millisUntilFinished) {} 
								
								@Override
								public void onFinish() {
									isRunning = false;
									// Here the remove listener is notified before the add
									// listener, while the other callbacks notify the add listener
									// first.
									if (mRemoveListener != null) {
										mRemoveListener.onStagger();
									}
									if (mAddListener != null) {
										mAddListener.onStagger();
									}
									
									for (CTAnimationListener listener : mListeners) {
										listener.onStagger();
									}
									
								}
							}.start();
						}
						
						// Only start sets the entry. Repeats leave the map unchanged.
						if (mAnimationMap.get(v.hashCode()) == null) {
							mAnimationMap.put(v.hashCode(), true);
						}
						
						if (mAddListener != null) {
							mAddListener.onAnimationStart(animation, v);
						}
						
						if (mRemoveListener != null) {
							mRemoveListener.onAnimationStart(animation, v);
						}
						
						for (CTAnimationListener listener : mListeners) {
							listener.onAnimationStart(animation, v);
						}
					}
				});
			}
			
			@Override
			public void onAnimationRepeat(final Animation animation) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if (mAddListener != null) {
							mAddListener.onAnimationRepeat(animation, v);
						}
						
						if (mRemoveListener != null) {
							mRemoveListener.onAnimationRepeat(animation, v);
						}
						
						for (CTAnimationListener listener : mListeners) {
							listener.onAnimationRepeat(animation, v);
						}
					}
				});
			}
			
			@Override
			public void onAnimationEnd(final Animation animation) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						mAnimationMap.remove(v.hashCode());
						
						if (mAddListener != null) {
							mAddListener.onAnimationEnd(animation, v);
						}
						
						if (mRemoveListener != null) {
							mRemoveListener.onAnimationEnd(animation, v);
						}
						
						for (CTAnimationListener listener : mListeners) {
							listener.onAnimationEnd(animation, v);
						}
					}
				});
			}
		});
	}
}
