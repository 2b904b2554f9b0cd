package com.obvavia.cventconnect.data;

import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.LogUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.acra.ErrorReporter;
import org.apache.commons.io.IOUtils;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = LogUtils.makeLogTag(DBHelper.class);
	private static final int DB_VERSION = 1;
	/**
	 * 23 * 1024 = 23552 bytes copied per read.
	 */
	private final int BUFFER_SIZE = 23 * 1024;
	private int mDBVersion = 1;
	private String mDBName;
	private String mDBPath;
	private String mDBRawName;
	private final Context mContext;

	private SQLiteDatabase mDB;

	/**
	 * DBHelper version constructor
	 * 
	 * @param ctx
	 *            context
	 * @param dBVersion
	 *            version
	 */
	public DBHelper(Context ctx, int dBVersion) {
		super(ctx, String.format("%1$s_%2$s.sqlite", "", dBVersion), null, dBVersion);
		mContext = ctx;
		mDBName = String.format("%1$s_%2$s.sqlite", "", dBVersion);
		mDBRawName = String.format("db%1$s_%2$s", "", dBVersion);
		mDBPath = ctx.getDatabasePath(mDBName).getPath();
	}

	/**
	 * Default DBHelper constructor
	 * 
	 * @param ctx
	 *            context
	 */
	public DBHelper(Context ctx) {
		super(ctx, String.format("%1$s_%2$s.sqlite", "", DB_VERSION), null, DB_VERSION);
		mContext = ctx;
		mDBName = String.format("%1$s_%2$s.sqlite", "", DB_VERSION);
		mDBRawName = String.format("db%1$s_%2$s", "", DB_VERSION);
		mDBPath = ctx.getDatabasePath(mDBName).getPath();
	}

	/**
	 * Seed DB Helper constructor
	 * 
	 * @param ctx
	 * @param table
	 * @param dBVersion
	 */
	public DBHelper(Context ctx, String table, int dBVersion) {
		// Names the file after the table, e.g. "events" and 3 give "events_3.sqlite" and raw
		// resource "dbevents_3". The value -100 drops the suffix: "events.sqlite" and "dbevents".
		// The helper itself always opens with DB_VERSION, while getDBVersion reports dBVersion.
		super(ctx,
				(dBVersion == -100) ? String.format("%1$s.sqlite", table)
						: String.format("%1$s_%2$s.sqlite", table, dBVersion),
				null, DB_VERSION);
		mDBVersion = dBVersion;
		mContext = ctx;
		mDBName = (dBVersion == -100) ? String.format("%1$s.sqlite", table)
				: String.format("%1$s_%2$s.sqlite", table, dBVersion);
		mDBRawName = (dBVersion == -100) ? String.format("db%1$s", table)
				: String.format("db%1$s_%2$s", table, mDBVersion);
		mDBPath = ctx.getDatabasePath(mDBName).getPath();
	}

	/**
	 * Table only constructor
	 * 
	 * @param ctx
	 * @param table
	 */
	public DBHelper(Context ctx, String table) {
		this(ctx, table, -100);
	}

	public DBHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(ctx, String.format("%1$s_%2$s.sqlite", name, version), factory, version);
		mContext = ctx;
		mDBName = String.format("%1$s_%2$s.sqlite", name, version);
		mDBRawName = String.format("db%1$s_%2$s", name, version);
		mDBPath = ctx.getDatabasePath(mDBName).getPath();
	}

	/**
	 * 
	 * @return the db name
	 */
	public String getDBName() {
		return this.mDBName;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * 
	 * @throws IOException
	 */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDatabase();

		if (!dbExist) {
			// Opening and closing once creates the database file and its directory, so the copy
			// has a path to overwrite.
			this.getReadableDatabase().close();

			try {

				copyDatabase();

			} catch (IOException e) {

				// The IOException reaches callers wrapped in an Error, not as the declared
				// IOException.
				throw new Error("Error copying database", e);

			}
		}
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * 
	 * @throws IOException
	 */
	public void createDataBase(InputStream in) throws IOException {

		boolean dbExist = checkDatabase();

		if (!dbExist) {
			this.getReadableDatabase().close();

			try {

				copyDatabase(in, true);

			} catch (IOException e) {

				throw new Error("Error copying database", e);

			}
		}
	}

	/**
	 * Creates the unit test database by executing the SQL statements read
	 * from the stream.
	 * 
	 * @throws IOException
	 */
	public void createUnitTestDataBase(InputStream in) throws IOException {

		boolean dbExist = checkDatabase();

		// The unit test database is rebuilt on every call, even when it exists.
		if (!dbExist || mDBName.equals("unit_test.sqlite")) {
			this.getReadableDatabase().close();

			try {
				StringWriter writer = new StringWriter();
				IOUtils.copy(in, writer, "UTF-8");
				String theString = writer.toString();

				// Splits on every ';', so a semicolon inside a string literal would cut that
				// statement in two.
				String[] queries = theString.split(";");

				SQLiteDatabase sql = this.getWritableDatabase();
				sql.beginTransaction();

				try {

					// Statements touching android_metadata are skipped, since Android creates that
					// table itself.
					for (String query : queries) {
						if (!query.contains("android_metadata")) {
							this.getWritableDatabase().execSQL(query);
						}

					}
					sql.setTransactionSuccessful();

				} catch (Exception e) {
					// A failing statement skips setTransactionSuccessful, so endTransaction rolls
					// back every statement.
					e.printStackTrace();
				} finally {
					sql.endTransaction();
					sql.close();
				}

				in.close();
			} catch (IOException e) {

				throw new Error("Error creating unit test database", e);

			}
		}
	}

	/**
	 * 
	 * @return check to see if the database exists
	 */
	public boolean checkDatabase() {
		return this.checkDatabase(this.mDBPath);
	}

	/**
	 * 
	 * @param databasePath
	 *            - path to the database
	 * @return if the database exists
	 */
	public boolean checkDatabase(String databasePath) {

		SQLiteDatabase checkDB = null;

		try {
			// Missing or unreadable files throw here and are reported as not existing. The handle
			// is only opened to test the file and is closed at once.
			checkDB = SQLiteDatabase.openDatabase(databasePath, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			LogUtils.LOGI(TAG, "checkDatabase", e);
		}

		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}

	/**
	 * Delete SQLite file and reset current database
	 * 
	 * @throws IOException
	 */
	public void resetDatabase() throws IOException {

		// Open handles are released first, so the file can be deleted.
		this.close();
		mContext.deleteDatabase(mDBName);

	}

	/**
	 * Copies your database from the raw resources to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * 
	 * @throws IOException
	 */
	protected void copyDatabase() throws IOException {

		// Open your local db as the input stream
		Resources resources = this.mContext.getResources();
		// Raw resource name comes from mDBRawName. If no such resource exists, getIdentifier gives
		// 0 and openRawResource throws.
		InputStream myInput = resources.openRawResource(resources.getIdentifier(
				this.mDBRawName, "raw", this.mContext.getPackageName()));
		// Open the empty db as the output stream, overwrite old db if there is
		// one.
		copyDatabase(myInput, false);
		// Close the streams
		myInput.close();
	}

	/**
	 * Copies the database from the given stream to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * 
	 * @throws IOException
	 */
	protected void copyDatabase(InputStream myInput, boolean child)
			throws IOException {
		LogUtils.LOGI(TAG, "Copy Database - " + this.mDBName);
		// Overwrites the database file in place with the stream's bytes.
		FileOutputStream myOutput = new FileOutputStream(this.mDBPath);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[this.BUFFER_SIZE];
		int length;
		while ((length = myInput.read(buffer)) != -1) {
			myOutput.write(buffer, 0, length);
		}
		// Close the streams

		myOutput.flush();
		if (myOutput != null) {
			try {
				// Forces the bytes to disk before the file is closed and opened as a database.
				myOutput.getFD().sync();
			} catch (IOException e) {

				ErrorReporter.getInstance().handleSilentException(e);

			}
		}
		myOutput.close();

		// If program copies secondary databases do not trigger nuke
		if (!child) {
			// A primary copy clears the whole cache directory and every stored preference.
			cleanApp();
		}
	}

	public void copyDatabaseToSDCard() throws IOException {

		LogUtils.LOGI(TAG, "Copy Database To SD Card - " + this.mDBName);
		InputStream myInput = new FileInputStream(this.mDBPath);

		// File to the cache folder

		StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(
				this.mContext, "database", true, false)
				.getPath());
		sb.append(File.separator);
		sb.append("eventdata.sql");

		// Overwrites eventdata.sql in the database cache directory on each call.
		FileOutputStream myOutput = new FileOutputStream(sb.toString());
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[this.BUFFER_SIZE];
		int length;
		while ((length = myInput.read(buffer)) != -1) {
			myOutput.write(buffer, 0, length);
		}
		// Close the streams

		myOutput.flush();

		if (myOutput != null) {
			try {
				myOutput.getFD().sync();
			} catch (IOException e) {

				ErrorReporter.getInstance().handleSilentException(e);

			}
		}

		myOutput.close();
		myInput.close();
	}

	/**
	 * Clean app
	 */
	private void cleanApp() {

		// Clear the cache
		File cache = FileUtils.getCacheDirectory(mContext, true);

		FileUtils.deleteFileOrDirectory(cache);

		// Clear the preferences
		SeedPreferences settings = SeedPreferences.getSettings(mContext);

		SeedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();

	}

	/**
	 * 
	 * @throws SQLException
	 */
	public void openDatabase() throws SQLException {
		this.mDB = SQLiteDatabase.openDatabase(this.mDBPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * Release database connection
	 */
	@Override
	public synchronized void close() {
		// Closes the handle from openDatabase as well as the helper's own.
		if (this.mDB != null) {
			this.mDB.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Not Implemented
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Not Implemented
	}

	public int getDBVersion() {
		return mDBVersion;
	}
}
