/*
 * Gives a FrameLayout with id R.id.detail_map, full width and a density-scaled height, centred in
 * a LinearLayout; other code fills it with map content through getMapViewContainer. The
 * container's height is fixed when its layout params are made in the constructor, so a later
 * setMapViewHeight call changes only the stored value.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.SeedPreferences;

public class DetailMapView extends LinearLayout {

	private final int DEFAULT_MAPVIEW_HEIGHT = 320;
	private int mMapViewHeight = DEFAULT_MAPVIEW_HEIGHT;
	private FrameLayout mMapViewContainer;
	private GestureDetector gs = null;

	public DetailMapView(Context context, SeedPreferences settings, FragmentManager fragmentManager,
			String annotationName, String annotationDescription) {
		this(context, settings, fragmentManager, annotationName, annotationDescription, -1);
	}

	public DetailMapView(Context context, SeedPreferences settings, FragmentManager fragmentManager,
			String annotationName, String annotationDescription, int maxHeight) {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		if (maxHeight == -1)
			setMapViewHeight(DEFAULT_MAPVIEW_HEIGHT);
		else
			setMapViewHeight(maxHeight);

		mMapViewContainer = new FrameLayout(context);
		mMapViewContainer.setId(R.id.detail_map);
		mMapViewContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getMapViewHeight()));

		addView(mMapViewContainer);
	}

	/**
	 * Same density scaling as the image view: 3 or more gives 1.5 times, 2 up to below 3 keeps it,
	 * and below 2 halves it. For example, the 320 default becomes 480, 320 or 160.
	 */
	public void setMapViewHeight(int mapViewHeight) {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		if (dm.density >= 3.0F)
			mMapViewHeight = (int) (mapViewHeight * 1.5);
		else if (dm.density >= 2.0F)
			mMapViewHeight = mapViewHeight;
		else
			mMapViewHeight = mapViewHeight / 2;
	}

	public int getMapViewHeight() {
		return mMapViewHeight;
	}

	public FrameLayout getMapViewContainer() {
		return mMapViewContainer;
	}
}
