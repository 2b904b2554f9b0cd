/*
 * Shows a weather popup in which the first forecast item fills the header labels and up to two
 * following items are inflated as extra rows. Items come either from a vector passed to the
 * constructor or, when an instance id is given, from a CursorLoader query on a content URI built
 * from the package name and that id. In the loader path, onLoadFinished hands the cursor to
 * refreshWeather, which turns each row into a WeatherDataItem and then calls populateWeather.
 * Icons are decoded from PNG files in a weather folder under the cache directory, and weekday
 * names are computed in the supplied time zone.
 */
package com.obvavia.cventconnect.fragments.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.xml.WeatherXMLHandler;
import com.obvavia.cventconnect.xml.WeatherXMLHandler.WeatherDataItem;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

public class WeatherDialogFragment extends DialogFragment implements
		LoaderCallbacks<Cursor> {
	/**
	 * Forecast items in display order; index 0 is the current day.
	 */
	private Vector<WeatherDataItem> mWeatherItems;
	private String mSkinPath, mTimeZone, mPackageName;
	/**
	 * -1 marks the vector constructor; any other value makes onCreateView start the loader.
	 */
	private long mInstanceID;
	private Context mContext;
	private ImageButton mClose;
	private RelativeLayout mRoot;
	private TextView mWeatherPopupCityLabel, mWeatherPopupTemperatureLabel,
			mWeatherPopupIndexChillLabel, mWeatherPopupIndexChillValueLabel,
			mWeatherPopupPrecipitationValueLabel, mWeatherPopupDetailLabel;
	private ImageView mWeatherPopupImage;
	private LinearLayout mContainer;

	/**
	 * Data is handed in through constructors and held in fields rather than in an arguments
	 * bundle.
	 */
	public WeatherDialogFragment(Context context,
			Vector<WeatherDataItem> weatherItems, String skinPath,
			String timeZone) {
		this.mWeatherItems = weatherItems;
		this.mSkinPath = skinPath;
		this.mContext = context;
		this.mTimeZone = timeZone;
		this.mPackageName = context.getPackageName();
		this.mInstanceID = -1;
	}

	/**
	 * mWeatherItems stays null here until refreshWeather builds it from the cursor.
	 */
	public WeatherDialogFragment(Context context, long instanceId,
			String skinPath, String timeZone) {
		this.mInstanceID = instanceId;
		this.mSkinPath = skinPath;
		this.mContext = context;
		this.mTimeZone = timeZone;
		this.mPackageName = context.getPackageName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Replaces the dialog window's background before the layout is inflated into it.
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(2));
		View view = inflater.inflate(R.layout.weather_popup, container);
		view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		mWeatherPopupCityLabel = (TextView) view
				.findViewById(R.id.weather_popup_city_label);
		mClose.setOnClickListener(mWeatherPopupCloseClickedHandler);
		mWeatherPopupImage = (ImageView) view.findViewById(R.id.weather_image);
		mWeatherPopupTemperatureLabel = (TextView) view
				.findViewById(R.id.weather_popup_temperature_label);
		mWeatherPopupIndexChillLabel = (TextView) view
				.findViewById(R.id.weather_popup_index_chill_label);
		mWeatherPopupIndexChillValueLabel = (TextView) view
				.findViewById(R.id.weather_popup_index_chill_value_label);
		mWeatherPopupPrecipitationValueLabel = (TextView) view
				.findViewById(R.id.weather_popup_precipitation_value_label);
		mWeatherPopupDetailLabel = (TextView) view
				.findViewById(R.id.weather_popup_detail_label);
		mContainer = (LinearLayout) view
				.findViewById(R.id.weather_popup_container);
		// Populating needs the label and container fields found above, so it runs only after all
		// of the lookups.
		if (mInstanceID != -1) {
			// Weather is loaded from the provider for this instance
			getLoaderManager().initLoader(0, null, this);
		} else {
			populateWeather();
		}
		return view;
	}

	private void populateWeather() {

		// A missing or empty list leaves the inflated layout unfilled.
		if (mWeatherItems == null || mWeatherItems.isEmpty()) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		WeatherDataItem currentDayWeather = mWeatherItems.get(0);

		if (currentDayWeather != null) {
			mWeatherPopupCityLabel.setText(currentDayWeather.getLocation());
			// The icon name is used as a file name under the cache directory's weather folder; for
			// example, icon "rain" reads ".../weather/rain.png". decodeFile returns null for a
			// file it cannot decode, which leaves the image empty.
			Bitmap b = BitmapFactory.decodeFile(String.format(
					"%1$s/weather/%2$s.png", FileUtils.getCacheDirectory(
							getActivity(), true).getPath(),
							currentDayWeather.getIcon()));
			mWeatherPopupImage.setImageBitmap(b);
			String tempHigh = currentDayWeather.getTempHigh();
			String tempLow = currentDayWeather.getTempLow();

			mWeatherPopupTemperatureLabel.setText(tempHigh + "/" + tempLow);

			// Heat index takes priority over wind chill. A value that is empty or equals "NA" in
			// any case counts as absent, and when both are absent the two labels are hidden but
			// still take up their space.
			if (!StringUtils.isNullOrEmpty(currentDayWeather.getHeatIndex())
					&& !currentDayWeather.getHeatIndex()
							.equalsIgnoreCase("NA")) {
				mWeatherPopupIndexChillLabel.setText("Heat Index");
				mWeatherPopupIndexChillValueLabel.setText(currentDayWeather
						.getHeatIndex());
			} else if (!StringUtils
					.isNullOrEmpty(currentDayWeather.getWindChill())
					&& !currentDayWeather.getWindChill().equalsIgnoreCase("NA")) {
				mWeatherPopupIndexChillLabel.setText("Wind Chill");
				mWeatherPopupIndexChillValueLabel.setText(currentDayWeather
						.getWindChill());
			} else {
				mWeatherPopupIndexChillLabel.setVisibility(View.INVISIBLE);
				mWeatherPopupIndexChillValueLabel.setVisibility(View.INVISIBLE);
			}

			// Precipitation is shown as a percentage by appending "%" to the stored string.
			mWeatherPopupPrecipitationValueLabel
					.setText(currentDayWeather.getPrecipitation() + "%");

			mWeatherPopupDetailLabel.setText(currentDayWeather.getSummary());

		}

		// add more detail row
		float scale = getResources().getDisplayMetrics().density;
		// Adds at most two rows, for items 1 and 2. With three or more items, i runs 1 then 2;
		// with two items it runs only 1.
		for (int i = 1; i < 3 && i < mWeatherItems.size(); i++) {

			WeatherDataItem weatherItem = mWeatherItems.get(i);

			if (weatherItem != null) {
				// The date string holds epoch seconds. For example, "86400" becomes 86400000 ms,
				// which is 2 January 1970 UTC and gives "Fri" in UTC. An unrecognised zone id
				// makes getTimeZone fall back to GMT.
				long seconds = Integer.valueOf(weatherItem.getDate());
				long milliseconds = seconds * 1000;
				TimeZone tz = TimeZone.getTimeZone(mTimeZone);
				Calendar baseDate = new GregorianCalendar(tz);
				baseDate.setTimeInMillis(milliseconds);
				int dayOfWeekInt = baseDate.get(Calendar.DAY_OF_WEEK);
				String dayOfWeekString = null;
				// An unmatched value leaves the name null, and the row's day label then keeps its
				// layout text.
				switch (dayOfWeekInt) {
				case Calendar.SUNDAY:
					dayOfWeekString = "Sun";
					break;
				case Calendar.MONDAY:
					dayOfWeekString = "Mon";
					break;
				case Calendar.TUESDAY:
					dayOfWeekString = "Tues";
					break;
				case Calendar.WEDNESDAY:
					dayOfWeekString = "Wed";
					break;
				case Calendar.THURSDAY:
					dayOfWeekString = "Thurs";
					break;
				case Calendar.FRIDAY:
					dayOfWeekString = "Fri";
					break;
				case Calendar.SATURDAY:
					dayOfWeekString = "Sat";
					break;
				default:
				}

				View row = inflater.inflate(R.layout.weather_row, null);
				// Each row is 40 density-independent pixels tall, rounded to whole pixels; at
				// density 1.5, 40 * 1.5 + 0.5 = 60.5 truncates to 60.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						(int) (40 * scale + 0.5f));
				row.setLayoutParams(lp);
				TextView weatherPopupRowDayLabel = (TextView) row
						.findViewById(R.id.weather_popup_row_day_label);
				weatherPopupRowDayLabel.setVisibility(View.VISIBLE);
				if (!StringUtils.isNullOrEmpty(dayOfWeekString)) {
					weatherPopupRowDayLabel.setText(dayOfWeekString);
				}
				ImageView weatherRowPopupImage = (ImageView) row
						.findViewById(R.id.weather_row_image);
				Bitmap b = BitmapFactory.decodeFile(String.format(
						"%1$s/weather/%2$s.png", FileUtils
								.getCacheDirectory(getActivity(), true)
								.getPath(), weatherItem.getIcon()));

				weatherRowPopupImage.setImageBitmap(b);
				String tempHigh = weatherItem.getTempHigh();
				String tempLow = weatherItem.getTempLow();

				TextView weatherPopupRowHighLowLabel = (TextView) row
						.findViewById(R.id.weather_popup_row_high_low_label);
				weatherPopupRowHighLowLabel
						.setText(tempHigh + "/" + tempLow);

				TextView weatherPopupRowSummaryLabel = (TextView) row
						.findViewById(R.id.weather_popup_row_summary_label);
				weatherPopupRowSummaryLabel.setText(weatherItem.getSummary());
				// Inserted at index i, so item 1's row goes to container position 1 and item 2's
				// to position 2.
				mContainer.addView(row, i);
			}
		}

	}

	/**
	 * Affects weekday names only for rows built after the call.
	 */
	public void setTimeZone(String timeZone) {
		mTimeZone = timeZone;
	}

	/**
	 * Attached to the close button in onCreateView; it dismisses the whole dialog.
	 */
	OnClickListener mWeatherPopupCloseClickedHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			getDialog().dismiss();
		}

	};

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources res = getResources();

		// The weather_uri string is a format that takes the package name and then the instance id;
		// the projection and sort order also come from resources.
		return new CursorLoader(mContext, Uri.parse(String.format(
				res.getString(R.string.weather_uri), mPackageName, mInstanceID)),
				res.getStringArray(R.array.weather_projection), null, null,
				res.getString(R.string.weather_sort));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		refreshWeather(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Replaces the list on each load instead of appending to it; an empty cursor leaves the list
	 * empty and skips populating.
	 */
	public void refreshWeather(Cursor data) {

		mWeatherItems = new Vector<WeatherDataItem>();
		if (data.moveToFirst()) {
			WeatherXMLHandler wHandler = new WeatherXMLHandler();
			WeatherDataItem item = null;
			do {
				// WeatherDataItem is an inner class, so it is created through a WeatherXMLHandler
				// instance. Integer columns are converted to strings to match its constructor.
				item = wHandler.new WeatherDataItem(
						Integer.toString(data.getInt(data
								.getColumnIndex("ID"))),
						Integer.toString(data.getInt(data
								.getColumnIndex("InstanceID"))),
						Integer.toString(data.getInt(data
								.getColumnIndex("Day"))),
						data.getString(data.getColumnIndex("Location")),
						data.getString(data.getColumnIndex("ImageURL")),
						data.getString(data.getColumnIndex("Icon")),
						data.getString(data.getColumnIndex("SkyIcon")),
						data.getString(data.getColumnIndex("TempHigh")),
						data.getString(data.getColumnIndex("TempLow")),
						data.getString(data.getColumnIndex("Precipitation")),
						data.getString(data.getColumnIndex("HeatIndex")),
						data.getString(data.getColumnIndex("WindChill")),
						data.getString(data.getColumnIndex("Summary")),
						data.getString(data.getColumnIndex("Detail")),
						Integer.toString(data.getInt(data
								.getColumnIndex("Active"))));
				mWeatherItems.addElement(item);
			} while (data.moveToNext());

			item = mWeatherItems.get(0);

			populateWeather();
		}
	}
}
