/*
 * Exercises the venue map screen, CTMapsActivity, and the screens that open it. It checks the
 * drawn markers, overlay, polygons and circles, and the camera kept inside the map's bounds and
 * zoom range. It also covers hot-spot taps, info windows, the legend's layers, drop pins stored
 * through the content provider, search, find-me, the detail page's mini-map, the speakers list's
 * map toggle, and caching of map zips by ETag. openMap fills the shared fields mMaps and mMap,
 * which markers, mapScreen, button, tapMap and moveCameraTo all read, so each test opens the map
 * (or sets both fields) first. Markers are told apart by snippet (the item type) and title (the
 * item's ID).
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.obvavia.cventconnect.activities.DataDetailActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.activities.DataListActivity;
import com.obvavia.cventconnect.fragments.DataListFragment;
import com.obvavia.cventconnect.maps.CTDetailMapView;
import android.support.v4.app.Fragment;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.fragments.dialogs.DialDialogFragment;
import com.obvavia.cventconnect.maps.CTMapLegend;
import com.obvavia.cventconnect.maps.CTMapsActivity;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The venue maps (CTMaps) on the sample event's map 1, 'Convention Center' */
public class MapsTest extends AppTestCase {

	/**
	 * Both fields are set by openMap or by the mini-map test and are null until then.
	 */
	private CTMapsActivity mMaps;
	private GoogleMap mMap;

