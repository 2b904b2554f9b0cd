/*
 * Stand-in for com.obvavia.memory.MemoryManager, the Obvavia memory helper (not published).
 * Written from its callers: the activities report each step of their life cycle, MainActivity hands
 * in the app's context and switches memory management on, and activityCreate "makes sure
 * MemoryManager has a reference to a context". This version keeps that context, keeps track of the
 * live activities and which of them are visible, and never holds on to a destroyed activity.
 */
package com.obvavia.memory;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public final class MemoryManager {

	/** The context the app works with; set by MainActivity, filled in by activityCreate when empty. */
	public static Context context;

	/** Set by MainActivity: when true the live activities are tracked. */
	public static boolean allowMemoryManage;

	private static final int CREATED = 0;
	private static final int RESUMED = 1;
	private static final int PAUSED = 2;
	private static final int STOPPED = 3;

	/** The live activities and their state; weak, so an activity that never reports its end is not kept. */
	private static final Map<Activity, Integer> sActivities = new WeakHashMap<Activity, Integer>();

	private MemoryManager() {
	}

	public static void activityCreate(Activity activity) {
		if (context == null)
			context = activity;
		setState(activity, CREATED);
	}

	public static void activityResume(Activity activity) {
		if (context == null)
			context = activity;
		setState(activity, RESUMED);
	}

	/** The activity is no longer in the foreground. */
	public static void activityPause(Activity activity) {
		setState(activity, PAUSED);
	}

	/** The activity is no longer visible. */
	public static void activityStop(Activity activity) {
		setState(activity, STOPPED);
	}

	/** The activity is gone: forget it, and move the context off it. May be called twice. */
	public static void activityDestroy(Activity activity) {
		sActivities.remove(activity);
		if (context == activity)
			context = replacementContext(activity);
	}

	private static void setState(Activity activity, int state) {
		if (allowMemoryManage && activity != null)
			sActivities.put(activity, state);
	}

	/** A visible activity if there is one, else any live one, else the application. */
	private static Context replacementContext(Activity destroyed) {
		Activity live = null;
		for (Map.Entry<Activity, Integer> entry : sActivities.entrySet()) {
			if (entry.getKey() == null || entry.getKey().isFinishing())
				continue;
			if (entry.getValue() == RESUMED)
				return entry.getKey();
			if (live == null)
				live = entry.getKey();
		}
		return live != null ? live : destroyed.getApplicationContext();
	}
}
