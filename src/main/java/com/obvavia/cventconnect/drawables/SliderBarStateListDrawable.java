/*
 * Builds the slider filter button from two skin images: the off image when pressed or idle, and
 * the on image when selected.
 */
package com.obvavia.cventconnect.drawables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.obvavia.cventconnect.EventApplication;

@SuppressWarnings("deprecation")
public class SliderBarStateListDrawable extends StateListDrawable {
    public SliderBarStateListDrawable(Context context, String skinPath)
    {
        super();
        final int attr_state_pressed = android.R.attr.state_pressed;
        final int attr_state_selected = android.R.attr.state_selected;

        // Resources come from the application context rather than the context argument, and no
        // target density is set beyond what those resources give.
        Resources r = EventApplication.getContext().getResources();

        Drawable button_off = new BitmapDrawable(r, String.format(skinPath, "button_slider_filter_off.png"));
        Drawable button_on = new BitmapDrawable(r, String.format(skinPath, "button_slider_filter_on.png"));

        // Pressed is listed first, so a selected button that is being pressed shows the off image.
        addState(new int[] { attr_state_pressed }, button_off);
        addState(new int[] { attr_state_selected }, button_on);
        addState(new int[] { -attr_state_pressed, -attr_state_selected }, button_off);
    }
}
