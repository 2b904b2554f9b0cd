package com.obvavia.cventconnect.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.dispatch.PropertyBag;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.util.ClassUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LinearLayout that holds one WebView-backed map. In single-annotation mode, when a pan-to name is
 * set, the map shows only the annotation with that name, and it drops the control buttons and
 * flags.
 */
public class SeedMapView extends LinearLayout{
    
    /**
     * Initial zoom used in single-annotation mode for any map type other than 1.
     */
    private static final int ANNOTATION_INIT_ZOOM_GOOGLE = 15;
    /**
     * Initial zoom used in single-annotation mode when the map type is 1.
     */
    private static final int ANNOTATION_INIT_ZOOM_DRAWN = 3;
    
    /**
     * Annotation name to focus on. It is never null once set, because setPanToName stores "" in
     * place of null.
     */
    private String mPanToName;
    private String mMapName;
    /**
     * Cache directory that holds the map's HTML page, its completion marker and any relative
     * resources the page loads.
     */
    private File mCacheDir;
    /**
     * File name read from the map's provider row. It stays null until getConfigJSON finds a row.
     */
    private String mFileName;
    /**
     * Provider id of the map. It stays 0 until getConfigJSON finds a row, and a value of 0 makes
     * the layer and flag queries be skipped.
     */
    private int mMapID;
    private FrameLayout mWebContainer;
    private SeedWebView mWebView;
    private SeedPreferences mSettings;
    private int mGenericListItemID;
    /**
     * Base height in pixels before setMapViewHeight scales it for screen density.
     */
    private final int DEFAULT_MAPVIEW_HEIGHT = 320;
    private FrameLayout mMapViewContainer;
    private String mAnnotationName;
    private boolean mIsDetailMap;
    private FragmentManager mFragmentManager;

	/**
	 * this view is for any easy way to display a map and behaves almost like map activity.
	 * @param c the context
	 * @param settings the app settings
	 * @param fm the FragmentManager
	 * @param mapName the title of the map
	 * @param mapViewHeight the height of the detail map, or -1 for the default
	 */
    public SeedMapView(Context c, SeedPreferences settings, FragmentManager fm, String mapName, String annotationName, boolean isDetailMap, int mapViewHeight) {
		// The fields read by setupMap are all assigned before it is called at the end of this
		// constructor, so this order must be kept.
		super(c);
		mMapViewHeight = DEFAULT_MAPVIEW_HEIGHT;
		mFragmentManager = fm;
		setGravity(Gravity.CENTER);
		setSettings(settings);
		// A height of -1 selects the default. Either way the value passes through
		// setMapViewHeight, so a density-2 screen keeps 320 and a density-1 screen gets 160.
		if (mapViewHeight == -1){
		    setMapViewHeight(DEFAULT_MAPVIEW_HEIGHT);
		} else {
		    setMapViewHeight(mapViewHeight);
		}
		mMapName = mapName;
		mAnnotationName = annotationName;
		mIsDetailMap = isDetailMap;
		setupMap();
	}
    
    /**
     * this view is for any easy way to display a map and behaves almost like map activity.
     * @param c the context
     * @param settings the app settings
     * @param fm the FragmentManager
     * @param mapName the title of the map
     */
	public SeedMapView(Context c, SeedPreferences settings, FragmentManager fm, String mapName, String annotationName, boolean isDetailMap) {
        // Passing -1 makes the main constructor use DEFAULT_MAPVIEW_HEIGHT.
        this(c, settings, fm, mapName, annotationName, isDetailMap, -1);
    }
    
