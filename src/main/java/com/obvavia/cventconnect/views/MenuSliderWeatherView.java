/*
 * Shows a weather panel in the sliding menu with a temperature, a city and a background icon
 * loaded from the cache. The caller pushes the text and icon in through the setters. The
 * constructor inflates the layout and wires the tap, so the setters work right after construction.
 * Tapping the panel opens a WeatherDialogControl for the selected instance and skin.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.controllers.WeatherDialogControl;
import com.obvavia.cventconnect.drawables.LogoImageView;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;
import java.util.TimeZone;

public class MenuSliderWeatherView extends RelativeLayout {

	private TextView mTemperature;
	private TextView mLocation;
	private Context mContext;
	private LogoImageView mBackgroundImage;
	private SeedPreferences mSettings;
	private FragmentManager mFragmentManager;

	public MenuSliderWeatherView(Context context, SeedPreferences settings, FragmentManager fragmentManager) {
		super(context);
		mContext = context;
		mSettings = settings;
		mFragmentManager = fragmentManager;
		LayoutInflater.from(context).inflate(R.layout.menu_sliding_weather, this);

		// setup views
		mBackgroundImage = (LogoImageView) findViewById(R.id.weather_background);
		mTemperature = (TextView) findViewById(R.id.menu_weather_temperature);
		mLocation = (TextView) findViewById(R.id.menu_weather_city);
		// A single color setting, defaulting to "#ffffffff", is applied to both labels.
		int weatherTextColor = ColorUtils.parseColorSetting(settings.getString("WeatherTextColor", "#ffffffff"));
		mTemperature.setTextColor(weatherTextColor);
		mLocation.setTextColor(weatherTextColor);

		// set click listener
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The time zone comes from the "Selected_InstanceTimeZone" setting and falls back
				// to the device's default zone ID when that setting is unset.
				WeatherDialogControl weatherDialog = new WeatherDialogControl(getContext(), getInstanceID(), mSettings,
						getSkin(), mSettings.getString("Selected_InstanceTimeZone", TimeZone.getDefault().getID()));
				weatherDialog.show(mFragmentManager, "weather_fragment");
			}
		});

	}

	public void setTemperature(String temp) {
		mTemperature.setText(temp);
	}

	public void setLocation(String location) {
		mLocation.setText(location);
	}

	/**
	 * Decodes "<cache dir>/weather/<iconName>.png" from disk on each call, so the icon file must
	 * already be in the cache.
	 */
	public void setBackgroundImage(String iconName) {
		File cacheDir = FileUtils.getCacheDirectory(mContext, true);
		Bitmap b = BitmapFactory
				.decodeFile(String.format("%1$s/weather/%2$s.png", cacheDir.getPath(), iconName));
		mBackgroundImage.setBackgroundDrawable(new BitmapDrawable(this.getResources(), b));
	}

	private String getSkin() {
		String skin = SeedPreferences.getSelectedSkin(this.getContext());
		return skin;
	}

	/**
	 * Protected, so a subclass may return a different instance id for the dialog.
	 */
	protected long getInstanceID() {
		return Instance.getSelectedInstanceId(mSettings);
	}
}
