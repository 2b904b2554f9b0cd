/*
 * Serves the app's event content through Android's ContentProvider API: a UriMatcher built from
 * string resources turns each request path into a UriCode, and query, insert, update, delete and
 * applyBatch switch on that code to pick tables and filters. Each of those five methods first
 * checks which skin SeedPreferences has selected and swaps the shared mOpenHelper when its
 * database file name no longer matches. query assembles JOIN strings and WHERE clauses from
 * numbered path segments and per-type feature flags, then runs them through SQLiteQueryBuilder.
 * Writes go to one fixed table per code and notify the ContentResolver, and getType maps codes to
 * MIME strings.
 */
package com.obvavia.cventconnect.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.data.DBHelper;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DetailSettingsFlags;
import com.obvavia.cventconnect.enums.ListHeaderType;
import com.obvavia.cventconnect.enums.UriCode;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.util.LogUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Android runs onCreate before routing any other call here, so mURIMatcher and mOpenHelper are set
 * up there and then read by every later method.
 */
public class EventContentProvider extends ContentProvider {

	/**
	 * Helper for the selected skin's database. It is closed and replaced whenever the selected
	 * skin or the client database version changes, so each method calls getReadableDatabase or
	 * getWritableDatabase on the current field value rather than keeping a helper from an earlier
	 * call.
	 */
	private DBHelper mOpenHelper;
	private static final String TAG = LogUtils.makeLogTag(EventContentProvider.class);
	/**
	 * Match results are the ordinals of UriCode constants. A path that fits no pattern yields
	 * UriMatcher.NO_MATCH (-1), and that value is what UriCode.fromInt then receives.
	 */
	private UriMatcher mURIMatcher;