    /**
     * Builds the WebView and loads the cached page. With an empty map name it creates no WebView,
     * so getWebView stays null, and it shows the unavailable dialog only for a full map, not a
     * detail map.
     */
    public void setupMap() {
    	if (TextUtils.isEmpty(getMapName())) {
            Log.e(getClassName(), "The map's name has not been given.");
    		if (!mIsDetailMap){
    		    showNoMapDialog();
    		}
    	} else {
            // The pan-to name has to be set before getTiledMapJS, because single-annotation mode
            // changes the zoom, the buttons, the annotation filtering and the flags.
            setPanToName(mAnnotationName);

            // Besides building the script, this call stores the map id and file name from the
            // provider row, and the cache lookup below and the layer and flag queries depend on
            // them.
            String initJS = getTiledMapJS(getMapName());

            Log.d("MapJSON", initJS);
			
            File mapsCacheDir = FileUtils.getCacheDirectory(getContext(), "maps", getFileName(), true, false);
    		setCacheDir(mapsCacheDir);

    		SeedWebView webView = new SeedWebView(getContext());
    		setWebView(webView);
    		webView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    		WebSettings webSettings = webView.getSettings();
    		webSettings.setJavaScriptEnabled(true);
    		webSettings.setBuiltInZoomControls(false);
    		// 0x000000 read as ARGB has alpha 0, so the WebView background is fully transparent.
    		webView.setBackgroundColor(0x000000);
    		webView.getSettings().setGeolocationDatabasePath("/data/data/com.obvavia.cventconnect");
    		mMapViewContainer = new FrameLayout(getContext());
    		mMapViewContainer.setId(R.id.detail_map);
    		// A detail map uses the density-scaled height, and a full map fills its parent.
    		if (mIsDetailMap){
    		    mMapViewContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, getMapViewHeight()));
    		} else {
    		    mMapViewContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    		}
    		mMapViewContainer.addView(webView);
    		addView(mMapViewContainer);
    		webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
					if (message.startsWith("debug")){
						Log.e("MAP TIME", message);
						result.confirm();
					} else {
                        javascriptMethods(message);
                        result.confirm();
                    }
					return true;
				}

				@Override
				public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
					callback.invoke(origin, true, false);
				}
				
				@Override
				public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					Log.e("MAP TIME", consoleMessage.message());
					return super.onConsoleMessage(consoleMessage);
				}

				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					Log.e("MAP TIME", message);
					return super.onJsAlert(view, url, message, result);
				}
			});
    		webView.setWebViewClient(new WebViewClient() {
    			@Override
    			public boolean shouldOverrideUrlLoading(WebView view, String url) {
    				javascriptMethods(url);
    				return true;
    			}
    		});
    		
    		if (mIsDetailMap){
    		    // On a detail map every touch is consumed, so the preview never pans. Lifting a
    		    // finger opens the full map activity with the map file name and the pan-to name.
    		    // For example, the class name template gives "<package>.activities.MapActivity".
    		    webView.setOnTouchListener(new OnTouchListener() {
                  @Override
                  public boolean onTouch(View v, MotionEvent event) {
                      if (event.getAction() == MotionEvent.ACTION_UP){
                          Intent intent = new Intent();
                          intent.setClassName(getContext().getPackageName(), String.format(getClassName(), "MapActivity"));
                          intent.putExtra("com.seedlabs.map", getFileName());
                          intent.putExtra("com.seedlabs.locationName", getPanToName());
                          intent.putExtra("com.seedlabs.fromdetail", true);
                          getContext().startActivity(intent);
                      }
                      return true;
                  }
              });
    		}

    		// The page is "<cacheDir>/<fileName>.html". It is loaded only if the hidden marker
    		// ".<fileName>_completed" exists in the same directory.
    		StringBuilder sbHTML = new StringBuilder(getCacheDir().getPath()).append("/").append(getFileName()).append(".html");
    		File f = new File(getCacheDir().getPath(), String.format(".%1$s_completed", getFileName()));

    		if (f.exists()) {
    			try {
    				FileReader fr = new FileReader(sbHTML.toString());
    				BufferedReader input = new BufferedReader(fr);
    				String line = null;

    				StringBuilder sb = new StringBuilder();
    				while ((line = input.readLine()) != null){
    					sb.append(line).append('\n');
    				}

    				// The file base URL makes relative references in the page resolve inside the
    				// cache directory. The "%%nativeReplaceBlock%%" placeholder is replaced by the
    				// JavaScript assignments built earlier.
    				webView.loadDataWithBaseURL("file:///" + getCacheDir().getPath() + "/", sb.toString().replace("%%nativeReplaceBlock%%", initJS), "text/html", "UTF-8", null);
    			} catch (FileNotFoundException e) {
    				// A missing HTML file shows the unavailable dialog. Any other read error is
    				// only printed, which leaves the WebView blank.
    				showNoMapDialog();
    			} catch (Exception e){
    				e.printStackTrace();
    			}
    		} else {
    			showNoMapDialog();
    		}
    	}
    }
    
    /**
     * Density-scaled height, used only as the detail map container's height.
     */
    private int mMapViewHeight;
    
    /**
     * Scales the height by screen density. Density 3 or higher multiplies it by 1.5, so 320
     * becomes 480. Density from 2 up to 3 keeps it, and anything lower halves it, so density 1.5
     * gives 160.
     */
    public void setMapViewHeight(int height){
    	DisplayMetrics metrics = getResources().getDisplayMetrics();
    	if (metrics.density >= 3f)
    		mMapViewHeight = (int) (height * 1.5);
    	else if (metrics.density >= 2f)
    		mMapViewHeight = height;
    	else
    		mMapViewHeight = height/2;
    }
    
    public int getMapViewHeight(){
    	return mMapViewHeight;
    }
    
    public FrameLayout getMapViewContainer(){
    	return mMapViewContainer;
    }
    
    public void setSettings(SeedPreferences settings){
    	mSettings = settings;
    }
    
    public SeedPreferences getSettings(){
    	return mSettings;
    }
    
    /**
     * Returns a format template, "<package>.activities.%1$s", rather than a plain name. It is
     * filled with String.format to build activity class names, and the unfilled template also
     * serves as a log tag.
     */
    private String getClassName(){
      StringBuilder sb = new StringBuilder(getContext().getPackageName());
      sb.append(".activities.%1$s");
      return sb.toString();
    }
    
    /**
     * Parses a filter value as an int id. Any failure, including null or non-numeric text such as
     * "abc", yields -1, which callers treat as no id. For example, "42" gives 42.
     */
    private int getFilterID(String filter){
      int filterID = -1;
      try {
        filterID = Integer.parseInt(filter);
      } catch (Exception e){
      }
      return filterID;
    }
    
    /**
     * Any exception thrown while showing the dialog, for example with a null fragment manager, is
     * discarded, so the user then sees nothing.
     */
    public void showNoMapDialog(){
    	try {
    		MessageDialogFragment newFragment = MessageDialogFragment.newInstance("This map is currently unavailabe, please try again later.", "OK", true);
            newFragment.show(mFragmentManager, "dialog");
    	} catch (Exception e){
    		
    	}
    }
    
    public void setWebView(SeedWebView webview){
    	mWebView = webview;
    }
    
    public SeedWebView getWebView(){
    	return mWebView;
    }
    
    public void setWebContainer(FrameLayout container){
    	mWebContainer = container;
    }
    
    public FrameLayout getWebContainer(){
    	return mWebContainer;
    }
    
    public void setMapID(int id){
    	mMapID = id;
    }
    
    public int getMapID(){
    	return mMapID;
    }
    
    public void setFileName(String name){
    	mFileName = name;
    }
    
    public String getFileName(){
    	return mFileName;
    }
    
    public void setCacheDir(File dir){
    	mCacheDir = dir;
    }
    
    public File getCacheDir(){
    	return mCacheDir;
    }
    
    /**
     * Null becomes "", so getPanToName can be compared without a null check.
     */
    public void setPanToName(String name){
    	if (name == null)
    		mPanToName = "";
    	else
    		mPanToName = name;
    }
    
    public String getPanToName(){
    	return mPanToName;
    }
    
    public String getMapName(){
    	return mMapName;
    }
    
    /**
     * Needs setupMap to have created the WebView, because with an empty map name getWebView
     * returns null.
     */
    public void clearWebViewCache(){
    	getWebView().clearCache(false);
    } 
    
    /**
     * True whenever a non-empty pan-to name is set. This switches config, layers and flags into
     * single-annotation mode.
     */
    public boolean isShowingOneAnnotation(){
    	return !TextUtils.isEmpty(getPanToName());
    }
    
    /**
     * Helper method to URL-decode a filter string and restore escaped slashes.
     * @param value original value
     * @return the unescaped value, or the original value if decoding fails.
     */
    protected String unescapeFilterValue(String value){
    	// If decoding throws, for example on a malformed "%" sequence or a null value, the
    	// original value is returned unchanged.
    	String filterValue = value;
    	try {
    		filterValue = URLDecoder.decode(value, "UTF-8");
        	// Runs after URL decoding, so "a%20b&#47;c" becomes "a b/c".
        	filterValue = filterValue.replace("&#47;", "/"); //fix slash
    	} catch (Exception e){
    		
    	}
    	return filterValue;
    }
    
    
    /**
     * Produces "mapConfigJSON = '<object>'; layersJSON = '<array>'; flagsJSON = '<array>';", with
     * each JSON text wrapped as a JavaScript string literal for the page to parse.
     */
    protected String getTiledMapJS(String mapName) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("mapConfigJSON = '");
		// Config must be built first, because it stores the map id that the layer and flag queries
		// then read.
		sb.append(getConfigJSON(mapName).toString());
		sb.append("'; ");
		
		sb.append("layersJSON = '");
		sb.append(getLayersJSON().toString());
		sb.append("'; ");
		
		sb.append("flagsJSON = '");
		sb.append(getFlagsJSON().toString());
		sb.append("';");
				
		return sb.toString();
	}
    
    /**
     * Reads only the first row the provider returns for the map name. With no row, or if the query
     * fails, it returns an empty object and leaves the map id at 0.
     */
    protected JSONObject getConfigJSON(String name) {
		JSONObject config = new JSONObject();
		Cursor c = null;
		
		try {
			Resources res = getResources();
			Uri uri = Uri.parse(String.format(res.getString(R.string.tiled_map_uri), getContext().getPackageName(), name));
			
			ContentResolver cr = getContext().getContentResolver();
			c = cr.query(uri, res.getStringArray(R.array.tiled_map_projection), null, null, null);
			// A null cursor throws here, and the broad catch absorbs it. The close in the finally
			// block then fails on null too, and that error is discarded.
			if (c.moveToFirst()){
				setMapID(c.getInt(c.getColumnIndex("_id")));
				setFileName(c.getString(c.getColumnIndex("FileName")));
				
				int mapType = c.getInt(c.getColumnIndex("MapType"));
				int zoom = 0;
				int centerbutton = 0;
				int layerbutton = 0;
				int searchbutton = 0;
				int flagbutton = 0;
				// In full-map mode the zoom and button flags come from the row, and zoom buttons
				// are turned on. In single-annotation mode every button stays 0, and the zoom is 3
				// for map type 1 and 15 for any other type.
				if (!isShowingOneAnnotation()){
					zoom = c.getInt(c.getColumnIndex("InitialZoom"));
					centerbutton = c.getInt(c.getColumnIndex("CenterButton"));
					layerbutton = c.getInt(c.getColumnIndex("LayerButton"));
					flagbutton = c.getInt(c.getColumnIndex("FlagButton"));
					searchbutton = c.getInt(c.getColumnIndex("SearchButton"));
					config.put("zoomButtons", 1);
				} else {
					if (mapType == 1)
						zoom = ANNOTATION_INIT_ZOOM_DRAWN;
					else 
						zoom = ANNOTATION_INIT_ZOOM_GOOGLE;
				}
				
				config.put("id", getMapID());
				config.put("name", StringUtils.encodeMapString(c.getString(c.getColumnIndex("Name"))));
				config.put("mapType", mapType);
				config.put("initialZoom", zoom);
				config.put("lat", c.getDouble(c.getColumnIndex("CenterLatitude")));
				config.put("lng", c.getDouble(c.getColumnIndex("CenterLongitude")));
				config.put("topLeftLat", c.getDouble(c.getColumnIndex("TopLeftLatitude")));
				config.put("topLeftLng", c.getDouble(c.getColumnIndex("TopLeftLongitude")));
				config.put("bottomRightLat", c.getDouble(c.getColumnIndex("BottomRightLatitude")));
				config.put("bottomRightLng", c.getDouble(c.getColumnIndex("BottomRightLongitude")));
				config.put("centerButton", centerbutton);
				config.put("layerButton", layerbutton);
				config.put("flagButton", flagbutton);
				config.put("searchButton", searchbutton);
				config.put("panToName", StringUtils.encodeMapString(getPanToName()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
			} catch (Exception e){
				
			}
		}
		
		return config;
	}
    
    /**
     * Builds one JSON object per layer in the provider's sort order, each with that layer's
     * annotations nested inside. It returns an empty array when no map id has been found.
     */
    protected JSONArray getLayersJSON() {
		JSONArray layers = new JSONArray();
		Cursor c = null;
		
		if (getMapID() > 0) {
			try {
				Resources res = getResources();
				
				Uri uri = Uri.parse(String.format(res.getString(R.string.tiled_map_layers_uri), getContext().getPackageName(), getMapID()));
				
				ContentResolver cr = getContext().getContentResolver();
				c = cr.query(uri, res.getStringArray(R.array.tiled_map_layers_projection), null, null, res.getString(R.string.tiled_map_layers_sort));
				if (c.moveToFirst()){
					do {
						JSONObject layer = new JSONObject();
						
						int id = c.getInt(c.getColumnIndex("_id"));
						
						layer.put("id", id);
						layer.put("name", StringUtils.encodeMapString(c.getString(c.getColumnIndex("Name"))));
						layer.put("image", StringUtils.encodeMapString(c.getString(c.getColumnIndex("Image"))));
						layer.put("initialZoom", c.getInt(c.getColumnIndex("InitialZoom")));
						
						// A layer marked hidden is sent as invisible only in full-map mode. In
						// single-annotation mode every layer is visible, so the focused annotation
						// shows whatever layer it belongs to.
						int hidden = c.getInt(c.getColumnIndex("Hidden"));
						if (hidden > 0 && !isShowingOneAnnotation())
							layer.put("visible", 0);
						else
							layer.put("visible", 1);
						
						
						JSONArray annotations = new JSONArray();
						
						// Each layer has its own annotation query. If that query fails, only that
						// layer's annotations are lost, and the layer itself is still added with
						// an empty list.
						Cursor c2 = null;
						try {	
							Uri uri2 = Uri.parse(String.format(res.getString(R.string.tiled_map_annotations_uri), getContext().getPackageName(), id));
							ContentResolver cr2 = getContext().getContentResolver();
							c2 = cr2.query(uri2, res.getStringArray(R.array.tiled_map_annotations_projection), null, null, res.getString(R.string.tiled_map_annotations_sort));
							if (c2.moveToFirst()) {
								do {
									String name = c2.getString(c2.getColumnIndex("Name"));
									// In single-annotation mode only annotations whose name
									// matches the pan-to name, ignoring case, are kept. For
									// example, "Hall A" matches "hall a".
									if (!isShowingOneAnnotation() || getPanToName().equalsIgnoreCase(name)){
										JSONObject annotation = new JSONObject();
										
										int action = c2.getInt(c2.getColumnIndex("Action"));
										String filter = c2.getString(c2.getColumnIndex("Filter"));
										
										annotation.put("id", c2.getInt(c2.getColumnIndex("MapAnnotationId")));
										annotation.put("name", StringUtils.encodeMapString(name));
										annotation.put("image", StringUtils.encodeMapString(c2.getString(c2.getColumnIndex("Image"))));
										annotation.put("lat", c2.getDouble(c2.getColumnIndex("Latitude")));
										annotation.put("lng", c2.getDouble(c2.getColumnIndex("Longitude")));
										annotation.put("action", action);
										// The stored filter is URL-decoded and its slashes
										// restored before it is re-encoded for the page. The page
										// later sends it back in "action" calls.
										annotation.put("filter", StringUtils.encodeMapString(unescapeFilterValue(filter)));
										
										
										annotations.put(annotation);
									}
								} while (c2.moveToNext());
							}
						} catch (Exception e){
							e.printStackTrace();
						} finally {
							try {
								c2.close();
							} catch (Exception e){
								
							}
						}
						
						layer.put("annotations", annotations);
						
						layers.put(layer);
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					c.close();
				} catch (Exception e){
					
				}
			}
		}
		
		return layers;
	}
    
    /**
     * Flags are loaded only when a map id is known and the view is not in single-annotation mode.
     * Otherwise the result is an empty array.
     */
    protected JSONArray getFlagsJSON() {
		JSONArray flags = new JSONArray();	
		Cursor c = null;
		
		if (getMapID() > 0  && !isShowingOneAnnotation()) {
			try {
				Resources res = getResources();
				
				Uri uri = Uri.parse(String.format(res.getString(R.string.tiled_map_flags_uri), getContext().getPackageName(), getMapID()));
				
				ContentResolver cr = getContext().getContentResolver();
				c = cr.query(uri, res.getStringArray(R.array.tiled_map_flags_projection), null, null, res.getString(R.string.tiled_map_flags_sort));
				if (c.moveToFirst()){
					do {
						JSONObject flag = new JSONObject();
						
						flag.put("id", c.getInt(c.getColumnIndex("FlagID")));
						flag.put("name", StringUtils.encodeMapString(c.getString(c.getColumnIndex("Name"))));
						flag.put("lat", c.getDouble(c.getColumnIndex("Latitude")));
						flag.put("lng", c.getDouble(c.getColumnIndex("Longitude")));
						
						flags.put(flag);
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					c.close();
				} catch (Exception e){
					
				}
			}
		}
		
		return flags;
	}
	
    /**
     * Asks the search provider for annotations that match the text and returns only their ids, for
     * example [12, 40]. Failures yield an empty array or a partly filled one.
     */
    protected JSONArray getSearchJSON(String searchString) {
		JSONArray searchJSON = new JSONArray();
				
		Uri uri = Uri.parse(String.format(getResources().getString(R.string.tiled_map_search_uri), getContext().getPackageName(), getMapID(), searchString));
		String[] projection = getResources().getStringArray(R.array.tiled_map_search_projection);
		Cursor c = null;
		try {
			ContentResolver cr = getContext().getContentResolver();
			c = cr.query(uri, projection, null, null, null);
			if (c.moveToFirst()){
				do {
					int annotationID = c.getInt(c.getColumnIndex("_id"));
					searchJSON.put(annotationID);
				} while (c.moveToNext());
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			try {
				c.close();
			} catch (Exception e){
				
			}
		}
		return searchJSON;
	}
	
	protected void javascriptMethods(String url) {
		String action = url.replace("http://seedlabs/", "");
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('/');
		splitter.setString(action);
		
		String functionCall = splitter.next();
		Resources res = getResources();
		
		// showLayer and hideLayer only save the Hidden value. The page handles the visible change,
		// and the saved value is applied the next time getLayersJSON runs.
		if (functionCall.equalsIgnoreCase("showLayer")){
			int layerID = Integer.parseInt(splitter.next());
			ContentValues cv = new ContentValues();
			cv.put("Hidden", 0);
			
			Uri uri = Uri.parse(String.format(res.getString(R.string.tiled_map_layer_uri), getContext().getPackageName(), layerID));
			ContentResolver cr = getContext().getContentResolver();
            cr.update(uri, cv, null, null);
		} else if (functionCall.equalsIgnoreCase("hideLayer")){
			int layerID = Integer.parseInt(splitter.next());
			ContentValues cv = new ContentValues();
			cv.put("Hidden", 1);
			
			Uri uri = Uri.parse(String.format(res.getString(R.string.tiled_map_layer_uri), getContext().getPackageName(), layerID));
			ContentResolver cr = getContext().getContentResolver();
            cr.update(uri, cv, null, null);
		} else if (functionCall.equalsIgnoreCase("addFlag")){
			int flagID = Integer.parseInt(splitter.next());
			String flagName = StringUtils.decodeMapString(splitter.next());
			double flagLat = Double.parseDouble(splitter.next());
			double flagLng = Double.parseDouble(splitter.next());
			
			ContentValues cv = new ContentValues();
			cv.put("Latitude", flagLat);
			cv.put("Longitude", flagLng);
			cv.put("FlagID", flagID);
			cv.put("Name", flagName);
			cv.put("MapID", getMapID());
			
			Uri uri = Uri.parse(String.format(res.getString(R.string.tiled_map_flags_uri), getContext().getPackageName(), getMapID()));
			ContentResolver cr = getContext().getContentResolver();
            cr.insert(uri, cv);
		} else if (functionCall.equalsIgnoreCase("moveFlag")){
			int flagID = Integer.parseInt(splitter.next());
			double flagLat = Double.parseDouble(splitter.next());
			double flagLng = Double.parseDouble(splitter.next());
			
			// Matching on both FlagID and MapID keeps a move from touching a flag with the same id
			// on another map.
			StringBuilder where = new StringBuilder();
			where.append("FlagID").append(" = ").append(flagID).append(" AND ").append("MapID").append(" = ").append(getMapID());
			
			ContentValues cv = new ContentValues();
			cv.put("Latitude", flagLat);
			cv.put("Longitude", flagLng);
			
			Uri uri = Uri.parse(String.format(res.getString(R.string.tiled_map_flags_uri), getContext().getPackageName(), getMapID()));
			ContentResolver cr = getContext().getContentResolver();
            cr.update(uri, cv, where.toString(), null);
		} else if (functionCall.equalsIgnoreCase("removeFlag")){
			String flagID = splitter.next();
			StringBuilder where = new StringBuilder();
			where.append("FlagID").append(" = ").append(DatabaseUtils.sqlEscapeString(flagID)).append(" AND ").append("MapID").append(" = ").append(getMapID());

			Uri uri = Uri.parse(String.format(res.getString(R.string.tiled_map_flags_uri), getContext().getPackageName(), getMapID()));
			ContentResolver cr = getContext().getContentResolver();
            cr.delete(uri, where.toString(), null);
		} else if (functionCall.equalsIgnoreCase("search")){
			String searchString = StringUtils.decodeMapString(splitter.next());
			// An empty search sends nothing back, so the page's NativeSearchComplete callback is
			// not called for it.
			if (!TextUtils.isEmpty(searchString)){
				String searchJSON = getSearchJSON(searchString).toString();
				// Results go back to the page by calling NativeSearchComplete with the JSON array
				// as a quoted string.
				getWebView().loadUrl("javascript:NativeSearchComplete('"+searchJSON+"')");
			}
		} else if (functionCall.equalsIgnoreCase("action")){
			// The first argument picks what to open, and the second is the annotation's encoded
			// filter value, which is decoded once here. Action codes with no case do nothing.
			int actionCode = Integer.parseInt(splitter.next());
			String encodedFilterValue = splitter.next();
			String filterValue = StringUtils.decodeMapString(encodedFilterValue);
			
			int id = -1;
			switch (actionCode){
              // Opens the event list filtered by the numeric filter value, which is -1 when the
              // filter is not a number.
              case 1: // event list
              	String eventPlural = getSettings().getString("TermEventPlural", "");
                ClassUtils.launchClass(getContext(), getSettings(), mFragmentManager, DataType.Event.toInt(), -1, eventPlural, null, getFilterID(filterValue));
                break;
              // The detail cases 2, 3, 4, 17 and 80 need a numeric id in the filter. If it is
              // missing, they show the error toast instead of opening a screen.
              case 2: // event detail
            	  id = getFilterID(filterValue);
                  if (id == -1){
                	  Toast.makeText(getContext(), R.string.crash_toast_text, Toast.LENGTH_LONG).show();
                  } else {
                	  String singularEvent = getSettings().getString("TermEvent", "");
                  	  ClassUtils.launchClass(getContext(), getSettings(), mFragmentManager, 127, id, singularEvent, null);
                  }
                  break;
              case 3: // item detail
            	  id = getFilterID(filterValue);
                  if (id == -1){
                	  Toast.makeText(getContext(), R.string.crash_toast_text, Toast.LENGTH_LONG).show();
                  } else {
                	  String singularItem = getSettings().getString("TermItem", "");
                  	  ClassUtils.launchClass(getContext(), getSettings(), mFragmentManager, 128, id, singularItem, null);
                  }
                  break;
              case 5:
                  Toast.makeText(getContext(), "MAP_ACTION_SUBITEM not implemented", Toast.LENGTH_LONG).show();
                  break;
              case 4: // vendor detail
            	  id = getFilterID(filterValue);
                  if (id == -1){
                	  Toast.makeText(getContext(), R.string.crash_toast_text, Toast.LENGTH_LONG).show();
                  } else {
                	  String singularVendor = getSettings().getString("TermVendor", "");
                  	  ClassUtils.launchClass(getContext(), getSettings(), mFragmentManager, 129, id, singularVendor, null);
                  }
                  break;
              case 6:
                  Toast.makeText(getContext(), "MAP_ACTION_VENDORITEM not implemented", Toast.LENGTH_LONG).show();
                  break;
              // Targets the maps activity named in the component directly. If that app is not
              // installed, startActivity throws ActivityNotFoundException.
              case 7: // external link, opened in Google Maps
                  Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(filterValue));
                  i.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                  getContext().startActivity(i);
                  break;
              // Opens the decoded filter value as a URL through SeedUtils.
              case 8: // web link
            	  SeedUtils.launchUrl(getContext(), filterValue);
                  break;
              case 9:
                  Toast.makeText(getContext(), "MAP_ACTION_CHECKIN not implemented", Toast.LENGTH_LONG).show();
                  break;
              case 10:
                  Toast.makeText(getContext(), "MAP_ACTION_FOURSQUARE not implemented", Toast.LENGTH_LONG).show();
                  break;
              // The list actions 11, 13 and 14 ignore the filter and open the full list under the
              // plural term from settings.
              case 11: // sponsor list
                  String sponsorPlural = getSettings().getString("TermSponsorPlural", "");
                  ClassUtils.launchClass(getContext(), getSettings(), mFragmentManager, DataType.Sponsor.toInt(), -1, sponsorPlural, null);
                  break;
              case 12:
                  Toast.makeText(getContext(), "MAP_ACTION_SPONSORITEM_DETAIL not implemented", Toast.LENGTH_LONG).show();
                  break;
              case 13: // item list
                  String itemPlural = getSettings().getString("TermItemPlural", "");
                  ClassUtils.launchClass(getContext(), getSettings(), mFragmentManager, DataType.Item.toInt(), -1, itemPlural, null);
                  break;
              case 14: // vendor list
                  String vendorPlural = getSettings().getString("TermVendorPlural", "");
                  ClassUtils.launchClass(getContext(), getSettings(), mFragmentManager, DataType.Vendor.toInt(), -1, vendorPlural, null);
                  break;
              case 15:
                  Toast.makeText(getContext(), "MAP_ACTION_SUBITEM_LIST not implemented", Toast.LENGTH_LONG).show();
                  break;
              case 16:
                  Toast.makeText(getContext(), "MAP_ACTION_VENDORITEM_LIST not implemented", Toast.LENGTH_LONG).show();
                  break;
              case 17: // sponsor detail
            	  id = getFilterID(filterValue);
            	  if (id == -1){
            		  Toast.makeText(getContext(), R.string.crash_toast_text, Toast.LENGTH_LONG).show();
            	  } else {
            		  String singularSponsor = getSettings().getString("TermSponsor", "");
            		  ClassUtils.launchClass(getContext(), getSettings(), mFragmentManager, 130, id, singularSponsor, null);
            	  }
                  break;
              // Keeps the id in mGenericListItemID before opening the detail screen.
              case 80: // generic list item
            	  id = getFilterID(filterValue);
                  if (id == -1){
                	  Toast.makeText(getContext(), R.string.crash_toast_text, Toast.LENGTH_LONG).show();
                  } else {
                	  mGenericListItemID = id;
                	  launchGenericListDetail(id);
                  }
                  break;
            }
		}
	}
    
    /**
     * Looks up a generic list row by id through the raw SQL provider and opens its detail screen
     * with the list number as datatype index. If no row matches, nothing is opened. The view's
     * context must be an Activity, because it is cast to one.
     */
    private void launchGenericListDetail(int id){
        ContentResolver cr = getContext().getContentResolver();
        Uri uri = Uri.parse(String.format(getResources().getString(R.string.sql_uri), getContext().getPackageName()));
        Cursor row = cr.query(uri, null, "SELECT " + "ListNumber" + ", " + "Name" + " From Lists WHERE Lists._id = " + id, null, null);
        if (row.moveToFirst()){
            PropertyBag pb = new PropertyBag();
            pb.putIntByKey("datatype", 80);
            pb.putIntByKey("id", id);
            pb.putIntByKey("datatypeindex", row.getInt(row.getColumnIndex("ListNumber")));
            String name = row.getString(row.getColumnIndex("Name"));
            URIRouter.launchClassByActionNumber((Activity) getContext(), getContext(), mSettings, mFragmentManager, name, DispatchActions.Detail, pb);
        }
        row.close();
    }
}
