/*
 * Hosts a `CTMapsFragment` and feeds it a `CTMapModel` built off the UI thread. `onCreate` reads
 * the map settings from the intent extras into fields, sets up the action bar, may schedule a
 * one-time hint popup, and adds the fragment. Each `onResume` starts a new `LoadMapModelTask`. The
 * task reads those same fields and hands its model to the fragment, unless the fragment reference
 * has already been cleared. The task is cancelled in `onPause`, `onStop` and `onDestroy`.
 */
package com.obvavia.cventconnect.maps;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.MapActionSource;
import com.obvavia.cventconnect.maps.model.CTMapModel;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.views.HintView;
import com.obvavia.memory.MemoryManager;

public class CTMapsActivity extends BaseFragmentActivity {
    /**
     * Keys for the intent extras read in `onCreate`. Each extra is read only when present, so a
     * missing one leaves its field at 0, null or false.
     */
    public static final String INTENT_EXTRA_KEY_MAP_ID = "com.obvavia.mapid";
    public static final String INTENT_EXTRA_KEY_DATATYPE = "com.obvavia.datatype";
    public static final String INTENT_EXTRA_KEY_DATATYPEINDEX = "com.obvavia.datatypeindex";
    public static final String INTENT_EXTRA_KEY_ACTION_SOURCE = "com.obvavia.actionsource";
    public static final String INTENT_EXTRA_KEY_DATA_IDS = "com.obvavia.dataids";
    public static final String INTENT_EXTRA_KEY_DP_TITLE = "com.obvavia.dynamicpointtitle";
    public static final String INTENT_EXTRA_KEY_DP_LAT = "com.obvavia.dynamicpointlat";
    public static final String INTENT_EXTRA_KEY_DP_LNG = "com.obvavia.dynamicpointlng";
    public static final String INTENT_EXTRA_KEY_DP_LINK = "com.obvavia.dynamicpointlink";
    public static final String INTENT_EXTRA_KEY_FROM_DETAIL = "com.obvavia.dynamicpointlink";

    /**
     * Created in `onCreate` and nulled in `onDestroy`. `onPostExecute` checks for null so that a
     * late result is dropped.
     */
    private CTMapsFragment mMapFragment;
    private long mMapId;
    private DataType mDataType;
    private int mDataTypeIndex;
    private MapActionSource mActionSource;
    private int[] mDataIds;
    private String mDynamicPointTitle;
    private String mDynamicPointLat;
    private String mDynamicPointLng;
    private String mDynamicPointLink;
    private boolean mFromDetail = false;
    
