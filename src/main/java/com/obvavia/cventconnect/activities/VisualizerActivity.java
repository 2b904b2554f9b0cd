/*
 * Hosts a visualizer screen. onCreate skins the background and action bar from images under the
 * skin path, reads four visualizer colors from settings, and takes the type, speed, sensitivity
 * and skin file names from the intent extras. verifyImages keeps only the skin names found as
 * files or as drawable resources. A VisualizerFragment is then attached to the root layout, and
 * the IVisualizerCallbacks getters expose the stored values.
 */
package com.obvavia.cventconnect.activities;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.IVisualizerCallbacks;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.enums.VisualizerSensitivity;
import com.obvavia.cventconnect.enums.VisualizerSpeed;
import com.obvavia.cventconnect.enums.VisualizerType;
import com.obvavia.cventconnect.fragments.VisualizerFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;
import java.util.ArrayList;

public class VisualizerActivity extends BaseFragmentActivity implements IVisualizerCallbacks {
	
	/**
	 * Intent extra keys. Type, speed and sensitivity travel as ints and are mapped through each
	 * enum's fromInt.
	 */
	public static final String KEY_TYPE = "VisualizerActivity VisualizerType";
	public static final String KEY_SPEED = "VisualizerActivity VisualizerSpeed";
	public static final String KEY_SENSITIVITY = "VisualizerActivity VisualizerSensitivity";
	
	public static final String KEY_PRIMARY_COLOR = "VisualizerActivity PrimaryColor";
	public static final String KEY_SECONDARY_COLOR = "VisualizerActivity SecondaryColor";
	public static final String KEY_HIGHLIGHT_COLOR = "VisualizerActivity HighlightColor";
	public static final String KEY_SHADOW_COLOR = "VisualizerActivity ShadowColor";
	
	private static final String TAG = "VisualizerActivity";
	
	private VisualizerType mType;
	private VisualizerSpeed mSpeed;
	private VisualizerSensitivity mSensitivity;
	
	private int mPrimaryColor;
	private int mSecondaryColor;
	private int mHighlightColor;
	private int mShadowColor;
	
	/**
	 * Holds the skin names that passed verifyImages, and stays null when the intent has no extras.
	 */
	private String[] skinFilenames;
	
	public static final String KEY_SKIN_FILENAMES = "VisualizerActivity Skins Filenames";
	
	/**
	 * Stays null when no extras arrive, in which case onRestart has nothing to forward to.
	 */
	Fragment fragment;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalyticString("VisualzerActivity");
		Bundle extras = getIntent().getExtras();
		

		setContentView(R.layout.visualizer_activity);
		Resources r = getResources();
		// The image name embeds the selected instance id and is substituted into the skin path
		// pattern, so id 3 gives back_detail_3.png.
		View v = findViewById(R.id.visualizer_layout_root);
		v.setBackgroundDrawable(
				new BitmapDrawable(r, String.format(getSkinPath(), "back_detail_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		setRootView(v);
		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(
						r, 
						String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setTitle("Settings");			
			getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		} else {			
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		
		// Each color falls back to the string #ffffffff when its setting is missing.
		mPrimaryColor = ColorUtils.parseColorSetting(getSettings().getString("VisualizerColorPrimary", "#ffffffff"));
		mSecondaryColor = ColorUtils.parseColorSetting(getSettings().getString("VisualizerColorSecondary", "#ffffffff"));
		mHighlightColor = ColorUtils.parseColorSetting(getSettings().getString("VisualizerColorHighlight", "#ffffffff"));
		mShadowColor = ColorUtils.parseColorSetting(getSettings().getString("VisualizerColorShadow", "#ffffffff"));
		
		// Without extras, type, speed, sensitivity and skin names all stay null and no fragment is
		// added.
		if (extras != null) {
					
			this.mType = VisualizerType.fromInt(extras.getInt(KEY_TYPE));
			this.mSpeed = VisualizerSpeed.fromInt(extras.getInt(KEY_SPEED));
			this.mSensitivity = VisualizerSensitivity.fromInt(extras.getInt(KEY_SENSITIVITY));
			String[] images = extras.getStringArray(KEY_SKIN_FILENAMES);
			// A missing name array becomes empty, so verifyImages never receives null.
			this.skinFilenames = verifyImages(images != null ? images : new String[0]);
			
			
	        // Create the fragment
	        FragmentManager fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        // Reusing a fragment already restored into the root avoids adding a second copy after
	        // the activity is recreated.
	        fragment = fm.findFragmentById(R.id.visualizer_layout_root);
	        if (fragment == null) {
	        	fragment = new VisualizerFragment();
	        	ft.add(R.id.visualizer_layout_root, fragment);
	        }
	        ft.commit();			
		}
	}
	
	/**
	 * Forwards the restart to the fragment. The cast assumes the root holds a VisualizerFragment.
	 */
	public void onRestart() {
		super.onRestart();
		if (fragment != null)
			((VisualizerFragment)fragment).onRestart();
	}
	
	/**
	 * Keeps names that exist as files under the skin path or, failing that, as a drawable named by
	 * the text before the first dot. Missing entries are set to null in the passed array itself,
	 * then compacted out. Example: for [a.png, b.png] with a.png on disk and no drawable b, the
	 * result is [a.png].
	 */
	private String[] verifyImages(String[] filenames) {
		for (int i = 0; i < filenames.length; i++) {
			if (new File(String.format(getSkinPath(), filenames[i])).exists()) {
				//do nothing
			} else {
				try {
					// getIdentifier yields 0 for an unknown name, which makes getDrawable throw
					// NotFoundException. The loaded drawable is only a probe and is discarded.
					getResources().getDrawable(getResources().getIdentifier(filenames[i].split("[.]")[0], "drawable", getPackageName()));
				} catch (Resources.NotFoundException nf) {
					Log.e(TAG, filenames[i] + " not found!");
					filenames[i] = null;
				}
			}
		}
		ArrayList<String> verifiedFilenames = new ArrayList<String>();
		for (int i = 0; i < filenames.length; i++) {
			if (filenames[i] != null) {
				verifiedFilenames.add(filenames[i]);
			}
		}
		return verifiedFilenames.toArray(new String[]{});
	}

	@Override
	protected boolean containsActionBar() {
		return false;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action bar home item is handled, and it closes the screen. Every other item
		// returns false.
		switch (item.getItemId()) {
		    case (android.R.id.home) :
		    	finish();
		        return true;
		        
		    default:
		        return false;
		}
	}//end onOptionsItemSelected


	/**
	 * These getters return values fixed in onCreate.
	 */
	@Override
	public VisualizerType getVisualizerType() {
		return mType;
	}

	@Override
	public VisualizerSpeed getVisualizerSpeed() {
		return mSpeed;
	}

	@Override
	public VisualizerSensitivity getVisualizerSensitivity() {
		return mSensitivity;
	}

	@Override
	public int getPrimaryColor() {
		return mPrimaryColor;
	}

	@Override
	public int getSecondaryColor() {
		return mSecondaryColor;
	}

	@Override
	public int getHighlightColor() {
		return mHighlightColor;
	}
	
	@Override
	public String[] getSkinFilenames() {
		return skinFilenames;
	}

	@Override
	public int getShadowColor() {
		return mShadowColor;
	}

}//end class
