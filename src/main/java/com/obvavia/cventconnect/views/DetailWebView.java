/*
 * Shows a web page inside a centered LinearLayout at a fixed height scaled by screen density, and
 * loads the page as soon as the view is built. The URL gets an http scheme if it has none. The
 * height passed in, or 320 when it is -1, is scaled before the WebView's layout params use it.
 * Touches on the page do not reach the WebView: each finger lift opens the stored URL through
 * SeedUtils.launchUrl.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

public class DetailWebView extends LinearLayout {

	private final int DEFAULT_WEBVIEW_HEIGHT = 320;
	private int mWebViewHeight = DEFAULT_WEBVIEW_HEIGHT;

	private String mWebUrl;
	private SeedWebView mWebView;
	
	public DetailWebView(Context context, final SeedPreferences mSettings, String webUrl) {
		// -1 selects the default height of 320.
		this(context, mSettings, webUrl, -1);
	}
	
	public DetailWebView(Context context, final SeedPreferences mSettings, String webUrl, int webViewHeight) {
		super(context);
		
		setGravity(Gravity.CENTER);
		
		if(webViewHeight == -1) {
			setWebViewHeight(DEFAULT_WEBVIEW_HEIGHT);
		} else {
			setWebViewHeight(webViewHeight);
		}
		
		
		setWebUrl(webUrl);
		
	    mWebView = new SeedWebView(context);
	    // Uses the height that setWebViewHeight has already scaled.
	    mWebView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getWebViewHeight()));
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    mWebView.getSettings().setBuiltInZoomControls(false);
	    // The background defaults to fully transparent when there is no WebViewColor setting.
	    mWebView.setBackgroundColor(ColorUtils.parseColorSetting(mSettings.getString("WebViewColor", "00000000")));

	    // Ensure that links are always handled by this application 
	    mWebView.setWebViewClient(new WebViewClient() {
	        public boolean shouldOverrideUrlLoading(WebView view, String url){
	            view.loadUrl(url);
	            return false;
	        }
	    });
	    
	    mWebView.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the page itself never scrolls or follows
				// links; only a finger lift launches the URL.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					SeedUtils.launchUrl(v.getContext(), DetailWebView.this.getWebUrl());
				}
				return true;
			}
		});
		
	    this.addView(mWebView);
	    setup();
	}
	
	public void setup() {
		// The constructor calls this once; calling it again loads the stored URL again.
		mWebView.loadUrl(getWebUrl());
	}
	
	public void setWebViewHeight(int webViewHeight) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// At density 3 or more a height of 320 becomes 480, at 2 it stays 320, and below 2 it
		// becomes 160.
		if(metrics.density >= 3) {
			mWebViewHeight = (int)(webViewHeight * 1.5);
		} else if(metrics.density >= 2) {
			mWebViewHeight = webViewHeight;
		} else {
			mWebViewHeight = webViewHeight / 2;
		}
	}
	
	/**
	 * @return the mWebViewHeight
	 */
	public int getWebViewHeight() {
		return mWebViewHeight;
	}

	public void setWebUrl(String webUrl) {
		
		if(!webUrl.startsWith("http://") && !webUrl.startsWith("https://")) {
			webUrl = "http://" + webUrl;
		}
		
		mWebUrl = webUrl;
	}

	public String getWebUrl() {
		return mWebUrl;
	}

	public SeedWebView getWebView() {
		return mWebView;
	}

}
