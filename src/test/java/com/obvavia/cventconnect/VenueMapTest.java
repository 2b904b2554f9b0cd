/*
 * Each test opens MapActivity from a main-menu tap through open, which keeps the activity and its
 * first SeedWebView in fields the other helpers read, so open must run first. json pulls a named
 * JSON string out of the HTML given to the WebView. call drives the page's link navigation through
 * the WebView's client. value reads one cell through the app's SQL content URI, so the effect of a
 * call on the MapLayers and MapPins tables can be checked.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.obvavia.cventconnect.activities.DataDetailActivity;
import com.obvavia.cventconnect.activities.DataListActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.activities.MapActivity;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.views.SeedWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The tiled venue map (dispatch action 14): MapActivity shows SeedMapView over the sample map 'venue' */
public class VenueMapTest extends AppTestCase {

	private MapActivity mMap;
	private WebView mWeb;

	private void open(Intent intent) {
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		mMap = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		// Idle so the page has been loaded into the web view before it is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		mWeb = views(mMap.getWindow().getDecorView(), SeedWebView.class).get(0);
	}

	/** One of the JSON strings that SeedMapView put in the page's replace block */
	private String json(String name) {
		// Matches text such as layersJSON = '[...]'; and returns what lies between the quotes,
		// which therefore holds no single quote.
		Matcher m = Pattern.compile(name + " = '([^']*)';").matcher(shadowOf(mWeb).getLastLoadDataWithBaseURL().data);
		assertTrue(name, m.find());
		return m.group(1);
	}

