package com.obvavia.cventconnect.activities;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.adapters.DataDetailStatePagerCursorAdapter;
import com.obvavia.cventconnect.adapters.StaticDataDetailStatePagerCursorAdapter;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;

/**
 * The static detail page (dispatch action 36): a fixed set of controls (image, action button, link bar,
 * description) for the item, whose name StaticDataDetailFragment shows in the action bar's title view.
 */
public class StaticDataDetailActivity extends DataDetailActivity {

	@Override
	protected DataDetailStatePagerCursorAdapter createAdapter(Cursor pages, long timeAssociationId) {
		return new StaticDataDetailStatePagerCursorAdapter(getSupportFragmentManager(), pages, mDataType, mDataTypeIndex,
				timeAssociationId, mInstanceId);
	}

	@Override
	protected void setupActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_title_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png")));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.detail_custom_actionbar);
		TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.detail_custom_action_bar_title);
		titleView.setText(title);
		titleView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
	}
}
