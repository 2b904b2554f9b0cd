/*
 * Hosts a Google MapView that draws a CTMapModel: base tiles or a solid background, ground
 * overlays, annotation markers, draggable drop pins and tappable hot-spot shapes, plus a row of
 * floating search, find-me, drop-pin and legend buttons. The model arrives through setMapModel,
 * and setupUI runs once both the model and the GoogleMap exist, from either setMapModel or
 * onActivityCreated. Each redraw goes through refreshMapItems, which removes the previously drawn
 * objects through the tracking HashMaps and rebuilds them from the model's active lists after a
 * search, a cleared search or a legend change. Hot-spot taps are caught by TouchableWrapper and
 * hit-tested here, and annotation and hot-spot clicks both end in onMapItemClick, which launches a
 * dispatch URI or a list action.
 */
package com.obvavia.cventconnect.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.ctcontrols.CTAnimation;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentTextInput;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.dispatch.URIBuilder;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.enums.ListActionType;
import com.obvavia.cventconnect.factories.ContentFactory;
import com.obvavia.cventconnect.factories.contentfactory.CTMaps.DataTypeItemContent;
import com.obvavia.cventconnect.factories.contentfactory.Content;
import com.obvavia.cventconnect.fragments.BaseFragment;
import com.obvavia.cventconnect.maps.model.CTMapAnnotationModel;
import com.obvavia.cventconnect.maps.model.CTMapDropPinModel;
import com.obvavia.cventconnect.maps.model.CTMapHotSpotModel;
import com.obvavia.cventconnect.maps.model.CTMapModel;
import com.obvavia.cventconnect.maps.model.CTMapOverlayModel;
import com.obvavia.cventconnect.maps.model.ICTMapItem;
import com.obvavia.cventconnect.maps.structs.CTMapsLegendFilterObject;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own legend listener (re-applies layers when the panel closes), as the info-window
 * click target for annotations, and as the CTBoundsCallback that the bounds manager calls through
 * updateCamera to correct the camera.
 */
