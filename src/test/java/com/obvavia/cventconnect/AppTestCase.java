package com.obvavia.cventconnect;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.asynctasks.UpdateUserDataTotalsAsyncTask;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does (EventApplication, then MainActivity from the manifest), against the content
 * server stand-in on 127.0.0.1 that the sample event's CloudDirectory names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static ContentServer sServer;

	/** MainActivity replaces the JVM-wide handler of uncaught exceptions; each test gets the runner's back */
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

	@Before
	public void keepUncaughtExceptionHandler() {
		mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void restoreUncaughtExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
	}

	/**
	 * The user data totals were last downloaded long ago: 15 minutes before the task's clock, which counts from the
	 * device's start, so that the task's throttle lets the lists' first download run however long the machine has been on
	 */
	@Before
	public void downloadedUserDataTotalsLongAgo() {
		SeedPreferences.getGlobalSettings(RuntimeEnvironment.getApplication()).edit().putLong(UpdateUserDataTotalsAsyncTask.SETTINGS_KEY_LAST_SUCCESSFUL_RUN,
				new TotalsClock().now() - UpdateUserDataTotalsAsyncTask.DEFAULT_MINUTES_BETWEEN_UPDATES * 60000L).commit();
	}

	/** The user data totals task's clock */
	protected static class TotalsClock extends UpdateUserDataTotalsAsyncTask {
		public TotalsClock() {
			super(RuntimeEnvironment.getApplication());
		}

		public long now() {
			return getCurrentTime();
		}
	}

	/** A test's background tasks must not run on into the next test's app: AsyncTask's serial executor outlives the test */
	@After
	public void finishTheTestsQueuedTasks() throws Exception {
		finishQueuedTasks();
	}

	@BeforeClass
	public static void startContentServer() throws Exception {
		sServer = new ContentServer(new File("target/contentserver"), ContentServer.PORT);
		sServer.start();
	}

	@AfterClass
	public static void stopContentServer() {
		sServer.stop();
	}

	/** Runs the main thread's queued work until the condition holds, while background tasks work */
	protected static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Waits until the tasks queued so far on AsyncTask's serial executor have run and posted their results */
	protected static void finishQueuedTasks() throws Exception {
		final AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		idleUntil("the queued tasks", new Callable<Boolean>() {
			public Boolean call() {
				return marker.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
	}

	protected static File skinFolder() {
		return FileUtils.getCacheDirectory(EventApplication.getContext(), "skins", EventApplication.getClientEventID(), true, true);
	}

	/** On the first start NoSkinDialogFragment downloads the skin, then MainActivity restarts itself: returns the restarted one */
	protected static MainActivity startApp() throws Exception {
		final MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil("the skin", new Callable<Boolean>() {
			public Boolean call() {
				return first.isFinishing();
			}
		});
		assertTrue(startedActivities().contains(MainActivity.class.getName()));
		return startMainActivity(first.getIntent());
	}

	protected static MainActivity startMainActivity(Intent intent) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The class names of the activities started since the last call */
	protected static List<String> startedActivities() {
		List<String> started = new ArrayList<String>();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
		}
		return started;
	}

	/** Taps the main menu item of that name; returns the last activity intent that it started */
	protected static Intent tap(MainActivity main, String name) {
		startedActivities();
		for (CTComponentImage item : menuItems(main.findViewById(R.id.main_fragment_container))) {
			if (name.equals(((ContentValues) item.getTag()).getAsString("Name"))) {
				item.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return lastStarted();
			}
		}
		throw new AssertionError("No menu item " + name);
	}

	/** The last activity intent started since the last call */
	protected static Intent lastStarted() {
		Intent intent, last = null;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			last = intent;
		}
		return last;
	}

	/** The views of that type under the view (the view itself included), in layout order */
	protected static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Touches the view at that height, then lets it lay out again */
	protected static void touch(View view, int action, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		if (action != MotionEvent.ACTION_UP) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The main menu grid's items, each tagged with its MenuItems row */
	protected static List<CTComponentImage> menuItems(View view) {
		List<CTComponentImage> items = new ArrayList<CTComponentImage>();
		if (view instanceof CTComponentImage && view.getTag() instanceof ContentValues) {
			items.add((CTComponentImage) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				items.addAll(menuItems(((ViewGroup) view).getChildAt(i)));
			}
		}
		return items;
	}
}
