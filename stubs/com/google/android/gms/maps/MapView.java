/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.MapView (the Maps renderer
 * can't be had here): an empty view that holds its GoogleMap stand-in. Once it has a size the map
 * counts as loaded; a tap on it is a click on the map at that point.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap map;
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new GoogleMap(this);
	}

	public MapView(Context context, GoogleMapOptions options) {
		super(context);
		map = new GoogleMap(this);
	}

	public final GoogleMap getMap() {
		return map;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	/**
	 * Lifecycle calls do nothing here; the real view needs each one forwarded.
	 */
	public final void onCreate(Bundle savedInstanceState) {
	}

	public final void onResume() {
	}

	public final void onPause() {
	}

	public final void onDestroy() {
	}

	public final void onLowMemory() {
	}

	/** Like the real one, whose renderer view fills it: as large as its parent allows, even when wrapping */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			map.postMapLoaded();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				map.performMapClick((int) event.getX(), (int) event.getY());
			}
			return true;
		default:
			return true;
		}
	}
}
