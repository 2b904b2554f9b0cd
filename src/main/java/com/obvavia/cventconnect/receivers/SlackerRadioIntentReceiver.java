package com.obvavia.cventconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.fragments.SlackerRadioDialogActivity;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

/**
 * Handles the AddFavorite broadcast, with the action compared case-insensitively. It searches the
 * selected instance for a name containing the ArtistName extra, first among events, then items,
 * then subitems, and marks the first matching row a favorite. A later category is searched only
 * when no earlier one matched. For an event match, and only while the alerts_reminders setting is
 * on (default true), it also opens SlackerRadioDialogActivity with the event's id, time
 * association id and start date.
 */
public class SlackerRadioIntentReceiver extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equalsIgnoreCase("com.Slacker.sdk.Broadcast.AddFavorite"))
		{
			Bundle extras = intent.getExtras();

			boolean eventFavorited = false;
			long contentID = -1;
			long timeAssociationID = -1;
			DataType dataType = DataType.None;
			long eventDate = -1;

			String artistName = extras.getString("ArtistName");

			// Blank or whitespace-only names skip every query.
			if (artistName.trim().length() > 0)
			{
				Context appContextSaferBecauseOfYTsBS = null;

				String packageName = context.getApplicationInfo().packageName;

				try
				{
					// A context for the app's own package supplies the settings, resources and
					// content resolver for everything below.
					appContextSaferBecauseOfYTsBS = context.createPackageContext(packageName, 0);
				} 
				catch (Exception ex)
				{
				}

				SeedPreferences settings = SeedPreferences.getSettings(appContextSaferBecauseOfYTsBS);

				// Escape quotes so the name stays inside the SQL string literal
				String escapedArtistName = artistName.replace("'", "''");

				Cursor cursor = null;
				String strURI;
				String strPackageName;

				long iInstanceID;

				Uri oURI;

				Resources res = appContextSaferBecauseOfYTsBS.getResources();

				String[] strProjection;

				strURI = res.getString(R.string.data_type_list_uri);
				strPackageName = appContextSaferBecauseOfYTsBS.getPackageName();

				// When no instance is stored, -1 goes into the URI.
				iInstanceID = settings.getLong("Selected_InstanceID", -1);
				// The template takes the package name, instance id, data type number and a
				// trailing 0; the same template is reused for all three categories.
				oURI = Uri.parse(String.format(strURI, strPackageName, iInstanceID, DataType.Event.toInt(), 0));
				strProjection = res.getStringArray(R.array.events_projection);

				// Substring match on the escaped name: for example, Guns N' Roses becomes '%Guns
				// N'' Roses%'. Only the first returned row is used.
				cursor = appContextSaferBecauseOfYTsBS.getContentResolver().query(oURI, strProjection, "Events.Name like '%" + escapedArtistName + "%' ", null, null);

				if (cursor.moveToFirst())
				{
					contentID = cursor.getLong(cursor.getColumnIndex("_id"));
					timeAssociationID = cursor.getLong(cursor.getColumnIndex("TimeAssociationID"));
					eventDate = cursor.getLong(cursor.getColumnIndex("StartDate"));
					dataType = DataType.Event;

					// An event's user data is keyed by its time association
					SeedUtils.deleteFavorite(appContextSaferBecauseOfYTsBS, timeAssociationID, dataType);
					// The existing favorite for this key and type is deleted before it is added
					// again.
					SeedUtils.addFavorite(appContextSaferBecauseOfYTsBS, timeAssociationID, dataType);

					eventFavorited = true;
				}

				cursor.close();

				if ((dataType == DataType.Event) && eventFavorited && settings.getBoolean("alerts_reminders", true))
				{
					Intent dialogIntent = new Intent(appContextSaferBecauseOfYTsBS, SlackerRadioDialogActivity.class);
					// NEW_TASK is required to start an activity from a receiver's context.
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					dialogIntent.putExtra("EventID", contentID);
					dialogIntent.putExtra("TimeAssociationID", timeAssociationID);
					dialogIntent.putExtra("StartDate", eventDate);

					appContextSaferBecauseOfYTsBS.startActivity(dialogIntent);
				}

				// Items are keyed by their own row id, unlike events.
				if (!eventFavorited)
				{
					strURI = res.getString(R.string.data_type_list_uri);
					oURI = Uri.parse(String.format(strURI, strPackageName, iInstanceID, DataType.Item.toInt(), 0));
					strProjection = res.getStringArray(R.array.items_projection);

					cursor = appContextSaferBecauseOfYTsBS.getContentResolver().query(oURI, strProjection, "Items.Name like '%" + escapedArtistName + "%' ", null, null);

					if (cursor.moveToFirst())
					{
						contentID = cursor.getLong(cursor.getColumnIndex("_id"));
						dataType = DataType.Item;

						SeedUtils.deleteFavorite(appContextSaferBecauseOfYTsBS, contentID, dataType);
						SeedUtils.addFavorite(appContextSaferBecauseOfYTsBS, contentID, dataType);

						eventFavorited = true;
					}

					cursor.close();
				}

				// Subitems are tried only when neither events nor items matched; a subitem match
				// opens no dialog.
				if (!eventFavorited)
				{
					strURI = res.getString(R.string.data_type_list_uri);
					oURI = Uri.parse(String.format(strURI, strPackageName, iInstanceID, DataType.SubItem.toInt(), 0));
					strProjection = res.getStringArray(R.array.subitems_projection);

					cursor = appContextSaferBecauseOfYTsBS.getContentResolver().query(oURI, strProjection, "SubItems.Name like '%" + escapedArtistName + "%' ", null, null);

					if (cursor.moveToFirst())
					{
						contentID = cursor.getLong(cursor.getColumnIndex("_id"));
						dataType = DataType.SubItem;

						SeedUtils.deleteFavorite(appContextSaferBecauseOfYTsBS, contentID, dataType);
						SeedUtils.addFavorite(appContextSaferBecauseOfYTsBS, contentID, dataType);
					}

					cursor.close();
				}
			}
		}
	}
}
