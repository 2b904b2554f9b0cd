/*
 * Builds a scrollable store page for one pack: a title, a price or status button, a description
 * block and a large preview image fetched from the server. The constructor only builds the empty
 * scroll scaffold, and initialize must then be called with the pack object, its type and its
 * unique id to fill it. When the pack's version differs from its store version, tapping the button
 * builds one download entry, starts a DownloadPack task and shows a progress modal. The task feeds
 * progress into that modal and, on a true result, returns the activity to the store fragment. The
 * view is also the modal's listener, so cancelling from the modal stops the task.
 */
package com.obvavia.cventconnect.photoflair.store;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;
import com.obvavia.cventconnect.photoflair.async_tasks.LazyLoadImage;
import com.obvavia.cventconnect.photoflair.async_tasks.PackDownloadAsyncTask;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairActivity;
import com.obvavia.cventconnect.photoflair.controls.PfButtonView;
import com.obvavia.cventconnect.photoflair.controls.PfScaledImageView;
import com.obvavia.cventconnect.photoflair.enums.PackTypes;
import com.obvavia.cventconnect.photoflair.enums.PhotoFlairFragType;
import com.obvavia.cventconnect.photoflair.modal.DownloadProgressModalView;
import com.obvavia.cventconnect.photoflair.modal.PhotoFlairModal;
import com.obvavia.cventconnect.photoflair.objects.DownloadObject;
import com.obvavia.cventconnect.photoflair.objects.DownloadQueueObject;
import com.obvavia.cventconnect.photoflair.objects.GenericObject;
import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;

import java.util.ArrayList;

public class StorePackDetailView extends RelativeLayout implements DownloadProgressModalView.DownloadProgressListener {

    /**
     * Fixed ids given to the title, price button and description views built in initialize.
     */
    private static final int TITLE_ID = 111111;
    private static final int PRICE_ID = 222222;
    private static final int DESCRIP_ID = 333333;
    private static final int PREVIEW_ID = 444444;

    private String mPackUniqueID;

    private GenericObject mObject;
    private PackTypes mType;
    private DownloadQueueObject mDownloadQueue;
    private ScrollView mScrollView;

    private LinearLayout mViewHolder;
    private PfButtonView mPriceButton;
    private Context mContext;
    /**
     * Both the task and the modal are only created when the price button is tapped, and
     * cancelDownload and the DownloadPack callbacks dereference them, so they rely on a download
     * having been started.
     */
    private DownloadPack mDownloadAsyncTask;
    private PfScaledImageView mPackIcon;
    private PhotoFlairModal mDownloadModal;

    public StorePackDetailView(Context context) {
        super(context);
        mContext = context;
        setBackgrounds();
    }

    @Override
    public void dismissDialog() {
    }

    @Override
    public void cancelDownload() {
        // Passing true lets AsyncTask interrupt the running work; a cancelled AsyncTask does not
        // get onPostExecute, so the modal has to be dismissed here.
        mDownloadAsyncTask.cancel(true);
        mDownloadModal.dismiss();
    }

    /**
     * Called once from the constructor so mViewHolder exists before initialize; it sets up a
     * transparent, full-width ScrollView holding a vertical, horizontally centred LinearLayout
     * that initialize fills.
     */
    private void setBackgrounds() {
        setBackgroundColor(Color.TRANSPARENT);

        mScrollView = new ScrollView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mScrollView.setBackgroundColor(Color.TRANSPARENT);
        addView(mScrollView, lp);

        mViewHolder = new LinearLayout(getContext());
        mViewHolder.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lplp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mViewHolder.setGravity(Gravity.CENTER_HORIZONTAL);
        mScrollView.setBackgroundColor(Color.TRANSPARENT);
        mScrollView.addView(mViewHolder, lplp);
    }

