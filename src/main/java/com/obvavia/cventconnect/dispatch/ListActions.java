/*
 * Turns a dispatch action and a PropertyBag of parameters into an explicit Intent that starts the
 * app's list, detail, static detail or card slider activity. The constructor does all the work: it
 * picks a launch method from the action, and that method reads its required keys, logging and
 * returning false if one is missing. Optional keys get fallback values, and the method then builds
 * a class name of the form "<package>.activities.<Name>". The activity is started with
 * FLAG_ACTIVITY_NEW_TASK. The keys read here are the ones URIBuilder writes into the JSON after
 * "json=".
 */
package com.obvavia.cventconnect.dispatch;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;

import org.json.JSONException;

/**
 * This class represents the different actions that can be initiated by the
 * launch of a Data List activity
 */
public class ListActions {

	// common uri params
	public static final String URIPARAM_DETAIL_ID = "id";
	public static final String URIPARAM_DETAIL_DATATYPE = "datatype";
	public static final String URIPARAM_DETAIL_CUSTOM1 = "custom1";
	public static final String URIPARAM_DETAIL_CUSTOM2 = "custom2";
	public static final String URIPARAM_DETAIL_CUSTOM3 = "custom3";
	public static final String URIPARAM_DETAIL_CUSTOM4 = "custom4";
	public static final String URIPARAM_DETAIL_CUSTOM5 = "custom5";
	public static final String URIPARAM_DETAIL_PAGING_ARRAY = "pagingset";
	/**
	 * URIBuilder.buildDataDetailUri writes this key by referring to this constant, so renaming it
	 * changes the key on both the writing and the reading side together.
	 */
	public static final String URIPARAM_DETAIL_INSTANCE = "instanceid";
	public static final String URIPARAM_DETAIL_DATATYPEINDEX = "datatypeindex";

	/**
	 * Constructor for ListActions
	 */
	public ListActions(Context context, SeedPreferences preferences,
			String menuTitle, DispatchActions actionNumber,
			PropertyBag propertybag, boolean isChildApp, int initSubnavIndex) {
		// based on the enumerated action, call the corresponding method
		if (actionNumber == DispatchActions.List) {
			// The launch methods' boolean results are discarded, so a missing required key shows
			// only in the log and no activity starts. Action values other than these four do
			// nothing.
			launchDataListActivity(context, preferences, menuTitle, propertybag,
					isChildApp, initSubnavIndex);
		} else if (actionNumber == DispatchActions.Detail) {
			launchDataDetailActivity(context, preferences, menuTitle,
					propertybag, isChildApp);
		} else if (actionNumber == DispatchActions.StaticDetail) {
			// StaticDetail parses exactly like Detail; only the target class changes, to
			// StaticDataDetailActivity.
			launchDataDetailActivity(context, preferences, menuTitle,
					propertybag, isChildApp, true);
		} else if (actionNumber == DispatchActions.CardSlider) {
			launchCardSliderActivity(context, preferences, menuTitle,
					propertybag, isChildApp);
		}
	}

