/*
 * Root layout of the stock photo screen: a full-size relative layout whose only child is a
 * full-size frame container. The container is created during construction, so the fragment can put
 * the picker web view into it right away.
 */
package com.obvavia.cventconnect.photoflair.stockPhotos;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class StockPhotosView extends RelativeLayout {
    private FrameLayout mWebContainer;

    public StockPhotosView(Context context) {
        super(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(relativeLayoutParams);
        initialize();
    }

    public void initialize() {

        getContext().getResources();
        setBackgrounds();
    }

    /**
     * The context must be an Activity, or the cast to read the display metrics throws
     * ClassCastException. The container is built here, so getWebContainer is non-null once
     * construction finishes.
     */
    private void setBackgrounds() {
        getContext().getResources();

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        mWebContainer = new FrameLayout(getContext());
        RelativeLayout.LayoutParams webContainerParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mWebContainer, webContainerParams);
    }

    public FrameLayout getWebContainer() {
        return mWebContainer;
    }
}
