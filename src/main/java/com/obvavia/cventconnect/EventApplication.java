package com.obvavia.cventconnect;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvavia.cventconnect.data.DBHelper;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.IOException;

public class EventApplication extends Application {

	/** The main event: its skin, settings and database (raw db4507) */
	private static final String CLIENT_EVENT_ID = "4507";

	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		// First run: copy the content database in, then load its settings (the copy clears them)
		DBHelper db = new DBHelper(this, CLIENT_EVENT_ID, getDatabaseVersion(this));
		if (!db.checkDatabase()) {
			try {
				db.createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
			SeedPreferences.loadSettings(this, CLIENT_EVENT_ID);
		}
		db.close();
	}

	public static Context getContext() {
		return sContext;
	}

	public static String getClientEventID() {
		return CLIENT_EVENT_ID;
	}

	public static int getDatabaseVersion(Context context) {
		return FileUtils.getLatestDatabaseVersion(context);
	}
}