	/**
	 * <b>Method</b>: launchCardSliderActivity<br>
	 * <b>Description</b>: Responsible for starting the CardSlider Activity
	 */
	private boolean launchCardSliderActivity(Context context,
			SeedPreferences preferences, String menuTitle,
			PropertyBag propertybag, boolean isChildApp) {
		String[] urls;

		try {
			// The "images" value must be a JSON array, which buildCardSliderUri writes unquoted. A
			// missing key or a non-array value throws JSONException and aborts the launch.
			urls = propertybag.getStringArrayByKey(URIBuilder.URIPARAM_CARDSLIDER_IMAGES);
		} catch (JSONException e1) {
			Log.e("Dispatch",
					"Missing necessary information in URI: images");
			return false;
		}

		String appName = context.getPackageName();
		StringBuilder sb = new StringBuilder(appName);
		// "%1$s" is filled in by String.format below, so a package "a.b" yields the class name
		// "a.b.activities.CardSliderActivity".
		sb.append(".activities.%1$s");
		String className = sb.toString();
		Intent intent = new Intent();
		intent.setClassName(appName,
				String.format(className, "CardSliderActivity"));

		intent.putExtra("com.seedlabs.pagetitle", menuTitle);
		intent.putExtra("com.seedlabs.images", urls);

		// Without FLAG_ACTIVITY_NEW_TASK, startActivity from a non-Activity context throws on
		// Android.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * <b>Method</b>: launchDataListActivity<br>
	 * <b>Description</b>: Launches a list activity
	 * 
	 * @return boolean if successful
	 */
	private static boolean launchDataListActivity(Context context,
			SeedPreferences preferences, String menuTitle,
			PropertyBag propertybag, boolean isChildApp, int initSubnavIndex) {
		DataType dataType;
		int dataTypeIndex;
		long instanceID;
		int[] tags;
		int[] locations;
		int sortType;
		String custom;
		String favoritesOnly;
		try {
			// getIntByKey coerces a numeric string such as "3" to 3, so quoted values in the URI
			// JSON are accepted.
			dataType = DataType.fromInt(propertybag.getIntByKey(URIPARAM_DETAIL_DATATYPE));
		} catch (JSONException e3) {
			Log.e("Dispatch",
					"Missing necessary information in URI: datatype");
			return false;
		}
		try {
			dataTypeIndex = propertybag
					.getIntByKey(URIPARAM_DETAIL_DATATYPEINDEX);
		} catch (JSONException e) {
			Log.e("Dispatch",
					"Missing necessary information in URI: datatypeindex");
			return false;
		}
		// Each optional value gets a default that makes the checks below skip its extra: instance
		// -1, custom "", empty tag and location arrays, sort -1 and favorites "".
		try {
			instanceID = propertybag.getLongByKey(URIPARAM_DETAIL_INSTANCE);
		} catch (JSONException e) {
			instanceID = -1;
		}
		try {
			custom = propertybag.getStringByKey("custom");
		} catch (JSONException e) {
			custom = "";
		}
		try {
			// The value must be a JSON array. Entries that Integer.parseInt rejects are logged by
			// PropertyBag and stay 0 in the returned array.
			tags = propertybag.getIntArrayByKey("filter.tags");
		} catch (JSONException e1) {
			tags = new int[] {};
		}
		try {
			locations = propertybag.getIntArrayByKey("filter.locations");
		} catch (JSONException e1) {
			locations = new int[] {};
		}
		try {
			sortType = propertybag.getIntByKey("filter.sorttype");
		} catch (JSONException e) {
			sortType = -1;
		}
		try {
			favoritesOnly = propertybag
					.getStringByKey("filter.isfavorite");
		} catch (JSONException e) {
			favoritesOnly = "";
		}

		Intent intent = new Intent();

		context.getResources();
		String appName = context.getPackageName();

		StringBuilder sb = new StringBuilder(appName);
		sb.append(".activities.%1$s");
		String className = sb.toString();
		intent.setClassName(appName,
				String.format(className, "DataListActivity"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("com.seedlabs.pagetitle", menuTitle);
		intent.putExtra("com.seedlabs.current_menu_id", initSubnavIndex);
		intent.putExtra("com.seedlabs.activity_layout",
				R.layout.data_list);
		intent.putExtra("com.seedlabs.list_type", dataType.toInt());
		intent.putExtra("com.seedlabs.generic_list_number", dataTypeIndex);
		intent.putExtra("com.seedlabs.is_child_app", isChildApp);
		// The instance id is always sent, so the list activity receives -1 when the URI had none.
		intent.putExtra("com.seedlabs.instance_id", instanceID);

		// Only the exact string "1" turns the favorites filter on; "true", "0" or an absent key
		// leave the extra unset.
		if (!StringUtils.isNullOrEmpty(favoritesOnly)
				&& favoritesOnly.equals("1")) {
			intent.putExtra("com.seedlabs.filter.favoritesonly", true);
		}
		if (tags.length > 0) {
			intent.putExtra("com.seedlabs.filter.tags", tags);
		}
		// The check is strictly positive, so both the -1 default and an explicit 0 leave sorting
		// to the receiving activity.
		if (sortType > 0) {
			intent.putExtra("com.seedlabs.filter.sorttype", sortType);
		}
		if (locations.length > 0) {
			intent.putExtra("com.seedlabs.filter.locations", locations);
		}
		if (!StringUtils.isNullOrEmpty(custom)) {
			// The match is case-insensitive, so "SHOWMYSCHEDULE" also works; any other custom
			// value is ignored.
			if (custom.equalsIgnoreCase("showMySchedule")) {
				intent.putExtra("com.seedlabs.show_myschedule", true);
			}
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * <b>Method</b>: launchDataDetailActivity
	 * <b>Description</b>: Call the static launch data detail activity, with the default setting of static to false
	 * 
	 * @return boolean if successful
	 */
	public boolean launchDataDetailActivity(Context context,
			SeedPreferences preferences, String menuTitle,
			PropertyBag propertybag, boolean isChildApp) {
		return launchDataDetailActivity(context, preferences, menuTitle,
				propertybag, isChildApp, false);
	}

	/**
	 * <b>Method</b>: launchDataDetailActivity
	 * <b>Description</b>: Launch the DataDetail Activity
	 * 
	 * @return boolean if successful
	 */
	public boolean launchDataDetailActivity(Context context,
			SeedPreferences preferences, String menuTitle,
			PropertyBag propertybag, boolean isChildApp, boolean isStaticDetail) {
		DataType dataType;
		long id;
		long timeAssociationId = -1;
		int dataTypeIndex;
		int[] pagingArray;
		long instanceID;
		try {
			// Datatype and id share one try, so either one missing aborts with the same combined
			// log message.
			dataType = DataType.fromInt(propertybag.getIntByKey(URIPARAM_DETAIL_DATATYPE));
			id = propertybag.getLongByKey(URIPARAM_DETAIL_ID);
		} catch (JSONException e2) {
			Log.e("Dispatch",
					"Missing necessary information in URI: datatype or id");
			return false;
		}
		try {
			dataTypeIndex = propertybag
					.getIntByKey(URIPARAM_DETAIL_DATATYPEINDEX);
		} catch (JSONException e1) {
			Log.e("Dispatch",
					"Missing necessary information in URI: datatypeindex");
			return false;
		}
		try {
			pagingArray = propertybag
					.getIntArrayByKey(URIPARAM_DETAIL_PAGING_ARRAY);
		} catch (JSONException e) {
			pagingArray = new int[] {};
		}
		try {
			instanceID = propertybag.getLongByKey(URIPARAM_DETAIL_INSTANCE);
		} catch (JSONException e) {
			instanceID = -1;
		}

		// Only Event details require a time association id. Other types keep -1, which is still
		// sent as an extra below.
		if (dataType == DataType.Event) {
			try {
				timeAssociationId = propertybag.getLongByKey("timeassociationid");
			} catch (JSONException e) {
				Log.e("Dispatch",
						"Missing necessary information in URI: timeAssoctiationId");
				return false;
			}
		}

		String appName = context.getPackageName();
		StringBuilder sb = new StringBuilder(appName);
		sb.append(".activities.%1$s");
		String className = sb.toString();
		Intent intent = new Intent();
		if (isStaticDetail) {
			intent.setClassName(appName,
					String.format(className, "StaticDataDetailActivity"));
		} else {
			intent.setClassName(appName,
					String.format(className, "DataDetailActivity"));
		}
		intent.putExtra("com.seedlabs.id", id);
		intent.putExtra("com.seedlabs.pagetitle", menuTitle);
		intent.putExtra("com.seedlabs.detail_type", dataType.toInt());
		intent.putExtra("com.seedlabs.generic_list_number",
				dataTypeIndex);
		intent.putExtra("com.seedlabs.detail_fragment_layout",
				R.layout.data_detail_fragment);
		intent.putExtra("com.seedlabs.instance_id", instanceID);
		// This extra uses a different key prefix from the rest, so the receiver must read this
		// exact name.
		intent.putExtra("com.obvavia.time_association_id",
				timeAssociationId);

		// Paging needs at least two ids to move between. A set like [4,5] enables it, while [4] or
		// an empty set sends pagingEnabled false with no set.
		if (pagingArray.length > 1) {
			intent.putExtra("com.seedlabs.pagingEnabled", true);
			intent.putExtra("com.seedlabs.pagingSet", pagingArray);
		} else {
			intent.putExtra("com.seedlabs.pagingEnabled", false);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
