/*
 * Shows one image, centred in a horizontal layout, that fills the layout width while its height
 * stays under a cap that depends on screen density. The constructor sets the image name, the size
 * folder and the height cap before it creates the inner view and calls loadImage, so those values
 * must be in place first. Calling setImageName later changes only the field and does not reload
 * the image. The inner view reads the cap through getMaxImageHeight on every measure pass. Unless
 * DetailImageEnlargeEnabled is set to something other than 1, a click opens the image in a dialog
 * through the stored FragmentManager.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.fragments.dialogs.ImageViewDialogFragment;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DetailImageView extends LinearLayout {

	private String mImageName = null;
	private FragmentManager mFragmentManager;
	private ImageLoader mImageLoader;
	private final int DEFAULT_IMAGE_HEIGHT = 320;
	private String mImageSize = "Large";
	private int mMaxImageHeight = DEFAULT_IMAGE_HEIGHT;
	private SeedPreferences mSettings;
	private StretchedImageView mImage;

	public DetailImageView(Context context, SeedPreferences settings, FragmentManager fragmentManager,
			String skinName, String imageName) {
		this(context, settings, fragmentManager, skinName, imageName, null, -1);
	}

	public DetailImageView(Context context, SeedPreferences settings, FragmentManager fragmentManager,
			String skinName, String imageName, int maxHeight) {
		this(context, settings, fragmentManager, skinName, imageName, null, maxHeight);
	}

	public DetailImageView(Context context, SeedPreferences settings, FragmentManager fragmentManager,
			String skinName, String imageName, String imgSize) {
		this(context, settings, fragmentManager, skinName, imageName, imgSize, -1);
	}

	public DetailImageView(Context context, SeedPreferences settings, FragmentManager fragmentManager,
			String skinName, String imageName, String imgSize, int maxHeight) {
		super(context);
		mSettings = settings;
		mImageLoader = ImageLoader.getInstance();
		mFragmentManager = fragmentManager;
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		// Set the class's image size and name
		setImageName(imageName);
		// -1 is the marker the shorter constructors pass when no height is given. Both branches go
		// through setMaxImageHeight, so the 320 default is also scaled by density.
		if (maxHeight == -1) {
			setMaxImageHeight(DEFAULT_IMAGE_HEIGHT);
		} else {
			setMaxImageHeight(maxHeight);
		}
		// If an imgSize is provided, set it explicitly. Otherwise the size
		// stays at its default of Large
		if (!StringUtils.isNullOrEmpty(imgSize))
			setImageSize(imgSize);

		mImage = new StretchedImageView(context);
		mImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mImage.setAdjustViewBounds(true);
		mImage.setScaleType(ImageView.ScaleType.FIT_XY);

		// Unless picture enlargement is disabled, clicking the image opens it
		// in a dialog
		if (mSettings.getInt("DetailImageEnlargeEnabled", 1) == 1) {
			mImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					blowUpImage();
				}
			});
		}

		addView(mImage);
		loadImage();
	}

	/**
	 * Keeps the drawable's aspect ratio. The height is worked out from the width on offer, and if
	 * that height passes the cap, both width and height shrink so that the height equals the cap.
	 */
	class StretchedImageView extends ImageView {
		public StretchedImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			Drawable _d = getDrawable();
			if (_d != null) {
				int _width = MeasureSpec.getSize(widthMeasureSpec);
				int _diw = _d.getIntrinsicWidth();
				// Drawables with no intrinsic width report a value of 0 or less, so the default
				// measuring is used instead of dividing by it.
				if (_diw > 0) {
					int height = _width * _d.getIntrinsicHeight() / _diw;
					if (height <= getMaxImageHeight()) {
						setMeasuredDimension(_width, height);
					} else {
						// Example: with a width of 600 and a 400x800 drawable the height comes to
						// 1200. With a cap of 320 the width becomes round(600 * 320 / 1200) = 160,
						// so the view measures 160x320.
						_width = (int) Math.round((double) _width * ((double) getMaxImageHeight() / height));
						setMeasuredDimension(_width, getMaxImageHeight());
					}
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	protected void loadImage() {
		StringBuilder _imageURIBuilder = new StringBuilder();
		// Assume that if the actual hosted URL is provided we should not modify
		// the URI
		if (mImageName.contains("http://") || mImageName.contains("https://")) {
			_imageURIBuilder.append(mImageName);
		} else {
			// The image is hosted in the cloud directory
			_imageURIBuilder.append(mSettings.getString("CloudDirectory", ""));
			_imageURIBuilder.append("Images/");
			_imageURIBuilder.append(mImageSize);
			_imageURIBuilder.append("/");
			_imageURIBuilder.append(mImageName);
		}
		mImageLoader.displayImage(_imageURIBuilder.toString(), mImage);
	}

	/**
	 * Scales the requested height by density: 3 or more gives 1.5 times, 2 up to below 3 keeps it,
	 * and below 2 halves it with integer division. For example, 320 becomes 480, 320 or 160.
	 */
	public void setMaxImageHeight(int maxImageHeight) {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		if (dm.density >= 3.0F)
			mMaxImageHeight = (int) (maxImageHeight * 1.5);
		else if (dm.density >= 2.0F)
			mMaxImageHeight = maxImageHeight;
		else
			mMaxImageHeight = maxImageHeight / 2;
	}

	public int getMaxImageHeight() {
		return mMaxImageHeight;
	}

	public void setImageSize(String imageSize) {
		mImageSize = imageSize;
	}

	public String getImageSize() {
		return mImageSize;
	}

	public void setImageName(String name) {
		mImageName = name;
	}

	public String getImageName() {
		return mImageName;
	}

	public void invalidateImageView() {
		if (mImage != null)
			mImage.invalidate();
	}

	/**
	 * The dialog gets the raw image name and the settings, not the URI built in loadImage. It is
	 * shown under the fixed tag "tag".
	 */
	public void blowUpImage() {
		ImageViewDialogFragment imageDialogFragment = new ImageViewDialogFragment(getContext(), mSettings,
				mImageName, false);
		imageDialogFragment.show(mFragmentManager, "tag");

	}
}
