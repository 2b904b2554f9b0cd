package com.obvavia.cventconnect.providers;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Bridges a supplied CursorLoader to listeners. Each instance takes its loader id from a static
 * counter so several providers can share one LoaderManager.
 */
public class CTProvider implements LoaderManager.LoaderCallbacks<Cursor> {

	// ----------------------------------
	// Public Interfaces and Enums
	// ----------------------------------
	public interface CTProviderListener {

		void onLoadComplete(ArrayList<ContentValues> values, String[] projection);

	}

	// ----------------------------------
	// Static Variables
	// ----------------------------------
	private static int providerId = -1;

	// ----------------------------------
	// Private Non-Static Variables
	// ----------------------------------
	private int mId = 0;

	// ----------------------------------
	// Package-Private Non-Static Variables
	// ----------------------------------
	CursorLoader mLoader;
	ArrayList<CTProviderListener> mListeners;
	ArrayList<ContentValues> mValues;
	Activity mContext;
	String[] mKeys;

	// ----------------------------------
	// Static Methods
	// ----------------------------------

	/**
	 * Inspects the given cursor and builds an arraylist of contentvalues
	 * 
	 * @param cursor
	 * @param projection
	 * @return
	 */
	public static ArrayList<ContentValues> grabContentFromCursor(Cursor cursor, String[] projection) {

		// Stays null when cursor or projection is null. A cursor with no rows gives an empty list
		// instead, so callers can tell the two apart.
		ArrayList<ContentValues> values = null;

		if (cursor != null && projection != null) {

			values = new ArrayList<ContentValues>();

			if (cursor.moveToFirst()) {

				do {

					ContentValues currentCt = new ContentValues();

					for (String target : projection) {

						// getColumnIndex returns -1 for a name the cursor lacks. Every projection
						// entry must therefore match a result column name.
						String value = cursor.getString(cursor.getColumnIndex(target));

						// Every value is stored as a string, whatever the column type.
						currentCt.put(target, value);

					}

					values.add(currentCt);

				} while (cursor.moveToNext());

			}

		}

		return values;

	}

	/**
	 * The next provider constructed gets id 0 again. initLoader reuses any loader still registered
	 * under that id in the same LoaderManager.
	 */
	public static void resetProviderCounter() {

		providerId = -1;

	}

	// ----------------------------------
	// Constructor
	// ----------------------------------
	/**
	 * Create a CTProvider object with the given context, projection, and
	 * CursorLoader
	 * 
	 * @param context
	 * @param projection
	 * @param loader
	 */
	public CTProvider(Activity context, String[] projection, CursorLoader loader) {

		// increment provider count
		mId = ++providerId;

		mContext = context;
		mKeys = projection;
		mLoader = loader;
		mValues = new ArrayList<ContentValues>();
		mListeners = new ArrayList<CTProviderListener>();

	}

	/**
	 * Create a CTProvider object with the given context and projection
	 * 
	 * @param context
	 * @param projection
	 */
	public CTProvider(Activity context, String[] projection) {

		// Without a loader, init and restart return false until setCursorLoader is called.
		this(context, projection, null);

	}

	// ----------------------------------
	// Public Methods
	// ----------------------------------
	public void setCursorLoader(CursorLoader loader) {

		mLoader = loader;

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Hands back the supplied loader instead of creating one; id and args are not used.
		return mLoader;

	}

	/**
	 * Results go only to listeners; mValues is not updated here.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// generate content values
		ArrayList<ContentValues> values = extractValues(data);

		// notify listeners
		notifyListeners(values, mKeys);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * 
	 * @return ArrayList of ContentValues containing data extracted from the
	 *         cursor saved
	 */
	public ArrayList<ContentValues> getData() {

		return mValues;

	}

	/**
	 * Sets the arraylist of ContentValues containing data extracted from the
	 * cursor saved
	 * 
	 * @param data
	 */
	public void setData(ArrayList<ContentValues> data) {

		mValues = data;

	}

	public void addProviderListener(CTProviderListener listener) {

		mListeners.add(listener);

	}

	public void removeListeners() {

		mListeners.removeAll(mListeners);

	}

	// ----------------------------------
	// Methods
	// ----------------------------------
	/**
	 * Starts up the CursorLoader in the background and uses a generated id
	 * 
	 * @return success
	 */
	public boolean init() {

		// initLoader reuses an existing loader with this id and redelivers its last result instead
		// of reloading.
		boolean success = false;

		// check if our context, cursorloader and keys are present
		if (mContext != null && mLoader != null && mKeys != null) {

			// initialize loader
			mContext.getLoaderManager().initLoader(mId, null, this);

			success = true;

		}

		return success;

	}

	/**
	 * Reloads the data stored in the CursorLoader
	 * 
	 * @return success
	 */
	public boolean restart() {

		// restartLoader discards any existing loader with this id and starts a fresh load.
		boolean success = false;

		// check if our context, cursorloader and keys are present
		if (mContext != null && mLoader != null && mKeys != null) {

			// restart loader
			mContext.getLoaderManager().restartLoader(mId, null, this);

			success = true;

		}

		return success;

	}

	/**
	 * Notifies the added listeners that the content has been loaded from the
	 * CursorLoader
	 * 
	 * @param data
	 * @param projection
	 */
	public void notifyListeners(ArrayList<ContentValues> data, String[] projection) {

		// notify listeners
		for (CTProviderListener currentListener : mListeners) {

			// Listeners are called in the order added, all with the same list, which is null if
			// the cursor was null.
			currentListener.onLoadComplete(data, projection);

		}

	}

	/**
	 * Inspects the cursor and builds an arraylist of contentvalues
	 * 
	 * @param cursor
	 * @return
	 */
	private ArrayList<ContentValues> extractValues(Cursor cursor) {

		return grabContentFromCursor(cursor, mKeys);

	}

	/**
	 * Matches the id this provider passes to the LoaderManager.
	 */
	public int getId() {

		return mId;

	}

}
