package com.obvavia.cventconnect.fragments;

import android.content.Context;
import android.os.Bundle;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;

/**
 * A card of the card slider (CardSliderActivity): ImageFragment showing one of the skin's images, else the app's
 * drawable of that name
 */
public class ScreenSlidePageFragment extends ImageFragment {

	public static ScreenSlidePageFragment newInstance(String image) {
		Context context = EventApplication.getContext();
		File skinFile = new File(FileUtils.getCacheDirectory(context, "skins", false, true),
				SeedPreferences.getSelectedSkin(context) + File.separator + image);
		ScreenSlidePageFragment instance = new ScreenSlidePageFragment();
		// A file of that name in the selected skin's folder wins. Otherwise the name is looked up
		// among the app's drawables.
		String url = skinFile.exists() ? "file://" + skinFile.getPath() : "file:///android_res/drawable/" + image;
		Bundle args = new Bundle();
		// The URL is kept in the arguments, which the system keeps when it recreates the fragment,
		// and is also set on this instance.
		args.putString("imageUrl", url);
		instance.setArguments(args);
		instance.setImageUrl(url);
		return instance;
	}
}
