/*
 * Creates Content objects and starts their queries, either from raw SQL pieces or by loading a
 * Content subclass by its simple name from the contentfactory package under the app's package
 * name. Each path sets the listener or loader callbacks before calling create, because create
 * reads them to choose between a loader, a background task or a synchronous query. A class that
 * cannot be found or instantiated prints a stack trace, and the method yields null or does
 * nothing.
 */
package com.obvavia.cventconnect.factories;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.LoaderManager;

import com.obvavia.cventconnect.factories.contentfactory.Content;

public class ContentFactory {

	/**
	 * A non-null listener makes the query run in the background, so the returned object may still
	 * hold no rows when this returns; the bundle adds no query items.
	 */
	public static Content getCustomContent(Activity c, Content.ContentListener listener, String[] projection, String joins, String where, String order) {
		final Activity context = c;
		CustomContent factory = new CustomContent();
		factory.setProjections(projection);
		factory.setTables(joins);
		factory.setWhere(where);
		factory.setOrder(order);
		factory.setListener(listener);
		factory.create(context, (listener != null), new CustomContent.CustomInterface() {

			@Override
			public void getVoid() {
			}
		});
		return factory;
	}

	static public Content getContent(Activity c, String contentClassSimpleName, Content.ContentListener listener, Content.ContentBundle bundle) {
		String className = String.format(ContentFactory.getClassName(c), contentClassSimpleName);
		Content factory;
		try {
			factory = getContent(c, Class.forName(className), listener, bundle);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			factory = null;
		}
		return factory;
	}

	static public Content getContent(Activity c, Class<?> contentClass, Content.ContentListener listener, Content.ContentBundle bundle) {
		Content content = null;
		if (contentClass != null) {
			try {
				content = (Content) contentClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		if (contentClass != null && content != null) {
			content.setListener(listener);
			content.create(c, listener != null, bundle);
		} else {
			content = null;
		}
		return content;
	}

	/**
	 * Returns nothing: results arrive only through the given callbacks, which create uses to start
	 * a loader under loaderId.
	 */
	static public void getContent(Activity context, String contentClassSimpleName, LoaderManager.LoaderCallbacks<Cursor> callbacks, int loaderId, Content.ContentBundle bundle) {
		Content factory = null;
		Class<?> contentClass = null;
		String className = String.format(ContentFactory.getClassName(context), contentClassSimpleName);
		try {
			contentClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (contentClass != null) {
			try {
				factory = (Content) contentClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		if (contentClass != null && factory != null) {
			factory.setLoaderCallbacks(callbacks);
			factory.create(context, callbacks != null, loaderId, bundle);
		}
	}

	/**
	 * Yields a format string; for example, package a.b gives a.b.factories.contentfactory.%1$s,
	 * which becomes a.b.factories.contentfactory.Foo for the name Foo.
	 */
	private static String getClassName(Context c) {
		StringBuilder strbuilder = new StringBuilder(c.getPackageName());
		strbuilder.append(".factories");
		strbuilder.append(".contentfactory.");
		strbuilder.append("%1$s");
		return strbuilder.toString();
	}

}
