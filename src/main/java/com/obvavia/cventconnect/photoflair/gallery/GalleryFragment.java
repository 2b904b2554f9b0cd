/*
 * Acts as the start screen, where the user takes or picks a photo, opens the store or chooses a
 * stock photo. Once the activity exists, CopyUnzipHTMLTask unpacks the bundled HTML zip. Its
 * completion either unpacks the starter pack, when the activity has no assets JSON, or goes
 * straight to fetchAssetsUpdate; after unpacking, the starter-pack task also calls
 * fetchAssetsUpdate, so both paths end there. GetJSONUpdateTask compares remote and local assets
 * and refreshes the store button through activateStore. Camera and picker results come back
 * through onActivityResult, and showNextFragment hands the image file to the activity before
 * showing the editor.
 */
package com.obvavia.cventconnect.photoflair.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obvavia.cventconnect.photoflair.Constants;
import com.obvavia.cventconnect.photoflair.IPhotoFlairFrag;
import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;
import com.obvavia.cventconnect.photoflair.async_tasks.GetJSONfromCloudAsyncTask;
import com.obvavia.cventconnect.photoflair.async_tasks.UnzipHtmlFilesAsyncTask;
import com.obvavia.cventconnect.photoflair.async_tasks.UnzipStarterPackAsyncTask;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairActivity;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairFragment;
import com.obvavia.cventconnect.photoflair.enums.PhotoFlairFragType;
import com.obvavia.cventconnect.photoflair.objects.DownloadQueueObject;
import com.obvavia.cventconnect.photoflair.utils.PfConnectionUtils;
import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Displays and interacts with the Users gallery.
 * 
 */
