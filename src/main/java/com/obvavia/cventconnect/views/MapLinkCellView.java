/*
 * A list cell link that, when tapped, opens the map screen and passes along the cell's data URL.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obvavia.cventconnect.util.SeedPreferences;

public class MapLinkCellView extends ListCellLinkView {

	public MapLinkCellView(ListCellLinkView listCellLinkView) {
		super(listCellLinkView);
	}

	public MapLinkCellView(Context context, SeedPreferences settings, String skinPath) {
		super(context, settings, skinPath);
	}

	/**
	 * The map id becomes the cell's data string in decimal, and onClick sends that string on.
	 */
	public MapLinkCellView(Context context, SeedPreferences settings, String skinPath, String text,
			int mapID) {
		super(context, settings, skinPath, text, String.valueOf(mapID));
	}

	/**
	 * Targets MapActivity by class name under the app's own package, so that activity must sit in
	 * its "activities" subpackage.
	 */
	@Override
	public void onClick(View v) {
		String pkg = this.getContext().getPackageName();

		String data = this.getDataUrl();
		Intent i = new Intent();
		i.setClassName(pkg, pkg + ".activities.MapActivity");
		i.putExtra("com.seedlabs.map", data);
		i.putExtra("com.seedlabs.fromdetail", false);
		this.getContext().startActivity(i);
	}

}
