/*
 * Shows the photo editor and checks that the host is a BasePhotoFlairActivity. It shrinks the
 * activity's image file and hands it to the activity as a base64 PNG. Once the activity exists, it
 * puts a PfEditWebView into the EditorView's container, with the crop flag taken from the view
 * type. The up button opens a start-over modal, whose listener either just closes it or switches
 * to the gallery fragment. onCreateView must run before onActivityCreated, which uses the layout
 * it builds, and the view type survives recreation through the saved state.
 */
package com.obvavia.cventconnect.photoflair.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.photoflair.IPhotoFlairFrag;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairActivity;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairFragment;
import com.obvavia.cventconnect.photoflair.enums.PhotoFlairFragType;
import com.obvavia.cventconnect.photoflair.modal.PhotoFlairModal;
import com.obvavia.cventconnect.photoflair.modal.StartOverModalView;
import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;

import java.io.FileInputStream;
import java.io.InputStream;

public class EditorFragment extends BasePhotoFlairFragment implements IPhotoFlairFrag {

	private static final int RESET_OPTIONS_ITEM = 12345;
	private static final int REDO_OPTIONS_ITEM = 67890;

	private EditorFragment mFragment;
	private BasePhotoFlairActivity mActivity;
	private PhotoFlairModal mEditorDialog;
	private ViewType mType;
	private EditorView mRootLayout;
	private PfEditWebView mWebView;
	private Boolean inStickerEditor = false;

	public static enum ViewType {
		NO_CROPPING, CROPPING
	}

	public EditorFragment() {
		mFragment = this;
	}

	/**
	 * The framework recreates fragments through the no-argument constructor, so after recreation
	 * the type comes only from the saved state.
	 */
	public EditorFragment(ViewType type) {
		mType = type;
		mFragment = this;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof BasePhotoFlairActivity)) {

			String activityName = activity.getClass().getSimpleName();
			String testActivityName = BasePhotoFlairActivity.class.getSimpleName();

			throw new ClassCastException(activityName + " must implement " + testActivityName);
		}

		mActivity = (BasePhotoFlairActivity) activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			mType = (ViewType) savedInstanceState.getSerializable("ViewType");
		}

		View retval;

		// With no container the fragment has no view, and the options menu and image loading are
		// skipped.
		if (container == null) {
			retval = null;
		} else {
			setHasOptionsMenu(true);
			initialize();
			mRootLayout = new EditorView(getActivity());
			retval = mRootLayout;
		}

		return retval;
	}

	private void initialize() {

		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			InputStream ip = new FileInputStream(mActivity.getImageFile());
			// The first decode reads only the image size, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(ip, null, options);
			int imageWidth = options.outWidth;
			int imageHeight = options.outHeight;
			ip.close();

			options.inJustDecodeBounds = false;

			// Larger images are decoded at reduced scale: 3200x2400 takes 4, 2500x1800 takes 3,
			// 1200x800 takes 2, and 900x900 keeps full size.
			if (imageWidth > 3000 || imageHeight > 3000) {
				options.inSampleSize = 4;
			} else if (imageWidth > 2000 || imageHeight > 2000) {
				options.inSampleSize = 3;
			} else if (imageWidth > 1000 || imageHeight > 1000) {
				options.inSampleSize = 2;
			}

			// The decode reopens the file by path, since the first stream was already read and
			// closed.
			Bitmap b = BitmapFactory.decodeFile(mActivity.getImageFile().getAbsolutePath(), options);
			Bitmap tempBitmap = PfFileUtils.getResizedBitmap(b, 1500);

			mActivity.setBase64Image(PfFileUtils.convertPNGBase64(tempBitmap));

			// Enable ActionBar app icon to behave as action to go back
			mActivity.getSupportActionBar().setHomeButtonEnabled(true);
			mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		} catch (Exception e) {
			// Any failure, such as a missing or unreadable file, is only printed, and the view is
			// still created.
			e.printStackTrace();
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			mType = (ViewType) savedInstanceState.getSerializable("ViewType");
		}

		// NO_CROPPING passes true; CROPPING, or a null type from the no-argument constructor with
		// no saved state, passes false.
		mWebView = new PfEditWebView(mActivity, this, mType == ViewType.NO_CROPPING);
		mWebView.clearWebViewCache();
		mRootLayout.getWebContainer().addView(mWebView);

		mEditorDialog = new PhotoFlairModal(mActivity, mDialogListener);
		mEditorDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("ViewType", mType);
		super.onSaveInstanceState(outState);
	}

	public Menu onCreateOptionsMenu(Menu menu) {

		// The reset item appears only if sticker mode is on when the menu is built; its button
		// runs CT.resetCanvas() in the page.
		if (inStickerMode()) {
			CTComponentActionBarButton undoDrawable = new CTComponentActionBarButton(getActivity(), "button_photoflair_reset.png");
			undoDrawable.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					mWebView.getWebView().loadUrl("javascript:CT.resetCanvas()");
				}
			});
			menu.add(0, RESET_OPTIONS_ITEM, 1, "undo").setActionView(undoDrawable).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return menu;
	}

	public MenuItem onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Up opens the start-over modal instead of going back; other items are returned
			// unhandled.
			case (android.R.id.home):
				launchStarOverModal();
				break;
			default:

		}

		return item;
	}

	@Override
	public PhotoFlairFragType getFragType() {
		return PhotoFlairFragType.EDITOR;
	}

	private Boolean inStickerMode() {
		return inStickerEditor;
	}

	public void setIfInStickerMode(Boolean flag) {
		inStickerEditor = flag;
	}

	/**
	 * Passes this fragment as the one being left when switching to the gallery.
	 */
	private StartOverModalView.StartOverListener mDialogListener = new StartOverModalView.StartOverListener() {

		@Override
		public void dismissDialog() {
			dismissStarOverModal();
		}

		@Override
		public void showGalleryFragment() {
			dismissStarOverModal();
			mActivity.showFragment(PhotoFlairFragType.GALLERY, mFragment);
		}
	};

	public void showCompleteViewFragment() {
		mActivity.showFragment(PhotoFlairFragType.COMPLETE, mFragment);
	}

	public void launchStarOverModal() {
		mEditorDialog.show();
	}

	public void dismissStarOverModal() {
		mEditorDialog.dismiss();
	}
}
