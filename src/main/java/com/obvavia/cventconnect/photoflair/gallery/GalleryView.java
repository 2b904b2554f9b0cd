/*
 * Builds the gallery screen as a RelativeLayout with an optional logo header at the top, a hidden
 * store or download button below it, a bottom toolbar, and a web view that fills the space between
 * them with a welcome overlay stacked over it. The constructor builds the views, then wires the
 * listeners, then loads the web view, and each later step uses views the first step created. The
 * web view shows a cached gallery HTML page and reports picks through JavaScript prompts, which
 * javascriptMethods turns into a selected bitmap on the host activity. The sticker button either
 * asks the listener to open the store or downloads the queued packs while a progress modal is
 * shown that can cancel the download.
 */
package com.obvavia.cventconnect.photoflair.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.photoflair.Constants;
import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;
import com.obvavia.cventconnect.photoflair.async_tasks.PackDownloadAsyncTask;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairActivity;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairFragment;
import com.obvavia.cventconnect.photoflair.controls.PfButtonView;
import com.obvavia.cventconnect.photoflair.controls.PfImageView;
import com.obvavia.cventconnect.photoflair.controls.PfScaledImageView;
import com.obvavia.cventconnect.photoflair.controls.PfSeedWebView;
import com.obvavia.cventconnect.photoflair.controls.PfStoreButtonView;
import com.obvavia.cventconnect.photoflair.enums.PhotoFlairFragType;
import com.obvavia.cventconnect.photoflair.modal.DownloadProgressModalView;
import com.obvavia.cventconnect.photoflair.modal.PhotoFlairModal;
import com.obvavia.cventconnect.photoflair.objects.DownloadObject;
import com.obvavia.cventconnect.photoflair.objects.DownloadQueueObject;
import com.obvavia.cventconnect.photoflair.objects.FrameObject;
import com.obvavia.cventconnect.photoflair.objects.StickerObject;
import com.obvavia.cventconnect.photoflair.objects.StockPhotoObject;
import com.obvavia.cventconnect.photoflair.utils.PfFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GalleryView extends RelativeLayout implements
		DownloadProgressModalView.DownloadProgressListener {

	/**
	 * Fixed ids let the RelativeLayout BELOW and ABOVE rules refer to the header, the store button
	 * and the toolbar, so these values must stay distinct from each other.
	 */
	private static final int HEADER_ID = 1000002;
	private static final int TOOL_BAR_ID = 1000001;
	private static final int STORE_BUTTON_ID = 1000003;
	private static final int GALLERY_ID = 1000004;
	/**
	 * Implemented by the host to receive toolbar taps and the store request; every call to it is
	 * skipped while the listener given to the constructor is null.
	 */
	public interface GalleryViewListener {
		public void onTakePictureTouched();
		public void onChoosePictureTouched();
		public void onChooseStockPhoto();
		public void onOpenStore();
	}
	
	/**
	 * Assigned only in downloadUpdatesPressed, together with mDownloadAsyncTask, so the progress
	 * callbacks and cancelDownload depend on that method having run first.
	 */
	private PhotoFlairModal mDownloadModal;
	private DownloadPacks mDownloadAsyncTask;
	private Context mContext;
	private GalleryViewListener mCallback;
	private PfScaledImageView mHeader;
	private LinearLayout mToolBarContainer;
	private PfImageView mTakePic, mChoosePic;
	private PfSeedWebView mGalleryWebView;
	private PfStoreButtonView mStickerButton;
	private RelativeLayout mWelcomeDescriptionContainer;
	private PfButtonView mChooseStockPic;
	/**
	 * Set from outside through setDownloadQueue; if it is still null when a download starts,
	 * downloadUpdatesPressed fetches the current queue from storage.
	 */
	private DownloadQueueObject mDownloadQueue;
	private Boolean mStoreAvailable = false;

	/**
	 * The view fills its parent in both directions. The context is later cast to Activity and to
	 * BasePhotoFlairActivity, so it must be an instance of that activity.
	 */
	public GalleryView(Context context, GalleryViewListener l) {
		super(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		mContext = context;
		mCallback = l;
		initialize();
	}

	@SuppressWarnings("deprecation")
	public void initialize() {
		// Order matters here: setupListeners and setupWebView both use views that setBackgrounds
		// creates, so calling either of them first would hit null fields.
		setBackgrounds();
		setupListeners();
		setupWebView();
	}

	private void setBackgrounds() {
		Resources resources = getContext().getResources();
		// The cast to Activity throws a ClassCastException unless the view was built with an
		// activity context.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		mHeader = new PfScaledImageView(getContext(), false);
		mHeader.setId(HEADER_ID);
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Without a logo the header is set to GONE, so it takes no space and the store button
		// below it moves up.
		if (PhotoFlairInstance.getInstance().getLogoImage() != null) {
			mHeader.setImageDrawable(PhotoFlairInstance.getInstance()
					.getLogoImage());
		} else {
			mHeader.setVisibility(View.GONE);
		}
		// -1 is RelativeLayout.TRUE, so this call is the same as addRule(ALIGN_PARENT_TOP).
		headerParams.addRule(ALIGN_PARENT_TOP, -1);
		this.addView(mHeader, headerParams);
		
		// STORE BUTTON
		mStickerButton = new PfStoreButtonView(getContext());
		mStickerButton.setId(STORE_BUTTON_ID);
		
		mStickerButton.setBackgroundDrawable(PhotoFlairInstance.getInstance().getButtonBgImage());
		mStickerButton.setTextMainColor(PhotoFlairInstance.getInstance().getButtonTextColor());
		mStickerButton.setTextCountColor(PhotoFlairInstance.getInstance().getButtonTextColor());
		
		// The height is given in dp; on a screen with density 2.0, getDP(35) gives (int)(35 * 2 +
		// 0.5) = 70 pixels.
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, getDP(35));
		params.addRule(CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, mHeader.getId());
		params.setMargins(getDP(5), 0, getDP(5), 0);
		mStickerButton.setGravity(Gravity.CENTER);
		this.addView(mStickerButton, params);

		// The label follows the click handler: in store mode a tap opens the store, and otherwise
		// it starts the pack download. The button starts GONE in both cases, and getStoreButton
		// lets other code show it.
		if (PhotoFlairInstance.getInstance().isStoreEnabled()) {
			mStickerButton.setText(Constants.STRING_BUTTON_STICKER_STORE);
			mStickerButton.setVisibility(GONE);
		} else {
			mStickerButton.setText(Constants.STRING_BUTTON_STICKER_DOWNLOAD_AVAILABLE);
			mStickerButton.setVisibility(GONE);
		}
		
		// TOOL BAR SETUP
		mToolBarContainer = new LinearLayout(getContext());
		mToolBarContainer.setId(TOOL_BAR_ID);
		mToolBarContainer.setOrientation(LinearLayout.HORIZONTAL);
		mToolBarContainer.setGravity(Gravity.CENTER);
		LayoutParams toolBarParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				getDP(60));
		toolBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		// The footer image backs the whole toolbar only in camera mode; in stock-photo mode it
		// goes on the single stock button instead.
		if ((PhotoFlairInstance.getInstance().getFooterImage() != null)
				&& !PhotoFlairInstance.getInstance().isUseStockPhotos()) {
			mToolBarContainer.setBackgroundDrawable(PhotoFlairInstance
					.getInstance().getFooterImage());
		}
		this.addView(mToolBarContainer, toolBarParams);
		
		
		// Only one set of toolbar controls is built: either the stock-photo button, or the
		// take-picture and choose-picture images. The fields for the other set stay null, and
		// setupListeners checks for that before attaching handlers.
		if(PhotoFlairInstance.getInstance().isUseStockPhotos()){
			mChooseStockPic = new PfButtonView(getContext());
			LinearLayout.LayoutParams chooseStockParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
			mChooseStockPic.setText(PhotoFlairInstance.getInstance().getStockPhotoButtonString());
			mChooseStockPic.setTextColor(PhotoFlairInstance.getInstance().getButtonTextColor());
			mChooseStockPic.setBackgroundDrawable(PhotoFlairInstance.getInstance().getFooterImage());
			mToolBarContainer.addView(mChooseStockPic, chooseStockParams);
		}else{
		// Add take picture imageview
		mTakePic = new PfImageView(getContext(), true);
		// Each image has weight 1 with MATCH_PARENT width, so the two images split the toolbar
		// width equally.
		LinearLayout.LayoutParams takePicParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		BitmapDrawable takePicImage = PhotoFlairInstance
				.getInstance().getTakePictureImage();
		mTakePic.setImageDrawable(takePicImage);
		mTakePic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mToolBarContainer.addView(mTakePic, takePicParams);

		// Add browse from library imageview
		mChoosePic = new PfImageView(getContext(), true);
		LinearLayout.LayoutParams choosePicParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		BitmapDrawable choosePicImage = PhotoFlairInstance
				.getInstance().getNoPhotoImage();
		mChoosePic.setImageDrawable(choosePicImage);
		mChoosePic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mToolBarContainer.addView(mChoosePic, choosePicParams);
		}
		
		// WEBVIEW
		FrameLayout webFrame = new FrameLayout(getContext());
		// The frame is anchored between the store button and the toolbar, so it takes whatever
		// height is left after the header, the button and the 60dp toolbar.
		LayoutParams gridParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		gridParams.addRule(RelativeLayout.BELOW, mStickerButton.getId());
		gridParams.addRule(RelativeLayout.ABOVE, mToolBarContainer.getId());
		gridParams.setMargins(getDP(5), getDP(10), getDP(5), 0);
		this.addView(webFrame, gridParams);
		
		mGalleryWebView = new PfSeedWebView(getContext());
		mGalleryWebView.setId(GALLERY_ID);
		FrameLayout.LayoutParams canvasparams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		webFrame.addView(mGalleryWebView, canvasparams);
		
		// This clickable overlay sits on top of the web view in the same FrameLayout, so while it
		// is visible it catches touches meant for the gallery. It starts GONE, and
		// setWelcomeMessageVisibility switches it on or off.
		mWelcomeDescriptionContainer = new RelativeLayout(mContext);
		mWelcomeDescriptionContainer.setClickable(true);
		FrameLayout.LayoutParams welcomeContainerParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webFrame.addView(mWelcomeDescriptionContainer, welcomeContainerParams);
		
		TextView welcomeTextView = new TextView(mContext);
		welcomeTextView.setText(PhotoFlairInstance.getInstance()
				.getWelcomeString());
		welcomeTextView.setTextColor(PhotoFlairInstance.getInstance()
				.getDescriptionTextColor());
		welcomeTextView.setBackgroundColor(PhotoFlairInstance.getInstance()
				.getDescriptionContainerColor());
		welcomeTextView.setGravity(Gravity.CENTER);
		// The padding is in raw pixels rather than going through getDP, so unlike the other sizes
		// here it does not scale with screen density.
		welcomeTextView.setPadding(20, 25, 20, 25);
		RelativeLayout.LayoutParams dropDownParams = new RelativeLayout.LayoutParams(
				getDP(220), LayoutParams.WRAP_CONTENT);
		dropDownParams.addRule(CENTER_IN_PARENT);
		mWelcomeDescriptionContainer.addView(welcomeTextView, dropDownParams);
		mWelcomeDescriptionContainer.setVisibility(View.GONE);
	}

	/**
	 * Helper method for setting up listeners
	 */
	private void setupListeners() {
		mHeader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCallback != null) {
				}
			}
		});

		// These null checks are needed because only one toolbar mode is built, which leaves either
		// the image fields or the stock button null.
		if (mTakePic != null) {
			mTakePic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCallback != null) {
						mCallback.onTakePictureTouched();
					}
				}
			});
		}

		if (mChoosePic != null) {
			mChoosePic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCallback != null) {
						mCallback.onChoosePictureTouched();
					}
				}
			});
		}
		
		if(mChooseStockPic != null){
			mChooseStockPic.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(mCallback != null){
						mCallback.onChooseStockPhoto();
					}
				}
				
			});
		}

		mStickerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the store is enabled the tap goes to onOpenStore; otherwise the download
				// runs here in the view. Both paths still require a listener to be set.
				if (mCallback != null && PhotoFlairInstance.getInstance().isStoreEnabled()) {
					mCallback.onOpenStore();
				}else if (mCallback != null && !PhotoFlairInstance.getInstance().isStoreEnabled()){
					downloadUpdatesPressed();
				}
			}
		});
		
	}

	/**
	 * Sets up the initial webview
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	public void setupWebView() {
		// Clearing the cache and adding the timestamp token below keep the web view from reusing
		// stale copies of the gallery page or its data.
		mGalleryWebView.clearCache(false);
		File pfBaseCacheDir = PfFileUtils.getCacheDirectory(getContext(),
				PfFileUtils.getPfBaseFolder(), false);

		// These parameters replace the ones set in setBackgrounds, so the web view fills its frame
		// in height as well as width.
		mGalleryWebView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		mGalleryWebView.getSettings().setJavaScriptEnabled(true);
		mGalleryWebView.getSettings().setBuiltInZoomControls(false);
		// A transparent background lets the layout behind the web view show through the page.
		mGalleryWebView.setBackgroundColor(0);

		// Needed to have GeoLocation enabled
		mGalleryWebView.getSettings().setGeolocationDatabasePath(
				"/data/data/com.example.festivalapp");

		/**
		 * Set the WebChromeClient, this is primarily going to be used for calling Java code with JS
		 */
		mGalleryWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue, JsPromptResult result) {
				// onJsPrompt is the channel from the page to Java: the gallery page calls
				// prompt(). Messages that start with "debug" are only logged, and everything else
				// goes to javascriptMethods. Both paths confirm the prompt and return true, so no
				// prompt dialog is ever shown.
				if (message.startsWith("debug")) {
					Log.e("GALLERY LOG", message);
					result.confirm();
				} else {
					javascriptMethods(message);
					result.confirm();
				}
				return true;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants geolocation to any origin that asks; the final false means the grant is
				// not remembered, so it is asked for again later.
				callback.invoke(origin, true, false);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.e("GALLERY LOG", consoleMessage.message());
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Log.e("GALLERY LOG", message);
				// Alerts whose message is a data:image URL are confirmed without showing anything;
				// all other alerts get the default WebChromeClient handling.
				if (message.startsWith("data:image")) {
					result.confirm();
					return true;
				} else {
					return super.onJsAlert(view, url, message, result);
				}
			}
		});

		/**
		 * Set the WebViewClient to prevent the user from leaving the app
		 */
		mGalleryWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL blocks all navigation, so links inside the page
				// neither load here nor open in another app.
				return true;
			}
		});

		// The token is whole seconds since the epoch; for example, 12345678 ms becomes "12345".
		String token = String.valueOf(System.currentTimeMillis() / 1000L);

		StringBuilder galleryPath = new StringBuilder();
		galleryPath.append("/");
		galleryPath.append(Constants.STRING_LOCAL_GALLERY_HTML_FILE);
		galleryPath.append("?bt="+1+"&cachebuster=");
		galleryPath.append(token);

		// With that token the base URL ends in the gallery file name followed by
		// ?bt=1&cachebuster=12345, and relative references in the page resolve against the cache
		// folder.
		String baseURL = "file:///" + pfBaseCacheDir.getPath()
				+ galleryPath.toString();

		
		// The HTML is read from disk instead of being loaded by URL, so that its lines can be
		// rewritten before loading. If reading fails, the exception is caught and no page is
		// loaded.
		FileReader inputStreamReader = null;
		try {
			StringBuilder localPath = new StringBuilder(pfBaseCacheDir.getPath());
			localPath.append("/");
			localPath.append(Constants.STRING_LOCAL_GALLERY_HTML_FILE);

			inputStreamReader = new FileReader(localPath.toString());

			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			StringBuilder out = new StringBuilder();
			String line;

			while ((line = bufferedReader.readLine()) != null) {
				// A line that mentions gallery.json gets the same query added, so gallery.json
				// becomes gallery.json?bt=1&cachebuster=12345. String.replace changes every
				// occurrence of "json" in that line.
				if(line.contains("gallery.json")){
					line = line.replace("json", "json?bt="+1+"&cachebuster="+token);
				}
				out.append(line);
				out.append('\n');
			}

			mGalleryWebView.loadDataWithBaseURL(baseURL, out.toString(),
					"text/html", "UTF-8", null);
		} catch (Exception e) {

		}
	}
	
	public void setDownloadQueue(DownloadQueueObject downloadQueue){
		mDownloadQueue = downloadQueue;
	}

	/**
	 * Evaluates the javascript and determines the correct event to handle
	 * based on the contents of the webView
	 * Currently only used to select a gallery image
	 * @param alert
	 *            - content from the webview (all of it)
	 */
	protected void javascriptMethods(String alert) {
		String filterString = alert.replace("http://obvavia/", "");
		filterString = filterString.replace("?", "/");


		TextUtils.SimpleStringSplitter mSplitter = new TextUtils.SimpleStringSplitter('/');
		mSplitter.setString(filterString);

		String frag_type = mSplitter.next();
		Resources appResources = getResources();

		if (frag_type.equalsIgnoreCase("action")) {
			String event = mSplitter.next();
			if (event.equalsIgnoreCase("pickGalleryImage")) { // user has
																// selected an
																// image
				String filter = mSplitter.next();
				// The name is the text after the last '='; if there is no '=', lastIndexOf gives
				// -1 and +1 gives 0, so the whole token is used as the name.
				String imageName = filter.substring(filter.lastIndexOf("=") + 1);
				// The gallery photos path is a format string, and the image name fills its
				// placeholder to give the file location.
				File imageFile = new File(
						String.format(
								PfFileUtils.getPfGalleryPhotosPath(getContext()),imageName));
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// BitmapFactory.decodeFile returns null when the file cannot be decoded, and that
				// null is then passed on as the selected image.
				Bitmap bm = BitmapFactory.decodeFile(imageFile.getPath(),
						options);
				 ((BasePhotoFlairActivity) mContext).setSelectedImage(bm);
				 ((BasePhotoFlairActivity) mContext).setSelectedImageName(imageName);
				
				((BasePhotoFlairActivity) mContext).showFragment(
						PhotoFlairFragType.COMPLETE,
						(BasePhotoFlairFragment) ((BasePhotoFlairActivity) mContext)
								.getFragment());
			}
		}
	}
	
	public PfStoreButtonView getStoreButton(){
		return mStickerButton;
	}
	
	public void setWelcomeMessageVisibility(int visibility) {
		mWelcomeDescriptionContainer.setVisibility(visibility);
	}
	
	public WebView getGalleryWebView(){
		return mGalleryWebView;
	}
	
	/**
	 * Function used to help convert any pixel value to the correct Density pixels
	 */
	private int getDP(int desiredDP) {
		final float scale = getContext().getResources()
				.getDisplayMetrics().density;
		int dpSize = (int) (desiredDP * scale + 0.5f);
		return dpSize;
	}
	
	/**
	 * Method triggered when the user needs to download stickers/frames
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void downloadUpdatesPressed(){
		// Builds one DownloadObject for each entry in the sticker, frame and stock photo hashes.
		// The remote URL is the server URL plus the category folder plus key.zip, and the local
		// target is the category path formatted with the key. For example, sticker key p1 becomes
		// the server URL followed by stickers/p1.zip.
		ArrayList<DownloadObject> mPacksToDownload = new ArrayList<DownloadObject>();
		
		if(mDownloadQueue == null){
			mDownloadQueue = PfFileUtils.fetchCurrentDownloadQueue(mContext);
		}
		
		HashMap<String, StickerObject> stickerHash = mDownloadQueue.getStickerHash();
		Iterator iterator = stickerHash.entrySet().iterator();
		while(iterator.hasNext()){

			Map.Entry<String, StickerObject> pairs = (Map.Entry<String, StickerObject>) iterator.next();
			String stickerPath = PhotoFlairInstance.getInstance().getServerUrlString() + "stickers/"+pairs.getKey()+".zip";
			
			String finalPath = String.format(PfFileUtils.getPfStickersPath(mContext), pairs.getKey());
			
			DownloadObject downloadObj = new DownloadObject(stickerPath, finalPath, pairs.getValue());
			mPacksToDownload.add(downloadObj);
		}
		
		HashMap<String, FrameObject> frameHash = mDownloadQueue.getFrameHash();
		iterator = frameHash.entrySet().iterator();
		while(iterator.hasNext()){

			Map.Entry<String, FrameObject> pairs = (Map.Entry<String, FrameObject>) iterator.next();
			String stickerPath = PhotoFlairInstance.getInstance().getServerUrlString() + "frames/"+pairs.getKey()+".zip";
			
			String finalPath = String.format(PfFileUtils.getPfFramesPath(mContext), pairs.getKey());
			
			DownloadObject downloadObj = new DownloadObject(stickerPath, finalPath, pairs.getValue());
			mPacksToDownload.add(downloadObj);
		}
		
		HashMap<String, StockPhotoObject> stockPhotoHash = mDownloadQueue.getStockPhotoHash();
		iterator = stockPhotoHash.entrySet().iterator();
		while(iterator.hasNext()){

			Map.Entry<String, StockPhotoObject> pairs = (Map.Entry<String, StockPhotoObject>) iterator.next();
			String stickerPath = PhotoFlairInstance.getInstance().getServerUrlString() + "stockPhotos/"+pairs.getKey()+".zip";
			
			String finalPath = String.format(PfFileUtils.getPfStockPhotosPath(mContext), pairs.getKey());
			
			DownloadObject downloadObj = new DownloadObject(stickerPath, finalPath, pairs.getValue());
			mPacksToDownload.add(downloadObj);
		}
			
		// Each press creates a new task and a new modal and overwrites the previous fields. The
		// modal starts at 0 and then follows the progress values that DownloadPacks passes to it.
		mDownloadAsyncTask = new DownloadPacks(mContext);
		mDownloadAsyncTask.execute(mPacksToDownload);
		
		mDownloadModal = new PhotoFlairModal(mContext, this);
		mDownloadModal.setDownloadProgress(0);
		mDownloadModal.show();

	}
	
	/**
	 * Forwards the task's progress to the modal. When the task finishes it closes the modal and,
	 * on success, asks the activity to replace the current fragment with the gallery.
	 */
	private class DownloadPacks extends PackDownloadAsyncTask {
		public DownloadPacks(Context context) {
			super(context);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			
			// Only the first progress value is shown; any further values in the array are ignored.
			mDownloadModal.setDownloadProgress(progress[0]);
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			mDownloadModal.dismiss();
			
			// Unboxing success throws a NullPointerException if the task reports null instead of a
			// Boolean.
			if (success) {
				((BasePhotoFlairActivity)mContext).replaceCurrentFragment(PhotoFlairFragType.GALLERY);
			}
			
		}
	}

	@Override
	public void dismissDialog() {
	
	}

	@Override
	public void cancelDownload() {
		// cancel(true) may interrupt the running download. The modal is closed here directly
		// because AsyncTask calls onCancelled instead of onPostExecute once a task is cancelled.
		mDownloadAsyncTask.cancel(true);
		mDownloadModal.dismiss();
	}
}