public class GalleryFragment extends BasePhotoFlairFragment implements
		IPhotoFlairFrag {

	/**
	 * Resolves to "GalleryFragment_temp.jpg"; the camera writes to this name, and onActivityResult
	 * rebuilds the same path to read it.
	 */
	protected static final String TEMP_FILE_NAME = GalleryFragment.class
			.getSimpleName() + "_temp.jpg";

	protected static final String CREATED_PHOTO_FILE_EXTENSION = ".jpg";
	protected static final String SETTINGS_KEY_CHOOSE_PIC_TEXT = "ChosePictureText";
	protected static final String SETTINGS_KEY_TAKE_PIC_TEXT = "TakePictureText";
	/**
	 * The two request codes tell camera results apart from picker results in onActivityResult.
	 */
	protected static final int REQUEST_CODE_TAKE_PHOTO = 200;
	protected static final int REQUEST_CODE_PICK_PHOTO = 100;
	private GalleryView mRootLayout;

	private BasePhotoFlairActivity mActivity;

	/**
	 * Hooks onto the Takes photo and picks photo functionality and sets the
	 * image file as well as shows the editor fragment.
	 * 
	 */
	private com.obvavia.cventconnect.photoflair.gallery.GalleryView.GalleryViewListener viewTouchListener = new GalleryView.GalleryViewListener() {

		@Override
		public void onOpenStore() {
			mActivity.showFragment(PhotoFlairFragType.STORE, mFragment);
		}

		@Override
		public void onTakePictureTouched() {

			// EXTRA_OUTPUT makes the camera write its full image to this file rather than return
			// it in the result Intent.
			File tempImage = new File(mActivity.getPhotosDirectory(),
					GalleryFragment.TEMP_FILE_NAME);
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempImage));
				startActivityForResult(intent,
						REQUEST_CODE_TAKE_PHOTO);
			} catch (Exception e) {
				// startActivityForResult throws ActivityNotFoundException when no app handles the
				// intent, and the catch turns that into a toast.
				Toast.makeText(getActivity(), "No camera detected.",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onChoosePictureTouched() {
			try {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent,
						REQUEST_CODE_PICK_PHOTO);
			} catch (Exception e) {
				Toast.makeText(getActivity(),
						"No image gallery detected.", Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onChooseStockPhoto() {
			mActivity.showFragment(PhotoFlairFragType.STOCKPHOTOS, mFragment);

		}
	};
	/**
	 * Inside the anonymous listener, "this" would be the listener, so this field lets it pass the
	 * fragment to showFragment; it is read only when a callback fires, after field initialization.
	 */
	private GalleryFragment mFragment = this;

	/**
	 * Called when the fragment is first attached to its containing
	 * {@link Activity}.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mActivity = (BasePhotoFlairActivity) activity;
		} catch (ClassCastException e) {
			// Rethrows with the activity's class name, because every later step relies on the
			// BasePhotoFlairActivity methods.
			throw new ClassCastException(activity.getClass().getSimpleName()
					+ " must implement "
					+ BasePhotoFlairActivity.class.getSimpleName());
		}
	}

	/**
	 * Called to have the fragment instantiate its user interface view. This is
	 * optional, and non-graphical fragments can return null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null container no view is built and mRootLayout stays unset, while onResume and
		// activateStore use it, so they rely on a container being given.
		View contentView = container == null ? null : (mRootLayout = new GalleryView(
				getActivity(), viewTouchListener));
		return contentView;
	}

	/**
	 * Called when the fragments private view hierarchy state has been restored.
	 * Sets the background Image and triggers the copying and un-zipping of our
	 * main HTML files.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().setBackgroundDrawable(
				PhotoFlairInstance.getInstance().getBackgroundImage());

		Resources myResources = mActivity.getResources();
		// Looks up the raw resource id by name, and getIdentifier returns 0 when no such resource
		// exists.
		int localFilePath = myResources.getIdentifier(
				Constants.STRING_LOCAL_PHOTOFLAIR_ZIP_FILE, "raw",
				mActivity.getPackageName());
		Integer[] localFilePaths = new Integer[] { localFilePath };
		// The id is wrapped in a one-element array to fit the task's varargs execute parameter.
		new CopyUnzipHTMLTask(getActivity()).execute(localFilePaths);
		mActivity.getSupportActionBar().setHomeButtonEnabled(true);
		// Turns on the Up button, whose android.R.id.home click onOptionsItemSelected treats as
		// Back.
		mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Called when the fragment is resumed. Updates the gallery objects, ensures
	 * we have things to show and sets up the web view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Rescans the gallery folder on each resume, shows the welcome message when no items are
		// found and never hides it here.
		int numItems = PfFileUtils
				.updateGalleryJsonWithGalleryFolderContent(getActivity());
		if (numItems < 1) {
			mRootLayout.setWelcomeMessageVisibility(View.VISIBLE);
		}
		// Rebuilds the gallery's web content on each resume so it reflects the rescanned items.
		mRootLayout.setupWebView();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obvavia.cventconnect.photoflair.base.BasePhotoFlairFragment#onCreateOptionsMenu
	 * (com.actionbarsherlock.view.Menu)
	 */
	@Override
	public com.actionbarsherlock.view.Menu onCreateOptionsMenu(
			com.actionbarsherlock.view.Menu menu) {
		// Returns the menu unchanged, so this screen adds no items of its own.
		return menu;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obvavia.cventconnect.photoflair.base.BasePhotoFlairFragment#onOptionsItemSelected
	 * (com.actionbarsherlock .view.MenuItem)
	 */
	public com.actionbarsherlock.view.MenuItem onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			mActivity.onBackPressed();
			break;

		default:
			break;
		}
		return item;
	}

	
	/**
	 * Calls the task which fetches our JSON for comparing with local assets.
	 */
	private void fetchAssetsUpdate() {
		PhotoFlairInstance pfInstance = PhotoFlairInstance.getInstance();
		// The file name is appended directly, so the server URL string must carry any trailing
		// separator.
		String serverUrl = pfInstance.getServerUrlString()
				+ Constants.STRING_SERVER_ASSETS_JSON_FILE;
		String[] serverAssetJSONUrl = new String[] { serverUrl };
		new GetJSONUpdateTask(getActivity()).execute(serverAssetJSONUrl);
	}

	/**
	 * Displays the use Instructions if necessary.
	 */
	@SuppressWarnings("unused")
	private void checkWelcomeMessageState() {
		File currentFile = new File(String.format(
				PfFileUtils.getPfScriptsJSONPath(getActivity()),
				Constants.STRING_LOCAL_GALLERY_JSON_FILE));
		// The welcome message shows when the gallery JSON is missing or lists no items.
		if (currentFile.exists()) {
			ArrayList<HashMap<String, String>> fileList = PfFileUtils
					.fetchCurrentGalleryObject(currentFile);
			if (fileList == null || fileList.size() < 1) {
				mRootLayout.setWelcomeMessageVisibility(View.VISIBLE);
			}
		} else {
			mRootLayout.setWelcomeMessageVisibility(View.VISIBLE);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obvavia.cventconnect.photoflair.base.BasePhotoFlairFragment#onActivityResult
	 * (int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		File tempImage = null;
		switch (requestCode) {
		case REQUEST_CODE_PICK_PHOTO:
			// The picker sends no Intent, or a null URI, when the user backs out, and then nothing
			// happens.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri selectedImage = data.getData();

				if (selectedImage != null) {
					String[] filePathColumn = { Images.Media.DATA };
					// Reads the MediaStore DATA column to turn the content URI into a file path.
					Cursor cursor = getActivity().getContentResolver().query(
							selectedImage, filePathColumn, null, null, null);

					// On an empty cursor tempImage stays null, which leads to the "Image Error."
					// toast below.
					if (cursor.moveToFirst()) {
						try {
							int columnIndex = cursor
									.getColumnIndex(filePathColumn[0]);
							String filePath = cursor.getString(columnIndex);
							tempImage = new File(filePath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The cursor is closed before the file check, since only the extracted path is
					// still needed.
					cursor.close();

					if (tempImage != null && tempImage.exists()) {
						showNextFragment(tempImage);
					} else {
						Toast.makeText(getActivity(), "Image Error.",
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case REQUEST_CODE_TAKE_PHOTO:
			// The camera result carries no path, so the fixed temp file set in
			// onTakePictureTouched is checked instead; without RESULT_OK or a written file,
			// nothing happens.
			tempImage = new File(mActivity.getPhotosDirectory(),
					TEMP_FILE_NAME);

			if (resultCode == Activity.RESULT_OK && tempImage != null
					&& tempImage.exists()) {
				showNextFragment(tempImage);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Generates an image file name from the current time.
	 * 
	 * @return {@link String}
	 */
	protected String generateImageName() {
		// Produces the millisecond time followed by ".jpg", for example "1234567890123.jpg"; two
		// calls in the same millisecond give the same name.
		StringBuilder name = new StringBuilder();
		name.append(String.valueOf(new Date().getTime()));
		name.append(CREATED_PHOTO_FILE_EXTENSION);

		return name.toString();
	}

	/**
	 * Sets an image file to be retrieved by the next editor fragment then
	 * attempts to show the Editor fragment.
	 * 
	 * @param imageFile
	 */
	protected void showNextFragment(File imageFile) {
		// A null or missing file is ignored without any message.
		if (imageFile != null && imageFile.exists()) {
			mActivity.setImageFile(imageFile);
			mActivity.showFragment(PhotoFlairFragType.EDITOR, mFragment);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obvavia.cventconnect.photoflair.IPhotoFlairFrag#getFragType()
	 */
	@Override
	public PhotoFlairFragType getFragType() {
		return PhotoFlairFragType.GALLERY;
	}

	/*
	 * Task used to unzip our Starter Pack
	 * @see com.obvavia.cventconnect.photoflair.async_tasks.UnzipStarterPackAsyncTask
	 */
	class CopyUnzipStartPackTask extends UnzipStarterPackAsyncTask {

		public CopyUnzipStartPackTask(Context context) {
			super(context);

		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The task can finish after the fragment has detached, and then getActivity() is null
			// and the store and update steps are skipped.
			if (getActivity() != null) {
				DownloadQueueObject downloadQueue = PfFileUtils
						.fetchCurrentDownloadQueue(getActivity());
				activateStore(downloadQueue);
				fetchAssetsUpdate();
			}
		}
	};

	/**
	 * Activates the store and sets the download queue.
	 * @param dlObject
	 */
	private void activateStore(DownloadQueueObject dlObject) {
		int numDownloads = 0;
		PhotoFlairInstance pInstance = PhotoFlairInstance.getInstance();
		// A null queue counts as zero downloads, and setDownloadQueue still receives the null.
		if (dlObject == null) {
			numDownloads = 0;
		} else {
			numDownloads = dlObject.getSize();
		}
		mRootLayout.setDownloadQueue(dlObject);

		// With the store on, the button always shows the pending count; with it off, the button
		// shows only when downloads are waiting, without a count. For example, 3 pending gives a
		// visible button, and 0 gives GONE.
		if (pInstance.isStoreEnabled()) {
			mRootLayout.getStoreButton().setUpdateNum(
					String.valueOf(numDownloads));
			mRootLayout.getStoreButton().setVisibility(View.VISIBLE);
		} else if (numDownloads > 0) {
			mRootLayout.getStoreButton().setVisibility(View.VISIBLE);
		} else {
			mRootLayout.getStoreButton().setVisibility(View.GONE);
		}
		// Redraws and re-measures the button because its count text and visibility may have
		// changed.
		mRootLayout.getStoreButton().invalidate();
		mRootLayout.getStoreButton().requestLayout();
	}

	/**
	 * Fetches the Assets JSON file and compares with the current local assets.
	 * 
	 */
	class GetJSONUpdateTask extends GetJSONfromCloudAsyncTask {

		public GetJSONUpdateTask(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(File remoteFile) {
			// A cancelled task goes through onCancelled, which shows the no-connection dialog when
			// the device is offline.
			if (!isCancelled()) {
				if (remoteFile != null) {
					PfFileUtils.compareLocalAssetsToRemoteAssets(
							getActivity(), remoteFile);
					DownloadQueueObject dlQueue = PfFileUtils
							.fetchCurrentDownloadQueue(getActivity());
					// Unlike the starter-pack path, a null queue here leaves the store button as
					// it is.
					if (dlQueue != null) {
						activateStore(dlQueue);
					}
				}
				super.onPostExecute(remoteFile);
			} else {
				onCancelled();
			}
		}

		@Override
		protected void onCancelled() {

			if (getActivity() != null
					&& !PfConnectionUtils.isConnected(getActivity())) {
				PfConnectionUtils.showNoConnectionDialog(getActivity());
			} else if (mNoUpdate) {
			}
			super.onCancelled();
		}
	};

	/**
	 * Task used to copy our main HTML files from zip to internal storage.
	 * 
	 */
	class CopyUnzipHTMLTask extends UnzipHtmlFilesAsyncTask {

		public CopyUnzipHTMLTask(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (getActivity() != null) {
				// With no assets JSON loaded, the starter pack is unpacked first, and its task
				// then fetches updates; otherwise updates are fetched directly.
				if (mActivity.getAssetsJson() == null) {
					int localFilePath = mActivity.getResources()
							.getIdentifier(
									Constants.STRING_LOCAL_STARTER_PACK_ZIP_FILE,
									"raw", mActivity.getPackageName());
					Integer[] starterPackFIlePath = new Integer[] { localFilePath };

					new CopyUnzipStartPackTask(getActivity())
							.execute(starterPackFIlePath);
				} else {
					fetchAssetsUpdate();
				}
			}
		}
	};
}
