/*
 * A WebView whose destroy is delayed: the first call to destroy only schedules mDestroyTask on a
 * Handler, and when that task runs after the zoom-controls timeout plus one second it sets
 * mDestroy and calls destroy again, which then reaches the superclass teardown. Construction also
 * writes 0 to a double-tap toast counter in the shared preferences whenever that counter is
 * missing or positive.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class SeedWebView extends WebView {
    private static final String PREF_FILE = "WebViewSettings";
    private static final String DOUBLE_TAP_TOAST_COUNT = "double_tap_toast_count";

    private boolean mDestroy;
    private Handler mHandler = new Handler();
    private Runnable mDestroyTask = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(mDestroyTask);
            // The flag has to be set before calling destroy, or destroy would schedule this task
            // again instead of tearing down.
            mDestroy = true;
            destroy();
        }
    };

    /**
     * One extra second is added on top of the platform zoom-controls timeout.
     */
    private static final long ZOOM_CONTROLS_TIMEOUT = ViewConfiguration.getZoomControlsTimeout() + 1000;

    public SeedWebView(Context context) {
        super(context);
        init(context);
    }

    public SeedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Disable double tap toast notifications
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, 0);
        // A missing key reads as 1, so the first run also writes 0.
        boolean showToast = prefs.getInt(DOUBLE_TAP_TOAST_COUNT, 1) > 0;

        if (showToast) {
            prefs.edit().putInt(DOUBLE_TAP_TOAST_COUNT, 0).commit();
        }
    }
    
    @Override
    public void destroy() {
        if (mDestroy) {
            super.destroy();
        } else {
            // Postpone the real destroy until the zoom controls have timed out
            mHandler.removeCallbacks(mDestroyTask);
            mHandler.postDelayed(mDestroyTask, ZOOM_CONTROLS_TIMEOUT);
        }
    }
}
