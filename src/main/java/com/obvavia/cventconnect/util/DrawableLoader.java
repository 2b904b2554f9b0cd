package com.obvavia.cventconnect.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the images of list rows into their image views: a skin image (no image size) from the skin's folder,
 * else an image of the cloud's Images/&lt;size&gt;/ folder (or a full URL) through the image loader.
 */
public class DrawableLoader {

	private Context mContext;
	private String mSkin;
	private boolean mFromCloud;
	private List<ImageView> mViews = new ArrayList<ImageView>();

	public DrawableLoader(Context context, String skin) {
		this(context, skin, true);
	}

	/**
	 * @param fromCloud whether the images named with a size come from the cloud directory (else they are skin images)
	 */
	public DrawableLoader(Context context, String skin, boolean fromCloud) {
		mContext = context;
		mSkin = skin;
		mFromCloud = fromCloud;
	}

	/** Loads the image into the view, showing the default drawable (if any) until it is there */
	public void loadDrawable(String image, ImageView view, String imageSize, Drawable defaultDrawable) {
		if (defaultDrawable != null) {
			view.setImageDrawable(defaultDrawable);
		}
		if (image.startsWith("http") || (mFromCloud && !StringUtils.isNullOrEmpty(imageSize))) {
			mViews.add(view);
			ImageLoader.getInstance().displayImage(image.startsWith("http") ? image
					: FileUtils.getImageDirectory(mContext, imageSize) + image, view);
		} else {
			Drawable d = FileUtils.getDrawable(mContext, image,
					FileUtils.getCacheDirectory(mContext, "skins", false, true).getPath() + "/" + mSkin + "/%1$s");
			if (d != null) {
				view.setImageDrawable(d);
			}
		}
	}

	/** Loads the image into the view, sized to the skin dimensions given */
	public void loadDrawable(String image, ImageView view, String imageSize, Drawable defaultDrawable, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			lp.width = SeedUtils.getScaledPixels(SeedUtils.getScaledSkinDimension(width, mContext), mContext);
			lp.height = SeedUtils.getScaledPixels(SeedUtils.getScaledSkinDimension(height, mContext), mContext);
			view.setLayoutParams(lp);
		}
		loadDrawable(image, view, imageSize, defaultDrawable);
	}

	/** Cancels the loads still under way */
	public void reset() {
		for (ImageView view : mViews) {
			ImageLoader.getInstance().cancelDisplayTask(view);
		}
		mViews.clear();
	}
}
