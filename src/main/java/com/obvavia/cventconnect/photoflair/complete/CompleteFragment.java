/*
 * Shows a finished or already saved photo and offers gallery, share and delete actions on it. In
 * COMPLETEVIEW mode, onAttach writes the host activity's current completed image as a JPEG into
 * the gallery cache folder; in IMAGEVIEW mode the fragment works on the activity's selected image
 * in that same folder. The view's touch listener routes each tap, and delete goes through a
 * confirmation modal whose listener removes the file and its gallery JSON entry before returning
 * to the gallery. The view type survives recreation through the saved instance state under the
 * "ViewType" key.
 */
package com.obvavia.cventconnect.photoflair.complete;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.photoflair.Constants;
import com.obvavia.cventconnect.photoflair.IPhotoFlairFrag;
import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairActivity;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairFragment;
import com.obvavia.cventconnect.photoflair.enums.PhotoFlairFragType;
import com.obvavia.cventconnect.photoflair.modal.ConfirmationModalView;
import com.obvavia.cventconnect.photoflair.modal.PhotoFlairModal;
import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CompleteFragment extends BasePhotoFlairFragment implements
		IPhotoFlairFrag {
	private BasePhotoFlairActivity mActivity;
	private PhotoFlairModal mDeleteDialog;
	private File mCacheDir;
	private File mCompletedPhotoFile;
	private File mGalleryJSONFile;
	private String mCompletedPhotoName;
	private HashMap<String, String> mImageHash;
	/**
	 * Null when the no-argument constructor ran and no state was saved; then onAttach writes
	 * nothing and the view is built as not IMAGEVIEW.
	 */
	private ViewType mType;

	private CompleteView.OnCompleteViewTouchListener onTouchListener = new CompleteView.OnCompleteViewTouchListener() {

		@Override
		public void onGalleryTouched() {
			mActivity
					.showFragment(PhotoFlairFragType.GALLERY, mFragment);
		}

		@Override
		public void onShareTouched() {
			Uri uri;
			// IMAGEVIEW shares the activity's selected image, resolved against the cache folder;
			// otherwise it shares the file written in onAttach.
			if (mType == ViewType.IMAGEVIEW) {
				uri = Uri.fromFile(new File(mCacheDir.getPath(), mActivity
						.getSelectedImageName()));
			} else {
				uri = Uri.fromFile(mCompletedPhotoFile);
			}
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Marks this point in the task so that a task reset clears the share activity it
			// starts.
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					PhotoFlairInstance.getInstance().getSharePromptString());
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.setType("image/*");
			startActivity(Intent.createChooser(sendIntent, "Share via..."));

		}

		@Override
		public void onDeleteTouched() {
			launchConfirmationModal();
		}
	};
	private ConfirmationModalView.ConfirmationListener mDeleteDialogListener = new ConfirmationModalView.ConfirmationListener() {

		@Override
		public void showGalleryFragment() {
			mActivity
			.getSelectedImageName();
			// The same type check as sharing decides which file and gallery name are removed.
			if (mType == ViewType.IMAGEVIEW) {
				deletePhotoConfirmed(new File(mCacheDir.getPath(), mActivity
						.getSelectedImageName()), mActivity
						.getSelectedImageName());
				
				
			} else {
				deletePhotoConfirmed(mCompletedPhotoFile, mCompletedPhotoName);
				
			}
				// The modal is dismissed only after deletion, then the gallery is shown in place
				// of this fragment.
				dismissConfirmationModal();
				mActivity.showFragment(PhotoFlairFragType.GALLERY,
						mFragment);
			
		}

		@Override
		public void dismissDialog() {
			dismissConfirmationModal();
		}
	};
	/**
	 * Self reference so the anonymous listeners can hand this fragment to showFragment.
	 */
	private CompleteFragment mFragment;

	/**
	 * The system recreates fragments through the no-argument constructor, so the type passed here
	 * is kept only through onSaveInstanceState.
	 */
	public CompleteFragment(ViewType type) {
		mType = type;
		mFragment = this;
	}
	
	public CompleteFragment() {
		mFragment = this;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails at attach time with ClassCastException if the host is not a
		// BasePhotoFlairActivity, since later steps call its methods.
		if (!(activity instanceof BasePhotoFlairActivity)) {
			throw new ClassCastException(activity.getClass().getSimpleName()
					+ " must implement "
					+ BasePhotoFlairActivity.class.getSimpleName());
		}


		mActivity = (BasePhotoFlairActivity) activity;
		mCacheDir = PfFileUtils.getCacheDirectory(getActivity(),
				PfFileUtils.getPfGalleryPhotosFolder(), false);
		
		if (mType == ViewType.COMPLETEVIEW){
		
			// The name is the current time in milliseconds followed by ".jpg", so two saves in the
			// same millisecond would share one file.
			mCompletedPhotoName = generateImageName();
			mCompletedPhotoFile = new File(mCacheDir.getPath(),
					mCompletedPhotoName);

			Intent mediaScannerIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri fileContentUri = Uri.fromFile(mCompletedPhotoFile);
			mediaScannerIntent.setData(fileContentUri);
			getActivity().sendBroadcast(mediaScannerIntent);
	
			try {
				FileOutputStream fOut = new FileOutputStream(mCompletedPhotoFile);
				BitmapDrawable completedImage = new BitmapDrawable(
						getActivity().getResources(),
						((BasePhotoFlairActivity) getActivity())
								.getCurrentCompletedImage());
				// With no completed bitmap nothing is written and the host swaps this fragment for
				// the gallery.
				if (completedImage.getBitmap() != null) {
					// JPEG at quality 80.
					completedImage.getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
					fOut.close();
				}
				else {
					mActivity.replaceCurrentFragment(PhotoFlairFragType.GALLERY);
				}
			} catch (IOException e) {
				
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The type is restored before the view is built because the view's image mode depends on
		// it.
		if (savedInstanceState != null) {
			mType = (ViewType) savedInstanceState
					.getSerializable("ViewType");
		}
		// With no container there is nothing to attach to, so the menu and delete modal are not
		// set up either.
		if (container == null) {
			return null;
		}
		setHasOptionsMenu(true);
		initialize();
		
		return new CompleteView(getActivity(), onTouchListener,
				mType == ViewType.IMAGEVIEW);
	}

	/**
	 * Enables up navigation and builds the delete modal wired to mDeleteDialogListener, which can
	 * be dismissed by a touch outside it.
	 */
	private void initialize() {
		mActivity.getSupportActionBar().setHomeButtonEnabled(true);
		mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mDeleteDialog = new PhotoFlairModal(
				mActivity, mDeleteDialogListener);
		mDeleteDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Restores the type here as well, before the base class handles the activity being
		// created.
		if (savedInstanceState != null) {
			mType = (ViewType) savedInstanceState
					.getSerializable("ViewType");
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("ViewType", mType);
        super.onSaveInstanceState(outState);
    }

	@Override
	public Menu onCreateOptionsMenu(Menu menu) {
		return menu;
	}

	@Override
	public MenuItem onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Up navigation returns to the gallery; the item is returned whichever id was selected.
		case android.R.id.home:
			mActivity
					.showFragment(PhotoFlairFragType.GALLERY, mFragment);
			break;
		}
		return item;
	}

	@Override
	public PhotoFlairFragType getFragType() {
		return PhotoFlairFragType.COMPLETE;
	}

	public void launchConfirmationModal() {
		mDeleteDialog.show();
	}

	public void dismissConfirmationModal() {
		mDeleteDialog.dismiss();
	}

	/**
	 * Broadcasts a media scan for the file, loads the gallery list from its JSON file, removes the
	 * entry, deletes the image and saves the list back.
	 */
	protected void deletePhotoConfirmed(File file2BDeleted,
			String PhotoName2BDeleted) {
		Intent mediaScannerIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri fileContentUri = Uri.fromFile(file2BDeleted);
		mediaScannerIntent.setData(fileContentUri);
		getActivity().sendBroadcast(mediaScannerIntent);
		// The scripts JSON path is used as a format string and the gallery file name constant is
		// filled into it.
		File galleryJsonFile = new File(String.format(
				PfFileUtils.getPfScriptsJSONPath(getActivity()
						.getApplicationContext()),
				Constants.STRING_LOCAL_GALLERY_JSON_FILE));
		ArrayList<HashMap<String, String>> files = null;
		files = PfFileUtils.fetchCurrentGalleryObject(galleryJsonFile);
		// HashMap equality compares whole maps, so only an entry holding exactly the single pair
		// "thumb" mapped to this name is removed.
		HashMap<String, String> tempHash = new HashMap<String, String>();
		tempHash.put("thumb", PhotoName2BDeleted);
		files.remove(tempHash);
		file2BDeleted.delete();
		PfFileUtils.saveJsonStringToFile(getActivity(), PfFileUtils.JsonType.GALLERY,
				files);

	}

	/**
	 * Returns a new white bitmap grown by borderSize on every side with the original drawn at the
	 * offset; for example 100x80 with border 10 gives 120x100.
	 */
	private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
		Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth()
				+ borderSize * 2, bmp.getHeight() + borderSize * 2,
				bmp.getConfig());
		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bmp, borderSize, borderSize, null);
		return bmpWithBorder;
	}

	protected String generateImageName() {
		return (String.valueOf(new Date().getTime()) + ".jpg");
	}
	
	/**
	 * IMAGEVIEW shows an existing gallery image; COMPLETEVIEW saves and shows the activity's newly
	 * completed image.
	 */
	public enum ViewType {
		IMAGEVIEW, COMPLETEVIEW
	}

}