	/**
	 * The path patterns live in string resources, so the segment positions that query, update and
	 * delete read with getPathSegments().get(n) depend on those resource strings. Changing a
	 * pattern means changing the indexes used further down.
	 */
	private UriMatcher buildUriMatcher(Resources res) {
		// NO_MATCH as the root code means any URI that fits none of the patterns below matches as
		// -1 instead of as a real code.
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("com.obvavia.cventconnect", res.getString(R.string.ads_path),
				UriCode.Ads.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.assets_path), UriCode.Assets.ordinal());
		matcher.addURI("com.obvavia.cventconnect", res.getString(R.string.asset_path),
				UriCode.Asset.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.beacon_path), UriCode.Beacon.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.beacon_times_path),
				UriCode.BeaconTimes.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.beacon_groups_path),
				UriCode.BeaconGroups.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.beacon_logs_path),
				UriCode.BeaconLogs.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.beacon_logs_groups_path),
				UriCode.BeaconLogsGroups.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.cell_button_format_path),
				UriCode.CellButtonFormat.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.cell_line_format_path),
				UriCode.CellLineFormat.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.ctmap_drop_pins_path),
				UriCode.CTMapDropPin.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.data_type_list_path),
				UriCode.DataTypeList.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.data_type_list_for_parent_path),
				UriCode.DataTypeListForParent.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.data_type_embedded_list_path),
				UriCode.DataTypeListEmbedded.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.detail_content_controls_path),
				UriCode.DetailContentControls.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.event_info_path),
				UriCode.EventInfo.ordinal());
		matcher.addURI("com.obvavia.cventconnect", res.getString(R.string.event_path),
				UriCode.Event.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.featured_path),
				UriCode.Featured.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.feedinator_path),
				UriCode.Feedinator.ordinal());
		matcher.addURI("com.obvavia.cventconnect", res.getString(R.string.feeds_path),
				UriCode.Feeds.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.feed_type_path),
				UriCode.FeedType.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.game_types_path),
				UriCode.GameTypes.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.generic_list_item_path),
				UriCode.GenericListItem.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.instances_path),
				UriCode.Instances.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.all_instances_path),
				UriCode.AllInstances.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.instance_path),
				UriCode.Instance.ordinal());
		matcher.addURI("com.obvavia.cventconnect", res.getString(R.string.item_path),
				UriCode.Item.ordinal());
		matcher.addURI("com.obvavia.cventconnect", res.getString(R.string.links_path),
				UriCode.Links.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.locations_path),
				UriCode.Locations.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.menuitems_path),
				UriCode.MenuItems.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.menuitems_submenu_path),
				UriCode.MenuItemsSubMenu.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.menuitems_sliding_path),
				UriCode.MenuItemsSliding.ordinal());
		matcher.addURI("com.obvavia.cventconnect", res.getString(R.string.note_path),
				UriCode.Note.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.push_topic_path),
				UriCode.PushMessageTopics.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.scavenger_hunts_path),
				UriCode.ScavengerHunts.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.scavenger_hunt_path),
				UriCode.ScavengerHunt.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.scavenger_list_path),
				UriCode.ScavengerList.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.scavenger_item_path),
				UriCode.ScavengerItem.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.settings_path),
				UriCode.Settings.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.sponsor_path), UriCode.Sponsor.ordinal());
		matcher.addURI("com.obvavia.cventconnect", res.getString(R.string.sql_path),
				UriCode.Sql.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.stories_path), UriCode.Stories.ordinal());
		matcher.addURI("com.obvavia.cventconnect", res.getString(R.string.story_path),
				UriCode.Story.ordinal());
		matcher.addURI("com.obvavia.cventconnect", res.getString(R.string.subitem_path),
				UriCode.SubItem.ordinal());
		matcher.addURI("com.obvavia.cventconnect", res.getString(R.string.ticker_path),
				UriCode.Ticker.ordinal());
		matcher.addURI("com.obvavia.cventconnect", res.getString(R.string.tiled_map_path),
				UriCode.TiledMap.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.tiled_map_annotations_path),
				UriCode.TiledMapAnnotations.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.tiled_map_flags_path),
				UriCode.TiledMapFlags.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.tiled_map_layers_path),
				UriCode.TiledMapLayers.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.tiled_map_layer_path),
				UriCode.TiledMapLayer.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.tiled_map_search_path),
				UriCode.TiledMapSearch.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.time_intervals_path),
				UriCode.TimeIntervals.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.times_path),
				UriCode.Times.ordinal());
		// This second path is registered under the same Times code as the one above, so queries on
		// either path build the same Times and TimeAssociations join.
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.times_associations_path),
				UriCode.Times.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.timespan_path),
				UriCode.Timespan.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.timespan_for_parent_path),
				UriCode.TimespanForParent.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.userdata_path),
				UriCode.UserData.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.userdata_totals_path),
				UriCode.UserDataTotals.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.vendor_path), UriCode.Vendor.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.vendor_item_path),
				UriCode.VendorItem.ordinal());
		matcher.addURI("com.obvavia.cventconnect",
				res.getString(R.string.weather_path), UriCode.Weather.ordinal());

		return matcher;
	}

	/**
	 * Opens the helper for whichever skin is selected at startup. The client event's database gets
	 * the constructor that also takes the database version, and any other skin uses the
	 * two-argument constructor. Returning true tells Android the provider loaded.
	 */
	@Override
	public boolean onCreate() {
		Context ctx = getContext();

		mURIMatcher = buildUriMatcher(ctx.getResources());

		String currentSkin = SeedPreferences.getSelectedSkin(ctx);

		// equals is called on the stored skin, so a null from getSelectedSkin would throw here
		// before any helper is created.
		if (currentSkin.equals(EventApplication.getClientEventID())) {
			mOpenHelper = new DBHelper(getContext(), currentSkin,
					EventApplication.getDatabaseVersion(getContext()));
		} else {
			mOpenHelper = new DBHelper(getContext(), currentSkin);
		}

		return true;
	}

	/**
	 * Reopens the database if the skin changed, maps the URI to a code, and fills a query builder
	 * with a table expression and a fixed WHERE part taken from path segments. The Sql code
	 * instead runs the caller's selection as raw SQL. Unknown codes throw
	 * IllegalArgumentException, and a non-numeric segment where Integer.valueOf is used throws
	 * NumberFormatException.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Log.v(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection)
				+ ") Selection = " + selection);

		// SQLiteQueryBuilder wraps the text passed to appendWhere in parentheses and ANDs it with
		// the caller's selection. For example, Ads's "Ads.InstanceID = 4 OR Ads.InstanceID = 0"
		// stays grouped, so a caller selection such as "Active = 1" applies to both branches of
		// the OR.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));
		// Stays null for every code except GameTypes and ScavengerHunts, which set a GROUP BY
		// column before the query runs.
		String groupBy = null;

		String currentSkin = SeedPreferences.getSelectedSkin(getContext());
		SeedPreferences settings = SeedPreferences.getSettings(getContext(), currentSkin);

		// Any skin other than the client event uses its own database
		Boolean hasLoadedSkin = !currentSkin.equals(EventApplication.getClientEventID());

		// The expected file name is compared with the open helper's name. With a skin id "abc" it
		// is "abc.sqlite". For the client event with database version 3 it becomes "abc_3.sqlite",
		// unless the version equals -100, in which case the unversioned name is kept.
		String dbFileName = String.format("%1$s.sqlite", currentSkin);

		// The client event database includes its version in the file name
		if (!hasLoadedSkin
				&& EventApplication.getDatabaseVersion(getContext()) != -100) {
			dbFileName = String.format("%1$s_%2$s.sqlite", currentSkin,
					EventApplication.getDatabaseVersion(getContext()));
		}

		// If the current database has changed load the matching skin / event
		if (!mOpenHelper.getDBName().equalsIgnoreCase(dbFileName)) {
			mOpenHelper.close();

			if (hasLoadedSkin) {
				mOpenHelper = new DBHelper(getContext(), currentSkin);
			} else {
				mOpenHelper = new DBHelper(getContext(), currentSkin,
						EventApplication.getDatabaseVersion(getContext()));
			}
		}

		// Queries only need a readable handle; the write methods ask for getWritableDatabase on
		// the same helper.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		switch (uriCode) {
		// Returns ads for the instance id in segment 1 together with the rows whose InstanceID is
		// 0.
		case Ads:
			qb.setTables("Ads");
			qb.appendWhere("Ads.InstanceID = "
					+ uri.getPathSegments().get(1)
					+ " OR Ads.InstanceID = 0");
			break;
		case Assets:
			qb.setTables("Assets");
			break;
		// Looks up a beacon by the Identifier in segment 1, with its group and its image rows. The
		// joins are LEFT, so a beacon without a group or image still returns one row with NULL
		// columns for them.
		case Beacon:
			StringBuilder bTables = new StringBuilder();
			bTables.append("Beacons LEFT JOIN BeaconGroups on Beacons.BeaconGroupId = BeaconGroups._id");
			bTables.append(" LEFT JOIN ImageAssociations on Beacons._id = ImageAssociations.parentid");
			bTables.append(" AND ImageAssociations.parenttype = ");
			bTables.append(DataType.Beacon);
			bTables.append(" LEFT JOIN Images on ImageAssociations.ImageId = Images._id");
			qb.setTables(bTables.toString());
			StringBuilder bWhere = new StringBuilder();
			bWhere.append("Beacons.Identifier = "
					+ uri.getPathSegments().get(1));
			qb.appendWhere(bWhere.toString());
			break;
		// Unlike Beacon, these joins are inner, so a beacon with no TimeAssociations or Times rows
		// returns no rows at all.
		case BeaconTimes:
			StringBuilder btTables = new StringBuilder();
			btTables.append("Beacons JOIN TimeAssociations on Beacons._id = TimeAssociations.ParentID");
			btTables.append(" AND TimeAssociations.ParentType = ");
			btTables.append(DataType.Beacon);
			btTables.append(" JOIN Times on TimeAssociations.TimeID = Times._id");
			qb.setTables(btTables.toString());
			StringBuilder btWhere = new StringBuilder();
			btWhere.append("Beacons.Identifier = "
					+ uri.getPathSegments().get(1));
			qb.appendWhere(btWhere.toString());
			break;
		// The values sit at segments 1, 3 and 5. For segments 7, 1000 and 2 the filter reads
		// "BeaconId = 7 and CreatedAt > 1000 and LogType = 2"; only logs newer than the threshold
		// are returned.
		case BeaconLogs:
			StringBuilder blWhere = new StringBuilder();
			blWhere.append("BeaconId = ");
			blWhere.append(uri.getPathSegments().get(1));
			blWhere.append(" and CreatedAt > ");
			blWhere.append(uri.getPathSegments().get(3));
			blWhere.append(" and LogType = ");
			blWhere.append(uri.getPathSegments().get(5));
			qb.setTables("BeaconLogs");
			qb.appendWhere(blWhere);
			break;
		case BeaconLogsGroups:
			// The subquery aliased lb joins each log to its beacon, so logs can then be filtered
			// by the beacon's group g using the same segment positions as BeaconLogs.
			qb.setTables("(select * from BeaconLogs l Join Beacons b on l.BeaconId=b._id) lb Join BeaconGroups g on lb.BeaconGroupId = g._id");
			StringBuilder blgWhere = new StringBuilder();
			blgWhere.append("g._id = ");
			blgWhere.append(uri.getPathSegments().get(1));
			blgWhere.append(" and lb.CreatedAt > ");
			blgWhere.append(uri.getPathSegments().get(3));
			blgWhere.append(" and lb.LogType = ");
			blgWhere.append(uri.getPathSegments().get(5));
			qb.appendWhere(blgWhere);
			break;
		case CellButtonFormat:
			qb.setTables("CellButtonFormat");
			break;
		case CellLineFormat:
			qb.setTables("CellLineFormat");
			break;
		// Picks the detail controls for one data type (segment 1) and one index of that type
		// (segment 3).
		case DetailContentControls:
			qb.setTables("DetailContentControls");
			StringBuilder dcWhere = new StringBuilder();
			dcWhere.append("DataType = ");
			dcWhere.append(uri.getPathSegments().get(1));
			dcWhere.append(" AND DataTypeIndex = ");
			dcWhere.append(uri.getPathSegments().get(3));
			qb.appendWhere(dcWhere.toString());
			break;
		// Segment 1 is the instance id, and InstanceID 0 rows are included as well. Segment 3 is
		// the parent id: any value below 1 selects top-level rows with ParentEventInfoID < 1, so
		// "0" gives "<1" and "5" gives "=5".
		case EventInfo:
			qb.setTables("EventInfo");
			StringBuilder eiWhere = new StringBuilder();
			eiWhere.append("(EventInfo.InstanceID=0 OR EventInfo.InstanceID=");
			eiWhere.append(uri.getPathSegments().get(1));
			eiWhere.append(") AND ");
			eiWhere.append("EventInfo.ParentEventInfoID");

			String parentEventInfoId = uri.getPathSegments().get(3);

			if (Integer.valueOf(parentEventInfoId) < 1) {
				eiWhere.append("<1");
			} else {
				eiWhere.append("=" + parentEventInfoId);
			}

			qb.appendWhere(eiWhere.toString());
			break;
		// Builds a list of any data type. Segment 1 is the event (instance) id, 3 the DataType
		// number and 5 the index; the parent and embedded variants also read the parent type at 7
		// and the parent id at 9. Tables are appended in a fixed order (images, times, instances,
		// user data, totals, header, parent), and later joins refer to tables that earlier ones
		// added.
		case DataTypeList:
		case DataTypeListForParent:
		case DataTypeListEmbedded:
			StringBuilder listWhere = new StringBuilder();

			// Integer.valueOf throws NumberFormatException on a non-numeric segment before any SQL
			// is built.
			int eventId = Integer.valueOf(uri.getPathSegments().get(1));
			DataType dataType = DataType.fromInt(Integer.valueOf(uri
					.getPathSegments().get(3)));
			int dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(5));

			String primaryTable = SeedUtils.getTableNameForDataType(dataType);
			StringBuilder dataTypeTables = new StringBuilder(primaryTable);
			String imageTable = primaryTable;
			DataType imageDataType = dataType;

			DataType parentType = DataType.None;
			int parentId = 0;

			// Only the two parent variants read segments 7 and 9; a plain list keeps parentType
			// None and parentId 0.
			if (uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded) {
				parentType = DataType.fromInt(Integer.valueOf(uri.getPathSegments()
						.get(7)));
				parentId = Integer.valueOf(uri.getPathSegments().get(9));
			}

			// Need to build UserData joins for skins that have User Data
			// features enabled
			Boolean userDataFav = SeedPreferences.hasFlag(dataType,
					dataTypeIndex, UserDataFlags.FavoritesEnabled);
			Boolean userDataRate = SeedPreferences.hasFlag(dataType,
					dataTypeIndex, UserDataFlags.RatingsEnabled);
			Boolean userDataVote = SeedPreferences.hasFlag(dataType,
					dataTypeIndex, UserDataFlags.VotesEnabled);

			// Images
			dataTypeTables.append(" LEFT JOIN ImageAssociations ON ");
			// Only associations with IsDefault = 1 are joined, so just the default image of each
			// row is pulled in.
			dataTypeTables.append(imageTable);
			dataTypeTables
					.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
			dataTypeTables.append(imageDataType);
			dataTypeTables
					.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

			// For events the TimeAssociations join stays an inner JOIN, so an event with no time
			// rows drops out of the list. For every other type the prefix " LEFT " turns it into a
			// LEFT JOIN, so rows without times are kept.
			if (dataType != DataType.Event) {
				dataTypeTables.append(" LEFT ");
			}
			// Times
			dataTypeTables.append(" JOIN TimeAssociations on ");
			dataTypeTables.append(primaryTable);
			dataTypeTables
					.append("._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
			dataTypeTables.append(dataType);
			dataTypeTables
					.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

			// Instances
			if (uriCode == UriCode.DataTypeList || dataType == DataType.Event) {
				String joinQuery = SeedUtils.getJoinStringForInstanceTable(dataType);
				dataTypeTables.append(joinQuery);
			}

			// The UserData join is added only when at least one of favorites, ratings or votes is
			// enabled for this type and index.
			if (userDataFav || userDataRate || userDataVote) {
				dataTypeTables
						.append(" LEFT JOIN UserData ON ");
				// For events, user data is keyed on TimeAssociations._id, so each time slot of an
				// event has its own favorite or rating row; other types key on their own _id.
				if (dataType.equals(DataType.Event)) {
					dataTypeTables.append("TimeAssociations");
				} else {
					dataTypeTables.append(primaryTable);
				}
				dataTypeTables
						.append("._id = UserData.ParentId AND UserData.ParentType = ");
				dataTypeTables.append(dataType);

				// Get user data totals
				Boolean userDataTotalFavEnabled = SeedPreferences.hasFlag(
						dataType, dataTypeIndex,
						UserDataFlags.TotalFavoritesEnabled);
				Boolean userDataAvgRatingEnabled = SeedPreferences.hasFlag(
						dataType, dataTypeIndex, UserDataFlags.AvgRatingEnabled);
				Boolean userDataTotalVotesEnabled = SeedPreferences.hasFlag(
						dataType, dataTypeIndex,
						UserDataFlags.TotalVotesEnabled);

				// These totals flags are checked only inside the user data branch, so they add
				// nothing unless favorites, ratings or votes are also enabled.
				if (userDataTotalFavEnabled || userDataAvgRatingEnabled
						|| userDataTotalVotesEnabled) {
					dataTypeTables
							.append(" LEFT JOIN UserDataTotals ON ");
					if (dataType.equals(DataType.Event)) {
						dataTypeTables.append("TimeAssociations");
					} else {
						dataTypeTables.append(primaryTable);
					}
					dataTypeTables
							.append("._id = UserDataTotals.ParentID AND UserDataTotals.ParentType = ");
					dataTypeTables.append(dataType);

				}
			}

			// Embedded lists have no header
			if (uriCode != UriCode.DataTypeListEmbedded) {
				// Get Header
				ListHeaderType headerType = ListHeaderType
						.getHeaderTypeFromSettings(settings, dataType,
								dataTypeIndex);
				// The header join depends on the header type configured in settings for this type
				// and index, and it receives eventId for filtering.
				String joinHeaderDataQuery = SeedUtils
						.getJoinStringForHeaderData(headerType, dataType,
								primaryTable, eventId);
				dataTypeTables.append(joinHeaderDataQuery);
			}

			// For lists under a parent, SeedUtils adds the tables needed to reach the parent of
			// the given type.
			if (uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded) {
				String joinString = SeedUtils.getJoinStringForListQueriesWithParent(
						dataType, parentType);
				dataTypeTables.append(joinString);
			}

			qb.setTables(dataTypeTables.toString());

			// A parent list filters by the parent type and id instead of by instance. The plain
			// list keeps rows with no instance or whose active instance equals segment 1.
			if (uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded) {
				String whereClause = SeedUtils.getWhereClauseForListQueriesWithParent(
						dataType, parentType, parentId);
				listWhere.append(whereClause);
			} else {
				listWhere
						.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ");
				listWhere.append(eventId);
				listWhere.append("))");
			}

			// An index of 0 or below adds no filter. Lists compare ListNumber and other types
			// compare DataTypeIndex, so index 2 on a List gives "(<table>.ListNumber = 2)".
			if (dataTypeIndex > 0) {
				if (listWhere.length() != 0) {
					listWhere.append(" AND ");
				}
				listWhere.append(String.format("(%1$s.%2$s = ", primaryTable,
						dataType == DataType.List ? "ListNumber"
								: "DataTypeIndex"));
				listWhere.append(dataTypeIndex);
				listWhere.append(")");
			}

			// Applies only to Event lists when the setting HidePastEvents is 1; a missing setting
			// reads as -1 and shows all events.
			if (dataType == DataType.Event
					&& settings.getInt("HidePastEvents", -1) == 1) {
				Date date = new Date();
				long epochMillis = date.getTime();

				// Only events starting after now minus the configured interval
				long epochSeconds = epochMillis / (long) 1000;
				// The interval is read in seconds with a default of 86400. With now at 100000
				// seconds and the default, the filter becomes "Times.StartDate > 13600".
				long secondsOneDay = settings.getInt(
						"HidePastEventsInterval", 86400);

				if (listWhere.length() > 0)
					listWhere.append(" AND ");
				listWhere.append("Times.StartDate > ");
				// The cut-off is cast to int before being written into the SQL text.
				listWhere
						.append(Integer
								.toString((int) (epochSeconds - secondsOneDay)));
			}

			qb.appendWhere(listWhere.toString());
			break;
		// Returns one event detail row set. Segment 1 is the event id and segment 3 the
		// TimeAssociationID value. With EventWithItemInfo, the images come from Items reached
		// through Participants rather than from Events.
		case Event:
		case EventWithItemInfo:
			StringBuilder eventTables = new StringBuilder();
			DataType eventDataType = DataType.Event;
			String eventTable = "Events";
			String eventImageTable = eventTable;
			DataType eventImageDataType = eventDataType;

			// eventImageTable and eventImageDataType pick which table the image and time joins
			// hang from; eventTable itself is not read after this block.
			if (uriCode == UriCode.EventWithItemInfo) {
				eventTable = "Items";
				eventImageTable = eventTable;
				eventImageDataType = DataType.Item;
				eventTables
						.append("Events JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
			} else {
				eventTables.append(eventTable);
			}

			eventTables.append(" LEFT JOIN ImageAssociations ON ");
			eventTables.append(eventImageTable);
			eventTables
					.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
			eventTables.append(eventImageDataType);
			eventTables
					.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

			// These are inner joins, so an event whose location or instance row is missing returns
			// no rows.
			eventTables
					.append(" JOIN Locations ON Events.LocationID = Locations._id JOIN Instances on Locations.InstanceID = Instances._id ");
			eventTables.append(" JOIN TimeAssociations on ");
			eventTables.append(eventImageTable);
			eventTables
					.append("._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
			eventTables.append(eventDataType);
			eventTables
					.append("  JOIN Times on TimeAssociations.TimeID = Times._id");

			// Event detail flags are looked up with index 0, whatever index the list that led here
			// used.
			Boolean isEventFavEnabled = SeedPreferences.hasFlag(
					eventDataType, 0, UserDataFlags.FavoritesEnabled);
			Boolean isEventRateEnabled = SeedPreferences.hasFlag(
					eventDataType, 0, UserDataFlags.RatingsEnabled);
			Boolean isEventVoteEnabled = SeedPreferences.hasFlag(
					eventDataType, 0, UserDataFlags.VotesEnabled);

			// Get user data
			if (isEventFavEnabled || isEventRateEnabled || isEventVoteEnabled) {
				// As in the Event list query, user data is keyed on TimeAssociations._id, so the
				// detail and the list read the same per-time-slot rows.
				eventTables
						.append(" LEFT JOIN UserData ON TimeAssociations._id = UserData.ParentId AND UserData.ParentType = ");
				eventTables.append(eventDataType);

				// Get user data totals
				Boolean isEventTotalFavEnabled = SeedPreferences.hasFlag(
						eventDataType, 0,
						UserDataFlags.TotalFavoritesEnabled);
				Boolean isEventAvgRatingEnabled = SeedPreferences.hasFlag(
						eventDataType, 0, UserDataFlags.AvgRatingEnabled);
				Boolean isEventTotalVotesEnabled = SeedPreferences.hasFlag(
						eventDataType, 0,
						UserDataFlags.TotalVotesEnabled);

				if (isEventTotalFavEnabled || isEventAvgRatingEnabled
						|| isEventTotalVotesEnabled) {
					eventTables
							.append(" LEFT JOIN UserDataTotals ON TimeAssociations._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					eventTables.append(eventDataType);
				}
			}

			// The Notes join is added only when notes are enabled for events.
			Boolean useEventNotes = SeedPreferences.hasFlag(eventDataType,
					0, DetailSettingsFlags.UseNotes);

			if (useEventNotes) {
				eventTables
						.append(" LEFT JOIN Notes ON Events._id = Notes.ParentID AND Notes.ParentType = ");
				eventTables.append(eventDataType);
			}

			// Map position comes from annotations attached to the event's location, using the
			// Location parent type rather than the Event type.
			eventTables.append(" LEFT JOIN MapAnnotations ON Locations._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
			eventTables.append(DataType.Location.toInt());
			eventTables.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
			eventTables.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

			qb.setTables(eventTables.toString());

			// Events._id and TimeAssociationID narrow the result to one event at one time slot,
			// given as segments 1 and 3.
			StringBuilder eWhere = new StringBuilder();
			eWhere.append("Events._id=");
			eWhere.append(uri.getPathSegments().get(1));
			eWhere.append(" AND TimeAssociationID=");
			eWhere.append(uri.getPathSegments().get(3));
			qb.appendWhere(eWhere.toString());
			break;
		// Featured content for the instance in segment 1 plus global rows with InstanceID 0, each
		// with its default image if one exists.
		case Featured:
			StringBuilder featuredTables = new StringBuilder();
			featuredTables
					.append("Featured LEFT JOIN ImageAssociations ON Featured._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
			featuredTables.append(DataType.FeaturedContent.toInt());
			featuredTables
					.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
			qb.setTables(featuredTables.toString());
			StringBuilder fWhere = new StringBuilder();
			fWhere.append("(Featured.InstanceID = ");
			fWhere.append(uri.getPathSegments().get(1));
			fWhere.append(" OR Featured.InstanceID = 0)");

			qb.appendWhere(fWhere.toString());
			break;
		case Feedinator:
			qb.setTables("FeedinatorFeeds");
			StringBuilder fiWhere = new StringBuilder();
			qb.appendWhere(fiWhere.toString());
			break;
		// Segment 3 holds the feed type value compared with FeedTypes.Type; segment 1 is not read
		// here.
		case Feeds:
			qb.setTables("Feeds JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
			StringBuilder fsWhere = new StringBuilder();
			fsWhere.append("FeedTypes.Type = ");
			fsWhere.append(uri.getPathSegments().get(3));
			qb.appendWhere(fsWhere.toString());
			break;
		// Single feed type looked up by the Type value in segment 1.
		case FeedType:
			qb.setTables("FeedTypes");
			StringBuilder ftWhere = new StringBuilder();
			ftWhere.append("Type = ");
			ftWhere.append(uri.getPathSegments().get(1));
			qb.appendWhere(ftWhere.toString());
			break;
		// DISTINCT plus GROUP BY GameType return one row per game type found for the instance in
		// segment 1 or for InstanceID 0.
		case GameTypes:
			qb.setDistinct(true);
			qb.setTables("Games");
			qb.appendWhere("Games.InstanceID = 0 OR Games.InstanceID = "
					+ uri.getPathSegments().get(1));
			groupBy = "GameType";
			break;
		// Lists only instances that are active and have CustomAtt6 set to 1.
		case Instances:
			qb.setTables("Instances");
			qb.appendWhere("Active = 1 AND CustomAtt6 = 1");
			break;
		// No filter: every instance row, active or not, subject only to the caller's selection.
		case AllInstances:
			qb.setTables("Instances");
			break;
		// One instance by the id in segment 1; an inactive instance returns no rows.
		case Instance:
			qb.setTables("Instances");
			StringBuilder instancesWhere = new StringBuilder();
			instancesWhere.append("Active=1 AND _id=");
			instancesWhere.append(uri.getPathSegments().get(1));
			qb.appendWhere(instancesWhere.toString());
			break;
		// Segment 1 is the list index and is used only to look up feature flags; segment 3 is the
		// Lists row id that the WHERE clause matches.
		case GenericListItem:
			StringBuilder genericListTables = new StringBuilder();
			DataType genericListDataType = DataType.List;
			int genericListIndex = Integer.valueOf(uri.getPathSegments().get(1));

			genericListTables
					.append("Lists LEFT JOIN ImageAssociations ON Lists._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
			genericListTables.append(genericListDataType);
			genericListTables
					.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

			Boolean isListFavEnabled = SeedPreferences.hasFlag(
					genericListDataType, genericListIndex,
					UserDataFlags.FavoritesEnabled);
			Boolean isListRateEnabled = SeedPreferences.hasFlag(
					genericListDataType, genericListIndex,
					UserDataFlags.RatingsEnabled);
			Boolean isListVoteEnabled = SeedPreferences.hasFlag(
					genericListDataType, genericListIndex,
					UserDataFlags.VotesEnabled);

			// Get user data
			if (isListFavEnabled || isListRateEnabled || isListVoteEnabled) {
				genericListTables
						.append(" LEFT JOIN UserData ON Lists._id = UserData.ParentId AND UserData.ParentType = ");
				genericListTables.append(genericListDataType);
				// Get user data totals
				Boolean isListTotalFavEnabled = SeedPreferences.hasFlag(
						genericListDataType, genericListIndex,
						UserDataFlags.TotalFavoritesEnabled);
				Boolean isListAvgRatingEnabled = SeedPreferences.hasFlag(
						genericListDataType, genericListIndex,
						UserDataFlags.AvgRatingEnabled);
				Boolean isListTotalVotesEnabled = SeedPreferences.hasFlag(
						genericListDataType, genericListIndex,
						UserDataFlags.TotalVotesEnabled);

				if (isListTotalFavEnabled || isListAvgRatingEnabled
						|| isListTotalVotesEnabled) {
					genericListTables
							.append(" LEFT JOIN UserDataTotals ON Lists._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					genericListTables.append(genericListDataType);
				}
			}

			// Notes are joined only when the UseNotes detail flag is set for this list index.
			Boolean useListNotes = SeedPreferences.hasFlag(
					genericListDataType, genericListIndex,
					DetailSettingsFlags.UseNotes);

			if (useListNotes) {
				genericListTables
						.append(" LEFT JOIN Notes ON Lists._id = Notes.ParentID AND Notes.ParentType = ");
				genericListTables.append(genericListDataType);
			}

			// The map joins are all LEFT, so a list row without an annotation still returns with
			// NULL map columns.
			genericListTables
					.append(" LEFT JOIN MapAnnotations ON Lists._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
			genericListTables.append(genericListDataType);
			genericListTables
					.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
			genericListTables
					.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

			genericListTables
					.append(" LEFT JOIN TimeAssociations on Lists._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
			genericListTables.append(genericListDataType);
			genericListTables
					.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

			qb.setTables(genericListTables.toString());

			// The list row id comes from segment 3, not segment 1 as for the other detail codes.
			StringBuilder giWhere = new StringBuilder();

			giWhere.append("Lists._id = ");
			giWhere.append(uri.getPathSegments().get(3));

			qb.appendWhere(giWhere.toString());
			break;
		// One item by the id in segment 1, with its default image, optional user data, totals and
		// notes, its map annotation and its times; feature flags use index 0.
		case Item:
			StringBuilder itemTables = new StringBuilder();
			DataType itemDataType = DataType.Item;

			itemTables
					.append("Items LEFT JOIN ImageAssociations ON Items._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
			itemTables.append(itemDataType);
			itemTables
					.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

			Boolean isItemFavEnabled = SeedPreferences.hasFlag(itemDataType, 0,
					UserDataFlags.FavoritesEnabled);
			Boolean isItemRateEnabled = SeedPreferences.hasFlag(itemDataType, 0,
					UserDataFlags.RatingsEnabled);
			Boolean isItemVoteEnabled = SeedPreferences.hasFlag(itemDataType, 0,
					UserDataFlags.VotesEnabled);

			// Get user data
			if (isItemFavEnabled || isItemRateEnabled || isItemVoteEnabled) {
				itemTables
						.append(" LEFT JOIN UserData ON Items._id = UserData.ParentId AND UserData.ParentType = ");
				itemTables.append(itemDataType);
				// Get user data totals
				Boolean isItemTotalFavEnabled = SeedPreferences.hasFlag(
						itemDataType, 0, UserDataFlags.TotalFavoritesEnabled);
				Boolean isItemAvgRatingEnabled = SeedPreferences.hasFlag(
						itemDataType, 0, UserDataFlags.AvgRatingEnabled);
				Boolean isItemTotalVotesEnabled = SeedPreferences.hasFlag(
						itemDataType, 0, UserDataFlags.TotalVotesEnabled);

				if (isItemTotalFavEnabled || isItemAvgRatingEnabled
						|| isItemTotalVotesEnabled) {
					itemTables
							.append(" LEFT JOIN UserDataTotals ON Items._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					itemTables.append(itemDataType);
				}
			}

			// The Notes join follows the UseNotes flag for items at index 0.
			Boolean useItemNotes = SeedPreferences.hasFlag(itemDataType, 0,
					DetailSettingsFlags.UseNotes);

			if (useItemNotes) {
				itemTables
						.append(" LEFT JOIN Notes ON Items._id = Notes.ParentID AND Notes.ParentType = ");
				itemTables.append(itemDataType);
			}

			itemTables
					.append(" LEFT JOIN MapAnnotations ON Items._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
			itemTables.append(itemDataType);
			itemTables
					.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
			itemTables
					.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

			itemTables
					.append(" LEFT JOIN TimeAssociations on Items._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
			itemTables.append(itemDataType);
			itemTables
					.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

			qb.setTables(itemTables.toString());

			StringBuilder iWhere = new StringBuilder();

			iWhere.append("Items._id = ");
			iWhere.append(uri.getPathSegments().get(1));

			qb.appendWhere(iWhere.toString());
			break;
		// Both segments go through Integer.valueOf, so non-numeric ids throw before any SQL text
		// is built. Segment 1 is the parent id and segment 3 the parent type.
		case Links:
			int linksParentId = Integer.valueOf(uri.getPathSegments().get(1));
			DataType linksParentType = DataType.fromInt(Integer.valueOf(uri
					.getPathSegments().get(3)));

			if (linksParentType == DataType.Event) {
			}

			StringBuilder linksTables = new StringBuilder();
			linksTables.append("Links");
			qb.setTables(linksTables.toString());
			StringBuilder lWhere = new StringBuilder();
			lWhere.append("ParentID = ");
			lWhere.append(linksParentId);
			lWhere.append(" AND ParentType = ");
			lWhere.append(linksParentType);

			qb.appendWhere(lWhere.toString());
			break;
		// Locations of the active instance in segment 1, plus those of instance 0; the inner join
		// drops locations whose instance row is missing.
		case Locations:
			qb.setTables("Locations JOIN Instances ON Locations.InstanceID = Instances._id");
			StringBuilder locationsWhere = new StringBuilder();
			locationsWhere
					.append("Instances.Active = 1 AND (Instances._id = 0 OR Instances._id = ");
			locationsWhere.append(uri.getPathSegments().get(1));
			locationsWhere.append(")");
			qb.appendWhere(locationsWhere.toString());
			break;
		// All three menu codes read the MenuItems table for active rows of instance 0 or of the
		// instance in segment 1. The branches below only change which parent rows are allowed.
		case MenuItems:
		case MenuItemsSubMenu:
		case MenuItemsSliding:
			StringBuilder menuWhere = new StringBuilder();
			qb.setTables("MenuItems");
			menuWhere.append("Active = 1 AND (InstanceID = 0 OR InstanceID = ");
			menuWhere.append(uri.getPathSegments().get(1));
			menuWhere.append(")");

			// A submenu lists the children of the menu item whose id is in segment 3.
			if (uriCode == UriCode.MenuItemsSubMenu) {
				menuWhere.append(" AND ParentMenuItemID = ");
				menuWhere.append(uri.getPathSegments().get(3));
			} else if (uriCode == UriCode.MenuItems || uriCode == UriCode.MenuItemsSliding) {
				// Make sure we only display top-level menu items
				menuWhere
						.append(" AND (ParentMenuItemID = 0 OR ParentMenuItemID = '')");
			} else if (uriCode == UriCode.MenuItemsSliding) {
				menuWhere
						.append(" AND NOT (Type == 12 AND (ParentMenuItemID <> 0 AND ParentMenuItemID <> ''))");
			}

			qb.appendWhere(menuWhere.toString());
			break;
		// parseInt on segment 1 throws on non-numeric input; segment 3, the parent id, goes into
		// the SQL text as given.
		case Note:
			qb.setTables("Notes");
			StringBuilder noteWhere = new StringBuilder();
			noteWhere.append("ParentType = ");
			noteWhere
					.append(Integer.parseInt(uri.getPathSegments().get(1)));
			noteWhere.append(" AND ParentID = ");
			noteWhere.append(uri.getPathSegments().get(3));
			qb.appendWhere(noteWhere.toString());
			break;
		// Returns every row of PushMessageTopics, narrowed only by the caller's selection.
		case PushMessageTopics:
			qb.setTables("PushMessageTopics");

			break;
		// The LEFT JOIN yields one row per scavenger item, and grouping by Games._id folds them
		// back into one row per scavenger hunt game of the instance.
		case ScavengerHunts:
			qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id");
			StringBuilder scavengerHuntsWhere = new StringBuilder();
			scavengerHuntsWhere.append("Games.GameType = ");
			scavengerHuntsWhere.append(DataType.ScavengerHunt.toInt());
			scavengerHuntsWhere
					.append(" AND (Games.InstanceID = 0 OR Games.InstanceID = ");
			scavengerHuntsWhere.append(uri.getPathSegments().get(1));
			scavengerHuntsWhere.append(")");
			qb.appendWhere(scavengerHuntsWhere.toString());
			groupBy = "Games._id";
			break;
		// One game by the id in segment 1, with its items and its map; each item produces its own
		// row.
		case ScavengerHunt:
			qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id LEFT JOIN Maps ON Games.MapId = Maps._id");
			StringBuilder scavengerHuntWhere = new StringBuilder();
			scavengerHuntWhere.append("Games._id = ");
			scavengerHuntWhere.append(uri.getPathSegments().get(1));
			qb.appendWhere(scavengerHuntWhere.toString());
			break;
		// Items of the game in segment 1, each with its default image; the image association uses
		// the ScavengerHunt type number.
		case ScavengerList:
			StringBuilder huntTables = new StringBuilder();
			huntTables
					.append("ScavengerItems LEFT JOIN ImageAssociations ON ScavengerItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
			huntTables.append(DataType.ScavengerHunt.toInt());
			huntTables
					.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
			qb.setTables(huntTables.toString());
			StringBuilder slWhere = new StringBuilder();
			slWhere.append("ScavengerItems.GameID = ");
			slWhere.append(uri.getPathSegments().get(1));
			qb.appendWhere(slWhere.toString());
			break;
		// One scavenger item by the id in segment 1, using the same image join as ScavengerList.
		case ScavengerItem:
			StringBuilder scavTables = new StringBuilder();
			scavTables
					.append("ScavengerItems LEFT JOIN ImageAssociations ON ScavengerItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
			scavTables.append(DataType.ScavengerHunt.toInt());
			scavTables
					.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
			qb.setTables(scavTables.toString());
			StringBuilder siWhere = new StringBuilder();
			siWhere.append("ScavengerItems._id = ");
			siWhere.append(uri.getPathSegments().get(1));
			qb.appendWhere(siWhere.toString());
			break;
		// Returns every settings row, narrowed only by the caller's selection.
		case Settings:
			qb.setTables("Settings");
			break;
		// Same join layout as Item but for Sponsors: default image, optional user data, totals and
		// notes by flags at index 0, then map annotation and times, filtered by the id in segment
		// 1.
		case Sponsor:
			StringBuilder sponsorTables = new StringBuilder();
			DataType sponsorDataType = DataType.Sponsor;
			sponsorTables
					.append("Sponsors LEFT JOIN ImageAssociations ON Sponsors._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
			sponsorTables.append(sponsorDataType);
			sponsorTables
					.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

			Boolean isSponsorFavEnabled = SeedPreferences.hasFlag(
					sponsorDataType, 0, UserDataFlags.FavoritesEnabled);
			Boolean isSponsorRateEnabled = SeedPreferences.hasFlag(
					sponsorDataType, 0, UserDataFlags.RatingsEnabled);
			Boolean isSponsorVoteEnabled = SeedPreferences.hasFlag(
					sponsorDataType, 0, UserDataFlags.VotesEnabled);

			// Get user data
			if (isSponsorFavEnabled || isSponsorRateEnabled
					|| isSponsorVoteEnabled) {
				sponsorTables
						.append(" LEFT JOIN UserData ON Sponsors._id = UserData.ParentId AND UserData.ParentType = ");
				sponsorTables.append(sponsorDataType);
				// Get user data totals
				Boolean isSponsorTotalFavEnabled = SeedPreferences.hasFlag(
						sponsorDataType, 0,
						UserDataFlags.TotalFavoritesEnabled);
				Boolean isSponsorAvgRatingEnabled = SeedPreferences.hasFlag(
						sponsorDataType, 0, UserDataFlags.AvgRatingEnabled);
				Boolean isSponsorTotalVotesEnabled = SeedPreferences.hasFlag(
						sponsorDataType, 0, UserDataFlags.TotalVotesEnabled);

				if (isSponsorTotalFavEnabled || isSponsorAvgRatingEnabled
						|| isSponsorTotalVotesEnabled) {
					sponsorTables
							.append(" LEFT JOIN UserDataTotals ON Sponsors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					sponsorTables.append(sponsorDataType);
				}
			}

			Boolean useSponsorNotes = SeedPreferences.hasFlag(sponsorDataType, 0,
					DetailSettingsFlags.UseNotes);

			if (useSponsorNotes) {
				sponsorTables
						.append(" LEFT JOIN Notes ON Sponsors._id = Notes.ParentID AND Notes.ParentType = ");
				sponsorTables.append(sponsorDataType);
			}

			sponsorTables
					.append(" LEFT JOIN MapAnnotations ON Sponsors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
			sponsorTables.append(sponsorDataType);
			sponsorTables
					.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
			sponsorTables
					.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

			sponsorTables
					.append(" LEFT JOIN TimeAssociations on Sponsors._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
			sponsorTables.append(sponsorDataType);
			sponsorTables
					.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

			qb.setTables(sponsorTables.toString());

			StringBuilder sWhere = new StringBuilder();
			sWhere.append("Sponsors._id = ");
			sWhere.append(uri.getPathSegments().get(1));

			qb.appendWhere(sWhere.toString());
			break;
		// All cached stories with their feed and feed type; there is no fixed filter, so the
		// caller's selection does all the narrowing.
		case Stories:
			qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
			break;
		// One cached story by the id in segment 1, with the same feed joins as Stories.
		case Story:
			qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
			StringBuilder storyWhere = new StringBuilder();
			storyWhere.append("StoryCache._id=");
			storyWhere.append(uri.getPathSegments().get(1));
			qb.appendWhere(storyWhere.toString());
			break;
		// Same layout as Item but for SubItems, with flags at index 0 and the id in segment 1.
		case SubItem:
			StringBuilder subItemTables = new StringBuilder();
			DataType subItemDataType = DataType.SubItem;

			subItemTables
					.append("SubItems LEFT JOIN ImageAssociations ON SubItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
			subItemTables.append(subItemDataType);
			subItemTables
					.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

			Boolean isSubItemFavEnabled = SeedPreferences.hasFlag(
					subItemDataType, 0, UserDataFlags.FavoritesEnabled);
			Boolean isSubItemRateEnabled = SeedPreferences.hasFlag(
					subItemDataType, 0, UserDataFlags.RatingsEnabled);
			Boolean isSubItemVoteEnabled = SeedPreferences.hasFlag(
					subItemDataType, 0, UserDataFlags.VotesEnabled);

			// Get user data
			if (isSubItemFavEnabled || isSubItemRateEnabled
					|| isSubItemVoteEnabled) {
				subItemTables
						.append(" LEFT JOIN UserData ON SubItems._id = UserData.ParentId AND UserData.ParentType = ");
				subItemTables.append(subItemDataType);
				// Get user data totals
				Boolean isSubItemTotalFavEnabled = SeedPreferences.hasFlag(
						subItemDataType, 0,
						UserDataFlags.TotalFavoritesEnabled);
				Boolean isSubItemAvgRatingEnabled = SeedPreferences.hasFlag(
						subItemDataType, 0, UserDataFlags.AvgRatingEnabled);
				Boolean isSubItemTotalVotesEnabled = SeedPreferences.hasFlag(
						subItemDataType, 0, UserDataFlags.TotalVotesEnabled);

				if (isSubItemTotalFavEnabled || isSubItemAvgRatingEnabled
						|| isSubItemTotalVotesEnabled) {
					subItemTables
							.append(" LEFT JOIN UserDataTotals ON SubItems._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					subItemTables.append(subItemDataType);
				}
			}

			Boolean useSubItemNotes = SeedPreferences.hasFlag(subItemDataType, 0,
					DetailSettingsFlags.UseNotes);

			if (useSubItemNotes) {
				subItemTables
						.append(" LEFT JOIN Notes ON SubItems._id = Notes.ParentID AND Notes.ParentType = ");
				subItemTables.append(subItemDataType);
			}

			subItemTables
					.append(" LEFT JOIN MapAnnotations ON SubItems._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
			subItemTables.append(subItemDataType);
			subItemTables
					.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
			subItemTables
					.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

			subItemTables
					.append(" LEFT JOIN TimeAssociations on SubItems._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
			subItemTables.append(subItemDataType);
			subItemTables
					.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

			qb.setTables(subItemTables.toString());

			StringBuilder eiiWhere = new StringBuilder();
			eiiWhere.append("SubItems._id = ");
			eiiWhere.append(uri.getPathSegments().get(1));

			qb.appendWhere(eiiWhere.toString());
			break;
		// Reads cached stories of one fixed FeedID constant; no path segment is used.
		case Ticker:
			qb.setTables("StoryCache");
			StringBuilder tickerWhere = new StringBuilder();
			tickerWhere.append("StoryCache.FeedID = ");
			tickerWhere.append(25261);
			qb.appendWhere(tickerWhere.toString());
			break;
		// FileName is text, so the segment is quoted with sqlEscapeString: "floor.png" becomes
		// 'floor.png', and an embedded quote is doubled.
		case TiledMap:
			qb.setTables("Maps");
			StringBuilder tiledMapWhere = new StringBuilder();
			tiledMapWhere.append("FileName = ");
			tiledMapWhere.append(DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
			qb.appendWhere(tiledMapWhere.toString());
			break;
		// Annotations of the map layer whose id is in segment 1.
		case TiledMapAnnotations:
			qb.setTables("MapAnnotations");
			StringBuilder tiledMapAnnotationsWhere = new StringBuilder();
			tiledMapAnnotationsWhere.append("LayerID = ");
			tiledMapAnnotationsWhere.append(uri.getPathSegments().get(1));
			qb.appendWhere(tiledMapAnnotationsWhere.toString());
			break;
		// Pins of the map whose id is in segment 1.
		case TiledMapFlags:
			qb.setTables("MapPins");
			StringBuilder tiledMapFlagsWhere = new StringBuilder();
			tiledMapFlagsWhere.append("MapID = ");
			tiledMapFlagsWhere.append(uri.getPathSegments().get(1));
			qb.appendWhere(tiledMapFlagsWhere.toString());
			break;
		// Layers of the map whose id is in segment 1.
		case TiledMapLayers:
			qb.setTables("MapLayers");
			StringBuilder tiledAreaLayersWhere = new StringBuilder();
			tiledAreaLayersWhere.append("MapID = ");
			tiledAreaLayersWhere.append(uri.getPathSegments().get(1));
			qb.appendWhere(tiledAreaLayersWhere.toString());
			break;
		// Searches annotation names on one map. Segment 1 is the map id and segment 3 the search
		// text; both inner joins drop annotations without a layer or map.
		case TiledMapSearch:
			StringBuilder searchTables = new StringBuilder();
			searchTables.append("MapAnnotations");
			searchTables
					.append(" JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
			searchTables
					.append(" JOIN Maps ON MapLayers.MapID = Maps._id");
			qb.setTables(searchTables.toString());

			String tiledMapSearch = uri.getPathSegments().get(3);
			// Escape the search text, then drop the enclosing quotes so it
			// can sit inside the LIKE pattern
			tiledMapSearch = DatabaseUtils.sqlEscapeString(tiledMapSearch.trim());
			// Worked example: the text "Hall's " is trimmed, sqlEscapeString gives 'Hall''s', and
			// dropping the first and last characters leaves Hall''s, so the clause reads LIKE
			// '%Hall''s%'.
			tiledMapSearch = (String) tiledMapSearch.subSequence(1,
					tiledMapSearch.length() - 1);

			StringBuilder tiledMapSearchWhere = new StringBuilder();
			tiledMapSearchWhere.append("Maps._id = ");
			tiledMapSearchWhere.append(uri.getPathSegments().get(1));
			tiledMapSearchWhere.append(" AND MapAnnotations.Name LIKE '%");
			tiledMapSearchWhere.append(tiledMapSearch);
			tiledMapSearchWhere.append("%'");

			qb.appendWhere(tiledMapSearchWhere.toString());
			break;
		case TimeIntervals:
			// Time intervals of the instance in segment 1.
			qb.setTables("TimeIntervals");
			StringBuilder timeIntervalsWhere = new StringBuilder();
			timeIntervalsWhere.append("TimeIntervals.InstanceId = ");
			timeIntervalsWhere.append(uri.getPathSegments().get(1));
			qb.appendWhere(timeIntervalsWhere.toString());
			break;
		// Times attached to one parent: segment 3 is the parent id and segment 5 the parent type,
		// read through the aliases T and TA.
		case Times:
			StringBuilder timesTables = new StringBuilder();
			timesTables.append("Times T  JOIN TimeAssociations TA ON T._id = TA.TimeId");
			qb.setTables(timesTables.toString());
			StringBuilder timesWhere = new StringBuilder();
			timesWhere.append("TA.ParentId = ");
			timesWhere.append(uri.getPathSegments().get(3));
			timesWhere.append(" AND TA.ParentType = ");
			timesWhere.append(uri.getPathSegments().get(5));
			qb.appendWhere(timesWhere.toString());
			break;
		// Lists events whose time falls inside one time interval. Segment 1 is the event
		// (instance) id, segment 4 the index and segment 6 the interval id; the parent variant
		// also reads segments 7 and 9.
		case Timespan:
		case TimespanForParent:
			StringBuilder timespanTables = new StringBuilder();
			StringBuilder timespanWhere = new StringBuilder();

			String timespanEventId = uri.getPathSegments().get(1);
			int timespanDataTypeIndex = Integer.valueOf(uri.getPathSegments()
					.get(4));
			String timeIntervalId = uri.getPathSegments().get(6);

			DataType timespanParentType = DataType.None;
			int timespanParentId = 0;

			if (uriCode == UriCode.TimespanForParent) {
				timespanParentType = DataType.fromInt(Integer.valueOf(uri
						.getPathSegments().get(7)));
				timespanParentId = Integer.valueOf(uri.getPathSegments().get(9));
			}

			// A time matches an interval when it starts at or after the interval start and
			// strictly before its end, so a time starting exactly at EndDate belongs to the next
			// interval.
			timespanTables
					.append("TimeIntervals TI LEFT JOIN Times T ON T.StartDate >= TI.StartDate AND T.StartDate < TI.EndDate ");
			timespanTables
					.append("LEFT JOIN TimeAssociations TA ON TA.TimeID = T._id ");
			timespanTables
					.append("LEFT JOIN Events ON TA.ParentType = ");
			timespanTables.append(DataType.Event);
			timespanTables.append(" AND TA.ParentID = Events._id ");
			// Locations is an inner join on Events.LocationID. A time slot with no matching event
			// gives NULL there and is dropped, so only event times that have a location survive
			// the earlier LEFT JOINs.
			timespanTables
					.append("JOIN Locations ON Locations._id = Events.LocationID ");
			timespanTables
					.append("LEFT JOIN Instances ON Locations.InstanceId = Instances._id ");
			// User data is keyed on the time association, as in the Event list, and is joined here
			// without checking any feature flag.
			timespanTables
					.append(" LEFT JOIN UserData ON TA._id = UserData.ParentId AND UserData.ParentType = ");
			timespanTables.append(DataType.Event.toInt());

			if (uriCode == UriCode.TimespanForParent) {
				String joinString = SeedUtils.getJoinStringForListQueriesWithParent(
						DataType.Event, timespanParentType);
				timespanTables.append(joinString);
			}

			qb.setTables(timespanTables.toString());
			timespanWhere
					.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ");
			timespanWhere.append(timespanEventId);
			timespanWhere.append("))");

			// As in the list query, an index of 0 or below adds no DataTypeIndex filter.
			if (timespanDataTypeIndex > 0) {
				timespanWhere.append(" AND Events.DataTypeIndex = ");
				timespanWhere.append(timespanDataTypeIndex);
			}

			timespanWhere.append(" AND TI._id = ");
			timespanWhere.append(timeIntervalId);

			// " AND " is added only when the parent where clause is non-empty, so an empty clause
			// leaves the earlier conditions unchanged.
			if (uriCode == UriCode.TimespanForParent) {
				String whereClause = SeedUtils.getWhereClauseForListQueriesWithParent(
						DataType.Event, timespanParentType, timespanParentId);
				if (!TextUtils.isEmpty(whereClause)) {
					timespanWhere.append(" AND ");
				}
				timespanWhere.append(whereClause);
			}

			qb.appendWhere(timespanWhere.toString());
			break;
		// UserData reads its ids from segments 2 and 4, not 1 and 3; delete and update use the
		// same positions.
		case UserData:
			qb.setTables("UserData");
			StringBuilder udWhere = new StringBuilder();
			udWhere.append("ParentID = ");
			udWhere.append(uri.getPathSegments().get(2));
			udWhere.append(" AND ParentType = ");
			udWhere.append(uri.getPathSegments().get(4));
			qb.appendWhere(udWhere.toString());
			break;
		// Same layout as Item but for Vendors, with flags at index 0 and the id in segment 1.
		case Vendor:
			StringBuilder vendorTables = new StringBuilder();
			DataType vendorDataType = DataType.Vendor;
			vendorTables
					.append("Vendors LEFT JOIN ImageAssociations ON Vendors._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
			vendorTables.append(vendorDataType);
			vendorTables
					.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

			Boolean isVendorFavEnabled = SeedPreferences.hasFlag(
					vendorDataType, 0, UserDataFlags.FavoritesEnabled);
			Boolean isVendorRateEnabled = SeedPreferences.hasFlag(
					vendorDataType, 0, UserDataFlags.RatingsEnabled);
			Boolean isVendorVoteEnabled = SeedPreferences.hasFlag(
					vendorDataType, 0, UserDataFlags.VotesEnabled);

			// Get user data
			if (isVendorFavEnabled || isVendorRateEnabled
					|| isVendorVoteEnabled) {
				vendorTables
						.append(" LEFT JOIN UserData ON Vendors._id = UserData.ParentId AND UserData.ParentType = ");
				vendorTables.append(vendorDataType);
				// Get user data totals
				Boolean isVendorTotalFavEnabled = SeedPreferences.hasFlag(
						vendorDataType, 0,
						UserDataFlags.TotalFavoritesEnabled);
				Boolean isVendorAvgRatingEnabled = SeedPreferences.hasFlag(
						vendorDataType, 0, UserDataFlags.AvgRatingEnabled);
				Boolean isVendorTotalVotesEnabled = SeedPreferences.hasFlag(
						vendorDataType, 0, UserDataFlags.TotalVotesEnabled);

				if (isVendorTotalFavEnabled || isVendorAvgRatingEnabled
						|| isVendorTotalVotesEnabled) {
					vendorTables
							.append(" LEFT JOIN UserDataTotals ON Vendors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					vendorTables.append(vendorDataType);
				}
			}

			Boolean useVendorNotes = SeedPreferences.hasFlag(vendorDataType, 0,
					DetailSettingsFlags.UseNotes);

			if (useVendorNotes) {
				vendorTables
						.append(" LEFT JOIN Notes ON Vendors._id = Notes.ParentID AND Notes.ParentType = ");
				vendorTables.append(vendorDataType);
			}

			vendorTables
					.append(" LEFT JOIN MapAnnotations ON Vendors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
			vendorTables.append(vendorDataType);
			vendorTables
					.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
			vendorTables
					.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

			vendorTables
					.append(" LEFT JOIN TimeAssociations on Vendors._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
			vendorTables.append(vendorDataType);
			vendorTables
					.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

			qb.setTables(vendorTables.toString());

			StringBuilder vWhere = new StringBuilder();
			vWhere.append("Vendors._id = ");
			vWhere.append(uri.getPathSegments().get(1));

			qb.appendWhere(vWhere.toString());
			break;
		// Same layout as Item but for VendorItems, with flags at index 0 and the id in segment 1.
		case VendorItem:
			StringBuilder vendorItemTables = new StringBuilder();
			DataType vendorItemDataType = DataType.VendorItem;

			vendorItemTables
					.append("VendorItems LEFT JOIN ImageAssociations ON VendorItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
			vendorItemTables.append(vendorItemDataType);
			vendorItemTables
					.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

			Boolean isVendorItemFavEnabled = SeedPreferences.hasFlag(
					vendorItemDataType, 0, UserDataFlags.FavoritesEnabled);
			Boolean isVendorItemRateEnabled = SeedPreferences.hasFlag(
					vendorItemDataType, 0, UserDataFlags.RatingsEnabled);
			Boolean isVendorItemVoteEnabled = SeedPreferences.hasFlag(
					vendorItemDataType, 0, UserDataFlags.VotesEnabled);

			// Get user data
			if (isVendorItemFavEnabled || isVendorItemRateEnabled
					|| isVendorItemVoteEnabled) {
				vendorItemTables
						.append(" LEFT JOIN UserData ON VendorItems._id = UserData.ParentId AND UserData.ParentType = ");
				vendorItemTables.append(vendorItemDataType);
				// Get user data totals
				Boolean isVendorItemTotalFavEnabled = SeedPreferences
						.hasFlag(vendorItemDataType, 0,
								UserDataFlags.TotalFavoritesEnabled);
				Boolean isVendorItemAvgRatingEnabled = SeedPreferences
						.hasFlag(vendorItemDataType, 0,
								UserDataFlags.AvgRatingEnabled);
				Boolean isVendorItemTotalVotesEnabled = SeedPreferences
						.hasFlag(vendorItemDataType, 0,
								UserDataFlags.TotalVotesEnabled);

				if (isVendorItemTotalFavEnabled
						|| isVendorItemAvgRatingEnabled
						|| isVendorItemTotalVotesEnabled) {
					vendorItemTables
							.append(" LEFT JOIN UserDataTotals ON VendorItems._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					vendorItemTables.append(vendorItemDataType);
				}
			}

			Boolean useVendorItemNotes = SeedPreferences.hasFlag(
					vendorItemDataType, 0, DetailSettingsFlags.UseNotes);

			if (useVendorItemNotes) {
				vendorItemTables
						.append(" LEFT JOIN Notes ON VendorItems._id = Notes.ParentID AND Notes.ParentType = ");
				vendorItemTables.append(vendorItemDataType);
			}

			vendorItemTables
					.append(" LEFT JOIN MapAnnotations ON VendorItems._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
			vendorItemTables.append(vendorItemDataType);
			vendorItemTables
					.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
			vendorItemTables
					.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

			vendorItemTables
					.append(" LEFT JOIN TimeAssociations on VendorItems._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
			vendorItemTables.append(vendorItemDataType);
			vendorItemTables
					.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

			qb.setTables(vendorItemTables.toString());

			StringBuilder viWhere = new StringBuilder();
			viWhere.append("VendorItems._id = ");
			viWhere.append(uri.getPathSegments().get(1));

			qb.appendWhere(viWhere.toString());
			break;
		// Weather rows of the instance in segment 1.
		case Weather:
			qb.setTables("WeatherItems");
			StringBuilder weatherWhere = new StringBuilder();
			weatherWhere.append("WeatherItems.InstanceID = ");
			weatherWhere.append(uri.getPathSegments().get(1));
			qb.appendWhere(weatherWhere.toString());
			break;
		// For Sql the selection argument holds the whole SQL statement; projection, selectionArgs
		// and sortOrder are not used.
		case Sql:
			// Raw SQL is run below without the query builder
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		Cursor c = null;

		// rawQuery gets no bind arguments. If it throws, the message is logged and c stays null,
		// so the method returns null and no notification URI is set.
		if (uriCode == UriCode.Sql) {
			try {
				c = db.rawQuery(selection, null);
			} catch (Exception ex) {
				LogUtils.LOGW(TAG, ex.getMessage());
			}
		} else {
			// The caller's selection is ANDed with the WHERE text built above, and selectionArgs
			// bind only the ? placeholders in that selection. groupBy is applied and no HAVING
			// clause is passed.
			c = qb.query(db, projection,
					selection, selectionArgs, groupBy, null, sortOrder);
		}

		// A cursor registers for changes on the URI and its descendants. insert notifies the URI
		// with the new row id appended, so a cursor opened on the same base URI is told about that
		// change.
		if (c != null) {
			// Register the contexts ContentResolver to be notified if
			// the cursor result set changes.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}

		// Callers get either a live cursor or, only on the Sql path after an exception, null.
		return c;
	}

	/**
	 * Returns a "dir" MIME type for collection codes and an "item" type for single-row codes.
	 * DataTypeList and DataTypeListForParent decide by the DataType number in segment 3. Codes not
	 * listed, DataTypeListEmbedded among them, throw IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri) {
		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));
		String strReturn;
		switch (uriCode) {
		case Ads:
			strReturn = "vnd.android.cursor.dir/vnd.seedlabs.ad";
			break;
		case CellButtonFormat:
			strReturn = "vnd.android.cursor.dir/vnd.seedlabs.cellbuttonformat";
			break;
		case CellLineFormat:
			strReturn = "vnd.android.cursor.dir/vnd.seedlabs.celllineformat";
			break;
		case DataTypeList:
		case DataTypeListForParent:
			// Reads the same segment 3 as query does for list codes, so a non-numeric segment
			// throws NumberFormatException here too.
			switch (DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)))) {
			case Event:
				strReturn = "vnd.android.cursor.dir/vnd.seedlabs.event";
				break;
			case Item:
				strReturn = "vnd.android.cursor.dir/vnd.seedlabs.item";
				break;
			case List:
				strReturn = "vnd.android.cursor.dir/vnd.seedlabs.list";
				break;
			case Sponsor:
				strReturn = "vnd.android.cursor.dir/vnd.seedlabs.sponsor";
				break;
			case SubItem:
				strReturn = "vnd.android.cursor.dir/vnd.seedlabs.subitem";
				break;
			case Vendor:
				strReturn = "vnd.android.cursor.dir/vnd.seedlabs.vendor";
				break;
			case VendorItem:
				strReturn = "vnd.android.cursor.dir/vnd.seedlabs.vendoritem";
				break;
			// Any list type not named above gets the same MIME string as Ads.
			default:
				strReturn = "vnd.android.cursor.dir/vnd.seedlabs.ad";
				break;
			}
			break;
		case Event:
			strReturn = "vnd.android.cursor.item/vnd.seedlabs.event";
			break;
		case Feeds:
			strReturn = "vnd.android.cursor.dir/vnd.seedlabs.feed";
			break;
		case Instances:
			strReturn = "vnd.android.cursor.dir/vnd.seedlabs.instance";
			break;
		case Item:
			strReturn = "vnd.android.cursor.item/vnd.seedlabs.item";
			break;
		case Locations:
			strReturn = "vnd.android.cursor.dir/vnd.seedlabs.location";
			break;
		case MenuItems:
		case MenuItemsSubMenu:
		case MenuItemsSliding:
			strReturn = "vnd.android.cursor.dir/vnd.seedlabs.menuitem";
			break;
		case PushMessageTopics:
			strReturn = "vnd.android.cursor.dir/vnd.seedlabs.pushtopic";
			break;
		case ScavengerList:
			strReturn = "vnd.android.cursor.item/vnd.seedlabs.scavenger";
			break;
		case Sponsor:
			strReturn = "vnd.android.cursor.item/vnd.seedlabs.sponsor";
			break;
		case Stories:
			strReturn = "vnd.android.cursor.dir/vnd.seedlabs.story";
			break;
		case Story:
			strReturn = "vnd.android.cursor.item/vnd.seedlabs.story";
			break;
		case SubItem:
			strReturn = "vnd.android.cursor.item/vnd.seedlabs.subitem";
			break;
		case Vendor:
			strReturn = "vnd.android.cursor.item/vnd.seedlabs.vendor";
			break;
		case VendorItem:
			strReturn = "vnd.android.cursor.item/vnd.seedlabs.vendoritem";
			break;
		// Codes with no MIME string listed above, Sql and the Tiled map codes among them, throw
		// IllegalArgumentException.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return strReturn;
	}

	/**
	 * Inserts into one table chosen by the URI code and returns the URI with the new row id
	 * appended. It is synchronized, as are delete and update, so these writes and their helper
	 * swaps do not interleave with each other.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {

		// values.toString() is called for the log, so a null ContentValues throws here before any
		// database work.
		LogUtils.LOGV(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");

		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));

		SQLiteDatabase db;
		long rowID;

		String currentSkin = SeedPreferences.getSelectedSkin(getContext());

		// Any skin other than the client event uses its own database
		Boolean hasLoadedSkin = !currentSkin.equals(EventApplication.getClientEventID());

		String dbFileName = String.format("%1$s.sqlite", currentSkin);

		// The client event database includes its version in the file name
		if (!hasLoadedSkin
				&& EventApplication.getDatabaseVersion(getContext()) != -100) {
			dbFileName = String.format("%1$s_%2$s.sqlite", currentSkin,
					EventApplication.getDatabaseVersion(getContext()));
		}

		// If the current database has changed load the matching skin / event
		if (!mOpenHelper.getDBName().equalsIgnoreCase(dbFileName)) {
			mOpenHelper.close();

			if (hasLoadedSkin) {
				mOpenHelper = new DBHelper(getContext(), currentSkin);
			} else {
				mOpenHelper = new DBHelper(getContext(), currentSkin,
						EventApplication.getDatabaseVersion(getContext()));
			}
		}

		// Writable handle from the helper that the check above may just have replaced.
		db = mOpenHelper.getWritableDatabase();

		// Each code writes one fixed table, and the caller's ContentValues go in unchanged.
		switch (uriCode) {
		case Ads:
			rowID = db.insert("Ads", null, values);
			break;
		case BeaconLogs:
			rowID = db.insert("BeaconLogs", null, values);
			break;
		case CTMapDropPin:
			rowID = db.insert("CTMapDropPins", null, values);
			break;
		case Note:
			rowID = db.insert("Notes", null, values);
			break;
		// An insert on the scavenger item path adds a row to ScavCompletes, while an update on the
		// same path changes ScavengerItems.
		case ScavengerItem:
			rowID = db.insert("ScavCompletes", null, values);
			break;
		case Story:
			rowID = db.insert("StoryCache", null, values);
			break;
		case ScavengerList:
			rowID = db.insert("StoryCache", null, values);
			break;
		case TiledMapFlags:
			rowID = db.insert("MapPins", null, values);
			break;
		case UserData:
			rowID = db.insert("UserData", null, values);
			break;
		case UserDataTotals:
			rowID = db.insert("UserDataTotals", null, values);
			break;
		case Vendor:
			rowID = db.insert("Vendors", null, values);
			break;
		case Weather:
			rowID = db.insert("WeatherItems", null, values);
			break;
		// Any code not listed above inserts into the Ads table.
		default:
			rowID = db.insert("Ads", null, values);
			break;
		}

		// SQLiteDatabase.insert returns -1 when the row cannot be written, which is turned into an
		// SQLException for the caller.
		if (rowID < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}

		// ContentUris appends the id as a new path segment, so the Notes path with row 42 comes
		// back with "/42" added.
		Uri urlReturn = ContentUris.withAppendedId(uri, rowID);

		// The change is announced on the row URI, which also reaches cursors registered on the
		// base URI because they watch descendants.
		getContext().getContentResolver().notifyChange(urlReturn, null);

		return urlReturn;
	}

	/**
	 * Deletes from the table for the code using the caller's selection. UserData alone also adds a
	 * filter taken from the path, and codes not listed throw IllegalArgumentException.
	 */
	@Override
	public synchronized int delete(Uri uri, String selection,
			String[] selectionArgs) {

		LogUtils.LOGV(TAG, "delete(uri=" + uri + ")");

		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));

		SQLiteDatabase db;
		int rowsDeleted;

		String currentSkin = SeedPreferences.getSelectedSkin(getContext());

		// Any skin other than the client event uses its own database
		Boolean hasLoadedSkin = !currentSkin.equals(EventApplication.getClientEventID());

		String dbFileName = String.format("%1$s.sqlite", currentSkin);

		// The client event database includes its version in the file name
		if (!hasLoadedSkin
				&& EventApplication.getDatabaseVersion(getContext()) != -100) {
			dbFileName = String.format("%1$s_%2$s.sqlite", currentSkin,
					EventApplication.getDatabaseVersion(getContext()));
		}

		// If the current database has changed load the matching skin / event
		if (!mOpenHelper.getDBName().equalsIgnoreCase(dbFileName)) {
			mOpenHelper.close();

			if (hasLoadedSkin) {
				mOpenHelper = new DBHelper(getContext(), currentSkin);
			} else {
				mOpenHelper = new DBHelper(getContext(), currentSkin,
						EventApplication.getDatabaseVersion(getContext()));
			}
		}

		db = mOpenHelper.getWritableDatabase();

		switch (uriCode) {
		case Note:
			rowsDeleted = db.delete("Notes", selection, selectionArgs);
			break;
		case ScavengerList:
			rowsDeleted = db.delete("StoryCache", selection, selectionArgs);
			break;
		case Story:
			rowsDeleted = db.delete("StoryCache", selection, selectionArgs);
			break;
		case TiledMapFlags:
			rowsDeleted = db.delete("MapPins", selection, selectionArgs);
			break;
		case UserData:
			// The caller's selection is parenthesised and ANDed with the parent filter. For "Type
			// = ?" and segments giving 10 and 3, the clause is "(Type = ?) AND (ParentID = 10 AND
			// ParentType = 3)". With an empty selection only the parent filter remains, so this
			// delete is always limited to one parent.
			StringBuilder userDataWhere = new StringBuilder();
			if (!TextUtils.isEmpty(selection)) {
				userDataWhere.append("(");
				userDataWhere.append(selection);
				userDataWhere.append(") AND ");
			}

			userDataWhere.append("(");
			userDataWhere.append("ParentID = ");
			userDataWhere.append(uri.getPathSegments().get(2));
			userDataWhere.append(" AND ParentType = ");
			userDataWhere.append(uri.getPathSegments().get(4));
			userDataWhere.append(")");

			rowsDeleted = db.delete("UserData", userDataWhere.toString(),
					selectionArgs);
			break;
		case UserDataTotals:
			rowsDeleted = db.delete("UserDataTotals", selection, selectionArgs);
			break;
		case Weather:
			rowsDeleted = db.delete("WeatherItems", selection, selectionArgs);
			break;
		case CTMapDropPin:
			rowsDeleted = db.delete("CTMapDropPins", selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);

		return rowsDeleted;
	}

	/**
	 * Updates the table for the code. Codes addressed by id (TiledMapLayer, Asset, CTMapDropPin,
	 * UserData) combine a path filter with the caller's selection, and Sql runs a statement from
	 * the values.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {

		LogUtils.LOGV(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");

		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));

		SQLiteDatabase db;
		int rowsUpdated = 0;
		// Only the Sql path clears this, so a raw statement triggers no change notification.
		Boolean sqlUpdate = true;

		String currentSkin = SeedPreferences.getSelectedSkin(getContext());

		// Any skin other than the client event uses its own database
		Boolean hasLoadedSkin = !currentSkin.equals(EventApplication.getClientEventID());

		String dbFileName = String.format("%1$s.sqlite", currentSkin);

		// The client event database includes its version in the file name
		if (!hasLoadedSkin
				&& EventApplication.getDatabaseVersion(getContext()) != -100) {
			dbFileName = String.format("%1$s_%2$s.sqlite", currentSkin,
					EventApplication.getDatabaseVersion(getContext()));
		}

		// If the current database has changed load the matching skin / event
		if (!mOpenHelper.getDBName().equalsIgnoreCase(dbFileName)) {
			mOpenHelper.close();

			if (hasLoadedSkin) {
				mOpenHelper = new DBHelper(getContext(), currentSkin);
			} else {
				mOpenHelper = new DBHelper(getContext(), currentSkin,
						EventApplication.getDatabaseVersion(getContext()));
			}
		}

		db = mOpenHelper.getWritableDatabase();

		switch (uriCode) {
		case Note:
			rowsUpdated = db.update("Notes", values, selection, selectionArgs);
			break;
		case ScavengerItem:
			rowsUpdated = db.update("ScavengerItems", values, selection,
					selectionArgs);
			break;
		case TiledMapFlags:
			rowsUpdated = db.update("MapPins", values, selection, selectionArgs);
			break;
		case TiledMapLayer:
			// The layer id from segment 1 always limits the update. A non-empty selection is added
			// in parentheses, so "Visible = ?" becomes "_id = 5 AND (Visible = ?)".
			StringBuilder tiledMapLayersWhere = new StringBuilder();
			tiledMapLayersWhere.append("_id = ");
			tiledMapLayersWhere.append(uri.getPathSegments().get(1));

			if (!StringUtils.isNullOrEmpty(selection)) {
				tiledMapLayersWhere.append(" AND (");
				tiledMapLayersWhere.append(selection);
				tiledMapLayersWhere.append(")");
			}
			rowsUpdated = db.update("MapLayers", values,
					tiledMapLayersWhere.toString(), selectionArgs);
			break;
		case UserData:
			StringBuilder userDataWhere = new StringBuilder();
			if (!TextUtils.isEmpty(selection)) {
				userDataWhere.append("(");
				userDataWhere.append(selection);
				userDataWhere.append(") AND ");
			}

			userDataWhere.append("(");
			userDataWhere.append("ParentID = ");
			userDataWhere.append(uri.getPathSegments().get(2));
			userDataWhere.append(" AND ParentType = ");
			userDataWhere.append(uri.getPathSegments().get(4));
			userDataWhere.append(")");

			rowsUpdated = db.update("UserData", values,
					userDataWhere.toString(), selectionArgs);
			break;
		case UserDataTotals:
			rowsUpdated = db.update("UserDataTotals", values, selection,
					selectionArgs);
			break;
		// Same pattern as TiledMapLayer: the asset id from segment 1, plus the caller's selection
		// when given.
		case Asset:
			StringBuilder assetWhere = new StringBuilder();
			assetWhere.append("_id = ");
			assetWhere.append(uri.getPathSegments().get(1));

			if (!StringUtils.isNullOrEmpty(selection)) {
				assetWhere.append(" AND (");
				assetWhere.append(selection);
				assetWhere.append(")");
			}
			rowsUpdated = db.update("Assets", values,
					assetWhere.toString(), selectionArgs);
			break;
		// Same pattern: the pin id from segment 1, plus the caller's selection when given.
		case CTMapDropPin:
			StringBuilder ctDropPinsWhere = new StringBuilder();
			ctDropPinsWhere.append("_id = ");
			ctDropPinsWhere.append(uri.getPathSegments().get(1));

			if (!StringUtils.isNullOrEmpty(selection)) {
				ctDropPinsWhere.append(" AND (");
				ctDropPinsWhere.append(selection);
				ctDropPinsWhere.append(")");
			}
			rowsUpdated = db.update("CTMapDropPins", values,
					ctDropPinsWhere.toString(), selectionArgs);
			break;
		// The statement is read from the "sql" key of values and run with execSQL. The method
		// reports 1 if it ran and 0 if it threw; the exception is logged and not passed on.
		case Sql:
			sqlUpdate = false;
			try {
				db.execSQL(values.getAsString("sql"));
				rowsUpdated = 1;
			} catch (Exception ex) {
				Log.w(TAG, ex);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notified even when zero rows changed, except on the Sql path.
		if (sqlUpdate) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return rowsUpdated;
	}

	/**
	 * Runs a list of operations inside one transaction on the selected skin's database. Each
	 * operation calls back into insert, update or delete on this provider, which use the same
	 * helper, so their writes join this transaction.
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {

		String currentSkin = SeedPreferences.getSelectedSkin(getContext());

		// Any skin other than the client event uses its own database
		Boolean hasLoadedSkin = !currentSkin.equals(EventApplication.getClientEventID());

		String dbFileName = String.format("%1$s.sqlite", currentSkin);

		// The client event database includes its version in the file name
		if (!hasLoadedSkin
				&& EventApplication.getDatabaseVersion(getContext()) != -100) {
			dbFileName = String.format("%1$s_%2$s.sqlite", currentSkin,
					EventApplication.getDatabaseVersion(getContext()));
		}

		// If the current database has changed load the matching skin / event
		if (!mOpenHelper.getDBName().equalsIgnoreCase(dbFileName)) {
			mOpenHelper.close();

			if (hasLoadedSkin) {
				mOpenHelper = new DBHelper(getContext(), currentSkin);
			} else {
				mOpenHelper = new DBHelper(getContext(), currentSkin,
						EventApplication.getDatabaseVersion(getContext()));
			}
		}

		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Opening the transaction here groups the whole batch into a single commit instead of one
		// per operation.
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			// Each apply receives the results gathered so far so it can refer back to earlier
			// rows. A failed operation leaves its slot null and the loop moves on to the next one.
			for (int i = 0; i < numOperations; i++) {
				try {
					results[i] = operations.get(i).apply(this, results, i);
				} catch (Exception ex) {
					// A failed operation is skipped; the rest still run
				}
			}
			// Reached whenever the loop ends, so the writes of every operation that did not throw
			// are committed together.
			db.setTransactionSuccessful();
			return results;
		} finally {
			// endTransaction commits if the transaction was marked successful and rolls back
			// otherwise, for example when operations.size() or the array allocation throws.
			db.endTransaction();
		}
	}

}
