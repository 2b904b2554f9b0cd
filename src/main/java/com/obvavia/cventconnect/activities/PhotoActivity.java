/*
 * Shows a single image, lets the user rotate it and add a caption, and posts it with the caption
 * to the Facebook "me/photos" endpoint. onCreate picks the image source from the intent extras, or
 * opens a camera/gallery choice dialog whose result comes back through onDialogItemSelected and
 * onActivityResult. Each source ends in getImage or getImageResource filling mImageView. The
 * Facebook button calls postToFacebook, which encodes the image with getProcessedImagePath and
 * sends it asynchronously. WallPostRequestListener then dismisses the shared mDialog and shows a
 * result message. Only mImageName survives recreation, so a pending camera capture can still be
 * located.
 */
package com.obvavia.cventconnect.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.OnDialogSelectedListener;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.fb.BaseRequestListener;
import com.obvavia.cventconnect.fb.SessionStore;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.PhotoDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.SocialConnectDialogFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.facebook.android.AsyncFacebookRunner;
import com.obvavia.facebook.android.Facebook;
import com.obvavia.facebook.android.FacebookError;
import com.obvavia.facebook.android.Util;
import com.obvavia.memory.MemoryManager;
import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import org.json.JSONException;

public class PhotoActivity extends BaseFragmentActivity implements
		OnDialogSelectedListener {
	/**
	 * Request codes tell onActivityResult which launched activity is returning; the camera uses 1
	 * and the gallery pick uses 0, declared further down.
	 */
	private final int CAMERA_ACTIVITY_REQUEST_CODE = 1;
	private ImageView mImageView;
	private File mImageFile;
	private String mImagePath;
	private String mImageName;
	private ProgressDialog mDialog;
	private Context mContext;
	private EditText mEditText;
	/**
	 * Cumulative rotation applied when the upload is encoded. The rotate button steps it 90, 180,
	 * 270, 360, then back to 90.
	 */
	private int mRotateDegrees = 0;
	static final String IMAGE_PATH = "image_path";
	static final String IMAGE_NAME = "image_name";
	static final String PHOTO_CAPTION = "photo_caption";
	private MediaScannerConnection mMediaconnect;
	static final String ROTATION_DEGREES = "rotation_degrees";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// MemoryManager is notified before super.onCreate and on every later lifecycle step.
		MemoryManager.activityCreate(this);
		mContext = this;
		setAnalyticString("Post Photo");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		if (savedInstanceState != null)
			mImageName = savedInstanceState.getString(IMAGE_NAME);

		String title = "Photo";
		Uri imageUri = null;
		String imagePath = null;
		String imageResource = null;

		Bundle info = this.getIntent().getExtras();
		mEditText = (EditText) findViewById(R.id.photos_caption);
		if (info != null) {
			if (info.getString("com.seedlabs.pagetitle") != null)
				title = info.getString("com.seedlabs.pagetitle");

			String message = info.getString("com.seedlabs.message");
			mEditText.setText(message);

			imageUri = (Uri) info.getParcelable("com.seedlabs.photo_uri");
			imagePath = info.getString("com.seedlabs.photo_path");
			imageResource = info.getString("com.seedlabs.photo_resource");
		}
		Resources res = getResources();
		View rootView = findViewById(R.id.photo_layout_root);
		// Both backgrounds are loaded from the skin path, with the selected instance id in the
		// file name, for example "back_detail_<id>.png".
		rootView.setBackgroundDrawable(new BitmapDrawable(res, String.format(
				getSkinPath(),
				"back_detail_"
						+ Instance.getSelectedInstanceId(getSettings()) + ".png")));
		setRootView(rootView);

		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(res, String.format(getSkinPath(),
						"back_title_"
								+ Instance.getSelectedInstanceId(getSettings())
								+ ".png")));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setTitleTextColor(
					ColorUtils.parseColorSetting(getSettings().getString(
							"TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		Button btnFb = (Button) findViewById(R.id.photos_fb_button);
		btnFb.setOnClickListener(mFbClickedHandler);

		ImageButton btnRotate = (ImageButton) findViewById(R.id.photos_rotate);
		btnRotate.setOnClickListener(mRotateClickedHandler);

		mImageView = (ImageView) findViewById(R.id.photos_image);
		// The image source has a fixed precedence: a content Uri, then a file path, then a
		// drawable name. With none of these, the chooser dialog is shown and the image arrives
		// later via onDialogItemSelected.
		if (imageUri != null) {

			// The DATA column resolves the content Uri to a file path. If the cursor has no row,
			// nothing is loaded and the view stays empty.
			Cursor cursor = getContentResolver().query(imageUri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);

			if (cursor.moveToFirst()) {
				mImagePath = cursor.getString(0);
				mImageFile = new File(mImagePath);
				getImage();
			}

			cursor.close();
		} else {
			if (!StringUtils.isNullOrEmpty(imagePath)) {
				mImagePath = imagePath;
				mImageFile = new File(mImagePath);
				getImage();
			} else if (!StringUtils.isNullOrEmpty(imageResource)) {
				getImageResource(imageResource);
			} else {
				PhotoDialogFragment newFragment = PhotoDialogFragment
						.newInstance();
				newFragment.setOnDialogSelectedListener(this);
				newFragment.show(getSupportFragmentManager(), "dialog");
			}
		}
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MemoryManager.activityPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		MemoryManager.activityStop(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(IMAGE_NAME, mImageName);
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:  
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 0;

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Dismisses the "Loading..." dialog opened by onDialogItemSelected, whatever the result.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					Cursor cursor = getContentResolver().query(selectedImage,
							new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (cursor.moveToFirst()) {
						mImagePath = cursor.getString(0);
						mImageFile = new File(mImagePath);
						getImage();
					}
					cursor.close();
				}
			} else {
				// A cancelled pick leaves no image to post, so the activity closes. The same holds
				// for a cancelled capture or an unknown request code.
				finish();
			}
		} else if (requestCode == CAMERA_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// mImageName was set by onDialogItemSelected or restored in onCreate. The path is
				// rebuilt from it because the camera wrote to that file rather than returning
				// data.
				String randomString = mImageName;
				File file = FileUtils.getCacheDirectory(mContext,
						getDirectoryName(), false, false);
				mImageFile = new File(file, randomString + ".jpg");
				mImagePath = mImageFile.getPath();

				// The scan runs in two steps through mediaScanConnectionClient: connecting
				// triggers scanFile, and completion disconnects. This makes the new photo known to
				// the media store.
				mMediaconnect = new MediaScannerConnection(mContext,
						mediaScanConnectionClient);
				mMediaconnect.connect();

				getImage();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	private void getImageResource(String r) {
		mImageView.setImageResource(getResources().getIdentifier(r, "drawable",
				getPackageName()));
	}

	private void getImage() {
		// A missing file leaves the current image unchanged. An inSampleSize of 4 decodes the
		// preview at a quarter of each dimension.
		if (mImageFile.exists()) {
			// get an image
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 4;
			Bitmap bm = BitmapFactory.decodeFile(mImagePath, opt);

			mImageView.setImageBitmap(bm);
		}
	}

	private MediaScannerConnection.MediaScannerConnectionClient mediaScanConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
		public void onMediaScannerConnected() {
			mMediaconnect.scanFile(mImageFile.getPath(), null);
		}

		public void onScanCompleted(String path, Uri uri) {
			mMediaconnect.disconnect();
		}
	};

	public boolean postToFacebook(String message) {
		// post on user's wall.
		Facebook facebook = new Facebook(getSettings().getString("FacebookKey",
				""));
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
		SessionStore.restore(facebook, this);

		if (facebook.isSessionValid()) {
			if (!StringUtils.isNullOrEmpty(getFlurryKey())) {
				FlurryAgent.logEvent("Post Photo");
			}

			Bundle params = new Bundle();
			params.putString("message", message);

			// Bytes come from getProcessedImagePath, which re-decodes the file with mRotateDegrees
			// applied. With no path (a drawable source), it encodes the bitmap currently shown.
			params.putByteArray("picture", getProcessedImagePath(mImagePath));
			mAsyncRunner.request("me/photos", params, "POST",
					new WallPostRequestListener(), null);
			// Returning true makes the click handler show the progress dialog. That dialog is
			// assigned before the listener's UI-thread runnable can run, because the runnable is
			// queued behind the current click.
			return true;
		} else {
			// Without a session, the connect dialog is shown and false is returned, so no progress
			// dialog appears.
			SocialConnectDialogFragment newFragment = SocialConnectDialogFragment
					.newInstance(0);
			newFragment.show(getSupportFragmentManager(), "dialog");
		}

		return false;
	}

	/**
	 * Called by the async runner off the UI thread. Every UI change is posted through
	 * runOnUiThread, and both branches dismiss mDialog first.
	 */
	public class WallPostRequestListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {

			try {
				// A response without "id" throws JSONException, which is only printed, and the
				// progress dialog stays up.
				final String id = Util.parseJson(response).getString("id");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if (!StringUtils.isNullOrEmpty(getFlurryKey())) {
							FlurryAgent.logEvent("Post Photo Success");
						}
						if (id != null) {
							if (id.length() > 0) {
								// DialogFragment.show throws IllegalStateException once the
								// activity has saved its state, so the success message is dropped
								// in that case.
								try {
									MessageDialogFragment newFragment = MessageDialogFragment
											.newInstance(
													R.string.social_success_dialog_message,
													R.string.social_success_dialog_positive);
									newFragment.show(
											getSupportFragmentManager(),
											"dialog");
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				final String errorMessage = e.getMessage();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						// An error message starting with "(#506)" selects the social_dup_error
						// strings. Every other Facebook error uses the generic error strings.
						if (errorMessage.startsWith("(#506)")) {
							MessageDialogFragment newFragment = MessageDialogFragment
									.newInstance(
											R.string.social_dup_error_dialog_message,
											R.string.social_dup_error_dialog_positive);
							newFragment.setCancelable(false);
							newFragment.show(getSupportFragmentManager(),
									"dialog");
						} else {
							MessageDialogFragment newFragment = MessageDialogFragment
									.newInstance(
											R.string.social_error_dialog_message,
											R.string.social_error_dialog_positive);
							newFragment.setCancelable(false);
							newFragment.show(getSupportFragmentManager(),
									"dialog");
						}
					}
				});
			}
		}
	}

	View.OnClickListener mFbClickedHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (postToFacebook(mEditText.getText().toString())) {
				// show waiting screen
				mDialog = ProgressDialog.show(PhotoActivity.this, "",
						"Updating Facebook...", true, true);
			}
		}
	};

	View.OnClickListener mRotateClickedHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The counter wraps from 360 to 90 rather than to 0. Example: four clicks give 360,
			// and a fifth gives 90, matching the displayed bitmap, which has turned 450 degrees.
			if (mRotateDegrees == 360) {
				mRotateDegrees = 90;
			} else {
				mRotateDegrees += 90;
			}

			// The displayed bitmap is turned by 90 degrees per click, compounding on itself, while
			// mRotateDegrees records the total for the upload.
			mImageView.setImageBitmap(rotateImage(((BitmapDrawable) mImageView
					.getDrawable()).getBitmap()));
		}
	};

	private Bitmap rotateImage(Bitmap b) {
		android.graphics.Matrix m = new android.graphics.Matrix();
		m.postRotate(90);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m,
				true);
	}

	private byte[] getProcessedImagePath(String imagePath) {
		// A null path means a drawable resource source. The shown bitmap, already rotated on
		// screen, is encoded as PNG at quality 100.
		if (imagePath == null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			((BitmapDrawable) mImageView.getDrawable()).getBitmap().compress(
					Bitmap.CompressFormat.PNG, 100, stream);
			return stream.toByteArray();
		}
		boolean b = false;
		// PNG output is chosen whenever "png" appears anywhere in the path; every other path is
		// encoded as JPEG.
		if (imagePath.indexOf("png") != -1)
			b = true;

		imagePath.substring(0, imagePath.lastIndexOf("/"));

		BitmapFactory.Options op = new BitmapFactory.Options();
		// The first decode reads only the dimensions into outWidth and outHeight, without
		// allocating pixels.
		op.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagePath, op);

		int REQ_GW = 720;
		int REQ_GH = 720;
		// The dimension further from 720 drives the sample size. Example: for 3264x2448,
		// |2448-720|=1728 is less than |3264-720|=2544, so the width is used: 3264/720=4, and
		// 2^floor(log2 4) gives inSampleSize 4.
		Boolean scaleByHeight = Math.abs(op.outHeight - REQ_GH) >= Math
				.abs(op.outWidth - REQ_GW);

		// Calculate inSampleSize
		if (op.outHeight * op.outWidth * 2 >= 16384) {
			op.inSampleSize = (int) Math.pow(
					2,
					Math.floor(Math.log(scaleByHeight ? op.outHeight / REQ_GH
							: op.outWidth / REQ_GW)
							/ Math.log(2)));
		}

		// Decode bitmap with inSampleSize set
		op.inJustDecodeBounds = false;

		try {
			// A 16 KB scratch buffer is supplied for the decoder.
			op.inTempStorage = new byte[16 * 1024];
			Bitmap bmimage = BitmapFactory.decodeFile(imagePath, op);

			int width = bmimage.getWidth();
			int height = bmimage.getHeight();

			Matrix matrix = new Matrix();
			// Rotation is applied only when at least one click occurred. A value of 360 rotates a
			// full turn, leaving the orientation unchanged.
			if (mRotateDegrees > 0)
				matrix.postRotate(mRotateDegrees);

			bmimage = Bitmap.createBitmap(bmimage, 0, 0, width, height, matrix,
					true);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			if (b)
				bmimage.compress(Bitmap.CompressFormat.PNG, 100, stream);
			else
				bmimage.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			// The source bitmap is recycled only after the stream holds the encoded bytes.
			bmimage.recycle();
			return stream.toByteArray();
		} catch (OutOfMemoryError e) {
			// When the decode or the rotation runs out of memory, a non-cancelable message is
			// shown and null is returned to postToFacebook.
			MessageDialogFragment newFragment = MessageDialogFragment
					.newInstance(R.string.social_out_of_memory_dialog_message,
							R.string.social_out_of_memory_dialog_positive);
			newFragment.setCancelable(false);
			newFragment.show(getSupportFragmentManager(), "dialog");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onDestroy() {

		// Drawables are unbound and the root reference cleared before super.onDestroy, so the skin
		// bitmaps set in onCreate are not held by the view tree.
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);

		super.onDestroy();

		SQLiteDatabase.releaseMemory();

		MemoryManager.activityDestroy(this);
	}

	public String getDirectoryName() {
		// The EventName setting names the cache subdirectory for captured photos, falling back to
		// "photos".
		return getSettings().getString("EventName", "photos");
	}

	@Override
	public void onDialogItemSelected(int which) {
		// This dialog stays up until onActivityResult dismisses it.
		mDialog = ProgressDialog.show(this, "", "Loading...", true, true);

		long dateTaken = new Date().getTime();
		// The current time in milliseconds serves as the file name. It is stored in mImageName so
		// the camera result can find the file again.
		String randomString = String.valueOf(dateTaken);

		mImageName = randomString;
		mImageFile = new File(FileUtils.getCacheDirectory(mContext,
				getDirectoryName(), false), randomString + ".jpg");
		// Item 0 launches the camera with EXTRA_OUTPUT pointing at mImageFile, so the full-size
		// image is written there. Any other item opens the gallery picker.
		if (which == 0) {

			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mImageFile));
			startActivityForResult(intent, CAMERA_ACTIVITY_REQUEST_CODE);
		} else {
			try {
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent,
						SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The remaining listener callbacks have no effect here; this activity reacts only to
	 * onDialogItemSelected.
	 */
	@Override
	public void onDialogPositiveSelected() {
	}

	@Override
	public void onDialogNegativeSelected() {
	}

	@Override
	public void onDialogPositiveSelected(View emailRestult) {
	}

	@Override
	public void onDialogNegativeSelected(View emailRestult) {
	}

	@Override
	public void onDialogPositiveSelected(boolean checked) {
	}

	@Override
	public void onDialogPositiveSelected(View emailRestult, boolean checked) {
	}

	@Override
	public void onDialogNegativeSelected(boolean checked) {
	}

	@Override
	public void onDialogNegativeSelected(View emailRestult, boolean checked) {
	}

	@Override
	public void onDialogPositiveSelected(long sessionID, long time,
			boolean checked) {
	}

	@Override
	public void onDialogPositiveSelected(long sessionId, long startTime,
			long endTime, String title, String description, String location,
			boolean checked) {
	}

	@Override
	public void onDialogPositiveSelected(int ratingSelected) {
	}
}
