/*
 * Builds the store screen: a StoreView root gets a horizontal pack bar made from the local assets
 * JSON, with a detail view below it for the selected pack, starting with the first. Clicking a
 * pack re-initializes that single detail view in place rather than creating a new one. When the
 * saved download queue is not empty, an "Update All" action turns every queued sticker, frame and
 * stock photo pack into a DownloadObject. It runs them through a PackDownloadAsyncTask subclass
 * while a modal shows progress, then asks the activity to replace the current fragment with the
 * STORE type. onCreateView must have built mRootLayout before onActivityCreated adds children to
 * it.
 */
package com.obvavia.cventconnect.photoflair.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.photoflair.Constants;
import com.obvavia.cventconnect.photoflair.IPhotoFlairFrag;
import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;
import com.obvavia.cventconnect.photoflair.async_tasks.PackDownloadAsyncTask;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairActivity;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairFragment;
import com.obvavia.cventconnect.photoflair.enums.PackTypes;
import com.obvavia.cventconnect.photoflair.enums.PhotoFlairFragType;
import com.obvavia.cventconnect.photoflair.modal.DownloadProgressModalView;
import com.obvavia.cventconnect.photoflair.modal.PhotoFlairModal;
import com.obvavia.cventconnect.photoflair.objects.AssetsObject;
import com.obvavia.cventconnect.photoflair.objects.DownloadObject;
import com.obvavia.cventconnect.photoflair.objects.DownloadQueueObject;
import com.obvavia.cventconnect.photoflair.objects.FrameObject;
import com.obvavia.cventconnect.photoflair.objects.GenericObject;
import com.obvavia.cventconnect.photoflair.objects.StickerObject;
import com.obvavia.cventconnect.photoflair.objects.StockPhotoObject;
import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StoreFragment extends BasePhotoFlairFragment implements IPhotoFlairFrag, DownloadProgressModalView.DownloadProgressListener
{
    /**
     * Fixed id given to the pack bar so the detail view's RelativeLayout.BELOW rule can refer to
     * it.
     */
    private static final int PACKBAR_ID = 555555;
    /**
     * Menu item id created in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private static  final int UPDATE_ALL_ITEM = 10000001;

    private BasePhotoFlairActivity mActivity;
    private StoreView mRootLayout;

    private DownloadPacks mDownloadAsyncTask;
    private PhotoFlairModal mDownloadModal;

    private DownloadQueueObject mDownloadQueue;
    private StorePackDetailView mDetailView;
    /**
     * Holds this fragment so anonymous listeners, where this means the listener, can pass the
     * fragment to showFragment.
     */
    private StoreFragment mFragment;

    /**
     * Only onSwitchFragment acts; it returns to the gallery, the same as the home button.
     */
    private StoreView.OnOpenNewFragmentListener ViewListener = new StoreView.OnOpenNewFragmentListener() {
        @Override
        public void onSwitchFragment() {
            mActivity.showFragment(PhotoFlairFragType.GALLERY, mFragment);
        }

        @Override
        public void onTakePictureTouched() {

        }

        @Override
        public void onChoosePictureTouched() {

        }
    };

    /**
     * Reuses the one detail view; requestLayout and invalidate make the new pack content get
     * measured and drawn again.
     */
    private StorePackBarView.OnPackSelectedListener PackBarListener = new StorePackBarView.OnPackSelectedListener() {
        @Override
        public void onPackSelected(View view, PackTypes type, String selectedId) {
            mDetailView.initialize(((StorePackView)view).getObject(), type, selectedId);
            mDetailView.requestLayout();
            mDetailView.invalidate();
        }
    };

    public StoreFragment() {
        mFragment = this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every later activity call goes through mActivity, so any other activity type is rejected
        // at attach time.
        if (activity instanceof BasePhotoFlairActivity){
            mActivity = (BasePhotoFlairActivity)activity;
        }else{
            throw new ClassCastException(activity.getClass()
                    .getSimpleName()
                    + " must implement "
                    + BasePhotoFlairActivity.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container no view is built; setHasOptionsMenu runs only in the other branch, so
        // the menu is enabled only when the view exists.
        if (container == null) {
            return null;
        }
        else {
            setHasOptionsMenu(true);
            mRootLayout = new StoreView(getActivity(), ViewListener);
            return mRootLayout;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The scripts path is a format template filled with the local assets file name, and the
        // JSON there is read into the assets shown in the bar.
        AssetsObject LocalAssets = PfFileUtils.convertFileToAssetsObject(new File(String.format(PfFileUtils.getPfScriptsJSONPath(mActivity), Constants.STRING_LOCAL_ASSETS_JSON_FILE)));
        // onCreateOptionsMenu reads this queue to decide on Update All, and downloadAllPressed
        // reads its three hashes.
        mDownloadQueue = PfFileUtils.fetchCurrentDownloadQueue(mActivity);

        mActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Call order matters: initialize creates the scroll view, loadDateSlider adds the inner
        // layout, and populatedPackBar fills it and selects the first pack.
        StorePackBarView packBarSlider = new StorePackBarView(mActivity);
        packBarSlider.initialize(LocalAssets);
        packBarSlider.setOnPackBarSelectedListener(PackBarListener);
        packBarSlider.loadDateSlider();
        packBarSlider.populatedPackBar();
        packBarSlider.setId(PACKBAR_ID);
        RelativeLayout.LayoutParams sliderlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mRootLayout.addView(packBarSlider, sliderlp);

        // The detail view starts on child 0, the same child populatedPackBar marked as selected,
        // so bar and detail agree.
        if(packBarSlider.getNumPackbarChildren() > 0){
            GenericObject pack = ((StorePackView)packBarSlider.getScrollLayout().getChildAt(0)).getObject();
            PackTypes type = ((StorePackView)packBarSlider.getScrollLayout().getChildAt(0)).getType();
            String id = ((StorePackView)packBarSlider.getScrollLayout().getChildAt(0)).getUniqueID();

            mDetailView = new StorePackDetailView(mActivity);
            // If the first child has no object, the detail view is created but never added to the
            // layout.
            if(pack != null){
                mDetailView.initialize(pack, type, id);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.BELOW, packBarSlider.getId());
                mRootLayout.addView(mDetailView, lp);
            }
        }
    }

    /**
     * Update All appears only while the queue holds at least one pack; SHOW_AS_ACTION_ALWAYS puts
     * it in the action bar, not the overflow.
     */
    @Override
    public Menu onCreateOptionsMenu(Menu menu) {
        // add update all button to action bar based on the size of download queue
        if(mDownloadQueue != null && mDownloadQueue.getSize() > 0)
            menu.add(0, UPDATE_ALL_ITEM, 1, "Update All").setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return menu;
    }

    @Override
    public MenuItem onOptionsItemSelected(MenuItem item) {
        // Any other item id falls through and is returned unchanged.
        switch (item.getItemId())
        {
            case UPDATE_ALL_ITEM:
                downloadAllPressed();
            break;
            case android.R.id.home:
                mActivity.showFragment(PhotoFlairFragType.GALLERY, mFragment);
            break;
        }
        return item;
    }

    /*
        Download all button has been pressed.
        Add all the packs that need to be downloaded into a DownloadObject array and start
        the async task
        Also initialize the download modal
     */
    private void downloadAllPressed()
    {
        // Each URL is the server prefix plus type folder, key and ".zip" with no separator added,
        // so for key "k" the sticker URL ends in "stickers/k.zip". The local path is the type's
        // path template formatted with the same key.
        ArrayList<DownloadObject> downloads = new ArrayList<DownloadObject>();
        HashMap<String, StickerObject> stickersHash = mDownloadQueue.getStickerHash();
        Iterator it = stickersHash.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, StickerObject> entry = (Map.Entry<String, StickerObject>)it.next();

            String url = PhotoFlairInstance.getInstance().getServerUrlString() + "stickers/" + entry.getKey() + ".zip";
            String path = String.format(PfFileUtils.getPfStickersPath(getActivity()), entry.getKey());
            DownloadObject dl = new DownloadObject(url, path, entry.getValue());
            downloads.add(dl);
        }
        // add frames to download list
        HashMap<String, FrameObject> framesHash = mDownloadQueue.getFrameHash();
        it = framesHash.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, FrameObject> entry = (Map.Entry<String, FrameObject>)it.next();

            String url = PhotoFlairInstance.getInstance().getServerUrlString() + "frames/" + entry.getKey() + ".zip";
            String path = String.format(PfFileUtils.getPfFramesPath(getActivity()), entry.getKey());
            DownloadObject dl = new DownloadObject(url, path, entry.getValue());
            downloads.add(dl);
        }

        HashMap<String, StockPhotoObject> stockPhotoHash = mDownloadQueue.getStockPhotoHash();
        it = stockPhotoHash.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, StockPhotoObject> entry = (Map.Entry<String, StockPhotoObject>)it.next();

            String url = PhotoFlairInstance.getInstance().getServerUrlString() + "stockPhotos/" + entry.getKey() + ".zip";
            String path = String.format(PfFileUtils.getPfStockPhotosPath(getActivity()), entry.getKey());
            DownloadObject dl = new DownloadObject(url, path, entry.getValue());
            downloads.add(dl);
        }

        // execute comes before the modal exists, but progress callbacks run on the main thread
        // only after this method returns, so mDownloadModal is set by then.
        mDownloadAsyncTask = new DownloadPacks(getActivity());
        mDownloadAsyncTask.execute(downloads);

        // create a modal for dialog presentation
        mDownloadModal = new PhotoFlairModal(getActivity(), this);
        // Starts the modal's bar at 0 before the first progress update arrives.
        mDownloadModal.setDownloadProgress(0);

        mDownloadModal.show();
    }

    /**
     * Required by DownloadProgressListener; does nothing here.
     */
    @Override
    public void dismissDialog() {
    }

    @Override
    public void cancelDownload()
    {
        // cancel(true) may interrupt the running download; a cancelled AsyncTask skips
        // onPostExecute, so the store is not reloaded and the modal is dismissed here instead.
        mDownloadAsyncTask.cancel(true);
        mDownloadModal.dismiss();
    }

    @Override
    public PhotoFlairFragType getFragType() {
        // Identifies this fragment to the activity as the STORE screen.
        return PhotoFlairFragType.STORE;
    }

    // download async task
    private class DownloadPacks extends PackDownloadAsyncTask
    {
        public DownloadPacks(Context context) {
            super(context);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Only the first value of each progress batch is passed to the modal.
            mDownloadModal.setDownloadProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is ignored: success or failure, the modal closes and the store fragment
            // is replaced, so assets and queue are read again.
            super.onPostExecute(result);
            mDownloadModal.dismiss();
            mActivity.replaceCurrentFragment(PhotoFlairFragType.STORE);
        }
    }
}
