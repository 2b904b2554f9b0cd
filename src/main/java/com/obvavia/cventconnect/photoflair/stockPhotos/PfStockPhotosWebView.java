/*
 * Shows the stock photo picker page in a JavaScript-enabled web view and turns messages from that
 * page into app navigation. Both constructors run setupWebView, which reads the picker HTML from
 * the cache directory and loads it with a file base URL. The page answers through prompts,
 * intercepted link loads and alerts. Prompts and links go to javascriptMethods, which parses a
 * slash-separated action path; for a picked image inside the stock photos folder, it hands the
 * file to the activity and opens the editor. An alert carrying a data image URI is saved as the
 * finished image and leads to the complete screen.
 */
package com.obvavia.cventconnect.photoflair.stockPhotos;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.photoflair.Constants;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairActivity;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairFragment;
import com.obvavia.cventconnect.photoflair.controls.PfSeedWebView;
import com.obvavia.cventconnect.photoflair.enums.PhotoFlairFragType;
import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class PfStockPhotosWebView extends LinearLayout {
    private static final String BASE_64_HEADER = "data:image/png;base64,";
    private File mCacheDir;
    private String mFileName;
    private PfSeedWebView mWebView;
    private FrameLayout mWebContainer;
    private FrameLayout mMapViewContainer;
    private final int DEFAULT_MAPVIEW_HEIGHT = 320;
    private int mMapViewHeight = DEFAULT_MAPVIEW_HEIGHT;
    private FragmentManager mFragmentManager;
    private BasePhotoFlairActivity mActivity;
    private BasePhotoFlairFragment mFragment;
    private int mMapID;
    private String mMapName;
    private boolean mIsDetailMap;
    private String mPanToName;
    private String mAnnotationName;

    /**
     * The context must be a BasePhotoFlairActivity, or the cast throws ClassCastException. This
     * constructor leaves mFragment null, so the finished-image alert path, which casts mFragment
     * to StockPhotosFragment, needs the two-argument constructor.
     */
    public PfStockPhotosWebView(Context c) {
        super(c);
        mActivity = (BasePhotoFlairActivity) c;

        setGravity(Gravity.CENTER);
        setupWebView();
    }

    public PfStockPhotosWebView(Context c, BasePhotoFlairFragment frag) {
        super(c);
        mFragment = frag;
        mActivity = (BasePhotoFlairActivity) c;
        setGravity(Gravity.CENTER);
        setupWebView();
    }

    /**
     * The cache directory is stored first, because both the HTML path and the base URL are built
     * from it.
     */
    public void setupWebView() {
        File cacheDirectory = PfFileUtils.getCacheDirectory(getContext(), PfFileUtils.getPfBaseFolder(), false);
        setCacheDir(cacheDirectory);

        PfSeedWebView webView = new PfSeedWebView(getContext());
        setWebView(webView);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // JavaScript must be on, because the picker page reaches the app only through script
        // prompts, alerts and navigation.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.getSettings().setGeolocationDatabasePath("/data/data/com.obvavia.bukumusicart");

        addView(webView);

        // Handles alerts, JavaScript prompts and console logging from the page
        WebChromeClient client = new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants every geolocation request, and the false flag means the grant is not
                // remembered for later requests.
                callback.invoke(origin, true, false);
            }
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("DEV TIME", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (message.startsWith("debug")) {
                    Log.e("DEV TIME", message);
                    result.confirm();
                } else {
                    javascriptMethods(message);
                    result.confirm();
                }
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e("DEV TIME", message);
                boolean alert = false;
                if (message.startsWith("data:image")) {
                    // the page hands back the finished image as a data URI
                    mActivity.readAndSaveCompleteImage(message);
                    ((StockPhotosFragment) mFragment).showCompleteViewFragment();

                    result.confirm();
                    alert = true;
                } else {
                    alert = super.onJsAlert(view, url, message, result);
                }
                return alert;
            }
        };
        webView.setWebChromeClient(client);

        WebViewClient webClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView wView, String url) {
                javascriptMethods(url);
                return true;
            }
        };
        webView.setWebViewClient(webClient);

        StringBuilder pathToHTML = new StringBuilder(getCacheDir().getPath());
        pathToHTML.append("/");
        pathToHTML.append(Constants.STRING_LOCAL_STOCK_HTML_FILE);

        StringBuilder queryString = new StringBuilder("/" + Constants.STRING_LOCAL_STOCK_HTML_FILE);
        queryString.append("?bt=1");
        String urlString = "file:///" + cacheDirectory.getPath() + queryString.toString();
        String tempFileName = String.format(".%1$s_completed", Constants.STRING_LOCAL_PHOTOFLAIR_HTML_FILE);
        File mInitialFile = new File(getCacheDir().getPath(), tempFileName);
        try {
            try {
                // Reads the HTML line by line, adds a newline after each line, and loads the text
                // with the base URL instead of loading the file URL directly.
                FileReader tempFileReader = new FileReader(pathToHTML.toString());
                BufferedReader tempBufferedReader = new BufferedReader(tempFileReader);
                StringBuilder tempStringBuilder = new StringBuilder();
                String tempLine = null;
                while ((tempLine = tempBufferedReader.readLine()) != null) {
                    tempStringBuilder.append(tempLine).append('\n');
                }

                mActivity.getCurrentBase64();

                webView.loadDataWithBaseURL(urlString, tempStringBuilder.toString(), "text/html", "UTF-8", null);

            } catch (FileNotFoundException e) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * First removes the fixed URL prefix and turns ? and %2F into /, then reads the segments in
     * order. For example, action/pickStockImage?bank=summer/beach.png gives the segments action,
     * pickStockImage, bank=summer and beach.png. The pack name is the text after the last =, here
     * summer.
     */
    protected void javascriptMethods(String message) {
        String m = message.replace("http://obvavia/", "").replace("?", "/").replace("%2F", "/");
        TextUtils.SimpleStringSplitter ss = new TextUtils.SimpleStringSplitter('/');
        ss.setString(m);
        String action = ss.next();
        getResources();
        if (action.equalsIgnoreCase("action")) {
            action = ss.next();
            if (action.equalsIgnoreCase("pickStockImage")) { // if you pick a stock image
                // get the file name now
                String bankNameString = ss.next();
                String stickerPackName = bankNameString.substring(bankNameString.lastIndexOf("=") + 1);
                String imageNameString = ss.next();

                String stockPhotosPath = PfFileUtils.getPfStockPhotosPath(mActivity);
                // The stock photos path is a format string. Here it is filled with pack/image, and
                // below it is filled with an empty string to get the base folder for the
                // containment check.
                File tempFile = new File(String.format(stockPhotosPath, stickerPackName + "/" + imageNameString));

                // Only files whose canonical path lies under the stock photos folder are opened,
                // so segments such as .. cannot reach files outside it.
                if (isInsideFolder(new File(String.format(stockPhotosPath, "")), tempFile)) {
                    showNextFragment(tempFile);
                }
            }
        }
    }

    /**
     * Compares canonical paths and adds a separator to the base, so a sibling folder such as
     * /photos2 does not count as inside /photos. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does nothing for a null or missing file. Otherwise the activity keeps the file and switches
     * to the editor, with this view's fragment passed along.
     */
    protected void showNextFragment(File file) {
        if (file != null && file.exists()) {
            mActivity.setImageFile(file);
            mActivity.showFragment(PhotoFlairFragType.EDITOR, mFragment);
        }
    }

    public FrameLayout getMapViewContainer() {
        return mMapViewContainer;
    }

    public void setWebView(PfSeedWebView wv) {
        mWebView = wv;
    }

    public PfSeedWebView getWebView() {
        return mWebView;
    }

    public void setWebContainer(FrameLayout l) {
        mWebContainer = l;
    }

    public FrameLayout getWebContainer() {
        return mWebContainer;
    }

    public void setFileName(String filename) {
        mFileName = filename;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setCacheDir(File f) {
        mCacheDir = f;
    }

    public File getCacheDir() {
        return mCacheDir;
    }


    /**
     * Passing false clears only the in-memory cache and keeps the cached files on disk.
     */
    public void clearWebViewCache() {
        getWebView().clearCache(false);
    }

    protected String getBase64Image() {
        return "";
    }

}
