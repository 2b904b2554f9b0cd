/*
 * Picks an image from one of several sources, hands it to the system share chooser, and then
 * closes. In onCreate the extras are checked in order: a content URI resolved through the media
 * store to a file path, a direct file path, a drawable resource name, or, when none is given, a
 * dialog offering camera or gallery. A dialog choice names a timestamped JPEG in the cache
 * directory and starts the camera or gallery for a result. onActivityResult rebuilds the file,
 * asks the media scanner to index camera shots, and calls shareImage. The image name is kept in
 * the saved instance state so the camera result can still find its file after recreation.
 */
package com.obvavia.cventconnect.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.OnDialogSelectedListener;
import com.obvavia.cventconnect.fragments.dialogs.PhotoDialogFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.memory.MemoryManager;

import java.io.File;
import java.util.Date;

/**
 * Lets the user take a new photo with the camera or pick one from the gallery (or uses a photo passed in the extras), then shares that photo.
 */
public class PhotoShareActivity extends BaseFragmentActivity implements OnDialogSelectedListener {

	/**
	 * Bundle key under which mImageName is saved in onSaveInstanceState and restored in onCreate.
	 */
	static final String IMAGE_NAME = "image_name";

	static final String ROTATION_DEGREES = "rotation_degrees";

	static final String IMAGE_PATH = "image_path";

	static final String PHOTO_CAPTION = "photo_caption";

	
	/**
	 * Request codes that onActivityResult uses to tell gallery results from camera results.
	 */
	private final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 0;
	private final int CAMERA_ACTIVITY_REQUEST_CODE = 1;

	private String mImagePath;
	private ImageView mImageView;
	/**
	 * Millisecond timestamp set in onDialogItemSelected; the camera file is named from it, e.g.
	 * "123456" gives "123456.jpg".
	 */
	private String mImageName;
	private File mImageFile;
	/**
	 * Progress dialog shown while the camera or gallery is open; onActivityResult dismisses it.
	 */
	private ProgressDialog mDialog;
	private Context mContext;
	private String mCaption;

	/**
	 * A new connection is created for each camera result; the client below scans once it is
	 * connected and disconnects once the scan ends.
	 */
	private MediaScannerConnection mMediaconnect;

	/** Media Scanner Connection client */
	private MediaScannerConnectionClient mediaScanConnectionClient = new MediaScannerConnectionClient() {

		@Override
		public void onScanCompleted(String path, Uri uri) {
			// Disconnects after the single scan so the connection is released.
			mMediaconnect.disconnect();
		}

		@Override
		public void onMediaScannerConnected() {
			// Scanning waits for this callback because scanFile needs a live connection; it uses
			// the mImageFile set before connect() was called.
			mMediaconnect.scanFile(mImageFile.getPath(), null);
		}
	};