	/** Opens 'Maps' from the main menu and waits for the map's items */
	private void openMap() throws Exception {
		MainActivity main = startApp();
		mMaps = Robolectric.buildActivity(CTMapsActivity.class, tap(main, "Maps")).setup().get();
		// The GoogleMap is taken straight from the MapView with getMap().
		mMap = ((MapView) mMaps.findViewById(R.id.ct_mapview)).getMap();
		idleUntil("the map's markers", new Callable<Boolean>() {
			public Boolean call() {
				// Markers appear only once the map's items have loaded, so an empty list means the
				// map is not ready.
				return !mMap.getMarkers().isEmpty();
			}
		});
		// One more idle runs any work posted while the markers were being added.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> markers(String type) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : mMap.getMarkers()) {
			// The snippet holds the item type, such as "Annotation" or "DropPin"; titles are
			// collected in marker order.
			if (type.equals(marker.getSnippet())) {
				titles.add(marker.getTitle());
			}
		}
		return titles;
	}

	private View mapScreen() {
		// The fragment is looked up by its tag on every call, so the current screen's view is
		// returned.
		return mMaps.getSupportFragmentManager().findFragmentByTag("CTMapsFragment").getView();
	}

	/** The map's button (search, find-me, drop-pin, legend) that shows this skin image */
	private CTComponentIcon button(String imageName) {
		List<CTComponentIcon> icons = new ArrayList<CTComponentIcon>();
		collectIcons(mapScreen(), icons);
		for (CTComponentIcon icon : icons) {
			// The skin image name sits in the private field mImageName, so it is read by
			// reflection; the buttons are told apart only by that name.
			if (imageName.equals(org.robolectric.util.ReflectionHelpers.getField(icon, "mImageName"))) {
				return icon;
			}
		}
		// The test fails outright instead of getting null when no icon shows that image.
		throw new AssertionError("No button " + imageName);
	}

	private static void collectIcons(View view, List<CTComponentIcon> icons) {
		// A matching icon is not searched further, even if it has children.
		if (view instanceof CTComponentIcon) {
			icons.add((CTComponentIcon) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectIcons(((ViewGroup) view).getChildAt(i), icons);
			}
		}
	}

	/** A short tap on the map's screen at that place */
	private void tapMap(LatLng place) {
		// The map's projection turns the place into screen pixels, so the tap lands where the map
		// draws that place.
		Point point = mMap.getProjection().toScreenLocation(place);
		long now = SystemClock.uptimeMillis();
		mapScreen().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		// Down and up share one time, a tap with zero duration.
		mapScreen().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void moveCameraTo(LatLng target, float zoom) throws Exception {
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
		// Several idles give camera moves posted in response, such as pulling the camera back
		// inside the bounds, a chance to run before the position is read.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theMapShowsItsItemsAndHoldsTheCameraInsideItsBounds() throws Exception {
		openMap();
		// The map starts with two annotations and one drop pin.
		assertEquals("[3001, 3002]", markers("Annotation").toString());
		assertEquals("[3001]", markers("DropPin").toString());
		GroundOverlay overlay = mMap.getGroundOverlays().get(0);
		assertEquals(new LatLng(39.7975, -89.646), overlay.getBounds().southwest);
		assertEquals(new LatLng(39.8005, -89.642), overlay.getBounds().northeast);
		// The overlay image comes from the unpacked map cache for domain 4507, map 1.
		assertTrue(overlay.getImage().getPath().endsWith("/maps/4507/1/overlays/floor1.png"));
		Polygon hall = mMap.getPolygons().get(mMap.getPolygons().size() - 1);
		assertEquals(5, hall.getPoints().size());
		Circle cafe = mMap.getCircles().get(0);
		assertEquals(new LatLng(39.7982, -89.6425), cafe.getCenter());
		// The radius is in metres, as the maps library measures circles.
		assertEquals(15, cafe.getRadius(), 0);

		// The starting camera has zoom 17, with no tilt and no bearing.
		assertEquals(new CameraPosition(new LatLng(39.799, -89.644), 17, 0, 0), mMap.getCameraPosition());
		// A target north of the bounds at zoom 12 is held back: the latitude 39.82 ends at 39.801,
		// and the zoom is raised to 15.
		moveCameraTo(new LatLng(39.82, -89.644), 12);
		CameraPosition held = mMap.getCameraPosition();
		assertEquals(39.801, held.target.latitude, 1e-9);
		assertEquals(15, held.zoom, 0);
		// A zoom of 21 is held at 20.
		moveCameraTo(new LatLng(39.799, -89.644), 21);
		assertEquals(20, mMap.getCameraPosition().zoom, 0);
	}

	@Test
	public void aTappedHotSpotDispatchesItsActionAndAnAnnotationsInfoWindowOpensItsDetail() throws Exception {
		openMap();
		startedActivities();
		// This hot spot's action opens a web page through an ACTION_VIEW intent carrying its
		// address.
		tapMap(new LatLng(39.7998, -89.6455));
		Intent hall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, hall.getAction());
		assertEquals("http://127.0.0.1:8765/Html/about.html", hall.getDataString());

		// A tap where no hot spot lies starts nothing.
		tapMap(new LatLng(39.7990, -89.6440));
		assertTrue(startedActivities().isEmpty());
		// This hot spot's action shows the dial dialog.
		tapMap(new LatLng(39.79825, -89.6425));
		assertTrue(mMaps.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialDialogFragment);

		// This takes the marker titled 3001 among the annotations.
		Marker stage = mMap.getMarkers().get(markers("Annotation").indexOf("3001"));
		mMap.performMarkerClick(stage);
		assertEquals("Main Stage", ((TextView) mMap.getInfoWindow().findViewById(R.id.annotation_title)).getText().toString());
		// Clicking the annotation's info window opens its DataDetailActivity.
		mMap.performInfoWindowClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DataDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void turningALayerOffInTheLegendHidesItsItems() throws Exception {
		openMap();
		button("button_map_legend.png").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The legend is a fragment added under the tag "tag".
		final CTMapLegend legend = (CTMapLegend) mMaps.getSupportFragmentManager().findFragmentByTag("tag");
		for (int i = 0; i < legend.getSelectInput().getItemCount(); i++) {
			// Column 1 of a select item holds its title; clicking the Food item turns that layer
			// off.
			if ("Food".equals(legend.getSelectInput().getTitleFromItem(legend.getSelectInput().getItem(i), 1))) {
				legend.getSelectInput().getItem(i).performClick();
			}
		}
		idleUntil("the legend to open", new Callable<Boolean>() {
			public Boolean call() {
				// isOpen is private and read by reflection; the panel must finish opening before
				// togglePanel closes it again.
				return org.robolectric.util.ReflectionHelpers.<Boolean>getField(legend, "isOpen");
			}
		});
		legend.togglePanel();
		idleUntil("the legend to close", new Callable<Boolean>() {
			public Boolean call() {
				// Closing the legend applies the change: the Food layer's circle goes, and so does
				// annotation 3002.
				return mMap.getCircles().isEmpty();
			}
		});
		assertEquals("[3001]", markers("Annotation").toString());
		assertEquals("[3001]", markers("DropPin").toString());
	}

	private Cursor dropPins() {
		// All drop pins of domain 4507 come back in _id order, so moveToLast gives the newest.
		return mMaps.getContentResolver().query(Uri.parse("content://com.obvavia.cventconnect/sql"), null,
				"SELECT _id, Name, Lat, Lng FROM CTMapDropPins WHERE CTMapDomainId = 4507 ORDER BY _id", null, null);
	}

	private void chooseFromDropPinMenu(int item) {
		mMap.performInfoWindowClick();
		// The info window opens a menu dialog; the tests use item 0 to rename and item 1 to
		// delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dropPinsAreAddedRenamedDraggedAndDeletedThroughTheProvider() throws Exception {
		openMap();
		// A new pin is dropped at the camera target with its info window open, showing the
		// drop-pin hint as its title.
		button("button_map_dropapin.png").performClick();
		Marker pin = mMap.getInfoWindowMarker();
		assertEquals(mMap.getCameraPosition().target, pin.getPosition());
		assertEquals(mMaps.getString(R.string.ctmaps_drop_pin_hint),
				((TextView) mMap.getInfoWindow().findViewById(R.id.annotation_title)).getText().toString());

		chooseFromDropPinMenu(0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("Booth 12");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cursor c = dropPins();
		assertTrue(c.moveToLast());
		assertEquals("Booth 12", c.getString(1));
		// The pin's marker takes the new row's _id as its title.
		assertEquals(String.valueOf(c.getInt(0)), pin.getTitle());
		c.close();

		// Dragging the pin writes its new position to its row.
		mMap.performMarkerDrag(pin, new LatLng(39.7991, -89.6441));
		c = dropPins();
		assertTrue(c.moveToLast());
		assertEquals(39.7991, c.getDouble(2), 1e-9);
		assertEquals(-89.6441, c.getDouble(3), 1e-9);
		c.close();

		mMap.performMarkerClick(pin);
		chooseFromDropPinMenu(1);
		c = dropPins();
		// After the delete, only the one seeded pin remains.
		assertEquals(1, c.getCount());
		c.close();
		assertFalse(mMap.getMarkers().contains(pin));
	}

	@Test
	public void searchNarrowsTheMapAndFindMeMovesToTheDevicesLocation() throws Exception {
		openMap();
		button("button_map_search.png").performClick();
		// The search field exists only after the search button is clicked, and it is found as the
		// first EditText on the screen.
		EditText search = (EditText) findFirst(mapScreen(), EditText.class);
		search.setText("cafe");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Searching for "cafe" keeps annotation 3002 and hides every drop pin.
		assertEquals("[3002]", markers("Annotation").toString());
		assertTrue(markers("DropPin").isEmpty());

		LocationManager locations = (LocationManager) mMaps.getSystemService(Context.LOCATION_SERVICE);
		// Find-me needs the GPS provider enabled in the shadow location manager.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		button("button_map_findme.png").performClick();
		// Until a location arrives, a waiting toast is shown.
		assertEquals("Waiting for location...", ShadowToast.getTextOfLatestToast());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.7980);
		here.setLongitude(-89.6445);
		here.setTime(System.currentTimeMillis());
		// The simulated location moves the camera to it at zoom 16.
		shadowOf(locations).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new LatLng(39.7980, -89.6445), mMap.getCameraPosition().target);
		assertEquals(16, mMap.getCameraPosition().zoom, 0);
	}

	private static View findFirst(View view, Class<?> type) {
		// The view is checked before its children, so the highest match in tree order wins.
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findFirst(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The keynote's marker stands here; it is used to find that marker on both the mini-map and
	 * the full map.
	 */
	private static final LatLng KEYNOTE = new LatLng(39.7996, -89.6448);

	private static Marker markerAt(GoogleMap map, LatLng place) {
		for (Marker marker : map.getMarkers()) {
			// LatLng equality is exact, so the place must match the stored coordinates.
			if (place.equals(marker.getPosition())) {
				return marker;
			}
		}
		return null;
	}

	/** Opens the list of the schedule or the speakers and waits for its rows */
	private static DataListActivity openList(Intent intent) throws Exception {
		final DataListActivity list = Robolectric.buildActivity(DataListActivity.class, intent).setup().get();
		idleUntil("the list's rows", new Callable<Boolean>() {
			public Boolean call() {
				Fragment tab = list.getSupportFragmentManager().findFragmentById(R.id.tab_pager);
				// The pager's current tab must be a list fragment whose adapter has at least one
				// row.
				return tab instanceof DataListFragment && ((DataListFragment) tab).getListAdapter() != null
						&& ((DataListFragment) tab).getListAdapter().getCount() > 0;
			}
		});
		return list;
	}

	@Test
	public void anEventsDetailPageShowsItOnItsMiniMapWhichOpensTheFullMap() throws Exception {
		MainActivity main = ContentScreens.startAtMainHall();
		DataListActivity schedule = openList(tap(main, "Schedule"));
		DataListFragment tab = (DataListFragment) schedule.getSupportFragmentManager().findFragmentById(R.id.tab_pager);
		startedActivities();
		// Clicking the first row, the keynote, starts its detail activity, which is then built
		// from that intent.
		tab.getListView().performItemClick(tab.getListView().getChildAt(0), 0, tab.getListAdapter().getItemId(0));
		Intent keynote = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final DataDetailActivity detail = Robolectric.buildActivity(DataDetailActivity.class, keynote).setup().get();
		idleUntil("the mini-map's markers", new Callable<Boolean>() {
			public Boolean call() {
				CTDetailMapView miniMap = (CTDetailMapView) findFirst(detail.getWindow().getDecorView(), CTDetailMapView.class);
				return miniMap != null && miniMap.getMapView() != null && markerAt(miniMap.getMapView().getMap(), KEYNOTE) != null;
			}
		});
		MapView miniMap = ((CTDetailMapView) findFirst(detail.getWindow().getDecorView(), CTDetailMapView.class)).getMapView();
		// The keynote's marker is titled 3004.
		assertEquals("3004", markerAt(miniMap.getMap(), KEYNOTE).getTitle());

		long now = SystemClock.uptimeMillis();
		// A tap anywhere on the mini-map opens the full map.
		miniMap.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		miniMap.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CTMapsActivity.class.getName(), full.getComponent().getClassName());
		mMaps = Robolectric.buildActivity(CTMapsActivity.class, full).setup().get();
		mMap = ((MapView) mMaps.findViewById(R.id.ct_mapview)).getMap();
		idleUntil("the full map's markers", new Callable<Boolean>() {
			public Boolean call() {
				return markerAt(mMap, KEYNOTE) != null;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		Point onScreen = mMap.getProjection().toScreenLocation(KEYNOTE);
		View view = mMaps.findViewById(R.id.ct_mapview);
		// The keynote must lie strictly inside the full map's view, so a map opened from the
		// mini-map shows it.
		assertTrue(onScreen.toString(), onScreen.x > 0 && onScreen.x < view.getWidth() && onScreen.y > 0 && onScreen.y < view.getHeight());
	}

	@Test
	public void theSpeakersListTogglesToTheMapOfItsItems() throws Exception {
		MainActivity main = ContentScreens.startAtMainHall();
		final DataListActivity speakers = openList(tap(main, "Speakers"));
		// the title bar's map toggle: beside the centred title, or beside the placeholder title when there are no menu items
		View titleBar = speakers.getSupportActionBar().getCustomView();
		// The toggle sits under one of two IDs depending on the title bar's layout, and whichever
		// exists is used.
		CTComponentActionBarButton toggle = (CTComponentActionBarButton) (titleBar.findViewById(R.id.custom_icon) != null
				? titleBar.findViewById(R.id.custom_icon) : titleBar.findViewById(R.id.map_toggle_icon));
		assertEquals(View.VISIBLE, toggle.getVisibility());
		// The click is made through the button's inner icon.
		toggle.getComponentIcon().performClick();
		idleUntil("the speakers' map", new Callable<Boolean>() {
			public Boolean call() {
				MapView map = (MapView) speakers.findViewById(R.id.ct_mapview);
				return map != null && markerAt(map.getMap(), KEYNOTE) != null;
			}
		});
	}

	@Test
	public void theMenusResumeUnpacksTheMapZipsAndSkipsThemWhileTheirETagIsUnchanged() throws Exception {
		MainActivity main = startApp();
		// The queued tasks must finish before the unpacked files are checked.
		finishQueuedTasks();
		File maps = FileUtils.getCacheDirectory(main, "maps", "4507", true, true);
		File overlay = new File(maps, "1/overlays/floor1.png");
		assertTrue(overlay.isFile());
		assertTrue(new File(maps, "1/tiles/tile_17_32897-49716.png").isFile());
		assertTrue(new File(maps, "shared/legend_food.png").isFile());

		// The overlay is deleted before a restart; with the ETag unchanged, the zip is not
		// unpacked again and the file stays missing.
		overlay.delete();
		startMainActivity(new Intent(main, MainActivity.class));
		finishQueuedTasks();
		assertFalse("unchanged on the server: not fetched again", overlay.exists());

		// Storing an ETag that differs from the server's makes the next resume fetch and unpack
		// the zip again, which restores the file.
		SeedPreferences.getSettings(main).edit().putString("MAP_1_ETAG", "\"an older version\"").commit();
		startMainActivity(new Intent(main, MainActivity.class));
		finishQueuedTasks();
		assertTrue(overlay.isFile());
	}
}
