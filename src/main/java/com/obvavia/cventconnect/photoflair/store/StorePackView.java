/*
 * Builds one store grid cell for a pack: a 35dp icon fetched from the server, a price or status
 * label centred below it, and a badge in the top-right corner. Everything is built in the
 * constructor from the id, object and type passed in. Afterwards, callers only toggle the selected
 * background or read those values back.
 */
package com.obvavia.cventconnect.photoflair.store;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;
import com.obvavia.cventconnect.photoflair.async_tasks.LazyLoadImage;
import com.obvavia.cventconnect.photoflair.controls.PfImageView;
import com.obvavia.cventconnect.photoflair.controls.PfScaledImageView;
import com.obvavia.cventconnect.photoflair.enums.PackTypes;
import com.obvavia.cventconnect.photoflair.objects.GenericObject;

public class StorePackView extends RelativeLayout {

    /**
     * The icon needs a fixed id so that the price label's BELOW rule can place the label under it.
     */
    private static final int ICON_ID = 111111;
    private static final int PRICE_ID = 222222;

    private String mPackUniqueID;

    private PackTypes mType;
    private GenericObject mObject;
    private PfScaledImageView mPackIcon;
    private TextView mPriceView;
    private PfImageView mDownloadedCheck;

    private Context mContext;
    BitmapDrawable mPackPic;

    public StorePackView(Context context, String id, GenericObject object, PackTypes type) {
        super(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The padding is 10dp on the left, top and right and 4dp at the bottom; getDP can already
        // run here because super(context) has set the context.
        setPadding(getDP(10), getDP(10), getDP(10),
                getDP(4));
        setLayoutParams(lp);

        // mContext has to be assigned before initialize, which passes it to LazyLoadImage.
        mContext = context;

        mObject = object;
        mType = type;
        mPackUniqueID = id;

        initialize();
    }

    private void initialize() {

        Resources res = getContext().getResources();
        // The context must be an Activity, or this cast throws ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(
                metrics);

        setBackgroundColor(Color.TRANSPARENT);

        mPackIcon = new PfScaledImageView(getContext(), false);
        mPackIcon.setId(ICON_ID);
        LayoutParams pilp = new LayoutParams(
                getDP(35),
                getDP(35));
        pilp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mPackIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mPackIcon, pilp);

        // For a STICKER pack with id abc, the icon URL ends in stickers/abc-pack.png, and the URL
        // is stored as the icon's tag for LazyLoadImage.
        StringBuilder sb = new StringBuilder();
        sb.append(PhotoFlairInstance.getInstance().getServerUrlString());

        if (mType == PackTypes.STICKER)
            sb.append("stickers/");
        if (mType == PackTypes.FRAME)
            sb.append("frames/");
        if (mType == PackTypes.STOCK)
            sb.append("stockPhotos/");

        sb.append(mPackUniqueID + "-pack.png");

        mPackIcon.setTag(sb.toString());
        new LazyLoadImage(mContext).execute(mPackIcon);

        mPriceView = new TextView(getContext());
        LayoutParams pvlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pvlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pvlp.addRule(BELOW, mPackIcon.getId());
        mPriceView.setPadding(0, getDP(6), 0, 0);
        mPriceView.setId(PRICE_ID);

        String price = String.valueOf(mObject.getPrice());

        // NEW comes first, when the version is positive and differs from the store version. A
        // price string of "0" or "0.0" then shows FREE, and anything else is prefixed with "$".
        // The null check never fires, because String.valueOf does not return null.
        if (mObject.getVersion() > 0
                && mObject.getVersion() != mObject.getStoreVersion()) {
            mPriceView.setText("NEW");
        } else if (price == null || price.equals("0.0") || price.equals("0")) {
            mPriceView.setText("FREE");
        } else {
            mPriceView.setText("$" + price);
        }

        mPriceView.setTextColor(Color.WHITE);
        mPriceView.setBackgroundColor(Color.TRANSPARENT);
        addView(mPriceView, pvlp);

        // The 15dp badge is added only when the two versions are equal, which is the same case
        // where StorePackDetailView disables its download button.
        mDownloadedCheck = new PfImageView(getContext(), false);
        LayoutParams dclp = new LayoutParams(getDP(15),
                getDP(15));
        dclp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dclp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mDownloadedCheck.setPadding(0, getDP(4), getDP(4), 0);
        mDownloadedCheck.setBackgroundDrawable(PhotoFlairInstance
                .getInstance().getStoreTrayBadgeImage());
        if (mObject.getVersion() == mObject.getStoreVersion()) {
            addView(mDownloadedCheck, dclp);
        }
    }

    /**
     * Converts dp to pixels with rounding; for example, 10dp at density 2.0 gives 20.
     */
    private int getDP(int desiredDP) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dpSize = (int) (desiredDP * scale + 0.5f);
        return dpSize;
    }

    /**
     * The argument is unboxed, so a null value throws a NullPointerException; false restores the
     * transparent background set in initialize.
     */
    public void setPackSelected(Boolean setAsSelected) {
        if (setAsSelected) {
            Drawable packSelected = PhotoFlairInstance.getInstance()
                    .getSelectedStoreCellBgImage();
            setBackgroundDrawable(packSelected);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public GenericObject getObject() {
        return mObject;
    }

    public String getUniqueID() {
        return mPackUniqueID;
    }

    public PackTypes getType() {
        return mType;
    }
}
