/*
 * Displays one image URL in a zoomable web view by wrapping it in a small HTML page. The URL is
 * kept both in a field and in the arguments, so getImageUrl can recover it after the fragment is
 * recreated. onActivityCreated builds the web view in code, adds it to the container and loads the
 * page. onDestroy removes and destroys it before unbinding the layout's drawables, and onLowMemory
 * trims its cache while it exists.
 */
package com.obvavia.cventconnect.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.views.SeedWebView;

public class ImageFragment extends BaseFragment {

    private String mImageUrl;
    private SeedWebView mWebView;
    private ViewGroup mWebContainer;

    public static ImageFragment newInstance(String imageUrl) {
        ImageFragment instance = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        instance.setArguments(args);
        // The field is set too, so getImageUrl needs no argument lookup for a freshly made
        // instance.
        instance.setImageUrl(imageUrl);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setLayoutID(R.layout.image_fragment);
        View root = inflater.inflate(getLayoutID(), container, false);
        setRootView(root);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mWebContainer = (FrameLayout) getView().findViewById(R.id.image_fragment_web_container);

        mWebView = new SeedWebView(getActivity());
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mWebView.setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString(
                "ImageViewerBackgroundColor", "00000000")));
        // An initial scale of 1, together with overview mode and a wide viewport, starts the page
        // zoomed out to fit the screen; the zoom settings then let the user enlarge it.
        mWebView.setInitialScale(1);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebContainer.addView(mWebView);

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        final String mimeType = "text/html";
        final String encoding = "utf-8";
        // Escape the URL so it cannot break out of the src attribute
        final String imageUrl = getImageUrl() == null ? null : TextUtils.htmlEncode(getImageUrl());
        // The img width rule of 100% stretches the image to the page width; a null URL puts the
        // literal text null in the src attribute.
        final String imageStyle = "<html><head><style type='text/css'> img{width:100%} </style></head><body><img src=\"" + imageUrl + "\"></body></html>";
        mWebView.loadDataWithBaseURL("", imageStyle, mimeType, encoding, "");
    }

    @Override
    public void onDestroy() {

        // The web view is detached and destroyed before the drawables are unbound, and its field
        // is cleared so a later onLowMemory skips it.
        cleanOutWebView();

        SeedUtils.unbindDrawables(getRootView());
        setRootView(null);

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mWebView != null) {
            mWebView.clearCache(false);
            mWebView.freeMemory();
        }
    }

    public String getImageUrl() {
        // Falls back to the arguments when the field is null, as it is after the system recreates
        // the fragment, and caches what it finds.
        if (mImageUrl == null && getArguments() != null) {
            mImageUrl = getArguments().getString("imageUrl");
        }
        return mImageUrl;
    }

    public void setImageUrl(String url) {
        mImageUrl = url;
    }

    private void cleanOutWebView() {

        if (mWebContainer != null) {
            mWebContainer.removeAllViews();
        }

        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
