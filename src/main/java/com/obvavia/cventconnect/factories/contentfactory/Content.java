/*
 * Builds a SQL SELECT from pieces a subclass supplies, runs it through the content resolver, and
 * holds the rows as a map from row index to column name to CTValue. create fills the item map from
 * the bundle, builds the statement, then queries through a loader when loader callbacks are set,
 * on an AsyncTask when running in the background, or right away otherwise. Only the background
 * path notifies the ContentListener. Row accessors read the shared row map and assume its keys run
 * from 0 to size minus one.
 */
package com.obvavia.cventconnect.factories.contentfactory;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.factories.CTValue;
import com.obvavia.cventconnect.util.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class Content implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Null until a query runs or setContent is called; getSize, addRow and prettyPrintRow need it
	 * set.
	 */
	private HashMap<Integer, HashMap<String, CTValue>> mContent;
	/**
	 * Built once in create and reused as the loader's selection.
	 */
	private String mSql = "";
	protected Activity mContext;
	private Resources mRes;
	private boolean mRunInBackground;
	private HashMap<String, Object> mItemMap;
	private ContentListener mListener;
	private android.support.v4.app.LoaderManager.LoaderCallbacks mLoaderCallbacks;

	protected abstract void queryArguments(Context context,
	                                       HashMap<String, Object> itemMap);

	protected abstract String[] getProjection();

	protected abstract String getTableJoins();

	protected abstract String getWhere();

	protected abstract String getOrderBy();

	/**
	 * The loader path wins over runInBackground; in the synchronous path the rows are ready on
	 * return, but no listener is called.
	 */
	public void create(Activity context, boolean runInBackground, int loaderId, ContentBundle bundle) {
		mContext = context;
		mRunInBackground = runInBackground;
		mItemMap = new HashMap<String, Object>();
		mRes = context.getResources();
		if (bundle != null) {
			bundle.getItems(mItemMap);
		}

		mSql = buildSql();

		if (mLoaderCallbacks != null) {
			context.getLoaderManager().initLoader(loaderId, null, this);
		} else if (runInBackground) {
			new QuerySQLTask().execute(mSql);
		} else {
			getContent(mSql);
		}
	}

	public void create(Activity context, boolean runInBackground,
	                   ContentBundle bundle) {

		create(context, runInBackground, 0, bundle);
	}

	/**
	 * For projection {a, b}, tables t, where x=1 and order a, this yields SELECT a, b FROM t WHERE
	 * x=1 ORDER BY a; with the semicolon only when an order is given. An empty projection or table
	 * string gives an empty statement, which getContent skips.
	 */
	private String buildSql() {
		queryArguments(mContext, mItemMap);
		// Copied into a LinkedList because remove(0) is not supported on the fixed-size list from
		// Arrays.asList.
		List<String> projection = new LinkedList<String>(
				Arrays.asList(getProjection()));

		String tables = getTableJoins();

		String where = getWhere();
		String orderby = getOrderBy();
		String sql = "";
		if (projection != null && projection.size() != 0
				&& !StringUtils.isNullOrEmpty(tables)) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("SELECT ");
			// Each column but the last is followed by a comma separator.
			while (projection.size() > 1) {
				strBuilder.append(projection.remove(0));
				strBuilder.append(", ");
			}
			strBuilder.append(projection.remove(0));

			strBuilder.append(" FROM ");
			strBuilder.append(tables);

			if (!StringUtils.isNullOrEmpty(where)) {
				strBuilder.append(" WHERE ");
				strBuilder.append(where);
			}
			if (!StringUtils.isNullOrEmpty(orderby)) {
				strBuilder.append(" ORDER BY ");
				strBuilder.append(orderby);
				strBuilder.append(";");
			}
			System.out.println("SQL: " + strBuilder.toString());
			sql = strBuilder.toString();

		}
		return sql;
	}

	/**
	 * The whole statement is sent as the selection argument of the query, with no projection, to a
	 * URI built from the sql_uri string and the package name.
	 */
	private void getContent(String sql) {
		if (!StringUtils.isNullOrEmpty(sql)) {
			Cursor c = querySql(
					String.format(mRes.getString(R.string.sql_uri),
							mContext.getPackageName()), null, sql, null,
					null);
			mContent = cursorToHashMap(c);
		}
	}

	/**
	 * Clearing empties the old map in place, so any other holder of it also sees it empty.
	 */
	protected void setContent(HashMap<Integer, HashMap<String, CTValue>> content) {
		if (mContent != null) {
			mContent.clear();
		}
		mContent = null;
		mContent = content;
		System.gc();
	}

	/**
	 * The new key is one above the largest existing key; for example, keys 0, 1, 2 give 3, and an
	 * empty map gives 0.
	 */
	public void addRow(HashMap<String, CTValue> content) {
		int i, index, index2;
		index = index2 = -1;
		Integer[] keys = mContent.keySet().toArray(new Integer[0]);
		for (i = 0; i < keys.length; i++) {
			index = keys[i];
			if (index > index2) {
				index2 = index;
			}
		}
		index2 = index2 + 1;
		mContent.put(index2, content);
	}

	/**
	 * The returned RowContent holds this row's map itself, not a copy, at index 0.
	 */
	public Content getRow(int row) {
		if (row < mContent.size() && row >= 0) {
			return new RowContent(mContext, mContent.get(row));
		}
		return null;
	}

	/**
	 * Never returns null: a missing column or an out-of-range row gives a NULL-typed CTValue.
	 */
	public CTValue getValue(int row, String key) {
		CTValue result = null;
		if (row < mContent.size() && row >= 0) {
			result = mContent.get(row).get(key);
			if (result == null) {
				result = new CTValue(null, CTValue.NULL);
			}
		} else {
			result = new CTValue(null, CTValue.NULL);
		}
		return result;
	}

	public CTValue getValue(int row, String key, Object defaultValue) {
		CTValue result = getValue(row, key);
		// A stored string "null" counts as missing too, and the default's type is inferred by the
		// one-argument constructor.
		if (result.getValue() == null || result.getValue().equals("null")) {
			result = new CTValue(defaultValue);
		}
		return result;
	}

	public int getSize() {
		return mContent.size();
	}

	public Activity getActivityContext() {
		return mContext;
	}

	/**
	 * Afterwards mContent is null, so getSize and addRow need new content first.
	 */
	public void clearContent() {
		if (mContent != null) {
			mContent.clear();
		}
		mContent = null;
		System.gc();
	}

	/**
	 * Prints column names, dashes and values on three lines, padding each column to the longer of
	 * name and value; for example, key id with value 12345 gives six characters per line.
	 */
	public void prettyPrintRow(int value) {
		HashMap<String, CTValue> map = mContent.get(value);
		Iterator it = map.keySet().iterator();
		StringBuilder pp1 = new StringBuilder();
		StringBuilder pp2 = new StringBuilder();
		StringBuilder pp3 = new StringBuilder();
		while (it.hasNext()) {
			String key = (String) it.next();
			pp1.append(key + " ");
			pp3.append(map.get(key).asString() + " ");
			int i;
			for (i = 0; i < key.length() + 1; i++) {
				pp2.append("-");
			}
			int i1 = key.length();
			int i2 = map.get(key).asString().length();
			if (i1 >= i2) {
				for (i = 0; i < i1 - i2; i++) {
					pp3.append(" ");
				}
			} else {
				for (i = 0; i < i2 - i1; i++) {
					pp1.append(" ");
					pp2.append("-");
				}
			}
		}
		System.out.println(pp1.toString());
		System.out.println(pp2.toString());
		System.out.println(pp3.toString());
		System.out.println();
	}

	public void setListener(ContentListener listener) {
		mListener = listener;
	}

	public void setLoaderCallbacks(android.support.v4.app.LoaderManager.LoaderCallbacks callbacks) {
		mLoaderCallbacks = callbacks;
	}

	/**
	 * The factory name is the runtime class's simple name, for example CustomContent for raw
	 * queries.
	 */
	private void notifyLoadFinished() {
		if (mListener != null) {
			mListener.onLoadFinished(this, this.getClass().getSimpleName());
		}
	}

	private Cursor querySql(String uriString, Integer projectionId,
	                        String select, String[] selectionArgs, String sort) {

		// A null projectionId means no projection, which asks the provider for all columns.
		return querySql(
				uriString,
				(projectionId != null) ? mRes
						.getStringArray(projectionId) : null,
				select, selectionArgs, sort, null);

	}

	private Cursor querySql(String uriString, String[] projection,
	                        String select, String[] selectionArgs, String sort, Object setnull) {

		Cursor cursor = mContext.getContentResolver().query(Uri.parse(uriString),
				projection, select, selectionArgs, sort);

		return cursor;

	}

	/**
	 * Row keys count up from 0 in cursor order; a null or empty cursor yields an empty map, not
	 * null.
	 */
	private HashMap<Integer, HashMap<String, CTValue>> cursorToHashMap(
			Cursor cursor) {

		HashMap<Integer, HashMap<String, CTValue>> result = new HashMap<Integer, HashMap<String, CTValue>>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int i = 0;
				do {
					HashMap<String, CTValue> row = new HashMap<String, CTValue>();
					for (int j = 0; j < cursor.getColumnCount(); j++) {
						String columnName = cursor.getColumnName(j);
						CTValue val;
						// Each column's storage type picks the CTValue type, which parseString
						// later relies on when casting.
						switch (cursor.getType(j)) {
							case Cursor.FIELD_TYPE_NULL:
								val = new CTValue(null, CTValue.NULL);
								break;
							case Cursor.FIELD_TYPE_INTEGER:
								val = new CTValue(cursor.getInt(j),
										CTValue.INTEGER);
								break;
							case Cursor.FIELD_TYPE_FLOAT:
								val = new CTValue(cursor.getDouble(j),
										CTValue.DOUBLE);
								break;
							case Cursor.FIELD_TYPE_STRING:
								val = new CTValue(cursor.getString(j),
										CTValue.STRING);
								break;
							case Cursor.FIELD_TYPE_BLOB:
								val = new CTValue(cursor.getBlob(j),
										CTValue.BLOB);
								break;
							default:
								val = new CTValue(null, CTValue.NULL);
								break;
						}
						row.put(columnName, val);
					}
					result.put(i, row);
					i++;
				} while (cursor.moveToNext());
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * doInBackground fills mContent off the UI thread and onPostExecute notifies the listener on
	 * the UI thread, so rows should be read only after that callback.
	 */
	class QuerySQLTask extends AsyncTask<String, Void, Void> {

		/*
		 * When the task has finished running, notify the listener
		 * that the content has been loaded
		 */
		@Override
		protected void onPostExecute(Void value) {
			notifyLoadFinished();
		}

		/*
		 * Runs the SQL query in a background thread.
		 */
		@Override
		protected Void doInBackground(String... params) {
			/* params comes from the execute() call: params[0] is the sql. */
			getContent(params[0]);
			return null;
		}

	}

	/**
	 * Wraps rows already fetched; it never calls create, so its SQL getters return empty values
	 * and mRes stays null.
	 */
	class RowContent extends Content {

		public RowContent(Activity context, HashMap<String, CTValue> data) {
			// this class is only used to create a Content object with data
			// already selected
			mContext = context;
			HashMap<Integer, HashMap<String, CTValue>> content = new HashMap<Integer, HashMap<String, CTValue>>();
			content.put(0, data);
			setContent(content);
		}


		@Override
		protected void queryArguments(Context context,
		                              HashMap<String,Object> itemMap) {
			//unused
		}

		protected String[] getProjection() {
			return new String[0];
		}

		protected String getTableJoins() {
			return null;
		}

		protected String getWhere() {
			return null;
		}

		protected String getOrderBy() {
			return null;
		}

	}

	/**
	 * Subclasses put query parameters into the item map that queryArguments later reads while the
	 * SQL is built.
	 */
	public static abstract class ContentBundle {

		protected void getItems(HashMap<String, Object> itemMap) {
			// implement this
		}
	}

	public interface ContentListener {
		public void onLoadFinished(Content content, String factoryName);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// The built statement goes in as the selection, with the projection and ordering requested
		// again from the subclass.
		return new CursorLoader(mContext, Uri.parse(String.format(mRes.getString(R.string.sql_uri), mContext.getPackageName())), getProjection(), mSql, null, getOrderBy());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A support CursorLoader is built only so the support-library callbacks get the loader
		// type they expect, registered under the framework loader's id.
		android.support.v4.content.CursorLoader compatLoader = new android.support.v4.content.CursorLoader(mContext, Uri.parse(String.format(mRes.getString(R.string.sql_uri), mContext.getPackageName())), getProjection(), mSql, null, getOrderBy());
		compatLoader.registerListener(loader.getId(), null);
		mLoaderCallbacks.onLoadFinished(compatLoader, cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Same adapter as in onLoadFinished, used for a reset.
		android.support.v4.content.CursorLoader compatLoader = new android.support.v4.content.CursorLoader(mContext, Uri.parse(String.format(mRes.getString(R.string.sql_uri), mContext.getPackageName())), getProjection(), mSql, null, getOrderBy());
		compatLoader.registerListener(loader.getId(), null);
		mLoaderCallbacks.onLoaderReset(compatLoader);
	}

}
