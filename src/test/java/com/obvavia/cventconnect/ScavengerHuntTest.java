/*
 * Robolectric tests that drive the scavenger hunt screens by clicking the views that show given
 * texts, and check the screens started, the stored settings and the fields posted to a local form
 * server. The form server is started once for the class and shared by every test, so its response
 * list grows from test to test. Each test calls start() first: it resets the hunt helper and
 * registers the media provider that the camera intents' output files need. Texts, clicks and
 * dialogs are read through small helpers at the end, which run the main looper after each click so
 * that posted work has happened before the next assertion.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.activities.ScanCodeActivity;
import com.obvavia.cventconnect.activities.ScavengerIntroActivity;
import com.obvavia.cventconnect.activities.ScavengerListActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentAdmin;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentTextInput;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.scavengerhunt.ScavHuntDetailActivity;
import com.obvavia.cventconnect.scavengerhunt.ScavHuntGameSelectorActivity;
import com.obvavia.cventconnect.scavengerhunt.ScavHuntHomeActivity;
import com.obvavia.cventconnect.scavengerhunt.ScavHuntInfoActivity;
import com.obvavia.cventconnect.scavengerhunt.ScavHuntRegisterActivity;
import com.obvavia.cventconnect.scavengerhunt.ScavHuntUtils;
import com.obvavia.cventconnect.util.ClassUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import formserver.FormServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scavenger hunt from the main menu, against the form server stand-in that the ScavGDocURL setting names
 */
public class ScavengerHuntTest extends AppTestCase {

	/** The field names of the score form (PostScavengerHuntAsyncTask's defaults) */
	private static final String FORM_NAME = "entry.1000003";
	/**
	 * Keys looked up in the maps that lastFormResponse returns: the email field and the posted
	 * score, which arrives as a decimal string such as "8".
	 */
	private static final String FORM_EMAIL = "entry.1000004";
	private static final String FORM_SCORE = "entry.1000007";

	/**
	 * One server for all tests in the class; nothing in this class clears its responses, so
	 * helpers wait for a count of responses rather than for the first one.
	 */
	private static FormServer sFormServer;

	@BeforeClass
	public static void startFormServer() throws Exception {
		// Started before any test so that the score and registration posts have somewhere to go;
		// stopped after the last test.
		sFormServer = new FormServer(FormServer.PORT);
		sFormServer.start();
	}

	@AfterClass
	public static void stopFormServer() {
		sFormServer.stop();
	}

