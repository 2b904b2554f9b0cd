/*
 * Handles a fired reminder alarm: reads the event id and time association id from the intent,
 * queries that event through the content resolver, and posts a notification naming it. The time
 * association id is both the PendingIntent request code and the notification id, so each
 * association has one notification slot and a later reminder for it replaces the earlier one.
 */
package com.obvavia.cventconnect.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DetailSettingsFlags;
import com.obvavia.cventconnect.util.ArrayUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

public class EventReminderReceiver extends BroadcastReceiver {
	
	
	public static final String INTENT_EXTRA_TIME_ASSOCIATION_ID = "com.obvavia.time_association_id";

	@Override
	public void onReceive(Context context, Intent intent) {
		//Called after an alarm is fired
		
		//Grab event ID from intent extras
		Bundle args = intent.getExtras();
		// Bundle.getLong returns 0 when the key is absent, so a missing id queries event 0.
		Long eventID = args.getLong("com.seedlabs.id");
		long timeAssociationId = args.getLong(INTENT_EXTRA_TIME_ASSOCIATION_ID);
		
		Resources res = context.getResources();
		String strURI;
		
		SeedPreferences settings = SeedPreferences.getSettings(context);
		
		//Event query information
		String [] strProjection;
		
		//Check event flags
		if (SeedPreferences.hasFlag(DataType.Event, 0, DetailSettingsFlags.UseNotes)) {

			// Events with the UseNotes flag at index 0 also select the note; in both branches
			// Favorite comes out as 0 or 1, and no user-data row gives 0.
			strProjection = ArrayUtils.concat(res.getStringArray(R.array.event_projection), new String[] {"IFNULL(UserData.Favorite > 0, 0) AS Favorite", "Notes.Note AS Notes"});

		} else {
			
			strProjection = ArrayUtils.concat(res.getStringArray(R.array.event_projection), new String[] {"IFNULL(UserData.Favorite > 0, 0) AS Favorite"});
			
		}
			
		//Query for current event in the database
		strURI = res.getString(R.string.event_uri);
		// The URI template is filled with the package name, event id and time association id, in
		// that order.
		Cursor cursor = context.getContentResolver().query(Uri.parse(String.format(strURI, context.getPackageName(), eventID, timeAssociationId)), strProjection, null, null, null);

		// An empty result posts nothing; the cursor is closed below in either case.
		if (cursor.moveToFirst()) {
			
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			String eventName = cursor.getString(cursor.getColumnIndex("Name"));
				
			//Create notification intent
			Intent notificationIntent = new Intent();
			notificationIntent.setClassName(context.getPackageName(), String.format(context.getPackageName() + ".activities.%1$s", "MainActivity"));
			notificationIntent.putExtra("com.seedlabs.detail_type", DataType.Event.toInt());
			// The unformatted template and the projection go to the activity so it can build the
			// same query itself.
			notificationIntent.putExtra("com.seedlabs.data_uri", strURI);
			notificationIntent.putExtra("com.seedlabs.projection", strProjection);
			notificationIntent.putExtra("com.seedlabs.detail_fragment_layout", R.layout.data_detail_fragment);
			notificationIntent.putExtra("com.seedlabs.reminder", true);
			notificationIntent.putExtra("com.seedlabs.id", eventID);
			// FLAG_UPDATE_CURRENT rewrites the extras of a matching pending intent with the same
			// request code instead of keeping stale ones.
			PendingIntent contentIntent = PendingIntent.getActivity(context, SeedUtils.safeLongToInt(timeAssociationId), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			//Create new notification
			//A stored reminder time of 0 falls back to 15 minutes
			Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker(eventName).setWhen(System.currentTimeMillis())
					.setContentTitle(eventName).setContentText(String.format(res.getString(R.string.reminder_alert_text), settings.getInt("CustomReminderTime", 15) == 0 ? 15 : settings.getInt("CustomReminderTime", 15)))
					.setContentIntent(contentIntent).getNotification();
			notification.defaults = 16;
				
			//Send notification
			notificationManager.notify(SeedUtils.safeLongToInt(timeAssociationId), notification);
			
		}
		
		cursor.close();
		
	}	

}
