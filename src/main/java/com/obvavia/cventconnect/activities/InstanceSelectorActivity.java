package com.obvavia.cventconnect.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.fragments.InstanceSelectorFragment;
import com.obvavia.cventconnect.models.Instance;

/**
 * The instance (venue) selector (dispatch action 4, the pickers of the main menu and the dashboards): the instances
 * in InstanceSelectorFragment; an instance picked and verified (its access code) becomes the selected one, and the
 * screen closes.
 */
public class InstanceSelectorActivity extends BaseFragmentActivity implements InstanceSelectorFragment.OnInstanceVerifiedListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnalyticString("Instance Selector");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instance_selector);

		View root = findViewById(R.id.layout_root);
		root.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_menu_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png")));
		setRootView(root);

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(),
				"back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		((InstanceSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment))
				.setInstanceVerifiedListener(this);
	}

	@Override
	public void onInstanceVerified(Instance instance) {
		finish();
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
