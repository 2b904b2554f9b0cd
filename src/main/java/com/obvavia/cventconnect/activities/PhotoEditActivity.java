/*
 * Configures a photo-editing screen on top of BasePhotoFlairActivity, supplying it with skin
 * images, text, colors and feature flags read from the selected skin's settings. onCreate sets the
 * layout and skins the action bar. Unless titles are hidden, it also installs a custom title view
 * whose size is adjusted by a one-shot layout listener, once the title's width and line count are
 * known. photoFlairSetup overrides a base hook and feeds every setter through the same getSkinPath
 * and getSettings helpers. Each lifecycle override reports its transition to MemoryManager.
 */
package com.obvavia.cventconnect.activities;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairActivity;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.memory.MemoryManager;

public class PhotoEditActivity extends BasePhotoFlairActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoflair_activity);

		Bundle extras = getIntent().getExtras();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		// getSkinPath returns a format pattern ending in %1$s, so an instance id of 3 yields
		// "<cache>/skins/<skin>/back_title_3.png", which BitmapDrawable decodes from that file
		// path.
		actionBar.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_title_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png")));
		actionBar.setDisplayHomeAsUpEnabled(true);

		// With HideTitles set, no custom view is installed and the standard title is switched off
		// in the else branch.
		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			actionBar.setCustomView(R.layout.temp_custom_actionbar);
			final TextView text = (TextView) findViewById(R.id.invisible_action_bar_title);
			text.setText(extras.getString("com.seedlabs.pagetitle"));
			// The literal is the fallback passed to ColorUtils when the TitleColor key is absent.
			text.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
			text.setVisibility(View.VISIBLE);
			// Positions and line count are only meaningful after layout, so the sizing logic waits
			// for the first global layout pass.
			text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed first so the handler runs once; the setTextSize and setPadding calls
					// below trigger another layout pass that would otherwise re-enter it.
					text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					Display display = getWindowManager().getDefaultDisplay();

					Point size = new Point();
					display.getSize(size);
					int screenWidth = size.x;
					int screenHeight = size.y;
					ActionBar actionBar = getSupportActionBar();

					TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.invisible_action_bar_title);
					LinearLayout ll = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_holder);

					int[] coords = new int[2];
					ll.getLocationOnScreen(coords);

					int[] TVcoords = new int[2];
					tv.getLocationOnScreen(TVcoords);

					// Screen coordinates of the holder and title are compared against the display
					// width from getSize.
					int containerAbsoluteLeft = coords[0];
					int containerAbsoluteRight = coords[0] + ll.getWidth();

					int tvAbsoluteLeft = TVcoords[0];
					int tvAbsoluteRight = TVcoords[0] + tv.getWidth();

					int spaceRight = (screenWidth - containerAbsoluteRight);
					int spaceLeft = containerAbsoluteLeft;

					// The holder's left offset on screen is treated as the width taken by the home
					// button, and the same width is then added as right padding to keep the title
					// visually balanced.
					int homeButtonWidth = spaceLeft;

					// Shrink the title text when it wraps or would run under the home button area
					if (tv.getLineCount() > 1) {
						// A title that already wraps to two or more lines drops straight to 14dip.
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						ll.setPadding(0, 0, homeButtonWidth, 0);
					} else {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						ll.setPadding(0, 0, homeButtonWidth, 0);
						// The title's right edge was measured before this pass's padding, plus a
						// 10px margin; with a 720px screen and a 96px left offset the limit is
						// 624, so a title ending at 620 (630 > 624) is shrunk to 14dip.
						if (tvAbsoluteRight + 10 > (screenWidth - homeButtonWidth))
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					}
				}
			});
		} else
			actionBar.setDisplayShowTitleEnabled(false);

	}

	/**
	 * Builds "<skins cache dir>/<selected skin>/%1$s"; callers substitute a file name with
	 * String.format. The path is rebuilt on every call, so it reflects the currently selected
	 * skin.
	 */
	private String getSkinPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(FileUtils.getCacheDirectory(this, "skins", false, true).getPath());
		sb.append("/");
		sb.append(SeedPreferences.getSelectedSkin(this));
		sb.append("/");
		sb.append("%1$s");
		String skinPath = sb.toString();
		return skinPath;
	}

	/**
	 * Settings are looked up per selected skin and re-fetched on each call rather than cached.
	 */
	private SeedPreferences getSettings() {
		return SeedPreferences.getSettings(this, SeedPreferences.getSelectedSkin(this));
	}

	@Override
	public void onStop() {
		super.onStop();
		MemoryManager.activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MemoryManager.activityDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MemoryManager.activityPause(this);
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();
	}

	@Override
	public void photoFlairSetup() {
		// A missing ClientEventID becomes the directory name "0".
		setCustomBaseDirectory(String.valueOf(getSettings().getInt("ClientEventID", 0)));
		setStockPhotoButtonString(getSettings().getLongString("PhotoFlairImageSelectText", null));
		setLogoImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "photoflair_logo.png")));
		setPackBarBgImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_photoflair_pack.png")));
		setSelectedStoreCellBgImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "ind_photoflair_pack_on.png")));
		setTakePictureImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_photoflair_takepicture.png")));
		setChoosePictureImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_photoflair_choosephoto.png")));
		setNoPhotoImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_photoflair_choosephoto_none.png")));
		setDeleteButtonImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_photoflair_delete.png")));
		setGalleryButtonImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_photoflair_return.png")));
		setShareButtonImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_photoflair_share.png")));
		// The button and footer images are chosen per instance id, like the action bar background.
		setButtonBgImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		setStoreTrayBadgeImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "ind_photoflair_downloaded.png")));
		setFooterImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_toolbar_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		setResetButtonImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_photoflair_reset.png")));
		setBackgroundImage(new BitmapDrawable(getResources(), String.format(getSkinPath(), "back_photoflair.png")));
		// CloudDirectory defaults to empty, in which case the URL is just "PhotoFlair/".
		setServerUrlString(getSettings().getString("CloudDirectory", "") + "PhotoFlair/");
		String welcomeString = getSettings().getLongString("PFDescription", "Welcome to PhotoFlair!");
		// The default covers a missing key; this check also covers a key that is present but null
		// or empty.
		if (StringUtils.isNullOrEmpty(welcomeString))
			welcomeString = "Welcome to PhotoFlair!";
		setWelcomeString(welcomeString);
		setSharePromptString(getSettings().getLongString("PhotoFlairSharePrompt", ""));
		setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "")));
		setButtonTextColor(ColorUtils.parseColorSetting(getSettings().getString("ButtonTextColor", "#ffffffff")));
		setStoreTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("DetailTitleTextColor", "#ffffffff")));
		setStoreCellTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleTextColor", "#ffffffff")));
		setDialogTitleBarTextColor(ColorUtils.parseColorSetting(getSettings().getString("FilterBarTextColor", "#ffffffff")));
		setDescriptionTextColor(ColorUtils.parseColorSetting(getSettings().getString("PhotoFlairIntroTextColor", "#ffffffff")));
		setDescriptionContainerColor(ColorUtils.parseColorSetting(getSettings().getString("PhotoFlairIntroContainerColor", "#44000000")));
		setDialogTitleBarColor(ColorUtils.parseColorSetting(getSettings().getString("ModalBarColor", "#444444")));
		// The store, stock-photo and auto-frame features are each driven by a global flag rather
		// than by per-skin settings.
		setStoreEnabled(SeedPreferences.hasFlag(GeneralSettingsFlags.PFStoreEnabled));
		setUseStockPhotos(SeedPreferences.hasFlag(GeneralSettingsFlags.PFStockPhotosEnabled));
		setAutoFrameEnabled(SeedPreferences.hasFlag(GeneralSettingsFlags.OverlayRequiresBorder));
	}

	@Override
	public int getFragmentContainerId() {
		// Gives the base class the id of the layout container this activity provides for its
		// fragments.
		return R.id.pe_chooser_fragment_container;
	}
}