    public void initialize(GenericObject object, PackTypes tempType, String uniqueId) {
        mObject = object;
        mType = tempType;
        mPackUniqueID = uniqueId;

        // Clearing first lets initialize run again for another pack without stacking the old
        // views.
        mViewHolder.removeAllViews();

        Resources res = getContext().getResources();
        // The context must be an Activity, or this cast throws ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(
                metrics);

        TextView title = new TextView(getContext());
        LayoutParams tlp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        tlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, getDP(15), 0, getDP(15));
        title.setId(TITLE_ID);
        String packTitle = null;
        // A null name, or a NullPointerException while reading it, leaves packTitle null, so the
        // title shows "Missing".
        try {
            packTitle = mObject.getName();
        } catch (NullPointerException ex) {
        }
        if (packTitle == null) {
            title.setText("Missing");
        } else {
            title.setText(packTitle);
        }
        title.setTextSize(35f);
        title.setTextColor(PhotoFlairInstance.getInstance()
                .getStoreTitleTextColor());
        title.setBackgroundColor(Color.TRANSPARENT);
        mViewHolder.addView(title, tlp);

        mPriceButton = new PfButtonView(getContext());
        mPriceButton.setGravity(Gravity.CENTER);
        mPriceButton.setId(PRICE_ID);

        // String.valueOf never returns null here; a zero price becomes "0" or "0.0" and is shown
        // as FREE, while 1.99 becomes "$1.99".
        String price = String.valueOf(mObject.getPrice());

        // NEW takes priority over any price: a version of 2 with a store version of 3 shows NEW
        // even when the pack is priced, whereas a version of 0 falls through to the price or FREE
        // label.
        if (mObject.getVersion() > 0
                && mObject.getVersion() != mObject.getStoreVersion()) {
            mPriceButton.setText("NEW");
        } else if (price != null && !price.equals("0")
                && !price.equals("0.0")) {
            mPriceButton.setText("$" + price);
        } else {
            mPriceButton.setText("FREE");
        }

        mPriceButton.setTextSize(15f);
        mPriceButton.setTextColor(PhotoFlairInstance.getInstance()
                .getButtonTextColor());
        mPriceButton.setBackgroundColor(Color.TRANSPARENT);

        mPriceButton.setBackgroundDrawable(PhotoFlairInstance
                .getInstance().getButtonBgImage());

        LinearLayout.LayoutParams pb = new LinearLayout.LayoutParams(getDP(100),
                getDP(35));
        pb.setMargins(0, 0, 0, getDP(14));
        mViewHolder.addView(mPriceButton, pb);

        // This check has no positive-version condition, so any version mismatch makes the button
        // start a download; when the versions are equal the button is dimmed and disabled instead.
        if (mObject.getVersion() != mObject.getStoreVersion()) {
            mPriceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<DownloadObject> downloads = new ArrayList<>();

                    String path;

                    // The URL is the server URL, then a type folder, then the id with ".zip"; for
                    // a FRAME pack with id abc it ends in frames/abc.zip. The local path is the
                    // type's PfFileUtils pattern with the id substituted. Any type other than
                    // STICKER or FRAME uses the stock-photo folder and path.
                    StringBuilder urlSB = new StringBuilder(PhotoFlairInstance.getInstance().getServerUrlString());

                    if (mType == PackTypes.STICKER) {
                        urlSB.append("stickers/");
                        path = String.format(
                                PfFileUtils.getPfStickersPath(mContext),
                                mPackUniqueID);
                    } else if (mType == PackTypes.FRAME) {
                        urlSB.append("frames/");
                        path = String.format(
                                PfFileUtils.getPfFramesPath(mContext),
                                mPackUniqueID);
                    } else {
                        urlSB.append("stockPhotos/");
                        path = String.format(
                                PfFileUtils.getPfStockPhotosPath(mContext),
                                mPackUniqueID);
                    }

                    urlSB.append(mPackUniqueID + ".zip");

                    DownloadObject dl = new DownloadObject(urlSB.toString(), path, mObject);
                    downloads.add(dl);

                    // A new task is created on each tap because an AsyncTask can execute only
                    // once; it is kept in the field so cancelDownload can reach it.
                    mDownloadAsyncTask = new DownloadPack(mContext);
                    mDownloadAsyncTask.execute(downloads);

                    // The modal gets this view as its listener and starts at 0 progress.
                    mDownloadModal = new PhotoFlairModal(mContext, StorePackDetailView.this);
                    mDownloadModal.setDownloadProgress(0);
                    mDownloadModal.show();
                }
            });
        } else {
            // An animation from 0.6 to 0.6 with zero duration and fillAfter keeps the disabled
            // button drawn at 60% opacity.
            AlphaAnimation alpha = new AlphaAnimation(0.6F, 0.6F);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            mPriceButton.startAnimation(alpha);
            mPriceButton.setEnabled(false);
        }

        TextView descriptionView = new TextView(getContext());
        LinearLayout.LayoutParams dvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setPadding(getDP(25),
                getDP(5), getDP(25), getDP(5));
        // The description uses 25dp horizontal padding and 15dp margins on every side, with the
        // same "Missing" fallback as the title.
        dvlp.setMargins(getDP(15),
                getDP(15), getDP(15), getDP(15));
        descriptionView.setId(DESCRIP_ID);
        String description = null;
        try {
            description = mObject.getDescription();
        } catch (NullPointerException ex) {
        }
        if (description == null) {
            descriptionView.setText("Missing");
        } else {
            descriptionView.setText(description);
        }
        descriptionView.setTextColor(PhotoFlairInstance.getInstance()
                .getDescriptionTextColor());
        descriptionView.setBackgroundColor(PhotoFlairInstance
                .getInstance().getDescriptionContainerColor());
        mViewHolder.addView(descriptionView, dvlp);

        // The 300 by 300 dp preview URL is built like the download URL but ends in "-preview.png".
        // Unlike the click handler, a type matching none of the three branches adds no folder. The
        // URL is stored as the view's tag before the view is handed to LazyLoadImage.
        mPackIcon = new PfScaledImageView(getContext(), false);
        LayoutParams pilp = new LayoutParams(
                getDP(300), getDP(300));
        pilp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mPackIcon.setPadding(0, getDP(6), 0, 0);

        StringBuilder sb = new StringBuilder();
        sb.append(PhotoFlairInstance.getInstance().getServerUrlString());
        if (mType == PackTypes.STICKER) {
            sb.append("stickers/");
        }
        if (mType == PackTypes.FRAME) {
            sb.append("frames/");
        }
        if (mType == PackTypes.STOCK) {
            sb.append("stockPhotos/");
        }

        sb.append(mPackUniqueID + "-preview.png");

        mPackIcon.setTag(sb.toString());
        new LazyLoadImage(mContext).execute(mPackIcon);
        mViewHolder.addView(mPackIcon, pilp);
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel; for example, 15dp at density 1.5
     * gives 22.5 + 0.5 = 23.
     */
    private int getDP(int desiredDP) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dpSize = (int) (desiredDP * scale + 0.5f);
        return dpSize;
    }

    public String getUniqueID() {
        return mPackUniqueID;
    }

    /**
     * The AsyncTask subclass used for pack downloads, relaying its progress and completion to the
     * modal held by the enclosing view.
     */
    private class DownloadPack extends PackDownloadAsyncTask {

        public DownloadPack(Context context) {
            super(context);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Only the first published value is forwarded to the modal.
            mDownloadModal.setDownloadProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The modal closes whatever the result, but only true switches fragments; that step
            // needs the context to be a BasePhotoFlairActivity.
            mDownloadModal.dismiss();
            // if the download was successful, go back to the store
            if (aBoolean)
                ((BasePhotoFlairActivity) mContext).replaceCurrentFragment(PhotoFlairFragType.STORE);
        }
    }
}