	/**
	 * Called when the activity is first created. This is where you should do all of your normal static set up: create views, bind data to lists, and so on. This method is passed a Bundle object containing the activity's previous state, if that state was captured. Always followed by onStart().
	 * 
	 * @param savedInstanceState
	 *            an Android bundle object containing the activity's previous state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this);
		mContext = this;
		// Restores the name before anything else, because the activity may be recreated while the
		// camera is open and onActivityResult rebuilds the file path from it.
		if (savedInstanceState != null) {
			mImageName = savedInstanceState.getString(IMAGE_NAME);
		}
		setAnalyticString("Post Photo");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_share);
		Uri uri = null;
		String path = null;
		String photoResource = null;
		// Get extras
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			uri = (Uri) extras.getParcelable("com.seedlabs.photo_uri");
			path = extras.getString("com.seedlabs.photo_path");
			photoResource = extras.getString("com.seedlabs.photo_resource");
			mCaption = extras.getString("com.seedlabs.message");
		}

		/* set background image */
		Resources resources = getResources();
		View root = findViewById(R.id.photo_layout_root);
		// The background is a skin image chosen by instance id, e.g. id 7 gives
		// "back_detail_7.png" formatted into the skin path template.
		root.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPath(), "back_detail_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png")));
		// Kept so onDestroy can unbind its drawables.
		setRootView(root);
		mImageView = (ImageView) findViewById(R.id.photos_image);

		// Check if an image uri is available
		if (uri != null) {
			// Get the cursor image path based off provided URI
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// Only the DATA column is requested, so column 0 holds the file path; with no row
			// nothing is shared and the activity stays open.
			if (cursor.moveToFirst()) {
				mImagePath = cursor.getString(0);
				mImageFile = new File(mImagePath);
				shareImage();
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		} else if (!StringUtils.isNullOrEmpty(path)) {
			// Use the provided file path
			mImagePath = path;
			mImageFile = new File(mImagePath);
			shareImage();
		} else if (!StringUtils.isNullOrEmpty(photoResource)) {
			// This source is only displayed in the image view; nothing is shared for it.
			getImageResource(photoResource);
		} else {
			// Display dialog with options to take photo or select photo from photo gallery
			PhotoDialogFragment newFragment = PhotoDialogFragment.newInstance();
			// The user's choice comes back through onDialogItemSelected.
			newFragment.setOnDialogSelectedListener(this);
			newFragment.show(getSupportFragmentManager(), "dialog");
		}

	}

	@Override
	protected boolean containsActionBar() {
		return false;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// if dialog is still shown, dismiss it
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
		// Gallery result: the picked item's URI is resolved to a file path the same way as in
		// onCreate.
		if (requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				// Check is the uri is available
				if (uri != null) {
					// Get the cursor image path based off provided URI
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (cursor.moveToFirst()) {
						mImagePath = cursor.getString(0);
						mImageFile = new File(mImagePath);
						shareImage();
					}
					cursor.close();
				}
			} else {
				// A cancelled pick closes the screen.
				finish();
			}
		} else if (requestCode == CAMERA_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				String imageName = mImageName;
				// The file is rebuilt from mImageName rather than reusing mImageFile, since only
				// the name survives recreation through the saved state.
				mImageFile = new File(FileUtils.getCacheDirectory(mContext, getDirectoryName(), false, false), imageName + ".jpg");
				// Set the image path
				mImagePath = mImageFile.getPath();
				// The scan makes the new camera photo visible to other media apps; shareImage
				// below does not wait for it to finish.
				mMediaconnect = new MediaScannerConnection(mContext, mediaScanConnectionClient);
				mMediaconnect.connect();
				shareImage();
			} else {
				finish();
			}
		} else {
			// Any other request code also closes the screen.
			finish();
		}
	}

	private void getImageResource(String photoResource) {
		// getIdentifier returns 0 when no drawable has that name.
		mImageView.setImageResource(getResources().getIdentifier(photoResource, "drawable", getPackageName()));
	}

	private void shareImage() {
		// If the file is missing, nothing is shared and the activity is not finished.
		if (mImageFile.exists()) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			shareIntent.setType("image/*");
			// A file URI to the image is attached as the stream to share.
			Uri uri = Uri.fromFile(mImageFile);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			// The caption is copied into several extras, including "sms_body" for messaging apps,
			// because receivers read different keys.
			if (!StringUtils.isNullOrEmpty(mCaption)) {
				shareIntent.putExtra(Intent.EXTRA_TEXT, mCaption);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, mCaption);
				shareIntent.putExtra(Intent.EXTRA_TITLE, mCaption);
				shareIntent.putExtra("sms_body", mCaption);
			}
			startActivity(Intent.createChooser(shareIntent, "Share via"));
			// Finishes right after launching the chooser, so this screen never returns to view.
			finish();

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(IMAGE_NAME, mImageName);
	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(this);
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		MemoryManager.activityStop(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MemoryManager.activityPause(this);
	}

	@Override
	protected void onDestroy() {
		// Releases the root view's drawables and drops the reference before the activity is
		// destroyed.
		SeedUtils.unbindDrawables(getRootView());
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		MemoryManager.activityDestroy(this);
		MemoryManager.activityDestroy(this);
	}

	/**
	 * The listener's other callbacks do nothing here; only onDialogItemSelected acts on the
	 * dialog.
	 */
	@Override
	public void onDialogPositiveSelected() {
	}

	@Override
	public void onDialogNegativeSelected() {
	}

	@Override
	public void onDialogItemSelected(int index) {
		// Indeterminate and cancelable progress dialog, dismissed when a result arrives.
		mDialog = ProgressDialog.show(this, "", "Loading...", true, true);
		mImageName = String.valueOf(new Date().getTime());
		String imageName = mImageName;
		// Both sources set the target file, but only the camera writes to it; a gallery pick
		// replaces it in onActivityResult.
		mImageFile = new File(FileUtils.getCacheDirectory(mContext, getDirectoryName(), false, false), imageName + ".jpg");

		// Index 0 launches the camera; any other index opens the gallery picker.
		if (index == 0) {
			Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			// EXTRA_OUTPUT makes the camera write the full image to this file, which is why
			// onActivityResult reads the path rather than the returned data.
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
			startActivityForResult(captureIntent, CAMERA_ACTIVITY_REQUEST_CODE);
		} else {
			try {
				Intent selectImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// On Honeycomb and later the pick is limited to local items with an image type.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					selectImage.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
					selectImage.setType("image/*");
				}
				startActivityForResult(selectImage, SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				// With no picker installed the stack trace is printed and no result will arrive.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDialogPositiveSelected(boolean isCheckBoxEnabled) {
	}

	@Override
	public void onDialogNegativeSelected(boolean isCheckBoxEnabled) {
	}

	@Override
	public void onDialogPositiveSelected(View v) {
	}

	@Override
	public void onDialogNegativeSelected(View v) {
	}

	@Override
	public void onDialogPositiveSelected(View checkBox, boolean isChecked) {
	}

	@Override
	public void onDialogNegativeSelected(View checkBox, boolean isChecked) {
	}

	@Override
	public void onDialogPositiveSelected(long eventID, long occurenceID, boolean isChecked) {
	}

	@Override
	public void onDialogPositiveSelected(long eventID, long occurenceID, long surveyQuestionID, String ratingText, String numberText, String listItemID, boolean isChecked) {
	}

	@Override
	public void onDialogPositiveSelected(int rating) {
	}

	public String getDirectoryName() {
		// Photos go in a cache subdirectory named by the "EventName" setting, or "photos" when it
		// is unset; the camera path and its rebuild both use this value.
		return getSettings().getString("EventName", "photos");
	}
}
