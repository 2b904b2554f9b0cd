/*
 * Hosts a JavaScript-enabled PfSeedWebView that shows the cached editor HTML page, with the
 * current image injected as base64, and handles the commands the page sends back. The constructor
 * stores the fragment and activity, then calls setupWebView, which reads the HTML file from the
 * cache folder, fills in the image and loads it. Commands arrive as JS prompts or as URL loads,
 * and both go through javascriptMethods. Sticker and frame requests are answered by reading a file
 * and calling CT.dropSticker or CT.dropFrame in the page. A saveImage request asks the page for
 * its image through an alert, and onJsAlert passes a data:image result to the activity before
 * switching to the complete view.
 */
package com.obvavia.cventconnect.photoflair.editor;

import android.content.Context;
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
import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class PfEditWebView extends LinearLayout {

	private final int DEFAULT_MAPVIEW_HEIGHT = 320;
	private PfSeedWebView mWebView;
	private BasePhotoFlairFragment mFragment;
	private FrameLayout mWebContainer;
	private FragmentManager mFragmentManager;
	private FrameLayout mMapViewContainer;
	private boolean mIsDetailMap;
	private String mFileName;
	private File mCacheDir;
	private int mMapID;
	private String mMapName;
	private String mAnnotationName;
	private String mPanToName;
	private int mMapViewHeight = DEFAULT_MAPVIEW_HEIGHT;
	/**
	 * Prepended to a file's base64 text to form the data URL handed to CT.dropSticker and
	 * CT.dropFrame.
	 */
	private static final String BASE_64_HEADER = "data:image/png;base64,";
	private BasePhotoFlairActivity mActivity;
	private boolean mNoCropping;

	public PfEditWebView(Context context, BasePhotoFlairFragment editor, boolean NoCropping) {
		super(context);
		mFragment = editor;
		// The context must be a BasePhotoFlairActivity, or this cast throws ClassCastException;
		// the activity supplies the starting image and receives the finished one.
		mActivity = (BasePhotoFlairActivity) context;
		mNoCropping = NoCropping;
		setGravity(Gravity.CENTER);
		setupWebView();
	}

	@SuppressWarnings("deprecation")
	public void setupWebView() {
		// The cache folder is stored first because both the HTML file path and the page's base URL
		// are built from it.
		File cacheDir = PfFileUtils.getCacheDirectory(getContext(), PfFileUtils.getPfBaseFolder(), false);
		setCacheDir(cacheDir);

		setWebView(new PfSeedWebView(getContext()));
		final PfSeedWebView webView = getWebView();
		webView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		// A fully transparent ARGB color, so this layout's background shows through the page.
		webView.setBackgroundColor(0x00000000);
		webView.getSettings().setGeolocationDatabasePath(
				"/data/data/com.obvavia.bukumusicart");
		addView(webView);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				// Prompts starting with "debug" are only logged, and every other prompt is a
				// command; confirm() lets the page's prompt() call return, and returning true
				// stops the default dialog.
				if (message.startsWith("debug")) {
					Log.e("ROBIN TIME", message);
					result.confirm();
				} else {
					javascriptMethods(message);
					result.confirm();
				}
				return true;
			}

			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants the page location access for this origin, and the false flag means the
				// grant is not remembered.
				callback.invoke(origin, true, false);
			}

			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.e("ROBIN TIME", consoleMessage.message());
				return super.onConsoleMessage(consoleMessage);
			}

			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				Log.e("ROBIN TIME", message);
				// Only alerts carrying a data URL count as the finished image; cancel() with a
				// true return dismisses every alert without showing a dialog.
				if (message.startsWith("data:image")) {
					mActivity.readAndSaveCompleteImage(message);
					((EditorFragment) mFragment).showCompleteViewFragment();
				}
				result.cancel();
				return true;
			}
		});

		// Set client to web view to handle opening pages & loading content
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView wView, String url) {
				// Returning true keeps the WebView from navigating, so each URL the page tries to
				// open is treated only as a command.
				javascriptMethods(url);
				return true;
			}

		});
		// htmlPath is the file read from disk, while url holds only the path and query that become
		// part of the base URL.
		StringBuilder htmlPath = new StringBuilder(getCacheDir().getPath());
		htmlPath.append("/");
		htmlPath.append(Constants.STRING_LOCAL_PHOTOFLAIR_HTML_FILE);
		StringBuilder url = new StringBuilder("/" + Constants.STRING_LOCAL_PHOTOFLAIR_HTML_FILE);
		url.append("?bt=1");
		
		if (mNoCropping) {
			// This flag is added only when the view was built with cropping turned off.
			url.append("&ps=1");
		}
		
		FileReader fr;
		try {
			fr = new FileReader(htmlPath.toString());

			BufferedReader br = new BufferedReader(fr);
			StringBuilder content = new StringBuilder();

			String sCurrentLine;
			while ((sCurrentLine = br.readLine()) != null) {
				// readLine strips line endings, so '\n' puts them back and the script keeps its
				// line structure.
				content.append(sCurrentLine + '\n');
			}
			String base64image = mActivity.getCurrentBase64();
			content.toString();
			// The page's "%base64image%" placeholder is replaced with the activity's current
			// image.
			String newhtml = content.toString().replace("%base64image%", base64image);
			webView.loadDataWithBaseURL("file:///" + getCacheDir().getPath()+ url.toString(), newhtml, "text/html", "UTF-8", null);
		} catch (Exception e) {
			// Any failure here, such as a missing HTML file, is only printed and leaves the page
			// blank.
			e.printStackTrace();
		}
	}

	protected void javascriptMethods(String message) {
		message = message.replace("http://obvavia/", "");
		message = message.replace("?", "/");
		message = message.replace("%2F", "/");

		getResources();
		TextUtils.SimpleStringSplitter parser = new TextUtils.SimpleStringSplitter('/');
		parser.setString(message);
		String group = parser.next();
		// Only the "action" group is handled, and any other first segment is ignored.
		if (group.equalsIgnoreCase("action")) {
			String func = parser.next();
			if (func.equalsIgnoreCase("pageState")) {
				String funcData = parser.next();
				if (funcData.equals("0")) {

				} else if (funcData.equals("1")) {
					((EditorFragment)mFragment).setIfInStickerMode(true);
					mActivity.invalidateOptionsMenu();
				}
			} else if (func.equalsIgnoreCase("getSticker")) {
				String pack = parser.next();
				// Keeps the text after the last '=', so "pack=abc" gives "abc", and a segment with
				// no '=' is used whole.
				String packName = pack.substring(pack.lastIndexOf("=") + 1);
				String UUID = parser.next();
				String stickersPath = PfFileUtils.getPfStickersPath(getContext());
				File tempFile = new File(String.format(
						stickersPath, packName
								+ "/" + UUID));
				// The requested file's canonical path must lie under the stickers folder; for
				// example, a UUID of "../x" resolves outside it, so the request is dropped.
				if (!isInsideFolder(new File(String.format(stickersPath, "")), tempFile)) {
					return;
				}
				String B64Sticker = PfFileUtils.convertFileBase64(tempFile);
				B64Sticker.trim();
				StringBuilder base64Full = new StringBuilder(B64Sticker);
				base64Full.insert(0, BASE_64_HEADER);
				getWebView().loadUrl("javascript:CT.dropSticker('" + base64Full.toString() + "');");
			}
			else if (func.equalsIgnoreCase("getFrame")) {
				String pack = parser.next();
				String packName = pack.substring(pack.lastIndexOf("=") + 1);
				String UUID = parser.next();
				String framesPath = PfFileUtils.getPfFramesPath(getContext());
				File tempFile = new File(String.format(
						framesPath, packName
								+ "/" + UUID));
				if (!isInsideFolder(new File(String.format(framesPath, "")), tempFile)) {
					return;
				}
				String B64Sticker = PfFileUtils.convertFileBase64(tempFile);
				B64Sticker.trim();
				StringBuilder base64Full = new StringBuilder(B64Sticker);
				base64Full.insert(0, BASE_64_HEADER);
				getWebView().loadUrl("javascript:CT.dropFrame('" + base64Full.toString() + "');");
			}
			else if (func.equalsIgnoreCase("saveImage")) {
				///this returns base64 image after being edited with the javscript
				getWebView().loadUrl("javascript:alert(CT.getImage())");
			}

		}
	}

	private static boolean isInsideFolder(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// A separator is added so that the base "/a/stickers" does not match "/a/stickers2/x".
			return filePath.startsWith(basePath.endsWith(File.separator)
					? basePath : basePath + File.separator);
		} catch (IOException e) {
			// If a path cannot be resolved, the file is treated as outside the folder.
			return false;
		}
	}

	public FrameLayout getMapViewContainer() {
		return mMapViewContainer;
	}

	public void setWebView(PfSeedWebView webView) {
		this.mWebView = webView;
	}

	public PfSeedWebView getWebView() {
		return mWebView;
	}

	public void setWebContainer(FrameLayout webContainer) {
		this.mWebContainer = webContainer;
	}

	public FrameLayout getWebContainer() {
		return mWebContainer;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setCacheDir(File cacheDir) {
		this.mCacheDir = cacheDir;
	}

	public File getCacheDir() {
		return mCacheDir;
	}

	public void clearWebViewCache() {
		// The false argument clears only the in-memory cache and leaves disk files in place.
		getWebView().clearCache(false);
	}

	protected String getBase64Image() {
		return "";
	}
}
