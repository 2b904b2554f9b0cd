/*
 * Shows a document from the launching intent's url inside a web view created in code, with a
 * toolbar button that opens the contact-capture screen for the same collateral id. onCreate reads
 * the extras, applies skin images and the optional title, and wires the button. It then builds the
 * web view through setupWebView and adds it to its container before loading the page. onDestroy
 * detaches and destroys that view.
 */
package com.obvavia.cventconnect._custom;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.GenericButton;
import com.obvavia.cventconnect.views.SeedWebView;

public class CustomWebActivity extends BaseFragmentActivity {

	private String mCollateralId;
	private GenericButton mToolbarButton;
	private SeedWebView mWebView;
	private FrameLayout mWebContainer;
	
	@Override
	protected boolean containsActionBar() {
		return false;
	}
	
	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_web_activity);
		
		Resources resources = this.getResources();
		
		View root = findViewById(R.id.layout_root);
        setRootView(root);
        
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; the id falls back to an empty string when it is
        // missing.
        mCollateralId = extras.getString("com.obvavia.collateralId", "");

        //set skin
		root.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_list.png")));
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_title.png")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When the HideTitles flag is set the title is hidden entirely; otherwise the passed title
        // is shown in the configured color.
        if(!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setTitle(extras.getString("com.obvavia.title"));
			getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
        }
        else {
        	 getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
     	
     	extras.getString("com.obvavia.collateralId");
     	
     	//THIS CLICK LISTENER IS FOR THE BUTTON ON THE PDF PAGE, A CONTACT CAPTURE
     	mToolbarButton = (GenericButton) findViewById(R.id.tool_bar_button);
     	mToolbarButton.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View view) {
				Intent intent = new Intent();
				// The target is named by a string, so renaming that class is not caught at compile
				// time.
				intent.setClassName(CustomWebActivity.this, "com.obvavia.cventconnect.contactcapture.ContactCaptureActivity");
				
				intent.putExtra("marketo_type", 1);
				intent.putExtra("com.obvavia.collateralId", mCollateralId);
				startActivity(intent);

				
			}
		});
     	
		// The web view must exist before it is added to the container below, so this call comes
		// first.
		setupWebView();
		
		mWebContainer = (FrameLayout) findViewById(R.id.web_view_container);
		mWebContainer.addView(mWebView);
		
		//THIS IS THE LINK TO THE PDF FILE.
		mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + extras.getString("com.obvavia.url"));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true; 
	}

	@Override
	protected void onDestroy() {
		// The view is detached from its container before destroy so no parent still holds it.
		if (mWebContainer != null)
			mWebContainer.removeAllViews();
		
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				break;
			default:
				processed = false;
				break;
		}
		return processed;
	}
	
	@Override
	public void onLowMemory() {
		if (mWebView != null) {
			// clearCache(false) clears only the in-memory cache and keeps files on disk.
			mWebView.clearCache(false);
			mWebView.freeMemory();
		}
	}
	
	public void setupWebView() {
		mWebView = new SeedWebView(CustomWebActivity.this);
		
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// Zero is fully transparent, letting the skin background show behind the page.
		mWebView.setBackgroundColor(0);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				
				// Taking focus on touch down or up lets page inputs receive the keyboard;
				// returning false leaves the event to the web view's normal handling.
				switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
				}
				return false;
			}
		});
	}
}
