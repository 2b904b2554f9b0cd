package com.obvavia.cventconnect.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.views.SeedMapView;

/**
 * The tiled venue map (dispatch action 14, ClassUtils 101/115, a map link, a detail map's touch): SeedMapView full
 * screen for the map com.seedlabs.map, showing only the annotation com.seedlabs.annotation (or
 * com.seedlabs.locationName) when one is given.
 */
public class MapActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnalyticString("Map");
		super.onCreate(savedInstanceState);

		String annotation = getIntent().getStringExtra("com.seedlabs.annotation");
		if (StringUtils.isNullOrEmpty(annotation)) {
			annotation = getIntent().getStringExtra("com.seedlabs.locationName");
		}
		SeedMapView map = new SeedMapView(this, getSettings(), getSupportFragmentManager(),
				getIntent().getStringExtra("com.seedlabs.map"), annotation, false);
		setContentView(map);
		setRootView(map);

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(),
				"back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}
}
