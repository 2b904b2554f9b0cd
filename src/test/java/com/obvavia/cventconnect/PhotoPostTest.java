/*
 * Drives PhotoActivity from an intent built the way a launcher would build it: a small JPEG is
 * written to the cache and its path and a message go in as extras. The Facebook button is then
 * clicked twice. With no stored token, the first click must show SocialConnectDialogFragment under
 * the "dialog" tag. After a token is written to SessionStore's preferences, the second click must
 * end in a MessageDialogFragment. The last request AsyncFacebookRunner recorded must be a POST to
 * me/photos carrying the message and non-empty picture bytes.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.activities.PhotoActivity;
import com.obvavia.cventconnect.fb.SessionStore;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.SocialConnectDialogFragment;
import com.obvavia.facebook.android.AsyncFacebookRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** PhotoActivity, which nothing starts yet, started as its intent would be: it posts the photo to Facebook */
public class PhotoPostTest extends AppTestCase {

	@Test
	public void withoutASessionTheConnectDialogShowsAndWithOneThePhotoIsPosted() throws Exception {
		MainActivity main = startApp();
		File photo = new File(main.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A 40x30 bitmap compressed as JPEG at quality 90 gives the activity a real image file to
		// read. The stream is closed before the activity starts, so the bytes are on disk by then.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent intent = new Intent().setClassName(main.getPackageName(), "com.obvavia.cventconnect.activities.PhotoActivity")
				.putExtra("com.seedlabs.photo_path", photo.getPath()).putExtra("com.seedlabs.message", "At the sample event");
		final PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();

		activity.findViewById(R.id.photos_fb_button).performClick();
		// Runs the work posted to the main looper, so the dialog transaction has committed before
		// the fragment is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof SocialConnectDialogFragment);
		((SocialConnectDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
		// Idles again so the dismissal is committed and the "dialog" tag is free before the second
		// click.
		shadowOf(Looper.getMainLooper()).idle();

		// a Facebook session kept from an earlier sign-in
		main.getSharedPreferences(SessionStore.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(SessionStore.TOKEN, "token").commit();
		activity.findViewById(R.id.photos_fb_button).performClick();
		idleUntil("the posted message", new Callable<Boolean>() {
			public Boolean call() {
				return activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialogFragment;
			}
		});
		List<AsyncFacebookRunner.Request> posts = AsyncFacebookRunner.getRequests();
		// Only the newest recorded request is checked, so requests recorded earlier in the same
		// list don't affect the assertions.
		AsyncFacebookRunner.Request post = posts.get(posts.size() - 1);
		assertEquals("me/photos", post.graphPath);
		assertEquals("POST", post.httpMethod);
		assertEquals("At the sample event", post.parameters.getString("message"));
		assertTrue(post.parameters.getByteArray("picture").length > 0);
	}
}
