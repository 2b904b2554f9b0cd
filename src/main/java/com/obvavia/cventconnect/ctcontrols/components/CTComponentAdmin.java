package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedUtils;

/*
 * This is an implementation of the PullDown framework that adds some logic for administrators.
 * On pull down, an interface is called which the activity should implement to dispatch into admin mode.
 */
public class CTComponentAdmin extends CTComponentPullDown {
	
	AdminPullDownActivated mAdminPullDownInterface;
	public interface AdminPullDownActivated {
		public void onAdminActivate();
	}
	public CTComponentAdmin(Context context, ViewGroup scrollView, AdminPullDownActivated pullDownInterface) {
		super(context, scrollView);		
		init(pullDownInterface);
	}

	/**
	 * Builds the full-size black pull-down panel. It starts INVISIBLE; mPullDownLayout and
	 * mContext are inherited fields.
	 */
	private void init(AdminPullDownActivated pullDownInterface) {
		mAdminPullDownInterface = pullDownInterface;
		mPullDownLayout = new LinearLayout(mContext);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPullDownLayout.setLayoutParams(lp);
		this.addView(mPullDownLayout);
		mPullDownLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mPullDownLayout.setVisibility(INVISIBLE);

		mPullDownLayout.setBackgroundColor(Color.BLACK);
		
		// Add logo to layout
		ImageView logoImage = new ImageView(mContext);
		LinearLayout.LayoutParams logolp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The logo sits 40 scaled pixels above the panel's bottom edge.
		logolp.setMargins(0, 0, 0, SeedUtils.getScaledPixels(40, mContext));
		// A new LinearLayout is horizontal by default, so BOTTOM aligns the logo vertically within
		// the panel.
		logolp.gravity = Gravity.BOTTOM;
		logoImage.setImageDrawable(FileUtils.getDrawable(mContext, "test_mode.png"));
		mPullDownLayout.addView(logoImage, logolp);
	}

	/*
	 * Method implements logic when activating Administration mode
	 */
	@Override
	public void onAdminActivate() {
		// The activity's callback is called without a null check, so the interface passed to the
		// constructor must be non-null.
		mAdminPullDownInterface.onAdminActivate();
	}
}