    /**
     * Replaced by a new task on every resume.
     */
    private LoadMapModelTask mMapLoaderTask;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	MemoryManager.activityCreate(this);
    	setAnalyticString("Browse Map");
        setContentView(R.layout.ct_map_activity);
        setRootView(findViewById(R.id.ct_map_activity_layout_root));
        ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true); 
		// The action bar background is the skin image "back_title_<instance id>.png", formatted
		// into the skin path template.
		actionBar.setBackgroundDrawable(new BitmapDrawable(getResources(),  String.format(getSkinPath(),"back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));	
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//Reads the map settings passed in the intent extras.
    	Bundle extras = getIntent().getExtras();

		// The fragment is created before the extras are read so that `setFromDetail` can be
		// applied to it.
		mMapFragment = new CTMapsFragment();

		if (extras != null) {
			if (extras.get(INTENT_EXTRA_KEY_MAP_ID) != null) {
				mMapId = extras.getLong(INTENT_EXTRA_KEY_MAP_ID);
			}
			if (extras.get(INTENT_EXTRA_KEY_DATATYPE) != null) {
				mDataType = (DataType)extras.get(INTENT_EXTRA_KEY_DATATYPE);
			}
			if (extras.get(INTENT_EXTRA_KEY_DATATYPEINDEX) != null) {
				mDataTypeIndex = extras.getInt(INTENT_EXTRA_KEY_DATATYPEINDEX);
			}
			if (extras.get(INTENT_EXTRA_KEY_ACTION_SOURCE) != null) {
				mActionSource = (MapActionSource)extras.get(INTENT_EXTRA_KEY_ACTION_SOURCE);
			}
			if (extras.get(INTENT_EXTRA_KEY_DATA_IDS) != null) {
				mDataIds = extras.getIntArray(INTENT_EXTRA_KEY_DATA_IDS);
			}
			if (extras.get(INTENT_EXTRA_KEY_DP_TITLE) != null) {
				mDynamicPointTitle = extras.getString(INTENT_EXTRA_KEY_DP_TITLE);
			}
			if (extras.get(INTENT_EXTRA_KEY_DP_LAT) != null) {
				mDynamicPointLat = extras.getString(INTENT_EXTRA_KEY_DP_LAT);
			}
			if (extras.get(INTENT_EXTRA_KEY_DP_LNG) != null) {
				mDynamicPointLng = extras.getString(INTENT_EXTRA_KEY_DP_LNG);
			}
			if (extras.get(INTENT_EXTRA_KEY_DP_LINK) != null) {
				mDynamicPointLink = extras.getString(INTENT_EXTRA_KEY_DP_LINK);
			}
			if (extras.get(INTENT_EXTRA_KEY_FROM_DETAIL) != null) {
				mFromDetail = extras.getBoolean(INTENT_EXTRA_KEY_FROM_DETAIL, false);
				mMapFragment.setFromDetail(mFromDetail);
			}
			
			// The hint check sits inside the extras block, so it is skipped when the intent has no
			// extras.
			if(!mFromDetail){
				int shownHint = getSettings().getInt(String.format("shownMapHint"), 0);
				
				if (shownHint == 0) {
					// Posting defers the popup until the root view has been laid out and attached,
					// which `showAtLocation` needs. The flag is stored as 1 even when "HintMap" is
					// empty, so the check happens only once.
					findViewById(R.id.ct_map_activity_layout_root).post(new Runnable() {
			            public void run() {
			            
			                if (!StringUtils.isNullOrEmpty(getSettings().getString("HintMap", ""))) {
			                    showHint();
			                }
			                SeedPreferences.Editor editor = getSettings().edit();
			                editor.putInt(String.format("shownMapHint"), 1);
			                editor.commit();
			            }
					});
				}
			}
		}
		
		// Adds the map fragment to its container.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Tagged "CTMapsFragment" so it can be found through the fragment manager.
		fragmentTransaction.add(R.id.ct_map_fragment_container, mMapFragment, "CTMapsFragment");	
		fragmentTransaction.commit();
		
    }

   
    @Override
    protected void onDestroy() {
    	// Clearing this first means a task that finishes during teardown skips `setMapModel`.
    	mMapFragment = null;
    	System.gc();
        // Release the drawables held by the view hierarchy.
        SeedUtils.unbindDrawables(getRootView());
        setRootView(null);
        super.onDestroy();
        
        SQLiteDatabase.releaseMemory();
        
        if(mMapLoaderTask != null) {
            // With AsyncTask, a cancelled task gets `onCancelled` instead of `onPostExecute`, so
            // its model is never delivered.
            mMapLoaderTask.cancel(true);
        }
        
        MemoryManager.activityDestroy(this);
    }

    @Override
    public void onPause() {
    	super.onPause();
    	if(mMapLoaderTask != null) {
            mMapLoaderTask.cancel(true);
        }
    	MemoryManager.activityPause(this);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	if(mMapLoaderTask != null) {
            mMapLoaderTask.cancel(true);
        }
    	MemoryManager.activityStop(this);
    }

	@Override
	public void onResume(){
		MemoryManager.activityResume(this);
		// The map id is stored as a long but narrowed to int here. The thread-pool executor lets
		// the task run without waiting behind other AsyncTasks on the default serial executor.
		mMapLoaderTask = new LoadMapModelTask(this,(int) mMapId);
		mMapLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		super.onResume();
	}
	
	@Override
	protected boolean containsActionBar() {
		return true;
	}
	
	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = false;
		switch(item.getItemId()){
			// The action bar's up button simply finishes the activity.
			case android.R.id.home:
				finish();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
    private PopupWindow mPopup;
    private HintView mHint;
    public void showHint() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View hintPopup = layoutInflater.inflate(R.layout.hint_popup, (ViewGroup) getRootView(), false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is 10 pixels narrower than the screen; for example, a 1080-pixel display gives
        // 1070.
        int screenWidth = dm.widthPixels - 10;

        mHint = (HintView) hintPopup.findViewById(R.id.hint_view);
        mHint.setContent(getSettings().getString("HintMap", ""));
        mHint.setListener(new View.OnClickListener() {
            public void onClick(View hintView) {
                mPopup.dismiss();
            }
        });

        // The final `true` makes the popup focusable. A tap on the hint view dismisses it.
        mPopup = new PopupWindow(hintPopup, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        mPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
    }

	
	/**
	 * As an inner class, the task reads the activity's fields when `doInBackground` runs, not when
	 * the task is constructed.
	 */
	private class LoadMapModelTask extends AsyncTask<Void, Void, CTMapModel>{
	  int mMapId = -1;
	  Activity mActivity;
		
	  public LoadMapModelTask(Activity activity, int mapId){
		  mActivity = activity;
		  mMapId = mapId;
	  }
	  
		@Override
		protected CTMapModel doInBackground(Void... params) {
			// Builds the model on a worker thread, using the selected instance id from the
			// settings.
			CTMapModel map = CTMapModel.generateMapModel(mActivity, mMapId, mActionSource, mDataIds, mDataType, mDataTypeIndex, (int)Instance.getSelectedInstanceId(SeedPreferences.getSettings(mActivity)));
			
			map.setDynamicPoint(mActivity.getPackageName(), mDynamicPointTitle, mDynamicPointLat, mDynamicPointLng, mDynamicPointLink);
			return map;
		}
		
		@Override
		protected void onPostExecute(CTMapModel ctMapModel) {
			super.onPostExecute(ctMapModel);
			
			if(mMapFragment != null){
				mMapFragment.setMapModel(ctMapModel);
			}
		}
		
	}
}
