/*
 * Keeps the user's saved ticket events as a JSON list in preferences under one key, and launches
 * the ticketing screens. saveEvent reads the stored list through getMyTickets, appends the event
 * unless an equal one is already present, and writes the list back with Jackson through
 * saveTicketJSONtoSharedPreferences. The launch methods build explicit intents from the app's
 * package name and pass the selection as extras.
 */
package com.obvavia.cventconnect.ticketing;

import android.content.Context;
import android.content.Intent;

import com.obvavia.cventconnect.activities.CardSliderActivity;
import com.obvavia.cventconnect.ticketing.models.Show;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.type.TypeReference;

public class TicketingUtils
{

	/**
	 * Uses equals to skip an event that is already stored, then rewrites the whole list. If the
	 * stored JSON is missing or unreadable, a new list is started and replaces the previous
	 * string.
	 */
	public static void saveEvent(SeedPreferences settings, EventJSON event)
	{

		ArrayList<EventJSON> myTickets = getMyTickets(settings);
		if (myTickets == null || myTickets.size() < 1)
		{
			myTickets = new ArrayList<EventJSON>();
		}

		if (!myTickets.contains(event))
		{
			myTickets.add(event);
		}

		saveTicketJSONtoSharedPreferences(settings, myTickets);
	}

	/**
	 * Serializes the list with Jackson and stores it under "com.mytickets". If serialization
	 * fails, the stack trace is printed and the stored value is left unchanged.
	 */
	public static void saveTicketJSONtoSharedPreferences(SeedPreferences settings, ArrayList<EventJSON> JSONArrayList)
	{
		ObjectMapper mapper = new ObjectMapper();
		ObjectWriter ow = mapper.writer();
		String jsonString;
		try
		{
			jsonString = ow.writeValueAsString(JSONArrayList);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		System.out.println("Ticketing JSON:" + jsonString + ":END");
		SeedPreferences.Editor editor = settings.edit();
		editor.putString("com.mytickets", jsonString);
		editor.commit();
	}

	/**
	 * Returns null when nothing is stored or the JSON cannot be parsed, so callers must handle
	 * null.
	 */
	public static ArrayList<EventJSON> getMyTickets(SeedPreferences settings)
	{
		ArrayList<EventJSON> result = null;
		String jsonString = settings.getString("com.mytickets", null);

		if (jsonString != null)
		{
			ObjectMapper om = new ObjectMapper();
			try
			{
				// The anonymous TypeReference keeps the generic element type, so Jackson builds
				// EventJSON items rather than plain maps.
				result = om.readValue(jsonString, new TypeReference<ArrayList<EventJSON>>() {});
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Opens the card slider in ticketing mode at the given index; FLAG_ACTIVITY_NEW_TASK lets a
	 * non-activity context start it.
	 */
	public static void launchTicketSlider(Context context, int positionNumber)
	{
		String packageName = context.getPackageName();

		Intent intent = new Intent();
		intent.setClassName(packageName, packageName + ".activities.CardSliderActivity");

		intent.putExtra("com.obvavia.cardslider.type", CardSliderActivity.CardSliderType.TicketingSlider.toString());
		intent.putExtra("com.obvavia.ticketing.indexID", positionNumber);
		intent.putExtra("com.seedlabs.pagetitle", "My Tickets");

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void launchTicketSelectionActivity(Context context, Show selectedShow)
	{
		String packageName = context.getPackageName();

		Intent intent = new Intent();
		intent.setClassName(packageName, packageName + ".ticketing.TicketSelectionActivity");
		// This is the extra key that TicketSelectionFragment reads to get its Show.
		intent.putExtra("com.obvavia.ticketing.show", selectedShow);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