	@Test
	public void firstLaunchShowsTheInfoScreenThenRegistration() throws Exception {
		// A fresh app: the menu's hunt entry first opens the info screen.
		MainActivity main = start();
		Intent intent = tap(main, "Scavenger hunt");
		assertEquals(ScavHuntInfoActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ScavHuntInfoActivity> info = Robolectric.buildActivity(ScavHuntInfoActivity.class, intent).setup();
		assertTrue(texts(info.get().getWindow().getDecorView()).contains("Welcome to the CventConnect Sample Event scavenger hunt!"));
		// Start both opens registration and finishes the info screen.
		assertEquals(ScavHuntRegisterActivity.class.getName(), click(info.get(), "Start").getComponent().getClassName());
		assertTrue(info.get().isFinishing());
		// The info screen is taken through its whole lifecycle before the second tap, which then
		// reaches registration.
		info.pause().stop().destroy();

		// the info screen has been seen: the menu goes to registration
		assertEquals(ScavHuntRegisterActivity.class.getName(), tap(main, "Scavenger hunt").getComponent().getClassName());
	}

	@Test
	public void registrationSavesTheContactSkipsOrChangesIt() throws Exception {
		// Skipping with Later still counts: from then on the menu goes straight to the game
		// selector.
		MainActivity main = start();
		ScavHuntRegisterActivity register = registration(main);
		assertEquals(ScavHuntGameSelectorActivity.class.getName(), click(register, "Later").getComponent().getClassName());
		assertEquals(ScavHuntGameSelectorActivity.class.getName(), tap(main, "Scavenger hunt").getComponent().getClassName());

		// the info screen's button now changes the registration; the form refuses a registration without a name
		ActivityController<ScavHuntInfoActivity> info = Robolectric.buildActivity(ScavHuntInfoActivity.class).setup();
		// the system recreates the screen, as on a rotation: it shows its button once
		info.recreate();
		// The button's text must appear exactly once after the recreation, so the recreated screen
		// must not add a second copy.
		assertEquals(1, Collections.frequency(texts(info.get().getWindow().getDecorView()), "Change registration info"));
		Intent change = click(info.get(), "Change registration info");
		register = Robolectric.buildActivity(ScavHuntRegisterActivity.class, change).setup().get();
		// An empty name with a valid email: the screen stays open and nothing is stored as
		// registered.
		fill(register, "", "ada@example.com");
		click(register, "Register");
		assertFalse(register.isFinishing());
		assertFalse(ScavHuntUtils.getInstance(main).isRegistered());

		// With a name the screen finishes, both values land in the preferences and the
		// registration is posted with the name and email fields.
		fill(register, "Ada", "ada@example.com");
		click(register, "Register");
		assertTrue(register.isFinishing());
		assertTrue(ScavHuntUtils.getInstance(main).isRegistered());
		assertEquals("Ada", SeedPreferences.getSettings(main).getString("ScavengerName", null));
		assertEquals("ada@example.com", SeedPreferences.getSettings(main).getString("ScavengerEmail", null));
		Map<String, String> posted = lastFormResponse(1);
		assertEquals("Ada", posted.get(FORM_NAME));
		assertEquals("ada@example.com", posted.get(FORM_EMAIL));
	}

	@Test
	public void gameSelectorShowsTheGamesAndHomeTheTasksInOrder() throws Exception {
		MainActivity main = start();
		// 3 points for game 7002 before the selector opens, so its row reads 3/9 while game 7001
		// still reads 0/35.
		ScavHuntUtils.getInstance(main).addScoreForGameID(7002, 3);
		click(registration(main), "Later");
		final ScavHuntGameSelectorActivity selector = Robolectric.buildActivity(ScavHuntGameSelectorActivity.class,
				new Intent(main, ScavHuntGameSelectorActivity.class)).setup().get();
		// The games appear after loading; the condition waits for the second game's title.
		idleUntil("the games", new Callable<Boolean>() {
			public Boolean call() {
				return texts(selector.getWindow().getDecorView()).contains("Riverside Trail");
			}
		});
		List<String> games = texts(selector.getWindow().getDecorView());
		// Each game's score is the text listed right after its title.
		assertEquals("0/35", games.get(games.indexOf("Expo Hall Hunt") + 1));
		assertEquals("3/9", games.get(games.indexOf("Riverside Trail") + 1));

		Intent intent = click(selector, "Expo Hall Hunt");
		// The Expo Hall Hunt row carries game id 7001 to the home screen.
		assertEquals(7001, intent.getIntExtra(ScavHuntUtils.INTENT_EXTRA_SCAVHUNT_ID, 0));
		ScavHuntHomeActivity home = Robolectric.buildActivity(ScavHuntHomeActivity.class, intent).setup().get();
		ListView tasks = tasks(home);
		// Only data rows are counted: header and footer views of the list are subtracted.
		assertEquals(3, tasks.getCount() - tasks.getHeaderViewsCount() - tasks.getFooterViewsCount());
		List<String> rows = texts(tasks);
		// The rows are not in id order: 7102 comes first, then 7101, then 7103.
		assertTrue(rows.indexOf("#7102 - Sponsor booth") < rows.indexOf("#7101 - Registration desk"));
		assertTrue(rows.indexOf("#7101 - Registration desk") < rows.indexOf("#7103 - Team photo"));
		assertTrue(texts(home.getWindow().getDecorView()).contains("Your points: 0 / 35"));
	}

	@Test
	public void tasksCompleteByScanTypedCodeOrAdminCodeAndTheScoreIsPosted() throws Exception {
		// Registered first, so every completed task also posts the new score.
		MainActivity main = start();
		ScavHuntRegisterActivity register = registration(main);
		fill(register, "Ada", "ada@example.com");
		click(register, "Register");
		ScavHuntHomeActivity home = Robolectric.buildActivity(ScavHuntHomeActivity.class,
				new Intent(main, ScavHuntHomeActivity.class).putExtra(ScavHuntUtils.INTENT_EXTRA_SCAVHUNT_ID, 7001)).setup().get();

		// typed code: a wrong code is refused, the task's code completes it
		ScavHuntDetailActivity task = task(home, "#7102 - Sponsor booth");
		// A wrong code only shows a mismatch dialog and completes nothing.
		click(task, "Enter the code");
		enterCode("NOPE");
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Code does not match."));
		click(task, "Enter the code");
		enterCode("booth42");
		// The sponsor booth task brings game 7001 to 5 points.
		completeTask(7102, 5);

		// scan: the camera's picture of the task's QR code
		task = task(home, "#7101 - Registration desk");
		// Scanning opens ScanCodeActivity; the scanner's result is built separately by scanPicture
		// and handed back to the task as the answer to that request.
		Intent scan = click(task, "Scan the code");
		assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(task).receiveResult(scan, Activity.RESULT_OK, scanPicture("SH-DESK-7101"));
		// 15 in all, so the registration desk adds 10 to the earlier 5.
		completeTask(7101, 15);

		// a task that requires a photo asks for it first; the admin code completes any task
		task = task(home, "#7103 - Team photo");
		// The photo task shows a list dialog first; its first item starts the camera with an
		// output file.
		click(task, "Take a picture");
		Intent camera = pickFirstItem();
		// Any image at the camera's output path serves as the photo; afterwards the code entry is
		// offered.
		writeQrCode("team photo", new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(task).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(texts(task.getWindow().getDecorView()).contains("Enter the code"));
		// The admin component opens the code dialog, where the game's admin code is accepted for
		// this task.
		views(task.getWindow().getDecorView(), CTComponentAdmin.class).get(0).onAdminActivate();
		enterCode("EXPO-ADMIN");
		// 35 in all, so the team photo adds 20; this matches the 0 / 35 total of the game's three
		// tasks.
		completeTask(7103, 35);
	}

	@Test
	public void aPictureWithoutACodeCancelsTheScan() throws Exception {
		// A blank 64 by 64 image holds no QR code, so the scanner finishes with RESULT_CANCELED
		// instead of a result.
		start();
		ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
		Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
		writeImage(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
	}

	@Test
	public void anUnregisteredPlayersScoreSubmissionRegistersThenPostsTheGamesScore() throws Exception {
		// The player skips registration, then game 7002 gets 8 points.
		MainActivity main = start();
		click(registration(main), "Later");
		ScavHuntUtils.getInstance(main).addScoreForGameID(7002, 8);
		ScavHuntHomeActivity home = Robolectric.buildActivity(ScavHuntHomeActivity.class,
				new Intent(main, ScavHuntHomeActivity.class).putExtra(ScavHuntUtils.INTENT_EXTRA_SCAVHUNT_ID, 7002)).setup().get();
		// Waits for the task list so that the submit button is in place before clicking.
		tasks(home);
		// Unregistered, submitting opens registration; completing it posts the game's stored
		// score, "8".
		Intent intent = click(home, "Submit your score");
		ScavHuntRegisterActivity register = Robolectric.buildActivity(ScavHuntRegisterActivity.class, intent).setup().get();
		fill(register, "Ada", "ada@example.com");
		click(register, "Register");
		assertEquals("8", lastFormResponse(1).get(FORM_SCORE));
	}

	/** A registered player's score post: the form server's answer is reported, and a refused post is not reported as submitted */
	@Test
	public void aScorePostIsReportedOnlyWhenTheFormServerTakesIt() throws Exception {
		// A registered player opens game 7001, whose score is still 0.
		MainActivity main = start();
		ScavHuntRegisterActivity register = registration(main);
		fill(register, "Ada", "ada@example.com");
		click(register, "Register");
		ScavHuntHomeActivity home = Robolectric.buildActivity(ScavHuntHomeActivity.class,
				new Intent(main, ScavHuntHomeActivity.class).putExtra(ScavHuntUtils.INTENT_EXTRA_SCAVHUNT_ID, 7001)).setup().get();
		tasks(home);
		click(home, "Submit your score");
		// The post must finish before its dialog is read.
		finishQueuedTasks();
		Dialog submitted = ShadowDialog.getLatestDialog();
		assertTrue(texts(submitted.getWindow().getDecorView()).contains("Your score has been submitted!"));
		click(submitted.getWindow().getDecorView(), "OK");

		SeedPreferences settings = SeedPreferences.getSettings(main);
		// The post URL is rewritten from formResponse to closedForm, so the next post goes to a
		// path the form server does not take.
		settings.edit().putString("ScavGDocURL", settings.getString("ScavGDocURL", "").replace("formResponse", "closedForm")).commit();
		click(home, "Submit your score");
		finishQueuedTasks();
		// OK closed the first dialog and the refused post opens no new one, so the latest dialog
		// is not showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void legacyScreensReachTheInfoRegistrationAndTaskScreens() throws Exception {
		MainActivity main = start();
		// Makes instance 1 current, so that the launch below runs with that instance's settings.
		Cursor c = Instance.getInstanceCursor(main, 1);
		c.moveToFirst();
		Instance.getInstanceFromCursor(c).setAsCurrentInstance(SeedPreferences.getSettings(main));
		c.close();
		startedActivities();
		// Class code 118 on the legacy launcher starts ScavengerIntroActivity.
		ClassUtils.launchClass(main, SeedPreferences.getSettings(main), main.getSupportFragmentManager(), 118, -1, "Scavenger hunt", null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ScavengerIntroActivity.class.getName(), intent.getComponent().getClassName());
		ScavengerIntroActivity intro = Robolectric.buildActivity(ScavengerIntroActivity.class, intent).setup().get();
		// The legacy intro links into the new info and registration screens.
		assertEquals(ScavHuntInfoActivity.class.getName(), click(intro, "Prizes").getComponent().getClassName());
		assertEquals(ScavHuntRegisterActivity.class.getName(), click(intro, "Register").getComponent().getClassName());

		// Start opens the legacy list, whose rows load later; the condition waits for the Welcome
		// desk row.
		final ScavengerListActivity list = Robolectric.buildActivity(ScavengerListActivity.class, click(intro, "Start")).setup().get();
		idleUntil("the legacy list", new Callable<Boolean>() {
			public Boolean call() {
				return texts(list.getWindow().getDecorView()).contains("Welcome desk");
			}
		});
		Intent item = click(list, "Welcome desk");
		// A legacy row still opens the new task screen with a code entry.
		assertEquals(ScavHuntDetailActivity.class.getName(), item.getComponent().getClassName());
		ScavHuntDetailActivity task = Robolectric.buildActivity(ScavHuntDetailActivity.class, item).setup().get();
		assertTrue(texts(task.getWindow().getDecorView()).contains("Enter the code"));
		assertTrue(texts(task.getWindow().getDecorView()).contains("Welcome desk"));
		// the points in the unit texts of the list's game
		assertTrue(texts(task.getWindow().getDecorView()).contains("2 pts"));
	}

	// <helpers>

	/**
	 * Starts the app; the hunt's helper is a singleton that a test's app must not share with the previous test's, and
	 * the camera intent needs the device's media provider
	 */
	private static MainActivity start() throws Exception {
		MainActivity main = startApp();
		// The extra argument true is passed on every start, so each test's app gets its own
		// helper.
		ScavHuntUtils.getInstance(main, true);
		// Registered under the media store's authority, so media calls from the app reach
		// MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		return main;
	}

	/** The device's media provider, as far as a camera intent's output file needs it: the scanned file keeps its uri */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Through the info screen to the registration screen, as a first-time player goes */
	private static ScavHuntRegisterActivity registration(MainActivity main) throws Exception {
		// The first tap opens the info screen, which is shown and destroyed so that the second tap
		// reaches registration.
		Robolectric.buildActivity(ScavHuntInfoActivity.class, tap(main, "Scavenger hunt")).setup().pause().stop().destroy();
		return Robolectric.buildActivity(ScavHuntRegisterActivity.class, tap(main, "Scavenger hunt")).setup().get();
	}

	private static void fill(ScavHuntRegisterActivity register, String name, String email) {
		// The name field is taken to be the first text input found and the email the second.
		List<CTComponentTextInput> inputs = views(register.getWindow().getDecorView(), CTComponentTextInput.class);
		inputs.get(0).getInput().setText(name);
		inputs.get(1).getInput().setText(email);
	}

	/** The home screen's task list once its loaders have filled it */
	private static ListView tasks(final ScavHuntHomeActivity home) throws Exception {
		// Ready once the first ListView has at least one child view, that is, a row was laid out.
		idleUntil("the tasks", new Callable<Boolean>() {
			public Boolean call() {
				List<ListView> lists = views(home.getWindow().getDecorView(), ListView.class);
				return !lists.isEmpty() && lists.get(0).getChildCount() > 0;
			}
		});
		return views(home.getWindow().getDecorView(), ListView.class).get(0);
	}

	private static ScavHuntDetailActivity task(ScavHuntHomeActivity home, String row) throws Exception {
		// Waits for the rows first, so that click can find the row's text.
		tasks(home);
		return Robolectric.buildActivity(ScavHuntDetailActivity.class, click(home, row)).setup().get();
	}

	/** Types the code into the code dialog and confirms it */
	private static void enterCode(String code) {
		// The code dialog is the latest dialog; its first text input takes the code and OK
		// confirms it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		views(dialog.getWindow().getDecorView(), CTComponentTextInput.class).get(0).getInput().setText(code);
		click(dialog.getWindow().getDecorView(), "OK");
	}

	/** The task is marked completed and the game's score grows; confirming posts the registered player's score */
	private static void completeTask(int id, int score) throws Exception {
		// The completion dialog must be up before anything else is checked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("You've completed this task!"));
		Context context = RuntimeEnvironment.getApplication();
		// Reads the task's Completed column through the app's content provider; a completed task
		// has 1.
		Cursor c = context.getContentResolver().query(Uri.parse("content://com.obvavia.cventconnect/scavengeritems/" + id),
				new String[] { "Completed" }, null, null, null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		// The score argument is game 7001's running total, so this helper fits only tasks of that
		// game.
		assertEquals(score, ScavHuntUtils.getInstance(context).getScoreForGameID(7001));
		// The count is taken before OK, so the wait below ends on the post this OK causes; for
		// example, with N responses so far it waits for N + 1 and expects the last one to carry
		// the score, such as "5".
		int responses = sFormServer.responses().size();
		click(dialog.getWindow().getDecorView(), "OK");
		assertEquals(String.valueOf(score), lastFormResponse(responses + 1).get(FORM_SCORE));
	}

	/** The scanner's answer to a camera picture of a QR code */
	private static Intent scanPicture(String code) throws Exception {
		// A separate scanner screen: its first started activity must be the image capture request.
		ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
		Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The QR code is written where the camera would have saved its picture, then the picture
		// is reported as taken.
		writeQrCode(code, new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		// A readable code finishes the scanner with RESULT_OK; its result intent is what a task
		// screen receives.
		return shadowOf(scan).getResultIntent();
	}

	private static void writeQrCode(String text, File file) throws Exception {
		// A 200 by 200 matrix, the same size as the image, so each pixel maps to one matrix cell.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				// Set cells are painted black and the others white.
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		writeImage(image, file);
	}

	private static void writeImage(BufferedImage image, File file) throws Exception {
		// The output file's directory may not exist yet, so it is created before writing.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
	}

	/** Picks the first item of the latest list dialog; returns the activity it started for a result */
	private static Intent pickFirstItem() {
		// Works only when the latest dialog is a platform AlertDialog; any other type fails the
		// cast.
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(0);
		// The item's handler runs on the main looper, which must be idle before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Waits until the server holds at least count responses and returns the last one; since the
	 * list is shared, count 1 is met by any earlier post too.
	 */
	private static Map<String, String> lastFormResponse(final int count) throws Exception {
		idleUntil("the form post", new Callable<Boolean>() {
			public Boolean call() {
				return sFormServer.responses().size() >= count;
			}
		});
		List<Map<String, String>> responses = sFormServer.responses();
		return responses.get(responses.size() - 1);
	}

	/** Clicks the clickable view that shows the text; returns the activity it started, if any */
	private static Intent click(Activity activity, String text) {
		// Returns the next activity started anywhere in the app after the click, or null when none
		// was started.
		click(activity.getWindow().getDecorView(), text);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void click(View root, String text) {
		// Uses the first TextView whose whole text equals the given text.
		for (View view : views(root, TextView.class)) {
			if (text.equals(((TextView) view).getText().toString())) {
				// Climbs from the text to the nearest ancestor that has a click listener, stopping
				// at a list row or at the root.
				while (!view.hasOnClickListeners() && !(view.getParent() instanceof ListView) && view.getParent() instanceof View) {
					view = (View) view.getParent();
				}
				// For a list row the list's item click is used, with the row's position and id, so
				// the list's item listener gets the click.
				if (view.getParent() instanceof ListView) {
					ListView list = (ListView) view.getParent();
					int position = list.getPositionForView(view);
					list.performItemClick(view, position, list.getItemIdAtPosition(position));
				} else {
					view.performClick();
				}
				// Runs the work the click posted before returning.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// No matching text: the error lists every text under the root.
		throw new AssertionError("Nothing shows " + text + " in " + texts(root));
	}

	/**
	 * Collects the texts of all TextViews under the view, in the order views returns them.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		for (TextView text : views(view, TextView.class)) {
			texts.add(text.getText().toString());
		}
		return texts;
	}
}
