/*
 * Shows a looping frame animation in an ImageView, built either from a given list of image file
 * names or from numbered default images loaded until one is missing. All frames share one
 * duration, and changing it rebuilds the animation, so start and stop act on whichever animation
 * is installed at the time.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obvavia.cventconnect.util.FileUtils;

public class CTComponentThrobber extends ImageView {
	
	/**
	 * Holds every frame; setFrameDuration replaces this object, so callers should not keep a
	 * reference to it.
	 */
	private AnimationDrawable mAnimation = new AnimationDrawable(); 
	private String[] mFrames;
	
	private static final int DEFAULT_FRAME_DURATION = 50;
	private static final String DEFAULT_THROBBER_IMAGE = "ind_loading_[#].png";
	
	
	public CTComponentThrobber(Context context, String[] images, int duration) {
		super(context);
		for (int i = 0; i<images.length; i++){
			mAnimation.addFrame(FileUtils.getDrawable(context, images[i]), duration);
		}		
		init();
	}
	
	public CTComponentThrobber(Context context, int duration) {
		super(context);
		int i = 1;
		Drawable d = null;
		// Tries names with [#] replaced by 1, 2, 3 and so on, stopping at the first one FileUtils
		// cannot load; if the first is missing, the animation has no frames.
		while((d = FileUtils.getDrawable(context, DEFAULT_THROBBER_IMAGE.replace("[#]", String.valueOf(i)))) != null){
			mAnimation.addFrame(d, duration);
			i++;
		}
		init();
	}
	
	public CTComponentThrobber(Context context) {
		this(context, DEFAULT_FRAME_DURATION);
	}
	
	private void init(){
		mAnimation.setOneShot(false);
		this.setImageDrawable(mAnimation);
	}

	public void start(){
		mAnimation.start();
	}
	
	public void stop(){
		mAnimation.stop();
	}
	
	public boolean isRunning(){
		return mAnimation.isRunning();
	}
	
	public void   addFrame(Drawable frame, int duration){		
		mAnimation.addFrame(frame, duration);
	}
	
	public void setFrameDuration(int duration){
		
		// Copies each frame into a new animation with the new duration; init installs it, but
		// nothing starts it, so start must be called again.
		AnimationDrawable newAnimation = new AnimationDrawable();
		for(int i = 0; i< mAnimation .getNumberOfFrames() ; i++){
			newAnimation.addFrame(mAnimation.getFrame(i), duration);
		}
		mAnimation = newAnimation;
		init();
	}
	
}
