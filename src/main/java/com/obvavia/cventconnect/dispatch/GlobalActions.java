/*
 * Turns one menu action into a screen launch. The constructor stores the context, settings and
 * fragment manager and then immediately switches on the DispatchActions value. Most handlers read
 * keys from the PropertyBag, build an Intent that names an activity in the app's own package, and
 * start it. A missing required key is logged and the handler stops without launching anything. The
 * child-app path works differently: downloadChildApp either reuses a cached skin folder or
 * downloads a zip through DownloadSkinTask, and showChild then switches the selected skin and
 * opens that app's main screen.
 */
package com.obvavia.cventconnect.dispatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.asynctasks.DownloadSkinAsyncTask;
import com.obvavia.cventconnect.controllers.WeatherDialogControl;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.enums.MapActionSource;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.ProgressDialogFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.scavengerhunt.ScavHuntUtils;
import com.obvavia.cventconnect.util.ClassUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.google.analytics.tracking.android.SeedTracker;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalActions {

	/**
	 * Per-client settings from the caller; read through getSettings() by the slideshow, timeline,
	 * weather and child-download paths.
	 */
	private SeedPreferences mSettings;
	/**
	 * Holds the Activity given to the constructor even though it is typed as Context;
	 * openContactCapture and openTermsOfUse cast it back to Activity to start for a result.
	 */
	private Context mActivity;
	/**
	 * Kept as a field because DownloadSkinTask shows its progress and error dialogs after the
	 * constructor has returned.
	 */
	private FragmentManager mFragmentManager;
	/**
	 * Request code used by showSocialLogin, so the calling Activity's onActivityResult can tell
	 * the social login result apart from others.
	 */
	public static final int REQUEST_CODE_SOCIAL_LOGIN = 9;

	/**
	 * The object acts as a one-shot dispatcher: building it performs the action, and every
	 * handler's boolean result is discarded.
	 */
	public GlobalActions(Activity context, SeedPreferences settings,
			String pageTitle, DispatchActions action,
			PropertyBag propertyBag, FragmentManager fragmentManager, boolean isChildApp, int currentMenuID) {
		// These fields must be set before the switch, because many handlers reach the context,
		// settings and package name through the getters rather than through their parameters.
		mActivity = context;
		mSettings = settings;
		mFragmentManager = fragmentManager;
		switch (action) {
		case CachedHTML:
			cachedHTML(context, pageTitle, propertyBag);
			break;
		case ChangeInstance:
			// changeInstance reads neither the false flag nor the fragment manager; it only starts
			// the instance selector.
			changeInstance(context, false, fragmentManager);
			break;
		case CTMaps:
			launchCTMaps(context, propertyBag);
			break;
		case FeaturedContentList:
			launchFeaturedList(context, settings, pageTitle, propertyBag, isChildApp, currentMenuID);
			break;
		case MothershipChildApp:
			downloadChildApp(context, fragmentManager, propertyBag);
			break;
		case MothershipChildEventList:
			launchChildEventList(context, propertyBag);
			break;
		case MothershipHome:
			// The Activity is passed rather than a plain Context so that goToParentApp can finish
			// it after switching back to the parent app.
			launchMothershipHome(context);
			break;
		case Directions:
			showDirections(context, settings, propertyBag);
			break;
		case EventInfoList:
			showEventInfo(context, pageTitle);
			break;
		case EventInfoDetail:
			showEventInfoDetail(context, pageTitle, propertyBag);
			break;
		case Feed:
			showFeed(context, pageTitle, propertyBag, isChildApp, currentMenuID);
			break;
		case FeedGroup:
			showFeedGroup(context, pageTitle, propertyBag, isChildApp, currentMenuID);
			break;			
		case Map:
			launchMap(context, settings, propertyBag);
			break;
		case OpenURL:
			openUrl(context, settings, propertyBag);
			break;
		case PhotoEditor:
			openPhotoEditor(context, settings, pageTitle, propertyBag);
			break;
		case PlayVideo:
			openVideo(context, settings, propertyBag);
			break;
		case ScavengerHunt:
			launchScavengerHunt(context, pageTitle);
			break;
		case Settings:
			launchSettings(context);
			break;
		case ShowLighter:
			showLighter(context);
			break;
		case Slideshow:
			showFeedinatorSlideshow(context, pageTitle, propertyBag, fragmentManager);
			break;
		case SlackerRadio:
			launchRadio(context, settings, propertyBag);
			break;
		case Trivia:
			launchTrivia(context, settings, propertyBag);
			break;
		case Weather:
			launchWeather(context, settings, fragmentManager);
			break;
		case Custom:
			custom(context, settings, propertyBag);
			break;
		case SubMenu:
			showSubMenu(context, settings, propertyBag, fragmentManager);
			break;
		case Timeline:
			showTimeline(context, pageTitle, propertyBag, isChildApp, currentMenuID);
			break;
		case OpenStoryView:
			showStoryView(context, propertyBag);
			break;
		case ContactCapture:
			openContactCapture(context, propertyBag);
			break;
		case TermsOfUse:
			openTermsOfUse(context, propertyBag);
			break;
		case Visualizer:
			openVisualizer(context, propertyBag);
			break;
		case Trailer:
			playTrailer(context);
			break;
		case SocialLogin:
			// showSocialLogin needs an Activity because it uses startActivityForResult; the
			// constructor's Activity parameter satisfies this.
			showSocialLogin(context, propertyBag);
			break;
		case Ticketing:
			openTicketing(context, propertyBag, pageTitle);
			break;
		case MusicPlayer:
			musicPlayer(context, settings, propertyBag, pageTitle);
			break;
		case Collage:
			showCollage(context, pageTitle, propertyBag, isChildApp, currentMenuID);
			break;
		// Any action value without a case here gets this dialog instead of a screen.
		default:
			MessageDialogFragment.newInstance(
					"This menu type is not supported by this version. Please update to the latest version and try again.",
					"OK").show(fragmentManager, "dialog");
			break;
		}
	}

	/**
	 * Loads up a HTML page and caches it internally.
	 * 
	 * @param context
	 * @param propertyBag
	 *            The json which contains the designated properties
	 */
	private static boolean cachedHTML(Context context, String pageTitle,
			PropertyBag propertyBag) {
		boolean bRC = true;
		String url = "";
		try {
			// A missing "url" key throws JSONException, so the method logs and returns false
			// without starting any activity.
			url = propertyBag.getStringByKey("url");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No valid URL found");
			return false;
		}

		Intent i = new Intent();
		// getClassName yields "<package>.activities.%1$s"; formatting it with "HTMLViewerActivity"
		// gives, for example, "com.obvavia.cventconnect.activities.HTMLViewerActivity".
		i.setClassName(context.getPackageName(),
				String.format(getClassName(context), "HTMLViewerActivity"));
		i.putExtra("com.seedlabs.pagetitle", pageTitle);
		i.putExtra("com.seedlabs.url", url);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even if the context is not an
		// Activity, which Android otherwise rejects.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return bRC;
	}

	private boolean playTrailer(Context context) {
		final Intent intent = new Intent();
		// The package comes from the stored context and the class template from the parameter; on
		// the constructor path both are the same Activity.
		intent.setClassName(getPackageName(),
				String.format(getClassName(context), "RawMediaPlayerActivity"));
		context.startActivity(intent);
		return true;
	}

	private boolean openPhotoEditor(Context context, SeedPreferences settings,
			String pageTitle, PropertyBag propertyBag) {
		final Intent intent = new Intent();
		intent.setClassName(getPackageName(),
				"com.obvavia.cventconnect.activities.PhotoEditActivity");
		intent.putExtra("com.seedlabs.pagetitle", pageTitle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If the activity is not in the build, the ActivityNotFoundException is only logged, and
		// the method still returns true.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.e("Dispatch",
					"Activity not found, do you have the PhotoFlairPlugin library included in this project?");
		}
		return true;
	}

	/**
	 * Shows a map page with a specific annotation.
	 * 
	 * @param context
	 * @param settings
	 *            Current object containing the settings for this client
	 * @param propertyBag
	 *            The json which contains the filename and annotationId
	 */
	private boolean launchMap(Context context, SeedPreferences settings,
			PropertyBag propertyBag) {
		boolean bRC = true;
		String mapName = "";
		String annotationId = "";
		try {
			// The map file name is required; without it nothing is launched and the method returns
			// false.
			mapName = propertyBag.getStringByKey("filename");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No valid map name found");
			return false;
		}
		try {
			// The annotation is optional; when the key is absent, annotationId stays "" and that
			// empty string is still sent as the extra.
			annotationId = propertyBag.getStringByKey("annotationId");
		} catch (JSONException ex) {
		}

		Intent i = new Intent();
		i.setClassName(getPackageName(),
				String.format(getClassName(context), "MapActivity"));
		i.putExtra("com.seedlabs.map", mapName);
		i.putExtra("com.seedlabs.annotation", annotationId);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return bRC;
	}

	/**
	 * Shows the CT Maps page for a given datatype / datatypeindex combo.
	 * 
	 * @param context
	 * @param propertyBag
	 *            The json which contains the DataType and actionSource.
	 */
	private boolean launchCTMaps(Context context, PropertyBag propertyBag) {

		// These defaults mean "no data type selected"; the ActionSource check below relies on them
		// staying this way when the keys are missing.
		DataType dataType = DataType.None;
		int dataTypeIndex = -1;

		Intent i = new Intent();
		i.setClassName(getPackageName(), getPackageName()
				+ ".maps.CTMapsActivity");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Required
		try {
			// MapId is the only key that is required unconditionally; without it the method logs
			// and returns false before starting anything.
			long mapId = propertyBag.getLongByKey("MapId");
			i.putExtra("com.obvavia.mapid", mapId);
		} catch (JSONException ex) {
			Log.e("CTMaps Dispatch", "No Map ID specified.");
			return false;
		}

		// Optional DataType and DataTypeIndex kvps.
		try {
			// Both keys are read in one try. If DataType parses but DataTypeIndex is missing,
			// dataType keeps its parsed value while dataTypeIndex stays -1, and neither extra is
			// added.
			dataType = DataType.fromInt(propertyBag.getIntByKey("DataType"));
			dataTypeIndex = propertyBag.getIntByKey("DataTypeIndex");
			i.putExtra("com.obvavia.datatype", dataType);
			i.putExtra("com.obvavia.datatypeindex", dataTypeIndex);
		} catch (JSONException ex) {
			Log.e("CTMaps Dispatch", "Either dataType or dataTypeIndex are missing");
		}

		// Required if DataType is included
		if (!dataType.equals(DataType.None) && dataTypeIndex != -1) {
			try {
				MapActionSource actionSource = MapActionSource
						.fromInt(propertyBag.getIntByKey("ActionSource"));
				i.putExtra("com.obvavia.actionsource", actionSource);
			} catch (JSONException ex) {
				Log.e("CTMaps Dispatch",
						"DataType/DataTypeIndex specified, but no ActionSource found");
				return false;
			}
		}
		
		// Optional DataIds.
		try{
			// DataIds is optional; a missing or unreadable array is logged and the map still
			// opens.
			int[] dataIds = propertyBag.getIntArrayByKey("DataIds");
			i.putExtra("com.obvavia.dataids", dataIds);
		} catch (JSONException ex) {
			Log.e("CTMaps Dispatch",
			"No valid dataIDs found");
		}
		
		// Optional dynamic points
		try {
			// All four fields are read before any extra is put, so a dynamicPoints object missing,
			// say, "Link" adds none of the four extras.
			JSONObject dynamicPointsObject = propertyBag.getJSONObjectByKey("dynamicPoints");
			String title = dynamicPointsObject.getString("Title");
			String lat = dynamicPointsObject.getString("Lat");
			String lng = dynamicPointsObject.getString("Lng");
			String link = dynamicPointsObject.getString("Link");
			
			i.putExtra("com.obvavia.dynamicpointtitle", title);
			i.putExtra("com.obvavia.dynamicpointlat", lat);
			i.putExtra("com.obvavia.dynamicpointlng", lng);
			i.putExtra("com.obvavia.dynamicpointlink", link);
			
		} catch (JSONException ex) {
			Log.e("CTMaps Dispatch",
					"No valid dynamicPointsObject found");
		}
		// The map starts even when every optional block above failed, as long as MapId was
		// present.
		context.startActivity(i);
		return true;
	}

	/**
	 * Shows a featuredcontent list
	 * 
	 * @param context
	 * @param settings
	 *            Current object containing the settings for this client
	 * @param propertyBag
	 *            The json which contains the designated properties
	 */
	private boolean launchFeaturedList(Context context,
			SeedPreferences settings, String pageTitle,
			PropertyBag propertyBag, boolean isChildApp, int currentMenuID) {
		// showdashboard falls back to 0 when the key is missing; the settings parameter is not
		// read here.
		int showdashboard = 0;
		try {
			showdashboard = propertyBag.getIntByKey("showdashboard");
		} catch (JSONException ex) {
			Log.e("Dispatch",
					"No value found for showdashboard. 0 Default will be used");
		}
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(
				getClassName(context), "FeaturedContentActivity"));
		intent.putExtra("com.seedlabs.pagetitle", pageTitle);
		intent.putExtra("com.seedlabs.current_menu_id", currentMenuID);
		intent.putExtra("com.seedlabs.is_child_app", isChildApp);
		intent.putExtra("com.seedlabs.show_dashboard", showdashboard);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * Shows a maps directions page for a given url, address or lat/long.
	 * 
	 * @param context
	 * @param settings
	 *            Current object containing the settings for this client
	 * @param propertyBag
	 *            The json which contains the url, address or lat/long
	 */
	private boolean showDirections(Context context, SeedPreferences settings,
			PropertyBag propertyBag) {

		// bRC becomes true only when one of the branches below actually starts an intent.
		boolean bRC = false;
		String url = "";
		String address = "";
		String latVal = "";
		String longVal = "";

		try {
			url = propertyBag.getStringByKey("url");
		} catch (JSONException ex) {

		}
		try {
			address = propertyBag.getStringByKey("address");
		} catch (JSONException ex) {

		}
		// Lat and long are read together. If only "lat" exists, latVal is set but longVal stays
		// "", so the lat/long branch is never taken.
		try {
			latVal = propertyBag.getStringByKey("lat");
			longVal = propertyBag.getStringByKey("long");
		} catch (JSONException ex) {

		}

		// The branches are tried in priority order: url first, then address, then a full lat/long
		// pair. This first branch matches only when none of the three is usable.
		if (StringUtils.isNullOrEmpty(url) && StringUtils.isNullOrEmpty(address)
				&& (StringUtils.isNullOrEmpty(latVal) || StringUtils
						.isNullOrEmpty(longVal))) {
			Log.e("Dispatch", "No valid url, address, or lat//long found.");
		} else if (!StringUtils.isNullOrEmpty(url)) {
			// Drop the current location start address before giving the url to the intent.
			url = url.replace("saddr=Current%20Location&", "");
			// For example, "...maps?saddr=Current%20Location&daddr=X" reaches the intent as
			// "...maps?daddr=X".
			Intent i = new Intent("android.intent.action.VIEW",
					Uri.parse(url));
			// The explicit component sends the URL straight to the Google Maps activity instead of
			// letting the user pick a handler.
			i.setComponent(new ComponentName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity"));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			bRC = true;
		} else if (!StringUtils.isNullOrEmpty(address)) {
			// The one-argument URLEncoder.encode uses the platform default charset and turns
			// spaces into '+'; for example, "1 Main St" becomes "daddr=1+Main+St".
			url = String.format("http://maps.google.com/maps?f=d&daddr=%1$s",
					URLEncoder.encode(address));
			Intent i = new Intent("android.intent.action.VIEW",
					Uri.parse(url));
			i.setComponent(new ComponentName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity"));
			context.startActivity(i);
			bRC = true;
		} else if (!StringUtils.isNullOrEmpty(latVal)
				&& !StringUtils.isNullOrEmpty(longVal)) {
			// No component is set on this branch, so any app that handles VIEW for the URL can
			// open the coordinates.
			Intent i = new Intent(
					"android.intent.action.VIEW",
					Uri.parse(String
							.format("http://maps.google.com/maps?daddr=%1$s,%2$s",
									latVal, longVal)));
			context.startActivity(i);
			bRC = true;
		}
		return bRC;
	}

	/**
	 * Launches a url.
	 * 
	 * @param context
	 * @param settings
	 *            Current object containing the settings for this client
	 * @param propertyBag
	 *            The json which contains the designated properties
	 */
	private static boolean openUrl(Context context, SeedPreferences settings,
			PropertyBag propertyBag) {

		String url = "";
		try {
			url = propertyBag.getStringByKey("url");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No valid URL found");
			return false;
		}

		// How the URL is opened is left entirely to SeedUtils.launchUrl; this method only checks
		// that the key exists.
		SeedUtils.launchUrl(context, url);
		return true;
	}

	/**
	 * Launches a video.
	 * 
	 * @param context
	 * @param settings
	 *            Current object containing the settings for this client
	 * @param propertyBag
	 *            The json which contains the designated properties
	 */
	private static boolean openVideo(Context context, SeedPreferences settings,
			PropertyBag propertyBag) {

		String url = "";
		try {
			url = propertyBag.getStringByKey("url");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No valid URL found");
			return false;
		}
		
		final Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		
        // YouTube urls are launched without the video MIME type
        if (!url.contains("youtube")) {
                intent.setDataAndType(Uri.parse(url), "video/*");
        }
		
		context.startActivity(intent);
		return true;
	}

	/**
	 * Display the settings page.
	 * 
	 * @param context
	 */
	private boolean launchSettings(Context context) {
		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(
				getClassName(context), "SettingsActivity"));
		// The title is always the fixed string "Settings", whatever the menu item's own title is.
		intent.putExtra("com.seedlabs.pagetitle", "Settings");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * Launches the Scavenger Hunt
	 * 
	 * @param context
	 * @param pageTitle
	 */
	private boolean launchScavengerHunt(Context context, String pageTitle) {
		// pageTitle is not used; the scavenger hunt is started through the ScavHuntUtils instance
		// obtained for this context.
		ScavHuntUtils.getInstance(context, true).launchScavHunt(context);
		return true;
	}

	/**
	 * Launches a slacker radio station
	 * 
	 * @param context
	 * @param settings
	 *            Current object containing the settings for this client
	 * @param propertyBag
	 *            The json which contains the stationID
	 */
	private boolean launchRadio(Context context, SeedPreferences settings,
			PropertyBag propertyBag) {

		String stationID = "";
		try {
			// The station comes from the "id" key and falls back to the stored "SlackerId" setting
			// when the key is missing or empty; for example, {"id":""} ends up using the stored
			// value.
			stationID = propertyBag.getStringByKey("id");
		} catch (JSONException ex) {
			stationID = settings.getString("SlackerId", "");
		}

		if (StringUtils.isNullOrEmpty(stationID))
			stationID = settings.getString("SlackerId", "");

		final Intent intent = new Intent();
		intent.setClassName(getPackageName(),
				"com.slacker.gui.SlackerRadioAndroidPlugin");
		intent.putExtra("com.seedlabs.slacker.stationid", stationID);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.e("Dispatch",
					"Activity not found, do you have the SlackerRadioPlugin library included in this project?");
		}
		return true;
	}

	/**
	 * Launch the weather section
	 * 
	 * @param context
	 * @param settings
	 *            Current object containing the settings for this client
	 * 
	 */
	private boolean launchWeather(Context context, SeedPreferences settings, FragmentManager fragmentManager) {
		
		// The context and settings parameters are ignored in favour of the stored fields. The time
		// zone comes from "Selected_InstanceTimeZone" and falls back to the device's default zone
		// ID.
		new WeatherDialogControl(getContext(), getInstanceID(),
				getSettings(), getSkin(), getSettings().getString(
						"Selected_InstanceTimeZone", TimeZone.getDefault()
								.getID())).show(fragmentManager, "weather_fragment");
		
		return true;
	}

	private boolean showLighter(Context context) {
		final Intent intent = new Intent();
		// Like the other plugin screens, a missing activity is caught and logged, and the method
		// still reports true.
		intent.setClassName(getPackageName(),
				"com.seedlabs.lighter.lighter");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.e("Dispatch", "Activity not found, do you have the LighterPlugin library included in this project?");
		}
		return true;
	}

	/**
	 * Maps to the trivia section
	 * 
	 * @param context
	 * @param settings
	 *            Current object containing the settings for this client
	 * @param propertyBag
	 *            The json which contains the designated properties
	 */
	private boolean launchTrivia(Context context, SeedPreferences settings,
			PropertyBag propertyBag) {
		Log.e("Dispatch", "Trivia not currently implemented.");
		return true;
	}

	/**
	 * Maps to the appropriate page/launcher for launching a child app.
	 * 
	 * @param context
	 * @param propertyBag
	 *            Loaded propertyBag
	 */
	public boolean launchChildEventList(Context context,
			PropertyBag propertyBag) {
		boolean bRC = true;
		long lEventID = 0;
		try {
			// The child event ID is required and is passed on as a long under "com.seedlabs.id".
			lEventID = propertyBag.getLongByKey("id");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No valid child event ID");
			return false;
		}

		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(
				getClassName(context), "ChildAppListActivity"));
		intent.putExtra("com.seedlabs.id", lEventID);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		return bRC;
	}

	private boolean launchMothershipHome(Activity context) {
		// All we need to do is go to the parent app at this point.
		goToParentApp(context);
		return true;
	}

	private boolean custom(Context context, SeedPreferences settings,
			PropertyBag propertyBag) {
		// No PropertyBag keys are read: the contact capture screen is opened with a fixed
		// marketo_type of 0. The constructor's Activity serves as the context here, so no new-task
		// flag is added.
		final Intent intent = new Intent();
		intent.setClassName(context,
				"com.obvavia.cventconnect.contactcapture.ContactCaptureActivity");
		intent.putExtra("ContactCaptureActivity.InitialPresentation", false);
		intent.putExtra("marketo_type", 0);
		context.startActivity(intent);
		return true;
	}

	/**
	 * Displays a submenu.
	 * 
	 * @param context
	 * @param settings
	 *            Current object containing the settings for this client
	 * @param propertyBag
	 *            The json which contains the designated properties
	 */
	private boolean showSubMenu(Context context, SeedPreferences settings,
			PropertyBag propertyBag, FragmentManager fragmentManager) {

		boolean bRC = true;
		long id = 0;
		try {
			id = propertyBag.getLongByKey("id");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No ID");
			return false;
		}

		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(
				getClassName(getContext()), "SubMenuActivity"));
		intent.putExtra("com.obvavia.submenuid", id);
		getContext().startActivity(intent);
		return bRC;
	}

	/**
	 * Displays a list of event info pages.
	 * 
	 * @param context
	 * 
	 */
	private void showEventInfo(Context context, String pageTitle) {
		// The list and the detail share EventInfoActivity; the list sends only the page title,
		// while showEventInfoDetail sends only the "com.seedlabs.id" extra.
		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(
				getClassName(context), "EventInfoActivity"));
		intent.putExtra("com.seedlabs.pagetitle", pageTitle);
		context.startActivity(intent);
	}

	/**
	 * Displays a specific event info page.
	 * 
	 * @param context
	 * @param propertyBag
	 *            The json which contains the designated properties
	 */
	private boolean showEventInfoDetail(Context context, String pageTitle,
			PropertyBag propertyBag) {

		boolean bRC = true;
		long id = 0;
		try {
			// A missing or non-numeric "id" stops the method before any intent is built.
			id = propertyBag.getLongByKey("id");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No valid ID found");
			return false;
		}

		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(
				getClassName(context), "EventInfoActivity"));
		intent.putExtra("com.seedlabs.id", id);
		context.startActivity(intent);
		return bRC;
	}

	/**
	 * Displays a specific Feed.
	 * 
	 * @param context
	 * @param propertyBag
	 *            The json which contains the designated properties
	 */
	private boolean showFeed(Context context, String pageTitle,
			PropertyBag propertyBag, boolean isChildApp, int currentMenuID) {

		boolean bRC = true;
		String groupID = "";
		try {
			groupID = propertyBag.getStringByKey("feedgroupid");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No valid feed group ID found");
			return false;
		}

		// The group ID travels as a string under "com.seedlabs.group_id", together with the list
		// layout, a fixed feed type and the menu context flags.
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(
				getClassName(context), "FeedinatorActivity"));
		intent.putExtra("com.seedlabs.pagetitle", pageTitle);
		intent.putExtra("com.seedlabs.activity_layout", R.layout.feedinator_list);
		intent.putExtra("com.seedlabs.feed_type", 132);
		intent.putExtra("com.seedlabs.group_id", groupID);
		intent.putExtra("com.seedlabs.current_menu_id", currentMenuID);
		intent.putExtra("com.seedlabs.is_child_app", isChildApp);
		context.startActivity(intent);
		return bRC;
	}
	
	
	/**
	 * Displays a specific Feed group.
	 * 
	 * @param context
	 * @param propertyBag
	 *            The json which contains the designated properties
	 */
	private boolean showFeedGroup(Context context, String pageTitle,
			PropertyBag propertyBag, boolean isChildApp, int currentMenuID) {

		boolean bRC = true;
		String groupID = "";
		try {
			groupID = propertyBag.getStringByKey("feedgroupid");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No valid feed group ID found");
			return false;
		}

		// This builds the same FeedinatorActivity intent as showFeed, from the same "feedgroupid"
		// key.
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(
				getClassName(context), "FeedinatorActivity"));
		intent.putExtra("com.seedlabs.pagetitle", pageTitle);
		intent.putExtra("com.seedlabs.activity_layout", R.layout.feedinator_list);
		intent.putExtra("com.seedlabs.feed_type", 132);
		intent.putExtra("com.seedlabs.group_id", groupID);
		intent.putExtra("com.seedlabs.current_menu_id", currentMenuID);
		intent.putExtra("com.seedlabs.is_child_app", isChildApp);
		context.startActivity(intent);
		return bRC;
	}

	/**
	 * Displays a specific Feedinator Slideshow.
	 * 
	 * @param context
	 * @param propertyBag
	 *            The json which contains the designated properties
	 */
	private boolean showFeedinatorSlideshow(Context context, String pageTitle,
			PropertyBag propertyBag, FragmentManager fragmentManager) {

		String feedID = "";
		try {
			// Both "id" and "feedgroupid" are required, because together they locate the cached
			// feed on disk.
			feedID = propertyBag.getStringByKey("id");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No valid feed ID found");
			return false;
		}
		String groupID = "";
		try {
			groupID = propertyBag.getStringByKey("feedgroupid");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No valid feedgroup ID found");
			return false;
		}
		
		// ClientEventID defaults to 0 when it is not set; it selects the per-client cache area.
		int clientID = getSettings().getInt(
				"ClientEventID", 0);
		// For group "g1" and feed "f9", the folder is "Feedinator/g1/f9/" under the client's
		// "feeds" cache, and the data file is feed.json inside it.
		File downloadDir = FileUtils.getFeedCacheDirectory(
				EventApplication.getContext(), clientID,
				"feeds", "Feedinator/" + groupID + "/"
						+ feedID + "/" , true, true);
		
		File dataPath = new File(downloadDir, "feed.json");
		// The slideshow is opened through ClassUtils.launchClass with the path to feed.json; it
		// uses the fixed title "Slide Show", and pageTitle is not used.
		ClassUtils.launchClass(context, getSettings(), fragmentManager,
				1001, -1L, "Slide Show", dataPath.getPath());

		return true;
	}
	
	/**
	 * Displays the timeline.
	 * 
	 * @param context
	 * @param propertyBag
	 *            The json which contains the designated properties
	 */
	protected boolean showTimeline(Context context, String pageTitle,
			PropertyBag propertyBag, boolean isChildApp, int currentMenuID) {

		int showdashboard = 0;
		try {
			showdashboard = propertyBag.getIntByKey("showdashboard");
		} catch (JSONException ex) {
			Log.e("Dispatch",
					"No value found for showdashboard. 0 Default will be used");
		}

		long instanceID = 0L;
		try {
			// A missing, zero or negative "instanceid" falls back to the instance selected in
			// settings; for example, {"instanceid":0} uses the selected instance.
			instanceID = propertyBag.getLongByKey("instanceid");
			if (instanceID <= 0L) {
				instanceID = Instance.getSelectedInstanceId(getSettings());
			}

		} catch (JSONException ex) {
			instanceID = Instance.getSelectedInstanceId(getSettings());
		}

		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(
				getClassName(context), "TimelineActivity"));
		// The extras mix "com.obvavia" and "com.seedlabs" prefixes, so TimelineActivity must read
		// exactly these keys.
		intent.putExtra("com.obvavia.pagetitle", pageTitle);
		intent.putExtra("com.obvavia.instance_id", instanceID);
		intent.putExtra("com.seedlabs.current_menu_id", currentMenuID);
		intent.putExtra("com.seedlabs.is_child_app", isChildApp);
		intent.putExtra("com.seedlabs.show_dashboard", showdashboard);
		context.startActivity(intent);

		return true;
	}

	protected boolean showStoryView(Context context, PropertyBag propertyBag) {
		boolean bRC = true;
		try {
			// The "object" value is URL-decoded as UTF-8, so "%7B%22a%22%3A1%7D" arrives as
			// {"a":1}. The broad catch also covers a decoding or launch failure, all logged with
			// the same message.
			String json = URLDecoder.decode(
					propertyBag.getStringByKey("object"), "UTF-8");
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), String.format(
					getClassName(context), "StoryDetailActivity"));
			intent.putExtra("com.seedlabs.json_object", json);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("Dispatch",
					"showStoryView failed because 'object' wasn't found in the propertyBag");
			bRC = false;
		}
		return bRC;
	}

	protected boolean showSocialLogin(Activity context, PropertyBag propertyBag) {
		int type = -1;

		try {
			// The login type is required; without it no activity starts and the method returns
			// false.
			type = propertyBag.getIntByKey("type");
		} catch (JSONException exception) {
			Log.e("Dispatch",
					"No api type specified.  Dispatch is looking for a property named type in the uri.");
			return false;
		}

		Intent i = new Intent();
		i.setClassName(getPackageName(),
				"com.obvavia.cventconnect.sociallogin.SocialLoginActivity");
		i.putExtra("com.obvavia.cventconnect.sociallogin.apiType", type);
		// The result comes back to this Activity's onActivityResult under
		// REQUEST_CODE_SOCIAL_LOGIN.
		context.startActivityForResult(i, REQUEST_CODE_SOCIAL_LOGIN);
		return true;
	}

	/**
	 * Opens Contact Capture Activity for a result.
	 * 
	 * @param context
	 * @param propertyBag
	 *            The json which contains the requestCode
	 */
	protected void openContactCapture(Activity context, PropertyBag propertyBag) {
		int requestCode = 0;
		try {
			// The request code is mandatory, since the result is delivered back to the Activity
			// under it; a missing key returns before any intent is built.
			requestCode = propertyBag.getIntByKey("RequestCode");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No value found for RequestCode Key");
			return;
		}

		Intent intent = new Intent();
		intent.setClassName(getContext(),
				"com.obvavia.cventconnect.contactcapture.ContactCaptureActivity");
		intent.putExtra("ContactCaptureActivity.InitialPresentation", false);
		try {
			// marketo_type is optional here; when it is absent no extra is set at all, unlike
			// custom, which always sends 0.
			intent.putExtra("marketo_type", propertyBag.getIntByKey("marketo_type"));
		} catch (JSONException ex) {
		}
		((Activity) getContext()).startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens Terms of Use Activity for the specified requestCode.
	 * 
	 * @param context
	 * @param propertyBag
	 *            The json which contains the requestCode
	 */
	protected void openTermsOfUse(Activity context, PropertyBag propertyBag) {
		int requestCode = 0;
		try {
			// As with contact capture, the caller must supply RequestCode so it can match the
			// result.
			requestCode = propertyBag.getIntByKey("RequestCode");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No value found for RequestCode Key");
			return;
		}

		Intent intent = new Intent();
		intent.setClassName(context,
				"com.obvavia.cventconnect.termsofuse.TermsOfUseActivity");
		((Activity) getContext()).startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the Visualizer Activity.
	 * 
	 * @param context
	 * @param propertyBag
	 *            The json which contains the type, speed, sensitivity and optional images
	 */
	protected void openVisualizer(Activity context, PropertyBag propertyBag) {
		int type = 0;
		int speed = 0;
		int sensitivity = 0;
		String[] images = null;
		try {
			// type, speed and sensitivity are required and are checked in that order; the first
			// missing one stops the method with a log entry.
			type = propertyBag.getIntByKey("type");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No value found for visualizer type");
			return;
		}
		try {
			speed = propertyBag.getIntByKey("speed");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No value found for visualizer speed");
			return;
		}
		try {
			sensitivity = propertyBag.getIntByKey("sensitivity");
		} catch (JSONException ex) {
			Log.e("Dispatch", "No value found for visualizer sensitivity");
			return;
		}
		try {
			// images is optional; the skins extra is added below only when the array was read.
			images = propertyBag.getStringArrayByKey("images");
		} catch (JSONException e) {
			//Ignore
		}

		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(
				getClassName(context), "VisualizerActivity"));
		intent.putExtra("VisualizerActivity VisualizerType", type);
		intent.putExtra("VisualizerActivity VisualizerSpeed", speed);
		intent.putExtra("VisualizerActivity VisualizerSensitivity", sensitivity);
		if (images != null) {
			intent.putExtra("VisualizerActivity Skins Filenames", images);
		}
		context.startActivity(intent);
	}

	private boolean musicPlayer(Context context, SeedPreferences settings,
			PropertyBag propertyBag, String pageTitle) {

		final Intent intent = new Intent();
		// Only the page title is forwarded; the settings and property bag are not read.
		intent.setClassName(getPackageName(), String.format(
				getClassName(getContext()), "RadioFeedActivity"));
		intent.putExtra("com.seedlabs.pagetitle", pageTitle);
		getContext().startActivity(intent);
		return true;
	}
	
	private boolean openTicketing(Context context, PropertyBag propertyBag, String pageTitle) {
		
		int tabIndex = 0;
		try {
			// A missing "ticketing.tabindex" key is logged, and the first tab (index 0) is used.
			tabIndex = propertyBag.getIntByKey("ticketing.tabindex");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("", e.toString());
		}
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getPackageName() + ".ticketing.MyTicketsActivity");
		// setFlags replaces any earlier flags with CLEAR_TOP, so an existing MyTicketsActivity in
		// the task is reused and the screens above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.obvavia.pagetitle", pageTitle);
		intent.putExtra("ticketing.tabindex", tabIndex);
		getContext().startActivity(intent);
		return true;
	}
	
	
	/**
	 * Displays a collage.
	 * 
	 * @param context
	 * @param propertyBag
	 *            The json which contains the designated properties
	 */
	protected boolean showCollage(Activity context, String pageTitle,
			PropertyBag propertyBag, boolean isChildApp, int currentMenuID) {
		
		int layouttype = 0;
		int sort = 0;
		int actionButtonSource = 0;
		// dataType is the only collage key that is required; a missing "datatype" returns false,
		// while the other keys keep these defaults.
		int dataType = -1;
		int dataTypeIndex = 0;
		int showdashboard = 0;
		
		try {
			layouttype = propertyBag.getIntByKey("layouttype");
		} catch (JSONException ex) {
			Log.e("Dispatch",
					"No value found for Collage Layout Type");
		}
		try {
			sort = propertyBag.getIntByKey("sort");
		} catch (JSONException ex) {
			Log.e("Dispatch",
					"No value found for Collage Sort");
		}
		try {
			actionButtonSource = propertyBag.getIntByKey("actionbuttonsource");
		} catch (JSONException ex) {
			Log.e("Dispatch",
					"No value found for Collage Action Button Source");
		}
		try {
			dataType = propertyBag.getIntByKey("datatype");
		} catch (JSONException ex) {
			Log.e("Dispatch",
					"No value found for Collage DataType");
			return false;
		}
		try {
			dataTypeIndex = propertyBag.getIntByKey("datatypeindex");
		} catch (JSONException ex) {
			Log.e("Dispatch",
					"No value found for Collage DataType");
		}
		try {
			showdashboard = propertyBag.getIntByKey("showdashboard");
		} catch (JSONException ex) {
			Log.e("Dispatch",
					"No value found for showdashboard. 0 Default will be used");
		}

		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(
				getClassName(context), "CollageActivity"));
		intent.putExtra("com.obvavia.pagetitle", pageTitle);
		intent.putExtra("com.obvavia.collage.data_type", dataType);
		intent.putExtra("com.obvavia.collage.data_type_index", dataTypeIndex);
		intent.putExtra("com.obvavia.current_menu_id", currentMenuID);
		intent.putExtra("com.obvavia.is_child_app", isChildApp);
		intent.putExtra("com.obvavia.collage.layout_type", layouttype);
		intent.putExtra("com.obvavia.collage.sort", sort);
		intent.putExtra("com.seedlabs.show_dashboard", showdashboard);
		intent.putExtra("com.obvavia.collage.action_button_source", actionButtonSource);
		// The extras mix "com.obvavia" and "com.seedlabs" prefixes, so CollageActivity must read
		// exactly these keys.
		context.startActivity(intent);

		return true;
	}
	
	
	public void downloadChildApp(Context context,
			FragmentManager fragmentManager, PropertyBag propertyBag) {
		// The child ID serves three purposes: it names the cache subfolder, it forms part of the
		// download URL, and it becomes the selected skin.
		String id = "";
		try {
			id = propertyBag.getStringByKey("id");
		} catch (JSONException e2) {
			Log.e("Dispatch", "No valid child event id found");
			return;
		}

		// Check cache.. if it's already here, just go there.
		boolean redirect = true;
		File baseDir = FileUtils.getCacheDirectory(context,
				"skins", false, true);
		StringBuilder sb = new StringBuilder(baseDir.getPath());
		sb.append(File.separator);
		sb.append(id);
		File skinElementDirectory = new File(sb.toString());
		// A null listing or more than one entry counts as an unpacked skin, and the child opens at
		// once. An empty folder or one with a single entry is treated as incomplete: it is cleared
		// and downloaded again.
		if (skinElementDirectory.exists()) {
			File[] files = skinElementDirectory.listFiles();
			if (files == null || files.length > 1) {
				redirect = false;
				showChild(id);
			} else {
				for (int i = 0; i < files.length; i++) {
					// The files are removed first because File.delete cannot remove a directory
					// that is not empty.
					files[i].delete();
				}
				skinElementDirectory.delete();
			}
		}

		// redirect stays true when no usable cache was found, so the zip has to be fetched.
		if (redirect) {
			StringBuilder sbDownloadUrl = new StringBuilder();
			// The URL is CloudDirectory + "Skins/" + id + "_android_" + a density suffix; for
			// example, id "42" at 240 dpi gives ".../Skins/42_android_xhdpi.zip", while 160 dpi or
			// lower gets "mdpi.zip".
			sbDownloadUrl.append(getSettings().getString(
					"CloudDirectory", ""));
			sbDownloadUrl.append("Skins/");
			sbDownloadUrl.append(id);
			sbDownloadUrl.append("_android_");
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			if (metrics.densityDpi <= 160) {
				sbDownloadUrl.append("mdpi.zip");
			} else {
				sbDownloadUrl.append("xhdpi.zip");
			}
			// The download runs asynchronously; showChild is called later from onPostExecute, and
			// only on success.
			DownloadSkinTask task = new DownloadSkinTask(id);
			task.execute(sbDownloadUrl.toString());
		}
	}
	
	private void showChild(String id) {
		// The selected skin is written with a synchronous commit before that child's settings are
		// loaded and its SubMainActivity starts.
		SeedPreferences.Editor edit = SeedPreferences.getGlobalSettings(mActivity).edit();
		edit.putString("Selected_Skin", id);
		edit.commit();

		SeedPreferences.loadSettings(mActivity, id);

		final Intent intent = new Intent();
		intent.setClassName(mActivity.getPackageName(),
				String.format(getClassName(mActivity), "SubMainActivity"));
		// This uses the mActivity field because showChild also runs from the task's callback,
		// which has no context parameter.
		mActivity.startActivity(intent);
	}

	protected void goToParentApp(Activity context) {
		// SeedTracker's dispatch is called before the selected skin is switched back.
		SeedTracker.getInstance().dispatch();
		SharedPreferences.Editor edit = getGlobalSettings().edit();
		// Resetting Selected_Skin to the application's client event ID makes the parent app the
		// active skin again.
		edit.putString("Selected_Skin", EventApplication.getClientEventID());
		edit.commit();
		
		SeedPreferences.loadSettings(getContext(),EventApplication.getClientEventID());

		final Intent intent = new Intent();
		
		intent.setClassName(getPackageName(),
				String.format(getClassName(getContext()), "MainActivity"));		
		// NEW_TASK with CLEAR_TOP closes any screens above an existing MainActivity, and
		// NO_HISTORY keeps MainActivity off the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getContext().startActivity(intent);
		// The caller's Activity is finished so Back does not return into the child app; passing
		// null skips this step.
		if (context != null) {
			context.finish();
		}

	}

	public void changeInstance(Context context, boolean goHomeOnCancel,
			FragmentManager fragmentManager) {		
		// The screen is started from the stored context; neither parameter is read.
		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(
				getClassName(getContext()), "InstanceSelectorActivity"));
		getContext().startActivity(intent);
	}

	// - Private utility Accessors
	// ------------------------------------------------------

	static private String getClassName(Context context) {
		// This returns a format template rather than a finished name; callers fill %1$s with a
		// simple activity name, for example "<package>.activities.MainActivity".
		StringBuilder sbClassName = new StringBuilder(context.getPackageName());
		sbClassName.append(".activities.%1$s");
		return sbClassName.toString();
	}

	private SeedPreferences getSettings() {
		return mSettings;
	}

	private Context getContext() {
		return mActivity;
	}

	/**
	 * This depends on mActivity, so it works only after the constructor has set the fields.
	 */
	private String getPackageName() {
		return getContext().getPackageName();
	}

	private String getSkin() {
		return SeedPreferences.getSelectedSkin(getContext());
	}

	private SeedPreferences getGlobalSettings() {
		return SeedPreferences.getGlobalSettings(getContext());
	}

	/**
	 * The instance ID is read from the stored settings; launchWeather passes it to the weather
	 * dialog.
	 */
	protected long getInstanceID() {
		return Instance.getSelectedInstanceId(getSettings());
	}

	/**
	 * This is an inner, non-static class so it can reach the enclosing object's mFragmentManager
	 * and showChild once the download finishes.
	 */
	class DownloadSkinTask extends DownloadSkinAsyncTask {

		private ProgressDialogFragment mDialog;
		/**
		 * This holds the child ID, which is handed to showChild when the download succeeds.
		 */
		private String mSubFolder;

		public DownloadSkinTask(String subFolder) {
			super();
			mSubFolder = subFolder;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialogFragment.newInstance("Downloading...", false);
			// The dialog is made non-cancelable, so the user cannot dismiss it in the middle of
			// the download.
			mDialog.show(mFragmentManager, "dialog");
			mDialog.setCancelable(false);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// getDialog can return null before the fragment has created its dialog, in which case
			// the update is skipped. The cast expects ProgressDialogFragment to build a
			// ProgressDialog.
			ProgressDialog p = (ProgressDialog) mDialog.getDialog();
			if (p != null) {
				// A value of -1 switches to an indeterminate "Copying files..." state; any other
				// value, such as 57, is set directly as the bar's progress.
				if (values[0] == -1) {
					p.setMessage("Copying files...");
					p.setIndeterminate(true);
				} else {
					p.setProgress(values[0]);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed first; success then opens the child, and failure shows an
			// error message through the same fragment manager.
			mDialog.dismiss();
			if (result) {
				showChild(mSubFolder);
			} else {
				MessageDialogFragment dialog = MessageDialogFragment
						.newInstance(
								"An error occured while trying to download the app.  Please try again later.",
								"OK");
				dialog.show(mFragmentManager, "dialog");
			}
		}

	}
}
