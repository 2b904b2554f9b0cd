/*
 * Turns a numeric launch code plus an id, title and data string into a screen, dialog or external
 * action. Most codes build an explicit Intent for a class under this app's activities subpackage,
 * add extras and start it. A code with no case does nothing. The four single-record detail codes
 * read per-type flags through SeedPreferences.hasFlag, build extra SQL columns from them and
 * append those to a projection taken from resources. The list codes hand off to
 * launchDataListActivity, which adds filter and sort extras. Other codes split data on '|' to get
 * an address, subject, message body, URL or sort order; nothing is kept between calls.
 */
package com.obvavia.cventconnect.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DetailSettingsFlags;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.fragments.dialogs.DialDialogFragment;

/**
 * Only static methods and no fields, so calls can come from any screen that has a Context.
 */
public class ClassUtils {

	/**
	 * Convenience overload that passes -1 as locationId; launchDataListActivity only adds a
	 * location filter for values of 0 or more, so this means no filter.
	 */
	@SuppressLint("InlinedApi")
	public static void launchClass(Context context,
			SeedPreferences settings, 
			FragmentManager fm,
			int type,
			long id,
			String name,
			String data) {
		ClassUtils.launchClass(context, settings, fm, type, id, name, data, -1);
	}

	/**
	 * The type code picks the branch, and what data means depends on that code. fm is read only by
	 * code 122, and settings only by code 108 and the list launcher; startActivity is called on
	 * the given context in every branch that launches.
	 */
	@SuppressLint("InlinedApi")
	public static void launchClass(Context context,
			SeedPreferences settings, 
			FragmentManager fm,
			int type,
			long id,
			String name,
			String data,
			int locationId) {


		Resources res = context.getResources();
		String packageName = context.getPackageName();

		Intent intent;
		// Template of the form "<package>.activities.%1$s"; each branch formats in an activity
		// name, so package a.b with "MapActivity" gives a.b.activities.MapActivity.
		String className = new StringBuilder(packageName.concat(".activities.%1$s")).toString();

		// dataTypeId is the numeric form of data, used as the list number and as the key for flag
		// lookups. Null or non-numeric data such as "favoritesonly" or "5|1" throws
		// NumberFormatException, which is caught, so dataTypeId stays 0.
		int dataTypeId = 0;
		try{
			dataTypeId = Integer.parseInt(data);
		}catch(NumberFormatException nfe){
			/* throw away */
		}

		// Starts as None; any exception from DataType.fromInt is swallowed and None is kept. The
		// detail cases overwrite it, and the list cases pass it on as the list type.
		DataType parentDataType = DataType.None;

		try{
			parentDataType = DataType.fromInt(type);
		}catch(Exception ex){
			/* throw away */
		}

		Boolean favoritesEnabled= false;
		Boolean useNotes= false;
		Boolean votesEnabled= false;
		Boolean ratingsEnabled= false;
		Boolean totalFavoritesEnabled= false;
		Boolean averageRatingEnabled= false;
		Boolean totalVotesEnabled= false;
		String[] projection;

		// Switch on the raw code with no default branch, so an unlisted code launches nothing.
		switch (type) {
		case 2:
		case 3:
		case 6:
		case 20:
		case 80:
			// These list codes share one path: the type from fromInt(type), the numeric data as
			// list number, and customSort -1 through the overload.
			launchDataListActivity(context, settings, parentDataType, dataTypeId, name, data, locationId);
			break;

		case 127:
			// Forces the event type so every flag lookup below and the time lookup use it, keyed
			// by the number parsed from data.
			parentDataType = DataType.Event;
			favoritesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.FavoritesEnabled);
			useNotes = SeedPreferences.hasFlag(parentDataType, dataTypeId, DetailSettingsFlags.UseNotes);
			ratingsEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.RatingsEnabled);
			votesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.VotesEnabled);
			totalFavoritesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.TotalFavoritesEnabled);
			averageRatingEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.AvgRatingEnabled);
			totalVotesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.TotalVotesEnabled);
			// projection starts as null, so the first concat call receives null as its left side.
			// Columns are added in a fixed order: favorite, notes, map columns, vote, rating, then
			// totals.
			projection = null;

			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "DataDetailActivity"));
			intent.putExtra("com.seedlabs.id", id);
			intent.putExtra("com.seedlabs.detail_type", DataType.Event.toInt());
			// Paging is turned off because this opens a single record by id.
			intent.putExtra("com.seedlabs.pagingEnabled", false);
			// Queries the app's raw SQL content URI (a resource format string filled with the
			// package name) for TimeAssociations rows tied to this event id, ordered by _id. Only
			// the first row, the lowest _id, is read; when there are no rows the extra is left
			// out.
			Cursor timeAssociation = context.getContentResolver().query(Uri.parse(String.format(res.getString(R.string.sql_uri), packageName)), null,
					"SELECT _id FROM TimeAssociations WHERE ParentType = " + DataType.Event + " AND ParentID = " + id + " ORDER BY _id", null, null);
			if (timeAssociation.moveToFirst())
				intent.putExtra("com.obvavia.time_association_id", timeAssociation.getLong(0));
			// Only the id is passed on, so the cursor is closed here, before the intent is
			// started.
			timeAssociation.close();

			if(favoritesEnabled){
				// Favorite > 0 yields 1 or 0, and IFNULL turns a NULL into 0, so the screen always
				// gets 0 or 1.
				projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Favorite > 0, 0) AS Favorite"});
			}

			if(useNotes){
				projection = ArrayUtils.concat(projection, new String[]{"Notes.Note AS Notes"});
			}

			// The map location and map file name columns are added whatever the flags are.
			projection = ArrayUtils.concat(projection, new String[]{"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"});

			if(votesEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Vote > 0, 0) AS Vote"});
			}

			if(ratingsEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Rating, 0) AS Rating"});
			}

			// All five totals columns come as one block when any of the three totals flags is set.
			// With only the average-rating flag on, TotalFavorites and TotalVotes are selected as
			// well.
			if(totalFavoritesEnabled || averageRatingEnabled || totalVotesEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"UserDataTotals.ParentID AS ParentID", 
						"UserDataTotals.ParentType AS ParentType", 
						"UserDataTotals.TotalFavorites AS TotalFavorites", 
						"UserDataTotals.TotalVotes AS TotalVotes", 
						"UserDataTotals.AverageRating AS AverageRating"});
			}

			// The type's base projection from resources comes first and the optional columns
			// follow it. With only favorites enabled, the array is the base columns, then
			// Favorite, MapLocation, MapName.
			intent.putExtra("com.seedlabs.projection", ArrayUtils.concat(res.getStringArray(R.array.event_projection), projection));
			intent.putExtra("com.seedlabs.data_uri", res.getString(R.string.event_uri));
			intent.putExtra("com.seedlabs.detail_fragment_layout", R.layout.data_detail_fragment);
			context.startActivity(intent);
			break;

		case 128:
			// Same detail flow as the event case, but for items: there is no time-association
			// lookup, and the data URI extra is set before the projection is built.
			parentDataType = DataType.Item;
			favoritesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.FavoritesEnabled);
			useNotes = SeedPreferences.hasFlag(parentDataType, dataTypeId, DetailSettingsFlags.UseNotes);
			ratingsEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.RatingsEnabled);
			votesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.VotesEnabled);
			totalFavoritesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.TotalFavoritesEnabled);
			averageRatingEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.AvgRatingEnabled);
			totalVotesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.TotalVotesEnabled);
			projection = null;

			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "DataDetailActivity"));
			intent.putExtra("com.seedlabs.id", id);
			intent.putExtra("com.seedlabs.detail_type", DataType.Item.toInt());
			intent.putExtra("com.seedlabs.data_uri", res.getString(R.string.item_uri));
			intent.putExtra("com.seedlabs.pagingEnabled", false);

			if(favoritesEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Favorite > 0, 0) AS Favorite"});
			}

			if(useNotes){
				projection = ArrayUtils.concat(projection, new String[]{"Notes.Note AS Notes"});
			}

			projection = ArrayUtils.concat(projection, new String[]{"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"});

			if(votesEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Vote > 0, 0) AS Vote"});
			}

			if(ratingsEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Rating, 0) AS Rating"});
			}

			if(totalFavoritesEnabled || averageRatingEnabled || totalVotesEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"UserDataTotals.ParentID AS ParentID", 
						"UserDataTotals.ParentType AS ParentType", 
						"UserDataTotals.TotalFavorites AS TotalFavorites", 
						"UserDataTotals.TotalVotes AS TotalVotes", 
						"UserDataTotals.AverageRating AS AverageRating"});
			}

			intent.putExtra("com.seedlabs.projection", ArrayUtils.concat(res.getStringArray(R.array.item_projection), projection));
			intent.putExtra("com.seedlabs.detail_fragment_layout", R.layout.data_detail_fragment);
			context.startActivity(intent);
			break;

		case 129:
			// Vendor detail, built the same way as the item case with the vendor URI and vendor
			// base projection.
			parentDataType = DataType.Vendor;
			favoritesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.FavoritesEnabled);
			useNotes = SeedPreferences.hasFlag(parentDataType, dataTypeId, DetailSettingsFlags.UseNotes);
			ratingsEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.RatingsEnabled);
			votesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.VotesEnabled);
			totalFavoritesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.TotalFavoritesEnabled);
			averageRatingEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.AvgRatingEnabled);
			totalVotesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.TotalVotesEnabled);
			projection = null;

			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "DataDetailActivity"));
			intent.putExtra("com.seedlabs.id", id);
			intent.putExtra("com.seedlabs.detail_type", DataType.Vendor.toInt());
			intent.putExtra("com.seedlabs.data_uri", res.getString(R.string.vendor_uri));
			intent.putExtra("com.seedlabs.pagingEnabled", false);

			if(favoritesEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Favorite > 0, 0) AS Favorite"});
			}

			if(useNotes){
				projection = ArrayUtils.concat(projection, new String[]{"Notes.Note AS Notes"});
			}

			projection = ArrayUtils.concat(projection, new String[]{"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"});

			if(votesEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Vote > 0, 0) AS Vote"});
			}

			if(ratingsEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Rating, 0) AS Rating"});
			}

			if(totalFavoritesEnabled || averageRatingEnabled || totalVotesEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"UserDataTotals.ParentID AS ParentID", 
						"UserDataTotals.ParentType AS ParentType", 
						"UserDataTotals.TotalFavorites AS TotalFavorites", 
						"UserDataTotals.TotalVotes AS TotalVotes", 
						"UserDataTotals.AverageRating AS AverageRating"});
			}

			intent.putExtra("com.seedlabs.projection", ArrayUtils.concat(res.getStringArray(R.array.vendor_projection), projection));
			intent.putExtra("com.seedlabs.detail_fragment_layout", R.layout.data_detail_fragment);
			context.startActivity(intent);
			break;

		case 130:
			// Sponsor detail, built the same way as the item case with the sponsor URI and sponsor
			// base projection.
			parentDataType = DataType.Sponsor;
			favoritesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.FavoritesEnabled);
			useNotes = SeedPreferences.hasFlag(parentDataType, dataTypeId, DetailSettingsFlags.UseNotes);
			ratingsEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.RatingsEnabled);
			votesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.VotesEnabled);
			totalFavoritesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.TotalFavoritesEnabled);
			averageRatingEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.AvgRatingEnabled);
			totalVotesEnabled = SeedPreferences.hasFlag(parentDataType, dataTypeId, UserDataFlags.TotalVotesEnabled);
			projection = null;

			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "DataDetailActivity"));
			intent.putExtra("com.seedlabs.id", id);
			intent.putExtra("com.seedlabs.detail_type", DataType.Sponsor.toInt());
			intent.putExtra("com.seedlabs.data_uri", res.getString(R.string.sponsor_uri));
			intent.putExtra("com.seedlabs.pagingEnabled", false);

			if(favoritesEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Favorite > 0, 0) AS Favorite"});
			}

			if(useNotes){
				projection = ArrayUtils.concat(projection, new String[]{"Notes.Note AS Notes"});
			}

			projection = ArrayUtils.concat(projection, new String[]{"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"});

			if(votesEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Vote > 0, 0) AS Vote"});
			}

			if(ratingsEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Rating, 0) AS Rating"});
			}

			if(totalFavoritesEnabled || averageRatingEnabled || totalVotesEnabled){
				projection = ArrayUtils.concat(projection, new String[]{"UserDataTotals.ParentID AS ParentID", 
						"UserDataTotals.ParentType AS ParentType", 
						"UserDataTotals.TotalFavorites AS TotalFavorites", 
						"UserDataTotals.TotalVotes AS TotalVotes", 
						"UserDataTotals.AverageRating AS AverageRating"});
			}

			intent.putExtra("com.seedlabs.projection", ArrayUtils.concat(res.getStringArray(R.array.sponsor_projection), projection));
			intent.putExtra("com.seedlabs.detail_fragment_layout", R.layout.data_detail_fragment);
			context.startActivity(intent);
			break;

		case 131:
			// data is "listType|sortType"
			TextUtils.SimpleStringSplitter sortSplitter = new TextUtils.SimpleStringSplitter('|');
			sortSplitter.setString(data);
			// With data "4|2", the list type is fromInt(4) and customSort is 2. If there is no
			// second part, customSort stays 0, not the -1 that the other list codes send.
			int customSort = 0;
			if(sortSplitter.hasNext()){
				// This parse is not guarded, so a non-numeric part throws NumberFormatException to
				// the caller. The whole data string still fails the earlier parse, so the list
				// number sent is 0.
				parentDataType = DataType.fromInt(Integer.parseInt(sortSplitter.next()));
			}
			if(sortSplitter.hasNext()){
				customSort = Integer.parseInt(sortSplitter.next());
			}
			launchDataListActivity(context, settings, parentDataType, dataTypeId, name, data, locationId, customSort);
			break;

		case 101:
		case 115:
			// Map codes launch only when data holds a map name; null or empty data does nothing.
			if(!StringUtils.isNullOrEmpty(data)){
				intent = new Intent();
				intent.setClassName(packageName, String.format(className, "MapActivity"));
				intent.putExtra("com.seedlabs.map", data);
				context.startActivity(intent);
			}
			break;

		case 125:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "ImageViewerActivity"));
			intent.putExtra("com.seedlabs.folder_name", data);
			context.startActivity(intent);
			break;

		case 109:
			// Removes that exact substring wherever it occurs; data without it is used unchanged.
			String uriString = data.replace("saddr=Current%20Location&", "");
			Intent navigationIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
			// The intent is pinned to one named maps component, so startActivity throws
			// ActivityNotFoundException if that component is not installed.
			navigationIntent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
			context.startActivity(navigationIntent);
			break;

		case 103:
		case 117:
			// Both codes pass data straight to SeedUtils.launchUrl.
			SeedUtils.launchUrl(context, data);
			break;

		case 113:
			// the last '|'-separated part is the url
			TextUtils.SimpleStringSplitter urlSplitter = new TextUtils.SimpleStringSplitter('|');
			urlSplitter.setString(data);
			String url = null;
			// The loop keeps only the last part, so "A|B|C" yields "C", and data with no '|' is
			// used whole.
			for(String part : urlSplitter){
				url = part;
			}
			SeedUtils.launchUrl(context, url);
			break;

		case 112:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "RawMediaPlayerActivity"));
			context.startActivity(intent);
			break;

		case 102:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "SettingsActivity"));
			intent.putExtra("com.seedlabs.pagetitle", "Settings");
			context.startActivity(intent);
			break;

		case 120:
			TextUtils.SimpleStringSplitter emailSplitter = new TextUtils.SimpleStringSplitter('|');
			emailSplitter.setString(data);
			StringBuilder email = new StringBuilder("mailto:");
			// The first part is the address and is required, because next() is called without
			// checking hasNext(). For data "x|Hello" the URI is mailto:x and the subject is Hello;
			// with no second part the subject is empty.
			email.append(emailSplitter.next());

			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);

			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSplitter.hasNext() ? emailSplitter.next() : "");
			emailIntent.setData(Uri.parse( email.toString() ));
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The chooser is always shown, with the given title, so the user picks the app.
			context.startActivity(Intent.createChooser(emailIntent, "Email using..."));
			break;

		case 121:
			TextUtils.SimpleStringSplitter smsSpliter = new TextUtils.SimpleStringSplitter('|');
			smsSpliter.setString(data);

			final Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);

			// The first part is the recipient and is read without a hasNext() check; the optional
			// second part becomes the message body, or an empty string.
			smsIntent.putExtra("address", smsSpliter.next());
			smsIntent.putExtra("sms_body", smsSpliter.hasNext() ? smsSpliter.next() : "");
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(Intent.createChooser(smsIntent, "Text using..."));
			break;

		case 122:
			// The only branch that uses the FragmentManager; the dial dialog is built from data
			// and shown under the tag "dialog".
			DialogFragment newFragment = DialDialogFragment.newInstance(data);
			newFragment.show(fm, "dialog");
			break;

		case 123:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "ChildAppListActivity"));
			// The long id is passed as the parent whose child list is shown.
			intent.putExtra("com.seedlabs.id", id);
			context.startActivity(intent);
			break;

		case 105:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "FeedinatorSlideShowActivity"));
			// Opens the same slideshow screen as code 1001, but passes data as a link extra
			// instead of a file URI.
			intent.putExtra("com.seedlabs.link", data);
			intent.putExtra("com.seedlabs.title", name);
			context.startActivity(intent);
			break;

		case 132: 
			intent = new Intent();
			// Group feed: it uses the feedinator_list layout and sends data as the group id, where
			// codes 8 to 11 use the feeds layout.
			intent.setClassName(packageName, String.format(className, "FeedinatorActivity"));
			intent.putExtra("com.seedlabs.pagetitle", name);
			intent.putExtra("com.seedlabs.activity_layout", R.layout.feedinator_list);
			intent.putExtra("com.seedlabs.group_id", data);
			context.startActivity(intent);
			break;

		// Codes 8 to 11 differ only in feed_type, which is set to the code itself.
		case 8:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "FeedinatorActivity"));
			intent.putExtra("com.seedlabs.pagetitle", name);
			intent.putExtra("com.seedlabs.activity_layout", R.layout.feeds);
			intent.putExtra("com.seedlabs.feed_type", 8);
			context.startActivity(intent);
			break;

		case 9:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "FeedinatorActivity"));
			intent.putExtra("com.seedlabs.pagetitle", name);
			intent.putExtra("com.seedlabs.activity_layout", R.layout.feeds);
			intent.putExtra("com.seedlabs.feed_type", 9);
			context.startActivity(intent);
			break;

		case 10:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "FeedinatorActivity"));
			intent.putExtra("com.seedlabs.pagetitle", name);
			intent.putExtra("com.seedlabs.activity_layout", R.layout.feeds);
			intent.putExtra("com.seedlabs.feed_type", 10);
			context.startActivity(intent);
			break;

		case 11:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "FeedinatorActivity"));
			intent.putExtra("com.seedlabs.pagetitle", name);
			intent.putExtra("com.seedlabs.activity_layout", R.layout.feeds);
			intent.putExtra("com.seedlabs.feed_type", 11);
			context.startActivity(intent);
			break;

		case 116:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "EventInfoActivity"));
			intent.putExtra("com.seedlabs.pagetitle", name);
			// Unlike the other id extras, this one is the raw data string and not the long id.
			// Code 12 opens the same activity with no id at all.
			intent.putExtra("com.seedlabs.id", data);
			context.startActivity(intent);
			break;

		case 114:
			intent = new Intent();
			// A fixed class name, not built from the template, but still looked up inside this
			// app's own package.
			intent.setClassName(packageName, "com.seedlabs.lighter.lighter");
			context.startActivity(intent);
			break;

		case 126:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "PhotoEditActivity"));
			context.startActivity(intent);
			break;

		case 118:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "ScavengerIntroActivity"));
			intent.putExtra("com.seedlabs.pagetitle", name);
			intent.putExtra("com.seedlabs.url", data);
			context.startActivity(intent);
			break;

		case 108:
			// When data is null or empty, falls back to the stored SlackerId preference. If that
			// is empty too, nothing is launched.
			if (StringUtils.isNullOrEmpty(data)) {
				data = settings.getString("SlackerId", "");
			}

			if (!StringUtils.isNullOrEmpty(data)) {
				intent = new Intent();
				// A fixed class name looked up inside this app's package, and it receives the
				// station id chosen above.
				intent.setClassName(packageName, "com.slacker.gui.SlackerRadioAndroidPlugin");
				intent.putExtra("com.seedlabs.slacker.stationid", data);
				context.startActivity(intent);
			}
			break;

		case 104:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "HTMLViewerActivity"));
			intent.putExtra("com.seedlabs.pagetitle", name);
			intent.putExtra("com.seedlabs.url", data);
			context.startActivity(intent);
			break;

		case 106:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "PhotoShareActivity"));
			context.startActivity(intent);
			break;

		case 111:
			// No intent here; the work is left to SeedUtils.checkForConnection.
			SeedUtils.checkForConnection(context);
			break;

		case 12:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "EventInfoActivity"));
			intent.putExtra("com.seedlabs.pagetitle", name);
			context.startActivity(intent);
			break;

		case 124:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "FeaturedContentActivity"));
			intent.putExtra("com.seedlabs.pagetitle", name);
			context.startActivity(intent);
			break;

		case 1001:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "FeedinatorSlideShowActivity"));
			intent.putExtra("com.seedlabs.fileuri", data);
			intent.putExtra("com.seedlabs.title", name);
			context.startActivity(intent);
			break;

		case 107:
			intent = new Intent();
			intent.setClassName(packageName, String.format(className, "SocialShareActivity"));
			// The share message is the stored long string under GeneralSocialCaption and does not
			// come from data.
			intent.putExtra("com.seedlabs.message", SeedPreferences.getLongString("GeneralSocialCaption"));
			context.startActivity(intent);
			break;
		}
	}

	/**
	 * Overload for the list codes that passes customSort -1; only code 131 sends its own sort
	 * value.
	 */
	private static void launchDataListActivity(Context context,
			SeedPreferences settings,
			DataType listType,
			int generalListNumber,
			String title,
			String data,
			int locationId){
		ClassUtils.launchDataListActivity(context, settings, listType, generalListNumber, title, data, locationId, -1);
	}

	/**
	 * Builds and starts the DataListActivity intent. title becomes the page title, listType is
	 * sent as its int form, and generalListNumber is sent as given.
	 */
	private static void launchDataListActivity(Context context,
			SeedPreferences settings,
			DataType listType,
			int generalListNumber,
			String title,
			String data,
			int locationId,
			int customSort){
		Intent intent;

		context.getResources();
		String packageName = context.getPackageName();

		String className = new StringBuilder(packageName.concat(".activities.%1$s")).toString();

		intent = new Intent();
		intent.setClassName(packageName, String.format(className, "DataListActivity"));
		intent.putExtra("com.seedlabs.pagetitle", title);
		intent.putExtra("com.seedlabs.activity_layout", R.layout.data_list);
		intent.putExtra("com.seedlabs.customSort", customSort);

		//set location filter
		if(locationId >= 0){
			// The filter is an int array with one element. The default -1 skips it, while 0 and
			// above are sent.
			int locations[] = {locationId};
			intent.putExtra("com.seedlabs.filter.locations", locations);
		}

		// data is matched case-insensitively against keywords. A keyword is not numeric, so the
		// list number that goes with it is always 0.
		if(!StringUtils.isNullOrEmpty(data) &&
				data.equalsIgnoreCase("favoritesonly")){
			intent.putExtra("com.seedlabs.filter.favoritesonly", true);
		}

		if (!StringUtils.isNullOrEmpty(data) &&
				data.equalsIgnoreCase("showMySchedule")) {
			intent.putExtra("com.seedlabs.show_myschedule", true);
		}

		// When fromInt failed in launchClass, listType is DataType.None, and its int form is what
		// gets sent.
		intent.putExtra("com.seedlabs.list_type", listType.toInt());
		intent.putExtra("com.seedlabs.generic_list_number", generalListNumber);
		context.startActivity(intent);
	}
}
