/*
 * A tappable bar that announces new content, with two arrow images and a background drawn from
 * skin files on disk. initialize loads these images, hides the bar and sends taps anywhere on it
 * to the NewContentBarListener. Making the bar visible again is left to the caller.
 */
package com.obvavia.cventconnect.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;

@SuppressWarnings("deprecation")
public class NewContentBarView extends RelativeLayout {

	public interface NewContentBarListener {
		void newContentBarListener();
	}

	private Context mContext;
	private ImageView mLeftArrowUp = null;
	private ImageView mRightArrowUp = null;
	private NewContentBarListener mCallBack;

	private String mSkinPath;

	/**
	 * Used when inflated from XML, which supplies the arrow child views that initialize looks up.
	 */
	public NewContentBarView(Context context, AttributeSet aSet) {
		super(context, aSet);
		mContext = context;
	}

	public NewContentBarView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * mContext must be an Activity, because its display metrics are read, and the arrow views must
	 * already be children of this layout. Each image path fills a file name into "<skins
	 * dir>/<skin>/%1$s", and setTargetDensity scales the bitmaps to the screen density.
	 */
	public void initialize(NewContentBarListener callBack,
			SeedPreferences settings, String settingPrefix, String skin) {
		DisplayMetrics metrics = new DisplayMetrics();

		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		File skinsDir = FileUtils.getCacheDirectory(mContext, "skins", false,
				true);
		StringBuilder sb = new StringBuilder(skinsDir.getPath());
		sb.append("/");
		sb.append(skin);
		sb.append("/%1$s");
		mSkinPath = sb.toString();

		mCallBack = callBack;

		Resources r = EventApplication.getContext().getResources();

		mLeftArrowUp = (ImageView) this.findViewById(R.id.left_up_arrow);

		BitmapDrawable leftArrowUPdrawable = new BitmapDrawable(r,
				String.format(sb.toString(), "ind_arrow_show_less.png"));
		leftArrowUPdrawable.setTargetDensity(metrics);
		mLeftArrowUp.setBackgroundDrawable(leftArrowUPdrawable);

		mRightArrowUp = (ImageView) this.findViewById(R.id.right_up_arrow);

		// Both arrows load the same "ind_arrow_show_less.png" file.
		BitmapDrawable rightArrowUPdrawable = new BitmapDrawable(r,
				String.format(sb.toString(), "ind_arrow_show_less.png"));
		rightArrowUPdrawable.setTargetDensity(metrics);
		mRightArrowUp.setBackgroundDrawable(rightArrowUPdrawable);

		BitmapDrawable drawable = new BitmapDrawable(r,
				String.format(sb.toString(), "ind_new_content.png"));
		drawable.setTargetDensity(metrics);
		this.setBackgroundDrawable(drawable);

		// The bar stays hidden until the caller shows it.
		this.setVisibility(View.GONE);

		this.setupNewContentListener(this);
	}

	private void setupNewContentListener(RelativeLayout button) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps do nothing while no callback is set.
				if (mCallBack != null)
					mCallBack.newContentBarListener();
			}
		});
	}
}
