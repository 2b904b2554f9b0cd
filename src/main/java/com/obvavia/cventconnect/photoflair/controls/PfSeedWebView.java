/*
 * A WebView that clears a counter in the private "WebViewSettings" preferences on each
 * construction. The stored value, read as 1 when absent, is written back as 0 whenever it is
 * positive. It also prepares a task that destroys the view, bound to a Handler created on the
 * constructing thread.
 */
package com.obvavia.cventconnect.photoflair.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class PfSeedWebView extends WebView {
	private static final long ZOOM_CONTROLS_TIMEOUT = ViewConfiguration.getZoomControlsTimeout() + 1000;

	private static final String PREF_FILE = "WebViewSettings";
	private static final String DOUBLE_TAP_TOAST_COUNT = "double_tap_toast_count";

	private Handler mHandler = new Handler();
	private Runnable mDestroyTask;
	private boolean mDestroy;

	public PfSeedWebView(Context context) {
		super(context);
		init(context);
	}

	public PfSeedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PfSeedWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		mDestroyTask = new Runnable() {
			public void run() {
				mHandler.removeCallbacks(mDestroyTask);
				mDestroy = true;
				destroy();
			}
		};

		SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		int count = settings.getInt(DOUBLE_TAP_TOAST_COUNT, 1);
		if (count > 0) {
			// commit writes synchronously; once the value is 0, later constructions skip the
			// write.
			settings.edit().putInt(DOUBLE_TAP_TOAST_COUNT, 0).commit();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}
}