	/** Calls back from the page, as its links do */
	private void call(String path) {
		shadowOf(mWeb).getWebViewClient().shouldOverrideUrlLoading(mWeb, "http://seedlabs/" + path);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String value(String sql) {
		Cursor c = mMap.getContentResolver().query(Uri.parse(String.format(mMap.getString(R.string.sql_uri), mMap.getPackageName())),
				null, sql, null, null);
		// Null when the query finds no row, as after a pin has been removed.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	@Test
	public void theVenueMapsPageCarriesItsConfigLayersAndPins() throws Exception {
		open(tap(startApp(), "Venue map"));
		// The page must define NativeSearchComplete, the function a search answer is sent to.
		assertTrue(shadowOf(mWeb).getLastLoadDataWithBaseURL().data.contains("NativeSearchComplete"));

		JSONObject config = new JSONObject(json("mapConfigJSON"));
		assertEquals("Venue", config.getString("name"));
		assertEquals(2, config.getInt("initialZoom"));
		assertEquals(1, config.getInt("searchButton"));
		assertEquals(39.8010, config.getDouble("topLeftLat"), 1e-9);

		JSONArray layers = new JSONArray(json("layersJSON"));
		assertEquals(2, layers.length());
		JSONObject halls = layers.getJSONObject(0), services = layers.getJSONObject(1);
		assertEquals("Halls", halls.getString("name"));
		assertEquals(1, halls.getInt("visible"));
		// Names reach the page URL-encoded, with a space as %20.
		assertEquals("Main%20Stage", halls.getJSONArray("annotations").getJSONObject(0).getString("name"));
		assertEquals("Opening%20Keynote", halls.getJSONArray("annotations").getJSONObject(1).getString("name"));
		assertEquals(0, services.getInt("visible"));
		// Layer 2 starts hidden, with visible 0.
		assertEquals(8, services.getJSONArray("annotations").getJSONObject(0).getInt("action"));

		JSONArray flags = new JSONArray(json("flagsJSON"));
		assertEquals(1, flags.length());
		assertEquals("My%20seat", flags.getJSONObject(0).getString("name"));
	}

	@Test
	public void thePagesCallsChangeItsLayersAndPins() throws Exception {
		open(tap(startApp(), "Venue map"));
		call("hideLayer/1");
		call("showLayer/2");
		// hideLayer/1 and showLayer/2 are stored in the Hidden column as 1 and 0.
		assertEquals("1", value("SELECT Hidden FROM MapLayers WHERE _id = 1"));
		assertEquals("0", value("SELECT Hidden FROM MapLayers WHERE _id = 2"));

		// The path carries flag id, encoded name, latitude and longitude; the pin is stored with
		// the decoded name under MapID 1.
		call("addFlag/2/Coffee%20break/39.7991/-89.6441");
		assertEquals("Coffee break", value("SELECT Name FROM MapPins WHERE FlagID = 2 AND MapID = 1"));
		call("moveFlag/2/39.8/-89.64");
		assertEquals("39.8", value("SELECT Latitude FROM MapPins WHERE FlagID = 2"));
		call("removeFlag/2");
		// removeFlag/2 deletes that pin only; pin 1 keeps its name.
		assertEquals(null, value("SELECT Name FROM MapPins WHERE FlagID = 2"));
		assertEquals("My seat", value("SELECT Name FROM MapPins WHERE FlagID = 1"));
	}

	@Test
	public void aSearchAnswersTheMatchingAnnotationsAndAnAnnotationOpensItsAction() throws Exception {
		open(tap(startApp(), "Venue map"));
		call("search/stage");
		// The answer goes back by loading a javascript: URL that calls NativeSearchComplete with a
		// JSON array string.
		assertEquals("javascript:NativeSearchComplete('[1]')", shadowOf(mWeb).getLastLoadedUrl());

		JSONArray layers = new JSONArray(json("layersJSON"));
		JSONObject stage = layers.getJSONObject(0).getJSONArray("annotations").getJSONObject(0);
		JSONObject keynote = layers.getJSONObject(0).getJSONArray("annotations").getJSONObject(1);
		JSONObject hotel = layers.getJSONObject(1).getJSONArray("annotations").getJSONObject(0);

		startedActivities();
		// Each annotation's action and filter form the callback path, as the page would send them.
		call("action/" + stage.getInt("action") + "/" + stage.getString("filter"));
		Intent list = lastStarted();
		assertEquals(DataListActivity.class.getName(), list.getComponent().getClassName());
		assertArrayEquals(new int[] { 1 }, list.getIntArrayExtra("com.seedlabs.filter.locations"));

		call("action/" + keynote.getInt("action") + "/" + keynote.getString("filter"));
		Intent detail = lastStarted();
		assertEquals(DataDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1L, detail.getLongExtra("com.seedlabs.id", -1));

		call("action/" + hotel.getInt("action") + "/" + hotel.getString("filter"));
		Intent web = lastStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1:8765/Html/about.html", web.getDataString());
	}

	@Test
	public void aMapOpenedAtAnAnnotationShowsOnlyThatAnnotation() throws Exception {
		// The Main Stage item opens the map at that annotation: the config pans to it and drops
		// the zoom buttons, and only that annotation is sent. The other layer is shown but empty,
		// and no pins are sent.
		open(tap(startApp(), "Main Stage"));
		JSONObject config = new JSONObject(json("mapConfigJSON"));
		assertEquals("Main%20Stage", config.getString("panToName"));
		assertFalse(config.has("zoomButtons"));

		JSONArray layers = new JSONArray(json("layersJSON"));
		assertEquals(1, layers.getJSONObject(0).getJSONArray("annotations").length());
		assertEquals("Main%20Stage", layers.getJSONObject(0).getJSONArray("annotations").getJSONObject(0).getString("name"));
		assertEquals(1, layers.getJSONObject(1).getInt("visible"));
		assertEquals(0, layers.getJSONObject(1).getJSONArray("annotations").length());
		assertEquals("[]", json("flagsJSON"));
	}

	@Test
	public void aMapWithNoRowOrNoBundleIsUnavailable() throws Exception {
		MainActivity main = startApp();
		Intent venue = tap(main, "Venue map");
		// A copy of the venue intent naming the map parking, which has no row.
		open(new Intent(venue).putExtra("com.seedlabs.map", "parking"));
		assertUnavailable();

		// Deleting the venue map's cached directory leaves its row without files, which shows the
		// same unavailable message.
		FileUtils.deleteFileOrDirectory(FileUtils.getCacheDirectory(main, "maps", "venue", true, true));
		open(venue);
		assertUnavailable();
	}

	private void assertUnavailable() {
		Fragment dialog = mMap.getSupportFragmentManager().findFragmentByTag("dialog");
		// Only the start of the message is compared.
		assertTrue(dialog.getArguments().getString("message").startsWith("This map is currently unavailabe"));
	}
}
