/*
 * Exercises the photo booth from the gallery through the editor to the finished photo, and its
 * pack store, against the local test server. openPhotoBooth sets the two GeneralFlags bits, opens
 * the booth from the main menu and waits until the store's packs are merged into the booth's
 * assets.json. file and read then inspect the booth's folder. Because the pages' JavaScript does
 * not run, prompt and saveEditedPhoto hand the app the messages a page would send, and the loaded
 * URLs and HTML are read back through the WebView's shadow. takePhoto and returnResult stand in
 * for the camera or the picker: they write an image file and hand back a result through the
 * activity's lifecycle.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.activities.PhotoEditActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.photoflair.controls.PfButtonView;
import com.obvavia.cventconnect.photoflair.controls.PfImageView;
import com.obvavia.cventconnect.photoflair.controls.PfScaledImageView;
import com.obvavia.cventconnect.photoflair.controls.PfSeedWebView;
import com.obvavia.cventconnect.photoflair.controls.PfStoreButtonView;
import com.obvavia.cventconnect.photoflair.enums.PhotoFlairFragType;
import com.obvavia.cventconnect.photoflair.store.StorePackBarView;
import com.obvavia.cventconnect.photoflair.store.StorePackView;
import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The photo booth (PhotoFlair) from the main menu's 'Photo booth' item. Its pages' JavaScript does not run here:
 * the tests send what the pages send (prompts and the finished image's alert) to the pages' WebChromeClient.
 */
public class PhotoFlairTest extends AppTestCase {

	/** GeneralFlags bits PFStoreEnabled and PFStockPhotosEnabled */
	private static final int STORE = 1 << 18, STOCK_PHOTOS = 1 << 19;

