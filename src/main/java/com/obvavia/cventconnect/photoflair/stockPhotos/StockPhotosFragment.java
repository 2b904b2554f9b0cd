/*
 * Screen fragment for the stock photo picker. onCreateView builds an empty StockPhotosView, and
 * onActivityCreated puts a new PfStockPhotosWebView, bound to this fragment, into that view's web
 * container and prepares a start-over modal. Every move to another screen goes through the host
 * activity's showFragment: from the up button, from the modal's gallery choice, or from the
 * picker's completion callback.
 */
package com.obvavia.cventconnect.photoflair.stockPhotos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.photoflair.IPhotoFlairFrag;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairActivity;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairFragment;
import com.obvavia.cventconnect.photoflair.enums.PhotoFlairFragType;
import com.obvavia.cventconnect.photoflair.modal.PhotoFlairModal;
import com.obvavia.cventconnect.photoflair.modal.StartOverModalView;

public class StockPhotosFragment extends BasePhotoFlairFragment implements IPhotoFlairFrag {

    private BasePhotoFlairActivity mActivity;
    private StockPhotosView mRootLayout;
    private PfStockPhotosWebView mWebView;
    private static final int RESET_OPTIONS_ITEM = 12345;
    private static final int REDO_OPTIONS_ITEM = 67890;
    /**
     * Set in the constructor so that the anonymous listener can pass this fragment to
     * showFragment.
     */
    private StockPhotosFragment mFragment;
    private PhotoFlairModal mEditorDialog;
    private Boolean inStickerEditor = false;
    /**
     * Both callbacks close the start-over modal first, and the gallery choice then returns to the
     * gallery screen.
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

    public StockPhotosFragment() {
        mFragment = this;
    }

    /**
     * Throws ClassCastException for any host that is not a BasePhotoFlairActivity, so every later
     * call through mActivity can rely on that type.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof BasePhotoFlairActivity)) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + BasePhotoFlairActivity.class.getSimpleName());
        }
        mActivity = (BasePhotoFlairActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        } else {
            setHasOptionsMenu(true);
            initialize();

            mRootLayout = new StockPhotosView(getActivity());
            return mRootLayout;
        }
    }

    private void initialize() {
        mActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mWebView = new PfStockPhotosWebView(mActivity, this);
        mWebView.clearWebViewCache();
        mRootLayout.getWebContainer().addView(mWebView);
        mEditorDialog = new PhotoFlairModal(mActivity, mDialogListener);
        mEditorDialog.setCanceledOnTouchOutside(true);

    }

    @Override
    public Menu onCreateOptionsMenu(Menu menu) {
        return menu;
    }

    @Override
    public MenuItem onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                mActivity.showFragment(PhotoFlairFragType.GALLERY, mFragment);
                break;
            }
        }
        return item;
    }

    @Override
    public PhotoFlairFragType getFragType() {
        return PhotoFlairFragType.STOCKPHOTOS;
    }

    private Boolean inStickerMode() {
        return inStickerEditor;
    }

    public void setIfInStickerMode(Boolean isStickerModeOn) {
        inStickerEditor = isStickerModeOn;
    }

    /**
     * Called by PfStockPhotosWebView once the finished image has been saved.
     */
    public void showCompleteViewFragment() {
        mActivity.showFragment(PhotoFlairFragType.COMPLETE, mFragment);
    }

    /**
     * mEditorDialog is created in onActivityCreated, so this must not be called before then.
     */
    public void launchStarOverModal() {
        mEditorDialog.show();
    }

    public void dismissStarOverModal() {
        mEditorDialog.dismiss();
    }
}
