/*
 * Builds a favorite or bookmark toggle icon that switches on the selected state. For each of the
 * off and on images it uses the skin file when that file exists on disk, and otherwise the
 * matching bundled drawable resource. The bookmark flag picks which pair of skin names and
 * resources is used, and the public constants expose those skin file names.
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

@SuppressWarnings("deprecation")
public class FavoriteStateListDrawable extends StateListDrawable {
	public static final String SKIN_FAVORITE_ADD = "button_list_favorite_off.png";
	public static final String SKIN_FAVORITE_REMOVE = "button_list_favorite_on.png";
	public static final String SKIN_BOOKMARK_ADD = "button_list_bookmark_off.png";
	public static final String SKIN_BOOKMARK_REMOVE = "button_list_bookmark_on.png";

	public FavoriteStateListDrawable(Context context, String skinPath,
			boolean bookmark) {
		super();
		final int attr_state_selected = android.R.attr.state_selected;

		String addImg = "";
		String removeImg = "";
		Drawable btnNormal = null;
		int addFavBtn = -1;
		int removeFavBtn = -1;
		if (bookmark) {
			addImg = SKIN_BOOKMARK_ADD;
			removeImg = SKIN_BOOKMARK_REMOVE;
			addFavBtn = R.drawable.bookmark_add;
			removeFavBtn = R.drawable.bookmark_remove;
		} else {
			addImg = SKIN_FAVORITE_ADD;
			removeImg = SKIN_FAVORITE_REMOVE;
			addFavBtn = R.drawable.favorite_add;
			removeFavBtn = R.drawable.favorite_remove;
		}

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// Prefer the skin image, fall back to the bundled resource
		File unselectedImg = new File(String.format(skinPath, addImg));

		// Only the skin file is built as a BitmapDrawable, so only that branch can be cast and
		// given the display's target density. The bundled resource keeps whatever drawable type
		// the resources return.
		if (unselectedImg.exists()) {
			btnNormal = new BitmapDrawable(context.getResources(),
					unselectedImg.getPath());
			((BitmapDrawable) btnNormal).setTargetDensity(metrics);
		} else {
			btnNormal = context.getResources().getDrawable(addFavBtn);
		}
		// Unfavorite
		addState(new int[] { -attr_state_selected }, btnNormal);

		// The same lookup repeats for the selected image and reuses the btnNormal variable; the
		// unselected drawable is already registered, so the reassignment does not affect it.
		File selectedImg = new File(String.format(skinPath, removeImg));
		if (selectedImg.exists()) {
			btnNormal = new BitmapDrawable(context.getResources(),
					selectedImg.getPath());
			((BitmapDrawable) btnNormal).setTargetDensity(metrics);
		} else {
			btnNormal = context.getResources().getDrawable(removeFavBtn);
		}

		// Favorite
		addState(new int[] { attr_state_selected }, btnNormal);
	}
}