	/** Opens the photo booth with just these of the two flags on, and waits until it has merged the store's assets0.json */
	private static ActivityController<PhotoEditActivity> openPhotoBooth(int flags) throws Exception {
		MainActivity main = startApp();
		SeedPreferences settings = SeedPreferences.getSettings(main);
		// & binds tighter than |, so both bits are cleared first and then flags is set. Worked
		// example: a seeded 262149 (262144 plus 5) with flags 524288 gives 5, then 524293. Every
		// other bit is left untouched.
		settings.edit().putInt("GeneralFlags", settings.getInt("GeneralFlags", 0) & ~(STORE | STOCK_PHOTOS) | flags).commit();
		Intent intent = tap(main, "Photo booth");
		// The menu item must lead straight to the booth screen.
		assertEquals(PhotoEditActivity.class.getName(), intent.getComponent().getClassName());
		final ActivityController<PhotoEditActivity> booth = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup();
		idleUntil("the store's packs in assets.json", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polls until the party-stickers pack appears in the file, which shows the merge
				// has finished. read yields empty text until the file exists.
				return read(file(booth.get(), "scripts/assets.json")).contains("party-stickers");
			}
		});
		return booth;
	}

	/** A file of the photo booth's folder */
	private static File file(Activity booth, String path) {
		// Paths are relative to the booth's cache folder from PfFileUtils, the same base that the
		// file checks below expect the app to unpack into.
		return new File(PfFileUtils.getCacheDirectory(booth, PfFileUtils.getPfBaseFolder(), false), path);
	}

	private static String read(File file) throws Exception {
		// A missing file or a directory reads as an empty string rather than throwing, so waits
		// can poll before the file is written.
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static View screen(PhotoEditActivity booth) {
		// The current fragment's root view. The fragment behind it changes as the booth moves
		// between its gallery, editor, store and complete screens.
		return ((Fragment) booth.getFragment()).getView();
	}

	private static WebView page(PhotoEditActivity booth) {
		// Matches the exact class, so a subclass of PfSeedWebView is not picked, and the first
		// match is taken as the page.
		return viewsOfExactly(screen(booth), PfSeedWebView.class).get(0);
	}

	/** Sends the page's prompt to the app, as the page's JavaScript does */
	private static void prompt(PhotoEditActivity booth, String message) {
		WebView page = page(booth);
		// The url and the default value are null and empty. Idling afterwards runs whatever the
		// app posts in response.
		shadowOf(page).getWebChromeClient().onJsPrompt(page, null, message, "", pageResult());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the page waits on while the app handles its prompt or alert */
	private static JsPromptResult pageResult() {
		// The receiver does nothing, so whether the app confirms or cancels the result has no
		// effect on the test.
		return new JsPromptResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
			}
		});
	}

	/** The views of exactly that class under root */
	private static <T extends View> List<T> viewsOfExactly(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Uses getClass equality, not instanceof: a view whose class only extends type is skipped,
		// so each list holds just the exact kind.
		if (root.getClass() == type) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// Depth first in child order, so index 0 is the first such view in layout order.
				found.addAll(viewsOfExactly(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	private static View withText(View root, String text) {
		// Exact text match. Returns the first TextView found depth first, or null when none
		// matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank image of the asked size. The tests give each source a different size (40 by 30
		// from the camera, 20 by 20 in the gallery, 50 by 50 from the picker, 30 by 30 from the
		// editor), so a later width tells which image arrived.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Waits until the download that the last tap started closes its progress modal */
	private static void awaitDownload() throws Exception {
		// The modal is captured before waiting, so a dialog shown later cannot replace the one
		// being watched. It must already be open.
		final Dialog modal = ShadowDialog.getLatestDialog();
		assertTrue(modal.isShowing());
		idleUntil("the download", new Callable<Boolean>() {
			public Boolean call() {
				return !modal.isShowing();
			}
		});
	}

	/** Another app's result, handed back as Android does: the booth stopped while that app ran */
	private static void returnResult(ActivityController<PhotoEditActivity> booth, Intent request, Intent result) {
		// Android delivers a result to a stopped activity while it restarts, before onResume, so
		// the booth goes through pause, stop and restart first.
		booth.pause().stop().restart();
		shadowOf(booth.get()).receiveResult(request, Activity.RESULT_OK, result);
		booth.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The gallery's take-a-picture button, then the camera's photo: the editor opens with it */
	private static PhotoEditActivity takePhoto(ActivityController<PhotoEditActivity> controller) throws Exception {
		PhotoEditActivity booth = controller.get();
		// The gallery's first exact PfImageView is the take-a-picture button.
		viewsOfExactly(screen(booth), PfImageView.class).get(0).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(booth).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs, so the 40 by 30 PNG is written to the path the camera was asked to save
		// to. The result data is null, so the app has to find the photo at that path.
		Files.write(new File(output.getPath()).toPath(), png(40, 30));
		returnResult(controller, camera.intent, null);
		assertEquals(PhotoFlairFragType.EDITOR, booth.getFragment().getFragType());
		return booth;
	}

	/** The editor's page hands its finished image over as it does on saveImage */
	private static void saveEditedPhoto(PhotoEditActivity booth) {
		// The page asks to save, and the app answers by loading a script that alerts the image.
		prompt(booth, "http://obvavia/action/saveImage");
		assertEquals("javascript:alert(CT.getImage())", shadowOf(page(booth)).getLastLoadedUrl());
		WebView page = page(booth);
		// The alert carries a 30 by 30 image as a base64 PNG data URL, which the app takes as the
		// finished photo.
		shadowOf(page).getWebChromeClient().onJsAlert(page, null, "data:image/png;base64," + Base64.encodeToString(png(30, 30), Base64.NO_WRAP),
				pageResult());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PhotoFlairFragType.COMPLETE, booth.getFragment().getFragType());
	}

	@Test
	public void theGalleryUnpacksItsPagesAndStarterPackOnceMergesTheStoreAndListsTheSavedPhotos() throws Exception {
		ActivityController<PhotoEditActivity> controller = openPhotoBooth(STORE);
		PhotoEditActivity booth = controller.get();
		// The first opening unpacked the pages and the starter sticker pack into the booth's
		// folder.
		assertTrue(file(booth, "photoflair.html").isFile());
		assertTrue(file(booth, "images/stickers/starter-stickers/star.png").isFile());
		// the starter stickers' update waits in the queue; the new packs are in the store
		String queue = read(file(booth, "scripts/download_queue.json"));
		// The starter pack's update is queued, while party-stickers, which is new in the store, is
		// not. That makes the button's update count 1.
		assertTrue(queue, queue.contains("starter-stickers") && !queue.contains("party-stickers"));
		PfStoreButtonView store = viewsOfExactly(screen(booth), PfStoreButtonView.class).get(0);
		assertEquals(View.VISIBLE, store.getVisibility());
		assertEquals("1", store.mUpdateNum.getText().toString());

		// Writing a photo into galleryPhotos and then pausing and resuming makes the gallery
		// rebuild its list.
		file(booth, "galleryPhotos").mkdir();
		Files.write(file(booth, "galleryPhotos/1000.jpg").toPath(), png(20, 20));
		controller.pause().resume();
		// gallery.json is a script that calls getGalleryJSON with one entry per photo, whose thumb
		// path is relative to the booth folder.
		assertEquals("getGalleryJSON([{\"thumb\":\"galleryPhotos/1000.jpg\"}]);", read(file(booth, "scripts/gallery.json")));
		String gallery = shadowOf(page(booth)).getLastLoadDataWithBaseURL().data;
		// The reloaded page refers to the list with a cachebuster parameter in its URL.
		assertTrue(gallery, gallery.contains("scripts/gallery.json?bt=1&cachebuster="));
		// Picking the 20-pixel gallery photo opens the complete screen directly, not the editor.
		prompt(booth, "http://obvavia/action/pickGalleryImage?file=1000.jpg");
		assertEquals(PhotoFlairFragType.COMPLETE, booth.getFragment().getFragType());
		assertEquals(20, booth.getSelectedImage().getWidth());
		// recreated by the system, as on a rotation, the picked photo's screen writes no new photo
		controller.recreate();
		// After recreating the complete screen, galleryPhotos must still hold a single file:
		// showing the picked photo writes nothing.
		assertEquals(1, file(booth, "galleryPhotos").list().length);

		// opened again, the booth keeps what it unpacked the first time
		Files.write(file(booth, "stock.html").toPath(), "kept".getBytes());
		// stock.html was just overwritten with known text, so if the second opening unpacked the
		// pages again, that text would be replaced.
		PhotoEditActivity again = Robolectric.buildActivity(PhotoEditActivity.class, booth.getIntent()).setup().get();
		idleUntil("the gallery", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Waits until the gallery fragment has its view before the file is read.
				return again.getFragment() != null && screen(again) != null;
			}
		});
		assertEquals("kept", read(file(again, "stock.html")));
	}

	@Test
	public void aPhotoTakenOrPickedOpensInTheEditor() throws Exception {
		ActivityController<PhotoEditActivity> controller = openPhotoBooth(0);
		PhotoEditActivity booth = takePhoto(controller);
		String editor = shadowOf(page(booth)).getLastLoadDataWithBaseURL().data;
		// The editor's HTML embeds the current photo as a JPEG data URL built from the base64 the
		// booth keeps.
		assertTrue(editor.contains("src=\"data:image/jpeg;base64," + booth.getCurrentBase64() + "\""));
		// No ps=1 in the base URL here. A stock photo's editor gets it, as the stock photo test
		// shows.
		assertFalse(shadowOf(page(booth)).getLastLoadDataWithBaseURL().baseUrl.contains("ps=1"));

		// back to the gallery through the start-over question, then a photo picked from the device's photos
		booth.onBackPressed();
		// Back asks whether to start over. Its Yes button is found by its text, and idling lets
		// the return to the gallery finish.
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PhotoFlairFragType.GALLERY, booth.getFragment().getFragType());
		// The second PfImageView picks a photo from the device's photos.
		viewsOfExactly(screen(booth), PfImageView.class).get(1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(booth).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		final File picked = file(booth, "picked.png");
		Files.write(picked.toPath(), png(50, 50));
		Uri uri = Uri.parse("content://photos/7");
		// The fake cursor answers every column with the picked file's path, so whatever column the
		// app reads for the content URI, it gets that file.
		shadowOf(booth.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return 0;
			}

			public String getString(int column) {
				return picked.getPath();
			}

			public void close() {
			}
		});
		returnResult(controller, pick.intent, new Intent().setData(uri));
		assertEquals(PhotoFlairFragType.EDITOR, booth.getFragment().getFragType());
		// The editor works on the picked file itself.
		assertEquals(picked, booth.getImageFile());
	}

	@Test
	public void aStockPhotoOpensInTheEditorUncropped() throws Exception {
		PhotoEditActivity booth = openPhotoBooth(STOCK_PHOTOS).get();
		PfButtonView stock = viewsOfExactly(screen(booth), PfButtonView.class).get(0);
		// With only STOCK_PHOTOS on, the gallery's first button is the stock photo one.
		assertEquals("Choose a photo of the venue", stock.getText().toString());
		stock.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PhotoFlairFragType.STOCKPHOTOS, booth.getFragment().getFragType());
		assertTrue(shadowOf(page(booth)).getLastLoadDataWithBaseURL().baseUrl.endsWith("/stock.html?bt=1"));

		// bank names the pack and the file. The editor opens that file under images/stockPhotos,
		// and the page's base URL gains ps=1.
		prompt(booth, "http://obvavia/action/pickStockImage?bank=starter-photos/venue.png");
		assertEquals(PhotoFlairFragType.EDITOR, booth.getFragment().getFragType());
		assertEquals(file(booth, "images/stockPhotos/starter-photos/venue.png"), booth.getImageFile());
		assertTrue(shadowOf(page(booth)).getLastLoadDataWithBaseURL().baseUrl.endsWith("/photoflair.html?bt=1&ps=1"));
	}

	@Test
	public void theEditorDropsStickersAndFramesUndoesAndHandsTheImageOn() throws Exception {
		PhotoEditActivity booth = takePhoto(openPhotoBooth(0));
		// The expected payload is the sticker file's exact bytes, base64-encoded without line
		// breaks.
		String star = Base64.encodeToString(Files.readAllBytes(file(booth, "images/stickers/starter-stickers/star.png").toPath()), Base64.NO_WRAP);
		prompt(booth, "http://obvavia/action/getSticker?pack=starter-stickers/star.png");
		assertEquals("javascript:CT.dropSticker('data:image/png;base64," + star + "');", shadowOf(page(booth)).getLastLoadedUrl());
		prompt(booth, "http://obvavia/action/getFrame?pack=starter-frames/border.png");
		// Only the prefix is checked for the frame. Its bytes are not compared.
		assertTrue(shadowOf(page(booth)).getLastLoadedUrl().startsWith("javascript:CT.dropFrame('data:image/png;base64,"));

		// with something dropped, the page turns on the undo item, which resets the page's canvas
		List<CTComponentActionBarButton> before = viewsOfExactly(booth.getWindow().getDecorView(), CTComponentActionBarButton.class);
		// pageState/1 tells the app that the canvas has something on it.
		prompt(booth, "http://obvavia/action/pageState/1");
		shadowOf(Looper.getMainLooper()).idle();
		List<CTComponentActionBarButton> undo = viewsOfExactly(booth.getWindow().getDecorView(), CTComponentActionBarButton.class);
		// Removing the buttons that were present before leaves the ones pageState/1 added. There
		// must be exactly one, the undo item.
		undo.removeAll(before);
		assertEquals(1, undo.size());
		// The click goes to the button's icon.
		undo.get(0).getComponentIcon().performClick();
		assertEquals("javascript:CT.resetCanvas()", shadowOf(page(booth)).getLastLoadedUrl());

		saveEditedPhoto(booth);
		// The completed image is the 30-pixel one sent in the alert.
		assertEquals(30, booth.getCurrentCompletedImage().getWidth());
	}

	@Test
	public void theCompleteScreenSavesSharesAndDeletesThePhoto() throws Exception {
		PhotoEditActivity booth = takePhoto(openPhotoBooth(0));
		saveEditedPhoto(booth);
		// Saving wrote exactly one photo into galleryPhotos.
		File[] saved = file(booth, "galleryPhotos").listFiles();
		assertEquals(1, saved.length);
		List<PfImageView> buttons = viewsOfExactly(screen(booth), PfImageView.class);

		buttons.get(0).performClick();
		// Sharing goes through a chooser whose EXTRA_INTENT wraps the ACTION_SEND.
		Intent share = shadowOf(booth).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("My photo from the CventConnect Sample Event", share.getStringExtra(Intent.EXTRA_TEXT));
		// The stream is the saved file's own URI.
		assertEquals(Uri.fromFile(saved[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// The third button deletes, but only after confirmation: the file survives until Yes is
		// clicked.
		buttons.get(2).performClick();
		assertTrue(saved[0].exists());
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(saved[0].exists());
		assertEquals(PhotoFlairFragType.GALLERY, booth.getFragment().getFragType());
	}

	@Test
	public void theStoreListsThePacksAndDownloadsOneOrAllUpdates() throws Exception {
		final PhotoEditActivity booth = openPhotoBooth(STORE).get();
		viewsOfExactly(screen(booth), PfStoreButtonView.class).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PhotoFlairFragType.STORE, booth.getFragment().getFragType());
		StorePackBarView bar = viewsOfExactly(screen(booth), StorePackBarView.class).get(0);
		// The pack bar has five children.
		assertEquals(5, bar.getNumPackbarChildren());

		StorePackView party = null;
		for (StorePackView pack : viewsOfExactly(bar, StorePackView.class)) {
			// Packs are told apart by their unique id. If none matches, party stays null, withText
			// returns null and the assertNotNull below fails.
			if ("party-stickers".equals(pack.getUniqueID())) {
				party = pack;
			}
		}
		// The pack's price label is shown on its card.
		assertNotNull(withText(party, "$0.99"));
		final PfScaledImageView icon = viewsOfExactly(party, PfScaledImageView.class).get(0);
		// The icon loads from the test server afterwards, so it is waited for before the pack is
		// opened.
		idleUntil("the pack's icon from the store", new Callable<Boolean>() {
			public Boolean call() {
				return icon.getDrawable() != null;
			}
		});
		party.performClick();
		// Opening the pack shows its detail with the pack's name, and that screen's first button
		// starts the download.
		assertNotNull(withText(screen(booth), "Party Stickers"));
		viewsOfExactly(screen(booth), PfButtonView.class).get(0).performClick();
		awaitDownload();
		// The new pack's file arrives and the booth stays on the store screen.
		assertTrue(file(booth, "images/stickers/party-stickers/hat.png").isFile());
		assertEquals(PhotoFlairFragType.STORE, booth.getFragment().getFragType());

		// the starter stickers' update is still queued: the action bar offers to update all
		withText(booth.getWindow().getDecorView(), "Update All").performClick();
		// Update All downloads the queued starter update, which brings a file the starter pack
		// lacked before.
		awaitDownload();
		assertTrue(file(booth, "images/stickers/starter-stickers/balloon.png").isFile());
		// Once the queue is emptied, the Update All item disappears.
		assertNull(withText(booth.getWindow().getDecorView(), "Update All"));
	}

	@Test
	public void withTheStoreOffTheGalleryButtonDownloadsTheNewPacks() throws Exception {
		final PhotoEditActivity booth = openPhotoBooth(0).get();
		PfStoreButtonView button = viewsOfExactly(screen(booth), PfStoreButtonView.class).get(0);
		// Even with the store off, the gallery button shows while new packs exist.
		assertEquals(View.VISIBLE, button.getVisibility());
		assertNotNull(withText(button, "New stickers available!"));
		button.performClick();
		awaitDownload();
		// One click downloads both new packs and the queued starter update.
		assertTrue(file(booth, "images/frames/party-frames/confetti.png").isFile());
		assertTrue(file(booth, "images/stickers/party-stickers/hat.png").isFile());
		assertTrue(file(booth, "images/stickers/starter-stickers/balloon.png").isFile());
	}
}
