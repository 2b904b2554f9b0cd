/*
 * Builds a button drawable from up to five skin images, one per view state, of which only the
 * enabled image is required. The shorter constructors delegate to the full one, passing null for
 * the images they omit. The full constructor registers an entry only for each image name that is
 * non-empty. Entries go in a fixed order (disabled, pressed, focused, selected, then enabled) and
 * the first matching entry wins.
 */
package com.obvavia.cventconnect.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obvavia.cventconnect.util.StringUtils;

@SuppressWarnings("deprecation")
public class GenericStateListDrawable extends StateListDrawable
{
	/**
	 * In a state set, the positive value requires the state and its negation requires the state to
	 * be absent.
	 */
	private static final int sStatePressed = android.R.attr.state_pressed;
	private static final int sStateEnabled = android.R.attr.state_enabled;
	private static final int sStateFocused = android.R.attr.state_focused;
	private static final int sStateSelected = android.R.attr.state_selected;

	public GenericStateListDrawable(Context context, String skinPath, String enabledImage) 
	{
		this(context, skinPath, enabledImage, null, null, null, null);
	}

	public GenericStateListDrawable(Context context, String skinPath, String enabledImage, String pressedImage) 
	{
		this(context, skinPath, enabledImage, pressedImage, null, null, null);
	}

	public GenericStateListDrawable(Context context, String skinPath, String enabledImage, String pressedImage, String selectedImage) 
	{
		this(context, skinPath, enabledImage, pressedImage, selectedImage, null, null);
	}

	public GenericStateListDrawable(Context context, String skinPath, String enabledImage, String pressedImage, String selectedImage, String focusedImage) 
	{
		this(context, skinPath, enabledImage, pressedImage, selectedImage, focusedImage, null);
	}
	
	public GenericStateListDrawable(Context context, String skinPath, String enabledImage, String pressedImage, String selectedImage, String focusedImage, String disabledImage) 
	{
		super();
		// A missing context, an empty or null skin path, or an empty or null enabled image is
		// rejected with NullPointerException before anything is decoded.
		if(context == null || StringUtils.isNullOrEmpty(skinPath) || StringUtils.isNullOrEmpty(enabledImage))
			throw new NullPointerException();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		if(!StringUtils.isNullOrEmpty(disabledImage))
		{
			BitmapDrawable btnDisabled = new BitmapDrawable(context.getResources(), String.format(skinPath, disabledImage));
			btnDisabled.setTargetDensity(metrics);
			addState(new int[] { -sStateEnabled }, btnDisabled);
		}	
		
		// Pressed is registered before focused and selected, so a view that is both focused and
		// pressed shows the pressed image.
		if(!StringUtils.isNullOrEmpty(pressedImage))
		{
			BitmapDrawable btnPressed = new BitmapDrawable(context.getResources(), String.format(skinPath, pressedImage));
			btnPressed.setTargetDensity(metrics);
			addState(new int[] { sStatePressed }, btnPressed);
		}	
		
		if(!StringUtils.isNullOrEmpty(focusedImage))
		{
			BitmapDrawable btnFocused = new BitmapDrawable(context.getResources(), String.format(skinPath, focusedImage));
			btnFocused.setTargetDensity(metrics);
			addState(new int[] { sStateFocused }, btnFocused);
		}	
		
		if(!StringUtils.isNullOrEmpty(selectedImage))
		{
			BitmapDrawable btnSelected = new BitmapDrawable(context.getResources(), String.format(skinPath, selectedImage));
			btnSelected.setTargetDensity(metrics);
			addState(new int[] { sStateSelected }, btnSelected);
		}		
		
		BitmapDrawable btnEnabled = new BitmapDrawable(context.getResources(), String.format(skinPath, enabledImage));
		btnEnabled.setTargetDensity(metrics);
		// The enabled image requires every other listed state to be absent, so it matches only an
		// enabled view that is neither focused, pressed nor selected. It is added last so that the
		// more specific entries are tried first.
		addState(new int[] { sStateEnabled, -sStateFocused, -sStatePressed, -sStateSelected }, btnEnabled);

	}
}
