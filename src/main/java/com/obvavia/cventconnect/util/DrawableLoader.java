package com.obvavia.cventconnect.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the images that list rows show, for the selected skin, and keeps them while the list lives;
 * reset() lets them go when the list is destroyed
 */
public class DrawableLoader {

	private final Context mContext;
	private final String mSkin;
	private final Map<String, Drawable> mDrawables = new HashMap<String, Drawable>();

	public DrawableLoader(Context context, String skin) {
		mContext = context;
		mSkin = skin;
	}

	public void reset() {
		mDrawables.clear();
	}
}
