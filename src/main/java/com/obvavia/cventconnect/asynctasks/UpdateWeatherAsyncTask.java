/*
 * Downloads a weather XML feed from the URL in the first parameter and parses it with a SAX
 * WeatherXMLHandler. If it yields any items, every row under the weather content URI is deleted
 * and one row is inserted per item. The result is false when any step throws and true otherwise,
 * including a non-200 response, which leaves the table untouched.
 */
package com.obvavia.cventconnect.asynctasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.network.HTTPRequestHelper;
import com.obvavia.cventconnect.xml.WeatherXMLHandler;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UpdateWeatherAsyncTask  extends AsyncTask<String, Void, Boolean> {
    
    	@Override
	protected Boolean doInBackground(String... params) {
		// Callers must pass at least one parameter; an empty array throws before the try and is
		// not caught.
		String url = params[0];
		Context context = EventApplication.getContext();
		Resources res = context.getResources();
		try {
			HTTPRequestHelper client = new HTTPRequestHelper();
			Bundle bundle = client.performGetResponse(url, null, null, null);
			// Any other status skips parsing and still returns true.
			if (bundle.getInt("STATUSCODE") == 200) {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// External entity loading is turned off where the parser supports it; parsers that
				// reject these feature names keep their defaults.
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// parser does not support these features
				}
				WeatherXMLHandler weatherHandler = new WeatherXMLHandler();
				xr.setContentHandler(weatherHandler);
                // Trimming removes leading whitespace, which a parser rejects before an XML
                // declaration.
                StringReader sr = new StringReader(bundle.getString("RESPONSE").trim());
                InputSource is = new InputSource(sr);
                xr.parse(is);

				Vector<WeatherXMLHandler.WeatherDataItem> weatherItems = weatherHandler.getParsedData();
				// Old rows are cleared only when the feed produced items, so an empty feed keeps
				// the previous forecast. The delete runs with no selection.
				if (!weatherItems.isEmpty())
					context.getContentResolver().delete(Uri.parse(String.format(res.getString(R.string.weather_uri), context.getPackageName(), 0)), null, null);
				// A cancel stops inserting partway; rows already deleted are not restored, and the
				// method still returns true.
				for (int i = 0; i < weatherItems.size() && !isCancelled(); i++) {

					WeatherXMLHandler.WeatherDataItem item = weatherItems.elementAt(i);
					ContentValues values = new ContentValues();

					// Keys are provider column names, so they must match the weather table.
					values.put("InstanceID", item.getInstanceID());
					values.put("Day", item.getDate());
					values.put("Location", item.getLocation());
					values.put("ImageURL", item.getImage());
					values.put("Icon", item.getIcon());
					values.put("SkyIcon", item.getSkyicon());
					values.put("TempHigh", item.getTempHigh());
					values.put("TempLow", item.getTempLow());
					values.put("Precipitation", item.getPrecipitation());
					values.put("HeatIndex", item.getHeatIndex());
					values.put("WindChill", item.getWindChill());
					values.put("Summary", item.getSummary());
					values.put("Detail", item.getDetail());
					values.put("Active", item.getActive());
					
					context.getContentResolver().insert(Uri.parse(String.format(res.getString(R.string.weather_uri), context.getPackageName(), 0)), values);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parse errors throw before the delete, leaving old rows; an insert failure returns
			// false after the delete has run.
			return false;
		}

		return true;
	}
}
