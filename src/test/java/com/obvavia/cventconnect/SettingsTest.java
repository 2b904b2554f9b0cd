/*
 * Checks SeedPreferences.loadSettings against rows written into the Settings table through the
 * provider's sql update uri. Each row carries a type code beside its value, and the loaded values
 * must come back as string, float or int accordingly. A stored UpdateVersion higher than the
 * table's is kept, while a higher table value replaces it.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.obvavia.cventconnect.util.SeedPreferences;

import org.junit.Test;

public class SettingsTest extends AppTestCase {

	/**
	 * Sends raw SQL as the "sql" value of an update on the provider's sql uri; the selection
	 * arguments are unused.
	 */
	private static void sql(Context context, String sql) {
		ContentValues values = new ContentValues();
		values.put("sql", sql);
		context.getContentResolver().update(Uri.parse("content://com.obvavia.cventconnect/sql"), values, null, null);
	}

	@Test
	public void loadingTheSettingsKeepsTheirTypesAndOnlyMovesVersionsForward() throws Exception {
		Context context = EventApplication.getContext();
		sql(context, "INSERT INTO Settings (Name, Type, Value) VALUES ('UpdateVersion', 1, '3'), ('MapScale', 3, '1.5'), ('adFrequency', 2, '9')");
		SeedPreferences settings = SeedPreferences.getSettings(context, "4507");
		// The stored version 5 is above the table's 3, so the load that follows must keep 5.
		settings.edit().putString("UpdateVersion", "5").commit();

		SeedPreferences.loadSettings(context, "4507");
		assertEquals("5", settings.getString("UpdateVersion", ""));
		// Type 3 loads as a float, so "1.5" reads back as 1.5f; type 2 loads "9" as an int.
		assertEquals(1.5f, settings.getFloat("MapScale", 0), 0);
		assertEquals(9, settings.getInt("adFrequency", 0));
		assertEquals(262427, settings.getInt("GeneralFlags", 0));

		// Raising the table's value to 7, above the stored 5, makes the next load take the table's
		// value.
		sql(context, "UPDATE Settings SET Value = '7' WHERE Name = 'UpdateVersion'");
		SeedPreferences.loadSettings(context, "4507");
		assertEquals("7", settings.getString("UpdateVersion", ""));
	}
}
