/*
 * Builds the voting indicator drawable. Each of the three states takes a skin PNG when that file
 * exists under the formatted path, and falls back to a bundled drawable resource otherwise. Skin
 * bitmaps are scaled to the default display's density, while bundled resources keep the usual
 * resource scaling. States are added pressed first, then selected-but-not-pressed, then neither,
 * and the first match wins.
 */
package com.obvavia.cventconnect.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obvavia.cventconnect.R;

import java.io.File;

public class VotingCheckboxDrawable extends StateListDrawable
{
	public static final String SKIN_VOTING_CHECKBOX			= "ind_voting_off.png";
	public static final String SKIN_VOTING_CHECKBOX_PRESSED	= "ind_voting_on.png";
	/**
	 * Pressed and selected name the same skin file, so both states show the "on" image whenever
	 * that file is present.
	 */
	public static final String SKIN_VOTING_CHECKBOX_SELECTED	= "ind_voting_on.png";

	public VotingCheckboxDrawable(Context context, String path)
	{
		super();

		int st_pressed = android.R.attr.state_pressed;
		int st_selected = android.R.attr.state_selected;
		String pressedImage = SKIN_VOTING_CHECKBOX_PRESSED;
		String selectedImage = SKIN_VOTING_CHECKBOX_SELECTED;
		String normalImage = SKIN_VOTING_CHECKBOX;
		// Pressed and selected also share the same bundled fallback resource.
		int pressedResource = R.drawable.voting_selected;
		int selectedResource = R.drawable.voting_selected;
		int normalResource = R.drawable.voting;
		Drawable imageDrawable;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		File pressedSource = new File(String.format(path, pressedImage));
		// The existence check is made per file, so a skin can replace some images and leave the
		// rest to the bundled ones.
		if (pressedSource.exists())
		{
			// Only this branch yields a BitmapDrawable, which is why the density cast is safe
			// inside it.
			imageDrawable = new BitmapDrawable(context.getResources(), pressedSource.getPath());
			((BitmapDrawable)imageDrawable).setTargetDensity(metrics);
		}
		else
			imageDrawable = context.getResources().getDrawable(pressedResource);
		// The same local is reused for each state; addState keeps the drawable it is handed, so
		// reassigning the local afterwards does not change this entry.
		addState(new int[]{st_pressed}, imageDrawable);
		
		File selectedSource = new File(String.format(path, selectedImage));
		if (selectedSource.exists())
		{
			imageDrawable = new BitmapDrawable(context.getResources(), selectedSource.getPath());
			((BitmapDrawable)imageDrawable).setTargetDensity(metrics);
		}
		else
			imageDrawable = context.getResources().getDrawable(selectedResource);		
		addState(new int[]{-st_pressed, st_selected}, imageDrawable);
		
		File normalSource = new File(String.format(path, normalImage));
		if (normalSource.exists())
		{
			imageDrawable = new BitmapDrawable(context.getResources(), normalSource.getPath());
			((BitmapDrawable)imageDrawable).setTargetDensity(metrics);
		}
		else
			imageDrawable = context.getResources().getDrawable(normalResource);
		// With both attributes negated, this entry applies only when the box is neither pressed
		// nor selected.
		addState(new int[]{-st_pressed, -st_selected}, imageDrawable);
	}
}
