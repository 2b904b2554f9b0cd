/*
 * Acts as the full-screen store container: the constructor sizes it to fill its parent, runs
 * initialize, then applies the shared background image from PhotoFlairInstance.
 */
package com.obvavia.cventconnect.photoflair.store;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;

public class StoreView extends RelativeLayout {

    private RelativeLayout mHeader;

    public StoreView(Context context,
                     OnOpenNewFragmentListener callback) {
        super(context);
        LayoutParams lp = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        setLayoutParams(lp);
        initialize();
        setBackgroundDrawable(PhotoFlairInstance.getInstance().getBackgroundImage());
    }

    public void initialize() {
        setBackgrounds();
    }

    /**
     * The context must be an Activity, or this cast throws ClassCastException.
     */
    private void setBackgrounds() {

        Resources res = getContext().getResources();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(
                metrics);

    }

    public RelativeLayout getHeader() {
        return mHeader;
    }

    /**
     * The callback type the constructor accepts, with one fragment-switch method and two
     * picture-action methods.
     */
    public interface OnOpenNewFragmentListener {
        void onSwitchFragment();

        void onTakePictureTouched();

        void onChoosePictureTouched();
    }
}