public class CTMapsFragment extends BaseFragment
                            implements CTMapLegend.LegendPanelListener,
                                       MapInfoWindowAdapter.OnAnnotationClickListener,
                                       CTBoundsCallback
{
    private static final int LOADER_ID_LIST_ACTION_CLICK = 0x29A;
	private final static int BUTTON_WIDTH = 44;
	private final static int BUTTON_HEIGHT = 44;
	private final static int FROM_DETAIL_DEFAULT_ZOOM = 18;
	private final static String IMAGE_MAP_PIN = "ind_map_pin.png";

	/**
	 * Null when getMap returns no map. Every drawing path is reached only after a null check on
	 * this field, either directly or through setupUI's callers.
	 */
	private GoogleMap 			       mMap;
	private MapView			           mMapView;
	
	private CTMapLegend  	   	   mLegendPanel;
	private CTContainerClear   	   mButtonsContainer;
	private CTContainerClear   	   mSearchBar;
	private CTAnimation	   	   	   mSlideAnimation;
	private CTComponentIcon    	   mLegendIcon;
	private CTComponentIcon    	   mFindMeIcon;
	private CTComponentIcon    	   mDropPinIcon;
	private CTComponentIcon    	   mSearchIcon;
	private CTMapModel             mapModel;
	private View		           mOriginalContentView;
	/**
	 * Set true on the MapView's first global layout. handleZoomAndCenter reads it to decide
	 * between waiting for layout and moving the camera through getMapAsync, because a bounds-based
	 * camera update needs a laid-out view.
	 */
	private boolean        	       mIsDrawn;
	/**
	 * True between a submitted search and its clearing, so onSearchQueryCleared redraws only when
	 * a filter is actually in force.
	 */
	private boolean                mIsFiltered;
	/**
	 * Ground overlays currently on the map, keyed by overlay model id. The map is replaced on
	 * every generateOverlays call, so clearUselessItems must remove the old entries first.
	 */
	HashMap<Integer, GroundOverlay> mOverlays;

	private TouchableWrapper       mTouchView;
    private CTMapsLegendFilterObject filterObject;  
    /**
     * Annotation markers keyed by the Marker's own id, not the model id. The model id travels in
     * the marker title instead.
     */
    HashMap<String, Marker>        mAnnotations;
    /**
     * Drop-pin markers keyed by drop-pin model id. Pins added with the drop-pin button are not put
     * here by this class.
     */
    HashMap<Integer, Marker>       mDropPins;
    /**
     * Drawn hot spots, either Polygon or Circle, keyed by getHotSpotId. mHotSpotModels uses the
     * same keys, so a drawn shape can be traced back to its model on tap.
     */
    HashMap<String, Object>        mHotSpots;
    HashMap<String, CTMapHotSpotModel> mHotSpotModels;
    
    /**
     * One-shot listener: on the first fix it animates to zoom 16 around the user and then
     * unregisters itself, so later fixes do not keep pulling the camera.
     */
    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener;
    private GoogleMap.OnMarkerDragListener mPinDragListener;

	/**
	 * When true, handleZoomAndCenter always frames the model's global bounds and ignores the
	 * fit-to-bounds and center/zoom settings.
	 */
	private boolean 			   mFromDetail = false;
	private MapType				   mMapType;
	/**
	 * Guards one-time work in setupUI, such as creating the buttons and the initial camera
	 * placement, so that a second setMapModel call only redraws items. It is reset in onDestroy.
	 */
	private boolean                hasLoaded;
	
	private CTTileProvider mTileProvider;
	private TileOverlay mTileOverlay;
	
	/**
	 * Created lazily in handleZoomAndCenter before any camera update, so applyMapBounds can rely
	 * on it being set.
	 */
	private CTMapBoundsManager mCTMapBoundsManager;

	MapInfoWindowAdapter mMarkerAdatper;
	
	public enum MapType {
		MapIdDriven, DataTypeDriven
	}

	/**
	 * The location listener is built here rather than in setupUI so that the find-me button can
	 * register the same instance, and it can remove itself by passing null.
	 */
	public CTMapsFragment() {
		super();
		hasLoaded = false;
	    myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
			
			@Override
			public void onMyLocationChange(Location location) {
				LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
				if (mMap != null) {
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 16));
					mMap.setOnMyLocationChangeListener(null);
				}
			}
		};
	}

	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		// The inflated layout is wrapped in TouchableWrapper and the wrapper is returned, so every
		// touch on the map passes through its dispatchTouchEvent for hot-spot detection.
		mOriginalContentView = inflater.inflate(R.layout.ct_map_fragment, container, false);
		mTouchView = new TouchableWrapper();
		mTouchView.addView(mOriginalContentView);
		
		mButtonsContainer = new CTContainerClear(getActivity());
		mButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);
		int containerPadding = SeedUtils.getScaledPixels(10, getActivity());
		mButtonsContainer.setPadding(containerPadding, containerPadding, containerPadding, containerPadding);
		RelativeLayout.LayoutParams buttonsContainerLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonsContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		buttonsContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mButtonsContainer.setLayoutParams(buttonsContainerLayoutParams);

		((RelativeLayout) mOriginalContentView).addView(mButtonsContainer);

		mMapView = (MapView) mOriginalContentView.findViewById(R.id.ct_mapview);          
		// MapView requires its lifecycle calls to be forwarded. onCreate must precede getMap, and
		// the onResume, onPause, onDestroy and onLowMemory overrides below forward the rest.
		mMapView.onCreate(savedInstanceState);
		mMap = mMapView.getMap();
		
		// Records the first layout pass and then removes itself, so the flag flips only once.
		mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mIsDrawn = true;
                mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
		
		if (mMap != null)
		{
			mMap.getUiSettings().setMapToolbarEnabled(false);
			// The top padding moves the map's own UI and camera-centering logic below the floating
			// button row, so bounds fitting does not place content under the buttons.
			mMap.setPadding(0, SeedUtils.getScaledPixels(86, getActivity()), 0, 0);
		}
		
		// Initializes the Maps library, which is needed before factories such as
		// BitmapDescriptorFactory are used by later drawing calls.
		MapsInitializer.initialize(getActivity());  
        
		return mTouchView;
	}  
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Covers the case where setMapModel ran before the activity existed. The initial camera is
		// snapped rather than animated.
		if (mMap != null && mapModel != null) {
			setupUI(true);
		}
	}
	
	@Override
	public void onResume() {
	    mMapView.onResume();
	    super.onResume();
	}
	
	@Override
	public void onPause() {
	    mMapView.onPause();
	    if (mMap != null) {
	    	// Turns off the my-location layer while paused. setupUI turns it back on from the
	    	// model's findMeEnabled value.
	    	mMap.setMyLocationEnabled(false);
	    }
	    super.onPause();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // The cached-tile provider is dropped and the map cleared, and hasLoaded is reset so a
	    // recreated view rebuilds its buttons and camera.
	    mTileProvider = null;
	    if (mMap != null) {
	    	mMap.clear();
        }
	    mMapView.onDestroy();
	    hasLoaded = false;
	}
	
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	    mMapView.onLowMemory();
	}

	/**
	 * Applies the model to the map. It sets the base layer and gesture settings, rebuilds the
	 * legend, creates the buttons the model enables (first load only), redraws all items and, on
	 * first load, positions the camera. snapToPosition selects moveCamera over animateCamera for
	 * that initial placement.
	 */
	private void setupUI(boolean snapToPosition) {
		
		setupBaseTileOverlay();
		
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setRotateGesturesEnabled(mapModel.rotationEnabled);
		mMap.getUiSettings().setTiltGesturesEnabled(mapModel.pitchEnabled);
		mMap.setMyLocationEnabled(mapModel.findMeEnabled);
		
		// Setup filter object and check if the filter for this map is the default
		// selected filter. If it is, set default selected filter flag
		filterObject = CTMapsLegendFilterObject.generateLegendFilterObject(mapModel);
		filterObject.forceCheckIsDefaultSelected();
		
		// Create legend panel
		mLegendPanel = new CTMapLegend((BaseFragmentActivity) getActivity(), filterObject);
		mLegendPanel.setLegendPanelListener(this);

		// The search bar is added to the fragment's root view, which is the TouchableWrapper, so
		// it overlays the map. It starts hidden and the search icon slides it in while sliding the
		// button row out.
		if (mapModel.searchEnabled && !hasLoaded) {
			
			mSearchBar = createSearchBar();
			
			// Create animation
			mSlideAnimation = createAnimation();
			
			// Create search icon
			mSearchIcon = createIcon("button_map_search.png", R.drawable.dropshadow, new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					slideViewInFromLeft(mSearchBar);
					slideViewOutToRight(mButtonsContainer);
				}
				
			}, mButtonsContainer);
			
			View view = this.getView();
			if (view != null ) {
				((ViewGroup) view).addView(mSearchBar);
			}
		}
		
		if (mapModel.findMeEnabled && !hasLoaded) {
			// Create findme icon
			mFindMeIcon = createIcon("button_map_findme.png", R.drawable.dropshadow, new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					// Re-enables the location layer in case onPause turned it off, because
					// getMyLocation only reports a location while the layer is on.
					mMap.setMyLocationEnabled(mapModel.findMeEnabled);
					if (mMap.getMyLocation() != null) {
						CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(mMap.getMyLocation()
								.getLatitude(), mMap.getMyLocation().getLongitude()), 16);
						mMap.animateCamera(cameraUpdate);
					} else {
						LocationManager lm = null;
						boolean gps_enabled = false, network_enabled = false;
						if (lm == null)
							lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
						// An exception from isProviderEnabled leaves the provider counted as
						// disabled. With neither GPS nor network enabled the user is offered the
						// system location settings; otherwise the one-shot listener waits for the
						// first fix.
						try {
							gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
						} catch (Exception ex) {
						}
						try {
							network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
						} catch (Exception ex) {
						}

						if (!gps_enabled && !network_enabled) {
							// notify user
							AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
							dialog.setMessage("It looks like location services are not enabled on your phone. Would you like to go to your Location settings now?");
							dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface paramDialogInterface, int paramInt) {
									Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									getActivity().startActivity(myIntent);
								}
							});
							dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								}
							});
							dialog.show();

						} else {
							Toast.makeText(getActivity(), "Waiting for location...", Toast.LENGTH_SHORT).show();
							mMap.setOnMyLocationChangeListener(myLocationChangeListener);
						}
					}
				}
			}, mButtonsContainer);
		}
		
		if (mapModel.dropPinsEnabled && !hasLoaded) {
			// Create droppin icon
			mDropPinIcon = createIcon("button_map_dropapin.png", R.drawable.dropshadow, new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					// Drops a pin at the current camera center. Its title is null because it has
					// no model id yet, so onMarkerDragEnd will not persist drags of this pin.
					Marker newPin = mMap.addMarker(generateDropPin(mMap.getCameraPosition().target, null));
					newPin.showInfoWindow();
				}
				
			}, mButtonsContainer);			
		}
		
		if (mapModel.layersEnabled && !hasLoaded) {
			// Create legend icon
			mLegendIcon = createIcon("button_map_legend.png", R.drawable.dropshadow, new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					
					mLegendPanel.togglePanel();
				}
				
			}, mButtonsContainer);			
		}
			
		refreshMapItems();
		
		// The camera is positioned only on the first load, so later setMapModel calls or redraws
		// keep the user's current view.
		if (!hasLoaded) {
			handleZoomAndCenter(snapToPosition);
		}
		
		hasLoaded = true;
	}

	private CTAnimation createAnimation()
	{
		// One shared animation object drives all four slide helpers. Each helper sets its start
		// and end values before running it, so calls must not overlap.
		CTAnimation mSlideAnimation = new CTAnimation(getActivity(), CTAnimation.AnimationProperty.Position);
		mSlideAnimation.setDuration(300);
		mSlideAnimation.setDirection(1);
		return mSlideAnimation;
	}
	
	/**
	 * Builds the hidden search bar: a text input that submits on the hardware Enter key or on the
	 * IME search action, a clear button that drops the filter, and a cancel icon that slides the
	 * bar away and brings the button row back.
	 */
	private CTContainerClear createSearchBar()
	{
		// Create search bar container
		final CTContainerClear searchBar = new CTContainerClear(getActivity());
		searchBar.setOrientation(LinearLayout.HORIZONTAL);
		int containerPadding = SeedUtils.getScaledPixels(10, getActivity());
		RelativeLayout.LayoutParams searchBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		searchBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		searchBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		searchBarParams.rightMargin = 0;
		searchBar.setLayoutParams(searchBarParams);
		searchBar.setPadding(containerPadding, containerPadding, 0, containerPadding);
		
		// Create search bar text input
		final CTComponentTextInput searchTextInput = new CTComponentTextInput(getActivity(), searchBar, false, 1);
		LinearLayout.LayoutParams textInputParams = (LinearLayout.LayoutParams)searchTextInput.getLayoutParams();
		textInputParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		searchTextInput.setLayoutParams(textInputParams);
		searchTextInput.enableClearButton();
		EditText textInput = searchTextInput.getInput();
		textInput.setHint("Search");
		textInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		LinearLayout.LayoutParams editTextParams = (LinearLayout.LayoutParams)textInput.getLayoutParams();
		editTextParams.leftMargin = SeedUtils.getScaledPixels(10, getActivity());
		textInput.setLayoutParams(editTextParams);
		ViewGroup.LayoutParams params = searchTextInput.getHorizontalContainer().getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		searchTextInput.getHorizontalContainer().setLayoutParams(params);
		params = searchTextInput.getInputBorder().getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		searchTextInput.getInputBorder().setLayoutParams(params);
		textInput.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Only a key-down Enter with non-empty text submits and consumes the event. Empty
		        // text falls through unhandled.
		        boolean result = false;
		        String query = searchTextInput.getInput().getText().toString();
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		                (keyCode == KeyEvent.KEYCODE_ENTER))
		        {
		        	if (!query.isEmpty()) {
		        		hideKeyboard(searchTextInput);		        		
		        		onSearchQuerySubmit(query);
		        		result = true;
		        	}
		        }
		        return result;
		    }
		});
		
		searchTextInput.getInput().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean result = false;
	            String query = searchTextInput.getInput().getText().toString();
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	if (!query.isEmpty()) {
	            		hideKeyboard(searchTextInput);
	            		onSearchQuerySubmit(query);
	                	result = true;
	            	}
	            }
	            return result;
	        }
		});
		
		// Clearing the text also restores the unfiltered map; onSearchQueryCleared does nothing if
		// no filter was applied.
		searchTextInput.getClearButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchTextInput.clearInput();
				onSearchQueryCleared();
			}
			
		});
		
		searchBar.addView(searchTextInput);
		
		final EditText finalTextInput = textInput;
		// Create cancel icon
		createIcon("button_map_etc.png", R.drawable.dropshadowcropped, new View.OnClickListener()
		{

			// slideViewOutToLeft does not hide the view itself, so the bar is set to GONE here.
			// The text is emptied before the filter is dropped.
			@Override
			public void onClick(View v) {
				slideViewOutToLeft(searchBar);
				searchBar.setVisibility(LinearLayout.GONE);
				slideViewInFromRight(mButtonsContainer);
				// Revert back to unfiltered
				finalTextInput.setText("");
				onSearchQueryCleared();
				hideKeyboard(searchBar);
			}
			
		}, searchBar);
		
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.MapDropShadowsEnabled)) {
			searchTextInput.setBackgroundResource((R.drawable.dropshadow));
		}
		searchBar.setVisibility(LinearLayout.GONE);
		
		return searchBar;
	}

	/**
	 * The order matters. Old objects must be removed while the tracking maps still reference them,
	 * because each add method replaces its map with a new empty one. The info-window adapter must
	 * also be set before markers can show windows.
	 */
	private void refreshMapItems() {
		clearUselessItems();
    	setCustomMarkerAdapter();
    	addAnnotations();
    	addDropPins();
    	generateOverlays();
    	setupHotSpots();
	}

	/**
	 * Removes every tracked marker, shape and overlay from the map and empties the maps. On the
	 * first call the maps are still null and nothing happens.
	 */
	private void clearUselessItems() {
		//Remove all old ctmap items if not null
		if (mAnnotations != null) {
			for (Marker annotation : mAnnotations.values())
				annotation.remove();
			mAnnotations.clear();
		}
		if (mDropPins != null) {
			for (Marker dropPin : mDropPins.values())
				dropPin.remove();
			mDropPins.clear();
		}
		if (mHotSpots != null) {
			// Hot spots are stored as Object, so each one is cast by its runtime type. Anything
			// that is not a Polygon is treated as a Circle.
			for (Object hotspot : mHotSpots.values()) {
				if (hotspot instanceof Polygon) {
					((Polygon)hotspot).remove();
				} else {
					((Circle)hotspot).remove();
				}
			}
			mHotSpots.clear();
		}
		if (mOverlays != null) {
			for (GroundOverlay groundOverlay : mOverlays.values())
				groundOverlay.remove();
			mOverlays.clear();
		}
	}

	/**
	 * Chooses the first camera view. When coming from a detail screen it uses the model's global
	 * bounds, otherwise fit-to-bounds, otherwise center plus initial zoom, and otherwise the
	 * global bounds again. Example: bounds {-77.1, 38.9, -77.0, 38.8} read as west, north, east,
	 * south give southWest (38.8, -77.1) and northEast (38.9, -77.0), framed with 15 scaled pixels
	 * of padding.
	 */
	private void handleZoomAndCenter(boolean snapToPosition) {
		CameraUpdate cameraUpdate = null;
		
		LatLng southWest;
		LatLng northEast;
				
		if (mFromDetail) {
			double[] bounds = mapModel.getGlobalBounds();
			// The global bounds array is indexed as west longitude, north latitude, east
			// longitude, south latitude, judging by how it is paired here.
			southWest = new LatLng(bounds[3], bounds[0]);
			northEast = new LatLng(bounds[1], bounds[2]);

			/**
			 * If we don't have any overlays or annotations, leave the camera as it is.
			 */
			if (southWest.latitude > northEast.latitude)
				return;
			
			/*
			 * This is in the case where we have only a single annotation. Due to geometry, this
			 * results in a 0 distance between the bound points. This can cause the map to snap to a 
			 * zoom that is too close to the point (in some cases effectively 0). To prevent this, 
			 * we use a fixed default zoom.
			 */
			if ((bounds[3] == bounds[1]) && (bounds[0] == bounds[2])) 
			{
				cameraUpdate = CameraUpdateFactory.newLatLngZoom(southWest, FROM_DETAIL_DEFAULT_ZOOM);
			} else {
				LatLngBounds latLngBounds = new LatLngBounds(southWest, northEast);
				cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, SeedUtils.getScaledPixels(15, getActivity()));
			}		
		} else if (checkUseFitToBounds() && !mFromDetail) 
		{
            //Center map to specified bounds
            southWest = new LatLng(mapModel.southLatBoundary, mapModel.westLngBoundary);
            northEast = new LatLng(mapModel.northLatBoundary, mapModel.eastLngBoundary);
            LatLngBounds latLngBounds = new LatLngBounds(southWest, northEast);
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 0);
		} else if (checkUseCenterAndInitialZoom() && !mFromDetail) 
		{
			LatLng centerPoint = new LatLng(mapModel.centerLat, mapModel.centerLng);
			cameraUpdate = CameraUpdateFactory.newLatLngZoom(centerPoint, (float) mapModel.initialZoom);
		} else {
			double[] bounds = mapModel.getGlobalBounds();
			southWest = new LatLng(bounds[3], bounds[0]);
			northEast = new LatLng(bounds[1], bounds[2]);

			/**
			 * If we don't have any overlays or annotations, leave the camera as it is.
			 */
			if (southWest.latitude >= northEast.latitude)
				return;

			LatLngBounds latLngBounds = new LatLngBounds(southWest, northEast);
			cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, SeedUtils.getScaledPixels(15, getActivity()));
		}
		
		// The bounds manager must exist before updateCameraPosition runs, because applyMapBounds
		// dereferences it without a check.
		if (mCTMapBoundsManager == null) {
        	instantiateBoundManager();
		} 
			
		final CameraUpdate finalCameraUpdate = cameraUpdate;
		// Before the first layout, the update is deferred to a layout listener. After layout it
		// goes through getMapAsync. Exactly one of the two paths runs, because mIsDrawn is still
		// false when the listener is registered.
		if (!mIsDrawn)
        {
	        mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @Override
	            public void onGlobalLayout() {
	                mIsDrawn = true;
	                updateCameraPosition(finalCameraUpdate, snapToPosition, mapModel.rotation);
	                mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            }
	        });
        }
		
		if (mIsDrawn) {
			mMapView.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					updateCameraPosition(finalCameraUpdate, snapToPosition, mapModel.rotation);
				}
			});
		}
				
	}

	private void instantiateBoundManager() {
    	// Passes the model's zoom limits and its north, east, south and west boundaries, in that
    	// order, to the shared bounds manager.
    	mCTMapBoundsManager = CTMapBoundsManager.getInstance(mapModel.minZoom, mapModel.maxZoom, mapModel.northLatBoundary,
    			mapModel.eastLngBoundary, mapModel.southLatBoundary, mapModel.westLngBoundary);
	}

	/**
	 * Rotation and the bounds listener are applied only after the camera has reached its target.
	 * When animating, they wait for onFinish, and a cancelled animation skips both.
	 */
	private void updateCameraPosition(CameraUpdate finalCameraUpdate, boolean snap, final double rotation) {
		if (snap) {
			mMap.moveCamera(finalCameraUpdate);
			applyMapRotation((float)rotation);
			applyMapBounds();
		} else {
			mMap.animateCamera(finalCameraUpdate, new GoogleMap.CancelableCallback() {
				
				@Override
				public void onFinish() {
					applyMapRotation((float)rotation);
					applyMapBounds();
				}
				
				@Override
				public void onCancel() {
				}
			});
		}
	}

	private void applyMapRotation(float rotation) {
		// Zero or negative rotation leaves the camera as it is. Otherwise the current target and
		// zoom are kept, tilt is set to 0 and the bearing is set to the rotation in degrees.
		if (rotation > 0.0f) {
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mMap.getCameraPosition().target, mMap.getCameraPosition().zoom, 0, rotation)));
		}
	}

	private void generateOverlays() {
		// Each active overlay's options are built from the overlay model and the map id, and the
		// resulting GroundOverlay is tracked under the overlay id so that clearUselessItems can
		// remove it.
		mOverlays = new HashMap<Integer, GroundOverlay>();
		for (CTMapOverlayModel overlay : mapModel.activeOverlays) {
			GroundOverlayOptions opts = CTMapsUtil.createOverlayOption(getActivity(), overlay, mapModel._id);
			if (mMap != null) {
				mOverlays.put(overlay._id, mMap.addGroundOverlay(opts));
			}
		}
	}

	private boolean checkUseCenterAndInitialZoom() {
		boolean result = false;
		// Returns false when no model is set.
		if (mapModel != null) {
			result = mapModel.centerLat != 0.0
					&& mapModel.centerLat != 0.0
					&& mapModel.initialZoom != 0;
		}
		
		return result;
	}

	private boolean checkUseFitToBounds() {
		return mapModel == null ? false : mapModel.fitToBounds;
	}
	
	/**
	 * Stores the model and, if the map and activity already exist, applies it at once with an
	 * animated camera. Otherwise onActivityCreated applies it later.
	 */
	public void setMapModel(CTMapModel map) 
	{
		mapModel = map;
		if (mMap != null && getActivity() != null) {
			setupUI(false);
		}
	}
	
    //*******  Misc  *********//
	public void setMapType(MapType mapType)
	{
		mMapType = mapType;
	}
	
	/**
	 * Wraps the icon in a scaled 44x44 FrameLayout with a 10 pixel left margin and appends it to
	 * root. The returned icon is the view that receives clicks.
	 */
	public CTComponentIcon createIcon(String icon, int shadowRes, View.OnClickListener listener, ViewGroup root)
	{
		final FrameLayout holder = new FrameLayout(getActivity());
		final CTComponentIcon icn = new CTComponentIcon(getActivity(), icon);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SeedUtils.getScaledPixels(BUTTON_WIDTH, getActivity()), SeedUtils.getScaledPixels(BUTTON_HEIGHT, getActivity()));
		lp.setMargins(SeedUtils.getScaledPixels(10, getActivity()), 0, 0, 0);
		holder.setLayoutParams(lp);
		holder.addView(icn);
		// After the first layout the holder grows by its padding, which comes from the drop-shadow
		// background, and its left margin shrinks by the left padding. This keeps the icon itself
		// at 44x44 and in the same spot. The listener then removes itself so the growth happens
		// only once.
		holder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.getLayoutParams();
                lp.width += holder.getPaddingLeft() + holder.getPaddingRight();
                lp.height += holder.getPaddingBottom() + holder.getPaddingTop();
                lp.setMargins(SeedUtils.getScaledPixels(10, getActivity()) - holder.getPaddingLeft(), 0, 0, 0);
                holder.setLayoutParams(lp);
                if(AppConstants.SUPPORTS_JELLY_BEAN)
                    holder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    holder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.MapDropShadowsEnabled)) {
			if(AppConstants.SUPPORTS_JELLY_BEAN)
	            holder.setBackground(getActivity().getResources().getDrawable(shadowRes));
	        else
	            holder.setBackgroundDrawable(getActivity().getResources().getDrawable(shadowRes));
		}
	    icn.setOnClickListener(listener);
	    root.addView(holder);
	    return icn;
	}
	
	/**
	 * mDropPins is created by addDropPins, so these two methods need refreshMapItems to have run
	 * first.
	 */
	public void saveDropPin(int id, Marker pin)
	{
		mDropPins.put(id, pin);
	}
	
	public void removeDropPin(int id)
	{
		mDropPins.remove(id);
	}

	private void slideViewInFromLeft(View view)
	{
		mSlideAnimation.setInitialValue(-1);
		mSlideAnimation.setFinalValue(0);
		mSlideAnimation.runAnimationOnView(view, false);
		// The view is made visible as the animation starts from the off-screen start value, so it
		// appears sliding in.
		view.setVisibility(View.VISIBLE);
	}
	
	private void slideViewOutToLeft(View view)
	{
		mSlideAnimation.setInitialValue(0);
		mSlideAnimation.setFinalValue(-1);
		mSlideAnimation.runAnimationOnView(view, false);
	}
	
	private void slideViewInFromRight(View view)
	{
		mSlideAnimation.setInitialValue(1);
		mSlideAnimation.setFinalValue(0);
		mSlideAnimation.runAnimationOnView(view, false);
		view.setVisibility(View.VISIBLE);
	}
	
	private void slideViewOutToRight(View view)
	{
		mSlideAnimation.setInitialValue(0);
		mSlideAnimation.setFinalValue(1);
		mSlideAnimation.runAnimationOnView(view, false);
		// The view is hidden right after the slide-out animation is started.
		view.setVisibility(View.GONE);

	}
	
	/**
	 * The base layer is chosen from the model: Google's normal tiles, or no tiles with an optional
	 * dark world-covering polygon. On top of that come remote HTTP tiles when a URL is set, and
	 * locally cached tiles when their directory exists. When both tile sources apply, both
	 * overlays are added and mTileOverlay ends up referencing the cached one.
	 */
	private void setupBaseTileOverlay() {
		if (mMap != null) {

            boolean hasRemoteTiles = !StringUtils.isNullOrEmpty(mapModel.remoteBaseTiles);
            
            if(mapModel.baseTilesEnabled)
            {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            else {
                mMap.setMapType(GoogleMap.MAP_TYPE_NONE);

                // Without remote base tiles, cover the whole world with a solid
                // polygon that serves as the map background
                if (!hasRemoteTiles)
                {
	            	// Vertices are inset by 0.1 degree from the poles and the antimeridian. The
	            	// ring runs around the whole globe through midpoints so that its edges span
	            	// the world.
	            	float delta = 0.1f;
	                final List<LatLng> points = Arrays.asList(
	                    new LatLng(90.f,-180.f)		     //north pole
	                ,	new LatLng(-90.f+delta,-180.f+delta) //south pole west
	                , 	new LatLng(-90.f+delta,0.f)			 //south pole middle
	                ,	new LatLng(-90.f+delta,180.f-delta)	 //south pole east
	                ,	new LatLng(0.f,180.f-delta)			 //middle - east
	                ,	new LatLng(90.f-delta,180.f-delta)	 //north pole east  
	                ,	new LatLng(90.f-delta,0.f)			 //north pole middle	                
	                ,	new LatLng(90.f-delta,-180.f+delta)	 //north pole west
	                ,	new LatLng(0.f,-180.f+delta)		 //middle - west
	                	
	                );
	               
	                PolygonOptions options = new PolygonOptions();
	                options.addAll(points);
	                options.fillColor(0xff3e4449);
	                options.strokeColor(0xff3e4449);
	                // The polygon's z-index is 0, the default level for shapes.
	                options.zIndex(0.f);
	                mMap.addPolygon(options);
	            }
            }

            // Parse user's remote base tiles
            if (hasRemoteTiles) {            	
            	mTileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new CTTileProvider(CTTileProvider.CTTileProtocol.Http, mapModel.remoteBaseTiles)));
            }
            
            // Check to see if there is any cached user tiles and set them as the tile provider
            String clientEventID = String.valueOf(SeedPreferences.getSettings(getActivity()).getInt("ClientEventID", 0));
            String subFolder = clientEventID + "/" + mapModel._id + "/tiles";
            File cacheDir = FileUtils.getCacheDirectory(getActivity(), "maps", subFolder, true, true);
            if (cacheDir.exists()) {
                mTileProvider = new CTTileProvider(CTTileProvider.CTTileProtocol.File, cacheDir.toString());
                mTileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mTileProvider));
            }
		}
	}

	private void colorBitmap(Bitmap result)
	{
       Canvas c = new Canvas(result);
       c.drawColor(0x003e4449); 
	}
	
	/**
	 * When the legend closes, the chosen layers are applied to the model, and data-type maps also
	 * re-apply the list cursor's visibility before everything is redrawn.
	 */
	@Override
	public void LegendPanelDismissed() {
	    mapModel.toggleLayerVisibility(filterObject.getActiveLayers());
	    if (mapModel.isFromDataType) {
	        mapModel.toggleDataListVisibility(mapModel.listCursor);
	    }
	    refreshMapItems();
	}
		
	private void applyMapBounds() {
        // Installs the bounds manager's camera-change listener with this fragment as callback. If
        // the manager returns null, any previously set listener stays in place.
        GoogleMap.OnCameraChangeListener onCameraChangeListener = mCTMapBoundsManager.getBoundedCameraListener(this);
        if (onCameraChangeListener != null)
        	mMap.setOnCameraChangeListener(onCameraChangeListener);
	}

	/**
	 * Draws each active hot spot as a Circle or a geodesic Polygon at the model's z-index and
	 * stores the shape and its model under the same key. A polygon whose points fail to load is
	 * logged and left out, and the remaining hot spots are still drawn.
	 */
	private void setupHotSpots() {
		
		mHotSpots = new HashMap<String,Object>();
		mHotSpotModels = new HashMap<String,CTMapHotSpotModel>();
		
		for(CTMapHotSpotModel hotSpotModel : mapModel.activeHotSpots) {
			if (hotSpotModel.getShapeType() == CTMapHotSpotModel.ShapeType.Circle) {
				Circle circle = hotSpotModel.drawCircle(mMap, getActivity());
				circle.setZIndex(hotSpotModel.ZIndex);
				mHotSpots.put(getHotSpotId(circle), circle);
				mHotSpotModels.put(getHotSpotId(circle), hotSpotModel);
			} else {

				try {
					PolygonOptions options = new PolygonOptions()
										.fillColor(hotSpotModel.fillColor)
										.strokeColor(hotSpotModel.borderColor)
										.strokeWidth(SeedUtils.getScaledPixels(1, getActivity()))
										.geodesic(true);
					
					options.zIndex(hotSpotModel.ZIndex);
					
					options.addAll(hotSpotModel.getShapePoints());
					
					Polygon hotSpot = mMap.addPolygon(options);

					mHotSpots.put(getHotSpotId(hotSpot), hotSpot);
					mHotSpotModels.put(getHotSpotId(hotSpot), hotSpotModel);					

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(this.getClass().getSimpleName(), "Error parsing hotspot json");
				}
			}
		}
		
	}

	private void setCustomMarkerAdapter() {
		// The adapter is created once and reused across redraws, but it is registered again each
		// time as the map's info-window adapter and click listener.
		if (mMarkerAdatper == null) {
			mMarkerAdatper = new MapInfoWindowAdapter((BaseFragmentActivity)getActivity(), mapModel, this);
		}
		mMarkerAdatper.setOnAnnotationClickListener(this);
        mMap.setInfoWindowAdapter(mMarkerAdatper);
        mMap.setOnInfoWindowClickListener(mMarkerAdatper);
	}

	private void addAnnotations() {
		// Each annotation marker carries its model id as the title, which
		// onAnnotationClickListener parses back into an id.
		mAnnotations = new HashMap<String, Marker>();
    	for (CTMapAnnotationModel annotationModel : mapModel.activeAnnotations) {
    		Marker annotation = mMap.addMarker(generateAnnotation(new LatLng(annotationModel.lat, annotationModel.lng), annotationModel._id));
        	
        	mAnnotations.put(annotation.getId(), annotation);
    	}
	}
	
	private void addDropPins() {
		mDropPins = new HashMap<Integer, Marker>();
		// The drag listener is registered once. It persists the new position only for markers
		// tagged as drop pins that carry a model id in their title, looking them up in
		// dropPinsMap.
		if (mPinDragListener == null) {
			mPinDragListener = new GoogleMap.OnMarkerDragListener() {

				@Override
				public void onMarkerDrag(Marker marker) {
				}

				@Override
				public void onMarkerDragStart(Marker marker) {
				}

				@Override
				public void onMarkerDragEnd(Marker marker) {
					if (marker.getSnippet().equals(MapInfoWindowAdapter.MarkerType.DropPin.name()) && !StringUtils.isNullOrEmpty(marker.getTitle())) {
						CTMapDropPinModel dropPin = mapModel.dropPinsMap.get(Integer.parseInt(marker.getTitle()));
						dropPin.lat = marker.getPosition().latitude;
						dropPin.lng = marker.getPosition().longitude;
						dropPin.save(getActivity());
					}
				}

			};
			mMap.setOnMarkerDragListener(mPinDragListener);
		}
		
    	// Pins are tracked by model id so that saveDropPin and removeDropPin can address them.
    	for (CTMapDropPinModel dropPinModel : mapModel.activeDropPins) {
        	Marker dropPin = mMap.addMarker(generateDropPin(new LatLng(dropPinModel.lat, dropPinModel.lng), dropPinModel._id));        	
        	mDropPins.put(dropPinModel._id, dropPin);
    	}
	}
	
	/**
	 * The snippet tags the marker type for the info-window adapter, and the anchor puts the bottom
	 * center of the pin image on the position. Without the pin image the default marker icon is
	 * used.
	 */
	private MarkerOptions generateDropPin(LatLng position, Integer id) {
		BitmapDrawable icon = (BitmapDrawable)FileUtils.getDrawable(getActivity(), IMAGE_MAP_PIN);

    	MarkerOptions markerOptions = new MarkerOptions()
									.position(position)
									.draggable(true)
									.snippet(MapInfoWindowAdapter.MarkerType.DropPin.name())
									.anchor(0.5f, 1);
		if (id != null)
			markerOptions = markerOptions.title(String.valueOf(id));
		
        if (icon != null)
        	markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon.getBitmap()));
		
		return markerOptions;
	}
	
	private MarkerOptions generateAnnotation(LatLng position, Integer id) {

		MarkerOptions result = new MarkerOptions()
								.position(position)
								.title(String.valueOf(id))
								.snippet(MapInfoWindowAdapter.MarkerType.Annotation.name());
		
		// The annotation's image is looked up by model id and loaded from the shared maps
		// directory. An empty image name or a failed load keeps the default marker icon.
		String imageName = mapModel.allAnnotationsMap.get((int)id).imageName;
		if(!StringUtils.isNullOrEmpty(imageName)){
			String mapDir = CTMapsUtil.getSharedMapsDirectory(getActivity());
			BitmapDrawable icon = (BitmapDrawable)FileUtils.getDrawable(getActivity(), imageName, mapDir);
			if(icon != null)
				result = result.icon(BitmapDescriptorFactory.fromBitmap(icon.getBitmap()));
		}
		
		return result;
	}

	@Override
	public void onAnnotationClickListener(Marker annotation) {
		CTMapAnnotationModel mapItem = mapModel.allAnnotationsMap.get(Integer.parseInt(annotation.getTitle()));
		onMapItemClick(mapItem);
    }

	/**
	 * Data-type items either dispatch their URI or, for list-action maps whose data type is not
	 * Event, build a content object for the item's parent and run the list action. Other items
	 * launch their dispatch URI if they have one.
	 */
	private void onMapItemClick(ICTMapItem mapItem) {
		Boolean isDataType = Boolean.valueOf(false);
		String dispathAction = null;
		if (mapItem instanceof CTMapHotSpotModel){
			dispathAction = ((CTMapHotSpotModel)mapItem).dispatchAction;
			isDataType = ((CTMapHotSpotModel)mapItem).isDataType;
		} else if (mapItem instanceof CTMapAnnotationModel){
			dispathAction = ((CTMapAnnotationModel)mapItem).dispatchAction;
			isDataType = ((CTMapAnnotationModel)mapItem).isDataType;
		}
		//data type
		if (isDataType) {
			switch (mapModel.actionSource) {
			case MapItemDispatch:
				if (!StringUtils.isNullOrEmpty(dispathAction))
					URIRouter.launchClassByUri(getActivity(), getActivity(), SeedPreferences.getSettings(getActivity()), getActivity().getSupportFragmentManager(), "", dispathAction);
				break;
			case ListAction:
                if (mapModel.getDataType() != DataType.Event) {
                    Content content = ContentFactory.getContent(getActivity(), DataTypeItemContent.class, null, new DataTypeItemContent.DataTypeItemListener(){
                        @Override
                        public DataType getDataType() {
                            return mapModel.getDataType();
                        }
                        @Override
                        public int getParentTypeIndex() {
                            return mapModel.getDataTypeIndex();
                        }
                        @Override
                        public int getParentId() {
                            return mapItem.getParentId();
                        }                    
                    });
                    onListAction(content);
                }
				break;
			default:
				break;
			}
		//dispatch action
		} else if (!StringUtils.isNullOrEmpty(dispathAction)){
			URIRouter.launchClassByUri(getActivity(), getActivity(), SeedPreferences.getSettings(getActivity()), getActivity().getSupportFragmentManager(), "", dispathAction);
		} 
	}

    /**
     * Reads the id and the URL, directions and ticket fields from the first content row, picks the
     * action type from the "<prefix>ActionType" setting (default 0), and launches the built URI
     * unless it is empty.
     */
    public void onListAction(Content content) {
        int id = content.getValue(0, "_id").asInteger();
        String settingsPrefix = DataType.getSettingsPrefix(mapModel.getDataType(), mapModel.getDataTypeIndex());
        String websiteUrl = content.getValue(0, "URL").asString();
        String directionsUrl = content.getValue(0, "DirectionsURL").asString();
        String ticketUrl = content.getValue(0, "TicketURL").asString();
        ListActionType actionType = ListActionType.fromInt(getSettings().getInt(settingsPrefix + "ActionType", 0));

        String dispatchURI = URIBuilder.buildListActionDispatchUri(actionType, getActivity().getPackageName(), id, websiteUrl,
                directionsUrl, -1L, ticketUrl, new int[0], mapModel.getDataType(), mapModel.getDataTypeIndex(), -1L);

        if (!TextUtils.isEmpty(dispatchURI)) {
            URIRouter.launchClassByUri(getActivity(), getActivity(), getSettings(), getFragmentManager(), "", dispatchURI);
        }
    }

    private int[] getPagingArray() {
		Cursor c = mapModel.listCursor;
		int columnIndex = c.getColumnIndex("_id");
		int[] pagingSet = new int[c.getCount()];
		if (c.moveToFirst()) {
			do {
				pagingSet[c.getPosition()] = c.getInt(columnIndex);
			} while (c.moveToNext());
		}
		return pagingSet;
	}
	
	/**
	 * Ray-casting test. The final path point is dropped, and each remaining edge, including the
	 * wrap-around edge from the last vertex back to the first, toggles the result when a ray from
	 * the tap crosses it. An odd number of crossings means inside.
	 */
	public boolean isPointInPolygon(LatLng tap, Polygon polygon) {      
	    if (polygon == null) {
	        return false;
	    }
	    boolean intersectCount = false;
	    List<LatLng> path = polygon.getPoints();
	    path.remove(path.size() - 1);
	    for (int j=0; j < path.size(); j++) {   
	        LatLng a = path.get(j);
	        int k = j+1;
	        if (k >= path.size())
	        	k = 0;
	        LatLng b = path.get(k);
	        if (rayCrossesSegment(tap, a, b)) {
	            intersectCount = !intersectCount;
	        }
	    }   
	    return intersectCount;
    }
    
    /**
     * Tests whether a horizontal ray cast east from the point crosses segment AB. Example: point
     * (lat 0.5, lng 0.5) with A (0, 1) and B (1, 1) lies within the segment's latitude span and
     * west of both vertices, so it returns true.
     */
    public boolean rayCrossesSegment(LatLng point, LatLng vertA, LatLng vertB) {
    	double px = point.longitude;
        double py = point.latitude;
        double ax = vertA.longitude;
        double ay = vertA.latitude;
        double bx = vertB.longitude;
        double by = vertB.latitude;
        // The vertices are swapped so that A is always the lower one, which the latitude range
        // check below relies on.
        if (ay > by) {
            ax = vertB.longitude;
            ay = vertB.latitude;
            bx = vertA.longitude;
            by = vertA.latitude;
        }

        // alter longitude to cater for 180 degree crossing
        if (px < 0 || ax < 0 || bx < 0) {
            px += 360;
            ax += 360;
            bx += 360;
        
        }
        // if the point has the same latitude as a vertex then we need to nudge the point
        if (py == ay || py == by) 
        	py += 0.00000001;
        boolean result = false;
        // check if the point is above, below or to the right of the line bounding box for these verticies
        if ((py > by || py < ay) || (px > Math.max(ax, bx)))
        	result = false;
        else {
            // the point lies inside the line bounding box - if the point is to the left of both verticies
            // then the ray originating from the point must cross the line segment
            if (px < Math.min(ax, bx)) 
            	result = true;
            else {
                // if the ray from the point is to the right of one, but not both of the verticies then
                // we compare the slope of the ray to the slope of the line segment - if the ray has a 
                // greater slope then it will cross the line segment
            	double red;
                if (ax != bx)
                	red = (by - ay)/(bx - ax);
                else 
                	red = Double.POSITIVE_INFINITY;
                double blue;
                if (ax != px)
                	blue = (py - ay)/(px -ax);
                else	
                	blue = Double.POSITIVE_INFINITY;
                // Compares the slope from A to the point with the slope of the segment. A vertical
                // segment gets infinite slope, so it counts only when the point is also directly
                // above A.
                result = blue >= red;
            }
        }
        return result;
    }
    
    /**
     * Circle hit test: the tap is inside when its distance to the center in meters, from
     * Location.distanceTo, is within the circle's radius. A null circle is never hit.
     */
    private boolean isPointInPolygon(LatLng tap, Circle circle) {
    	boolean result = false;
    	if (circle != null) {
    		Location tapLoc = new Location("tap");
    		Location circleLoc = new Location("circle");
    		tapLoc.setLatitude(tap.latitude);
    		tapLoc.setLongitude(tap.longitude);
    		
    		circleLoc.setLatitude(circle.getCenter().latitude);
    		circleLoc.setLongitude(circle.getCenter().longitude);
    		if (circleLoc.distanceTo(tapLoc) <= circle.getRadius()) {
    			result = true;
    		}
    	}
    	
    	return result;
	}

	private boolean rayCastIntersect(LatLng tap, LatLng vertA, LatLng vertB) {
        double aY = vertA.latitude;
        double bY = vertB.latitude;
        double aX = vertA.longitude;
        double bX = vertB.longitude;
        double pY = tap.latitude;
        double pX = tap.longitude;
        boolean result = false;
        if ((aY > pY && bY > pY) || (aY < pY && bY < pY)
            || (aX < pX && bX < pX)) 
            result = false; // a and b can't both be above or below pt.y, and a or b must be east of pt.x
        else {
            double m = (aY - bY) / (aX - bX);               // Rise over run
            double intercept = (-aX) * m + aY;                    // y = mx + b
            double x = (pY - intercept) / m;                      // algebra is neat!
            result = x > pX;
        }
        return result;
	}

	/**
	 * Converts the tap's pixel position to a coordinate and tests each hot spot in HashMap order.
	 * The first hit is dispatched and the loop stops, so overlapping hot spots resolve in an order
	 * that is not defined. The overload given null always returns false.
	 */
	public void hotSpotClickEvent(int x, int y) {
		Projection pp = mMap.getProjection();
		LatLng point = pp.fromScreenLocation(new Point(x, y));
		if (mHotSpots != null) {
			for (Object obj : mHotSpots.values()) {
				String id = getHotSpotId(obj);
				Polygon polygon = null;
				Circle circle = null;
				if (obj instanceof Polygon) {
					polygon = (Polygon)obj;
				} else {
					circle = (Circle)obj;
				}
				CTMapHotSpotModel hotSpotModel = mHotSpotModels.get(id);
				if (isPointInPolygon(point, polygon) || isPointInPolygon(point, circle)) {
					onMapItemClick(hotSpotModel);
					return;
				}
			}
		}
	}

	/**
	 * Wraps the map layout so that it can watch raw touches without consuming them. A press
	 * released within 200 ms counts as a tap and is hit-tested against the hot spots.
	 */
	class TouchableWrapper extends FrameLayout {
		private final static int MAX_CLICK_DURATION = 200;
	    private long startClickTime;
		
		public TouchableWrapper() {
			super(CTMapsFragment.this.getActivity());
		}
		
		@Override
	    public boolean dispatchTouchEvent(MotionEvent event) {
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                startClickTime = Calendar.getInstance().getTimeInMillis();
	                break;
	            case MotionEvent.ACTION_UP: 
	                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
	                if (mHotSpots != null && clickDuration < MAX_CLICK_DURATION) {
	                	CTMapsFragment.this.hotSpotClickEvent((int)event.getX(), (int)event.getY());
	                }
	        }
	        // The event is always passed on, so map gestures and marker taps keep working
	        // alongside hot-spot detection.
	        return super.dispatchTouchEvent(event);
		}
	}

	/**
	 * The model filters its own items by the query, and the redraw then shows only the matches.
	 */
	public void onSearchQuerySubmit(String query) {
		mIsFiltered = true;
		mapModel.filter(query);
		refreshMapItems();
	}
	
	public void onSearchQueryCleared() {
		if (mIsFiltered) {
			mIsFiltered = false;
			// Undoes the search by re-applying the legend's active layers, which resets the
			// model's visible items to the legend selection.
			mapModel.toggleLayerVisibility(filterObject.getActiveLayers());
			refreshMapItems();
		}
	}
	
	
	private void hideKeyboard(View view) {
	    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    in.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Hot-spot key: the shape's id plus "poly" or "circle", so that polygons and circles share one
	 * map without key clashes. For example, id "X" becomes "Xpoly".
	 */
	private String getHotSpotId(Object hotspot) {
		return hotspot instanceof Polygon ? ((Polygon)hotspot).getId() + "poly" : ((Circle)hotspot).getId() + "circle";
	}

    /**
     * Callback from the bounds manager's camera listener. It rebuilds the camera from the given
     * target, zoom, tilt and bearing, and either animates over 300 ms or jumps.
     */
    @Override
    public void updateCamera(boolean animate, float zoom, LatLng coordinate, float tilt, float bearing) {
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                coordinate, 
                zoom,
                tilt,
                bearing));
        if (animate) {
            mMap.animateCamera(update, 300, null);
        } else {
            mMap.moveCamera(update);
        }
        
    }

    private static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), 
                                      Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
	public boolean isFromDetail() {
		return mFromDetail;
	}
	public void setFromDetail(boolean fromDetail) {
		mFromDetail = fromDetail;
	}
	
}
