/*
 * Builds the state-driven image for an action button from skin PNG files. The constructor picks an
 * image set by a numeric button type, decodes each file from the skin path, scales it to the
 * default display's density and registers it against pressed/selected state combinations.
 * getScaledLayout then sizes a RelativeLayout slot from the finished drawable. StateListDrawable
 * uses the first entry whose state set matches the view, so the order of the addState calls
 * decides which image wins when states overlap.
 */
package com.obvavia.cventconnect.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

@SuppressWarnings("deprecation")
public class ActionButtonsStateListDrawable extends StateListDrawable {

    /**
     * buttonTypeFlag selects the image set; only 1 to 9 and 11 are handled, and any other value
     * adds no states, leaving an empty drawable. skinPath is a format string whose placeholder
     * receives each file name, so a path ending in "%s" becomes one ending in "button_phone.png".
     */
    public ActionButtonsStateListDrawable(Context context, int buttonTypeFlag, String skinPath)
    {
        super();

        int attr_state_pressed = android.R.attr.state_pressed;
        int attr_state_selected = android.R.attr.state_selected;

        BitmapDrawable btnNormal = null;
        BitmapDrawable btnPressed = null;
        BitmapDrawable btnSelected = null;

        // The default display's metrics are read once so every setTargetDensity call below scales
        // its bitmap for that screen's density.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        switch (buttonTypeFlag)
        {
            // Favorites
            case 1:
                // Pressed
                btnPressed = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_favorites_add_pressed.png"));
                btnPressed.setTargetDensity(metrics);
                // Pressed is registered before selected, so a selected favorite that is being
                // pressed shows the pressed add image rather than the remove image.
                addState(new int[] { attr_state_pressed }, btnPressed);

                // Selected
                btnSelected = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_favorites_remove.png"));
                btnSelected.setTargetDensity(metrics);
                addState(new int[] { attr_state_selected }, btnSelected);

                // Normal
                btnNormal = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_favorites_add.png"));
                btnNormal.setTargetDensity(metrics);
                // A minus sign means the state must be absent, so this entry matches only an idle,
                // unselected button.
                addState(new int[] { -attr_state_pressed, -attr_state_selected }, btnNormal);
                break;

            // Photo gallery
            case 2:
                // Pressed
                btnPressed = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_photo_pressed.png"));
                btnPressed.setTargetDensity(metrics);
                addState(new int[] { attr_state_pressed }, btnPressed);

                // Other, Normal
                btnNormal = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_photo.png"));
                btnNormal.setTargetDensity(metrics);
                // Cases 2 to 9 share this two-entry pattern of pressed and not pressed. Every
                // state combination matches exactly one of the two entries, and the selected state
                // has no effect on these buttons.
                addState(new int[] { -attr_state_pressed }, btnNormal);
                break;

            // Social
            case 3:
                // Pressed
                btnPressed = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_social_pressed.png"));
                btnPressed.setTargetDensity(metrics);
                addState(new int[] { attr_state_pressed }, btnPressed);

                // Other, Normal
                btnNormal = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_social.png"));
                btnNormal.setTargetDensity(metrics);
                addState(new int[] { -attr_state_pressed }, btnNormal);

                break;

            // Notes
            case 4:
                // Pressed
                btnPressed = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_notes_pressed.png"));
                btnPressed.setTargetDensity(metrics);
                addState(new int[] { attr_state_pressed }, btnPressed);

                // Other, Normal
                btnNormal = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_notes.png"));
                btnNormal.setTargetDensity(metrics);
                addState(new int[] { -attr_state_pressed }, btnNormal);

                break;

            // Phone
            case 5:
                // Pressed
                btnPressed = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_phone_pressed.png"));
                btnPressed.setTargetDensity(metrics);
                addState(new int[] { attr_state_pressed }, btnPressed);

                // Other, Normal
                btnNormal = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_phone.png"));
                btnNormal.setTargetDensity(metrics);
                addState(new int[] { -attr_state_pressed }, btnNormal);

                break;

            // Website
            case 6:
                // Pressed
                btnPressed = new BitmapDrawable(context.getResources(),  String.format(skinPath, "button_website_pressed.png"));
                btnPressed.setTargetDensity(metrics);
                addState(new int[] { attr_state_pressed }, btnPressed);

                // Other, Normal
                btnNormal = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_website.png"));
                btnNormal.setTargetDensity(metrics);
                addState(new int[] { -attr_state_pressed }, btnNormal);

                break;

            // Tickets
            case 7:
                // Pressed
                btnPressed = new BitmapDrawable(context.getResources(),  String.format(skinPath, "button_tickets_pressed.png"));
                btnPressed.setTargetDensity(metrics);
                addState(new int[] { attr_state_pressed }, btnPressed);

                // Other, Normal
                btnNormal = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_tickets.png"));
                btnNormal.setTargetDensity(metrics);
                addState(new int[] { -attr_state_pressed }, btnNormal);

                break;

            // Directions
            case 8:
                // Pressed
                btnPressed = new BitmapDrawable(context.getResources(),  String.format(skinPath, "button_directions_pressed.png"));
                btnPressed.setTargetDensity(metrics);
                addState(new int[] { attr_state_pressed }, btnPressed);

                // Other, Normal
                btnNormal = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_directions.png"));
                btnNormal.setTargetDensity(metrics);
                addState(new int[] { -attr_state_pressed }, btnNormal);

                break;

            // Foursquare
            case 9:
                // Pressed
                btnPressed = new BitmapDrawable(context.getResources(),  String.format(skinPath, "button_foursquare_pressed.png"));
                btnPressed.setTargetDensity(metrics);
                addState(new int[] { attr_state_pressed }, btnPressed);

                // Other, Normal
                btnNormal = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_foursquare.png"));
                btnNormal.setTargetDensity(metrics);
                addState(new int[] { -attr_state_pressed }, btnNormal);

                break;

            // Session vote
            case 11:

                // Pressed
                btnPressed = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_action_vote_add_pressed.png"));
                btnPressed.setTargetDensity(metrics);
                // The vote button lists all four pressed/selected combinations explicitly. Each
                // combination has exactly one matching entry, so the order of these four calls
                // does not change which image shows.
                addState(new int[]{-attr_state_selected, attr_state_pressed}, btnPressed);

                // Selected
                btnSelected = new BitmapDrawable(context.getResources(),  String.format(skinPath, "button_action_vote_remove.png"));
                btnSelected.setTargetDensity(metrics);

                addState(new int[]{attr_state_selected, -attr_state_pressed}, btnSelected);

                // Selected and Pressed
                btnSelected = new BitmapDrawable(context.getResources(),  String.format(skinPath, "button_action_vote_remove_pressed.png"));
                btnSelected.setTargetDensity(metrics);
                addState(new int[]{attr_state_selected, attr_state_pressed}, btnSelected);                

                // Other, Normal
                btnNormal = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_action_vote_add.png"));
                btnNormal.setTargetDensity(metrics);
                addState(new int[] { -attr_state_selected, -attr_state_pressed }, btnNormal);

                break;
        }
    }




    /**
     * Returns layout params sized from the drawable's intrinsic width and height. After
     * setTargetDensity these are in screen pixels, and they are shrunk by a quarter only when the
     * density factor is exactly 1.5.
     */
    public static RelativeLayout.LayoutParams getScaledLayout(Context context, ActionButtonsStateListDrawable drawable)
    {

        float density = context.getResources().getDisplayMetrics().density;

        // Shrink the buttons on hdpi screens
        float factor = 1.0f;
        // 1.5 is exactly representable as a float, so a reported density of 1.5 matches this
        // comparison; any other density, such as 2.0 or 1.33, keeps factor 1.0.
        if (density == 1.5) {
            factor = .75f;
        }
        // Math.round rounds half up; for example, an intrinsic width of 90 px at density 1.5 gives
        // 67.5, which becomes 68.
        int width = Math.round(drawable.getIntrinsicWidth() * factor);
        int height = Math.round(drawable.getIntrinsicHeight() * factor);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
        return layout;
    }
}
