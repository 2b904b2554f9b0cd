/*
 * Shows a weather popup with current conditions for the first weather item and forecast rows for
 * up to two more items. The items either come straight from a constructor or are loaded from a
 * content provider through a CursorLoader keyed by an instance ID. onCreateView picks the path: a
 * preset mInstanceID of -1 means the items are shown at once, otherwise the loader is started. On
 * the loader path, onLoadFinished hands the cursor to refreshWeather, which turns the rows into
 * items and then calls populateWeather. The views must be bound in onCreateView before
 * populateWeather runs.
 */
package com.obvavia.cventconnect.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.xml.WeatherXMLHandler;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Implements the loader callbacks itself, so the same fragment both starts the cursor query and
 * receives its rows.
 */
public class WeatherDialogControl extends BaseCustomDialogControlFragment
implements LoaderManager.LoaderCallbacks<Cursor> {

	
		
	/**
	 * The label fields are bound in onCreateView and stay null until then, so populateWeather
	 * depends on the view having been created.
	 */
	private TextView mWeatherPopupCityLabel;
	
	private TextView mWeatherPopupTemperatureLabel;
	
	private TextView mWeatherPopupIndexChillLabel;
	
	private TextView mWeatherPopupIndexChillValueLabel;
	
	private TextView mWeatherPopupPrecipitationValueLabel;
	
	private TextView mWeatherPopupDetailLabel;
	
	private LinearLayout mContainer;
	
	private ImageView mWeatherPopupImage;
	
	/** The weather items, current day first. */
	private Vector<WeatherXMLHandler.WeatherDataItem> mWeatherItems;
	
	/**
	 * Passed to TimeZone.getTimeZone when weekday names are worked out; an unknown ID gives GMT
	 * instead.
	 */
	private String mTimeZone;
	
	/**
	 * -1 marks the preloaded-items path; any other value selects which provider rows the loader
	 * queries.
	 */
	private long mInstanceID;
	/**
	 * Filled into the weather URI format together with the instance ID.
	 */
	private String mPackageName;
	
	
	
	/**
	 * Instantiates the dialog as the system recreates it; it closes.
	 */
	public WeatherDialogControl() {
	}

	/**
	 * Instantiates a new weather dialog from already loaded weather items.
	 *
	 * @param context the context
	 * @param weatherItems the weather items
	 * @param settings the settings
	 * @param skinPath the skin path
	 * @param timeZone the time zone
	 */
	public WeatherDialogControl(Context context, Vector<WeatherXMLHandler.WeatherDataItem> weatherItems, SeedPreferences settings, String skinPath, String timeZone){
		
		super(context, DataType.Event, settings, skinPath, "Weather");
		mWeatherItems = weatherItems;
		mTimeZone = timeZone;
		mPackageName = context.getPackageName();
		// The -1 sentinel makes onCreateView show the given items instead of starting the loader.
		mInstanceID = -1;
	}
	
	/**
	 * Leaves mWeatherItems null; the items appear only after the loader delivers rows for this
	 * instance ID.
	 */
	public WeatherDialogControl(Context context, long instanceID, SeedPreferences settings, String skinPath, String timeZone){
		
		super(context, DataType.Event, settings, skinPath, "Weather");
		mInstanceID = instanceID;
		mTimeZone = timeZone;
		mPackageName = context.getPackageName();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout baseRoot = (RelativeLayout)super.onCreateView(inflater, container, savedInstanceState);
		// The base view may be absent, and then there is nothing to fill.
		if (baseRoot == null) {
			return null;
		}
		
		RelativeLayout bodyView = (RelativeLayout)baseRoot.findViewById(R.id.body);
		
		bodyView.setPadding(0, 0, 0, 0);
		
		// With attachToRoot true, inflate returns the parent body layout, so the lookups below
		// search the whole body.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.weather_popup, bodyView, true);
		
		mWeatherPopupCityLabel = (TextView)view.findViewById(R.id.weather_popup_city_label);
		mWeatherPopupTemperatureLabel = (TextView)view.findViewById(R.id.weather_popup_temperature_label);
		mWeatherPopupIndexChillLabel = (TextView)view.findViewById(R.id.weather_popup_index_chill_label);
		mWeatherPopupIndexChillValueLabel = (TextView)view.findViewById(R.id.weather_popup_index_chill_value_label);
		mWeatherPopupPrecipitationValueLabel = (TextView)view.findViewById(R.id.weather_popup_precipitation_value_label);
		mWeatherPopupDetailLabel = (TextView)view.findViewById(R.id.weather_popup_detail_label);
		// The container takes the current-day background image and later receives the forecast
		// rows.
		mContainer = (LinearLayout)view.findViewById(R.id.weather_popup_container);
		
		// Load from the content provider when an instance is given, otherwise use the passed items
		if (mInstanceID != -1){
			
			// Loader ID 0; results arrive asynchronously in onLoadFinished, after this view is
			// returned.
			getLoaderManager().initLoader(0, null, this);
			
		} else {
			
			populateWeather();
		}
		
		return baseRoot;
	}
	
	/**
	 * Populate weather.
	 */
	private void populateWeather() {
		
		
		
		//Populate the data
		if(mWeatherItems != null && !mWeatherItems.isEmpty())
		{
			
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Index 0 is shown as the current day; the later indices feed the forecast rows.
			WeatherXMLHandler.WeatherDataItem currentDayWeather = mWeatherItems.get(0);
			
			
			if(currentDayWeather != null){
				
				mWeatherPopupCityLabel.setText(currentDayWeather.getLocation());
				
									 		
				// Builds "<cache dir>/weather/<icon>_big.png"; decodeFile yields null when the
				// file cannot be read or decoded.
				String path = String.format("%1$s/weather/%2$s_big.png", FileUtils.getCacheDirectory(mContext, true).getPath(), currentDayWeather.getIcon());
				Bitmap b = BitmapFactory.decodeFile(path);
				mContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), b));			
				
				// Only the high loses its " F" suffix, so a high of "75 F" and a low of "58" show
				// as "75/58".
				String s = currentDayWeather.getTempHigh().replace(" F", "");
				String tempLow = currentDayWeather.getTempLow();
				mWeatherPopupTemperatureLabel.setText(s + "/" + tempLow);
								
				// Heat index wins over wind chill; a value of "NA" in any letter case counts as
				// absent.
				if(!StringUtils.isNullOrEmpty(currentDayWeather.getHeatIndex()) 
						&& !currentDayWeather.getHeatIndex().equalsIgnoreCase("NA"))
				{
					mWeatherPopupIndexChillLabel.setText("Heat Index");
					mWeatherPopupIndexChillValueLabel.setText(currentDayWeather.getHeatIndex());
					
				}
				else if(!StringUtils.isNullOrEmpty(currentDayWeather.getWindChill()) 
						&& !currentDayWeather.getWindChill().equalsIgnoreCase("NA"))
				{
					mWeatherPopupIndexChillLabel.setText("Wind Chill");
					mWeatherPopupIndexChillValueLabel.setText(currentDayWeather.getWindChill());
					
				}
				else
				{
					
					// INVISIBLE rather than GONE keeps the labels' space in the layout.
					mWeatherPopupIndexChillLabel.setVisibility(View.INVISIBLE);
					mWeatherPopupIndexChillValueLabel.setVisibility(View.INVISIBLE);
				}
								
				// A precipitation of "30" is shown as "30%".
				mWeatherPopupPrecipitationValueLabel.setText(currentDayWeather.getPrecipitation() + "%");
				mWeatherPopupDetailLabel.setText(currentDayWeather.getSummary());
				
			}
			
			
			float density = mContext.getResources().getDisplayMetrics().density;
			
			// Forecast rows for the next two days
			for(int i = 1; i < 3 && i < mWeatherItems.size(); i++)
			{
				WeatherXMLHandler.WeatherDataItem weatherItem = mWeatherItems.get(i);
				
				if(weatherItem != null){
					
					// The date is given in seconds since the epoch
					long milliseconds = Integer.valueOf(weatherItem.getDate()) * 1000L;
					// Using the stored zone makes the weekday follow that zone rather than the
					// device's.
					TimeZone tz = TimeZone.getTimeZone(mTimeZone);
					Calendar baseDate = new GregorianCalendar(tz);
					baseDate.setTimeInMillis(milliseconds);
					
					int dayOfWeekInt = baseDate.get(Calendar.DAY_OF_WEEK);
					
					// Stays null only if DAY_OF_WEEK matched no case, and then the label keeps its
					// layout text.
					String dayOfWeekString = null;
					switch(dayOfWeekInt){
						
						case Calendar.SUNDAY:
							dayOfWeekString = "Sunday";
							break;
						case Calendar.MONDAY:
							dayOfWeekString = "Monday";
							break;
						case Calendar.TUESDAY:
							dayOfWeekString = "Tuesday";
							break;
						case Calendar.WEDNESDAY:
							dayOfWeekString = "Wednesday";
							break;
						case Calendar.THURSDAY:
							dayOfWeekString = "Thursday";
							break;
						case Calendar.FRIDAY:
							dayOfWeekString = "Friday";
							break;
						case Calendar.SATURDAY:
							dayOfWeekString = "Saturday";
							break;
					}
					
					// The row is inflated without a parent and attached later by addView.
					View row = inflater.inflate(R.layout.weather_row, null);
					TextView weatherPopupRowDayLabel = (TextView)row.findViewById(R.id.weather_popup_row_day_label);
					weatherPopupRowDayLabel.setVisibility(View.VISIBLE);

					if(!StringUtils.isNullOrEmpty(dayOfWeekString))
					{
						weatherPopupRowDayLabel.setText(dayOfWeekString);
					}
					
					RelativeLayout weatherRowPopupImage = (RelativeLayout)row.findViewById(R.id.weather_popup_row);
					 		
					// The row uses the small icon, without the "_big" suffix.
					String path = String.format("%1$s/weather/%2$s.png", FileUtils.getCacheDirectory(mContext, true).getPath(), weatherItem.getIcon());
					Bitmap b = BitmapFactory.decodeFile(path);
					weatherRowPopupImage.setBackgroundDrawable(new BitmapDrawable(getResources(), b));
					
					
		                							
					String s = weatherItem.getTempHigh().replace(" F", "");
					
					
					String lo = weatherItem.getTempLow();
					
					TextView weatherPopupRowHighLowLabel = (TextView)row.findViewById(R.id.weather_popup_row_high_low_label);
	
					weatherPopupRowHighLowLabel.setText(s + "/" + lo);
					
					TextView weatherPopupRowSummaryLabel = (TextView)row.findViewById(R.id.weather_popup_row_summary_label);
					weatherPopupRowSummaryLabel.setText(weatherItem.getSummary());
										
					// Rows are inserted at indices 1 and 2 after the container's first child, in
					// forecast order.
					mContainer.addView(row, i);
					
				}
							
			}
		}
	}
	
	/**
	 * Takes effect only for rows built by a later populateWeather call.
	 */
	public void setTimeZone(String timezone){
		
		mTimeZone = timezone;
		
	}
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		
		Resources res = mContext.getResources();
		
		// The format gets the package name and then the instance ID. The projection and sort order
		// come from resources, and the sort order decides which row becomes item 0, the current
		// day.
		return new CursorLoader(mContext, Uri.parse(String.format(res.getString(R.string.weather_uri), mPackageName, mInstanceID)),
				res.getStringArray(R.array.weather_projection), null, null, res.getString(R.string.weather_sort));
		
		
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		
		refreshWeather(cursor);
		// Records the instance ID under "WeatherInstance" after each load; the int cast drops the
		// high bits of larger IDs.
		mSettings.edit().putInt("WeatherInstance", (int)mInstanceID).commit();
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		
		// The same preference write happens when the loader is reset.
		mSettings.edit().putInt("WeatherInstance", (int)mInstanceID).commit();
		
	}
	public void refreshWeather(Cursor data)
	{
		// A fresh list replaces any earlier one, so a reload does not add to old items.
		mWeatherItems = new Vector<WeatherXMLHandler.WeatherDataItem>();
		
		// On an empty cursor the list stays empty and populateWeather is not called, so the views
		// keep their layout defaults.
		if(data.moveToFirst()){
			
			WeatherXMLHandler wHandler = new WeatherXMLHandler();
			
			do {
			
				// Numeric columns are read as ints and turned into strings to fit the string-only
				// item constructor.
				WeatherXMLHandler.WeatherDataItem item = wHandler.new WeatherDataItem(
						Integer.toString(data.getInt(data.getColumnIndex("ID"))), 
						Integer.toString(data.getInt(data.getColumnIndex("InstanceID"))),
						Integer.toString(data.getInt(data.getColumnIndex("Day"))),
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
						Integer.toString(data.getInt(data.getColumnIndex("Active")))
						);
					
				mWeatherItems.addElement(item);
				
			} while(data.moveToNext());
			
			WeatherXMLHandler.WeatherDataItem item = mWeatherItems.get(0);
			
			
			// Runs once after every row has been read, so the forecast loop sees the full list.
			populateWeather();
		}
		
	}
	

	
}
