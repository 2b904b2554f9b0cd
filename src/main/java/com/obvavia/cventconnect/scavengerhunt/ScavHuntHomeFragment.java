package com.obvavia.cventconnect.scavengerhunt;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.controllers.ListViewHeaderControl;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentLinks;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentProgress;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerBase;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerList;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerModal;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerToolbar;
import com.obvavia.cventconnect.enums.ScavOrderByFlags;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.fragments.BaseFragment;
import com.obvavia.cventconnect.util.ColorUtils;

import java.io.File;

/**
 * This class is responsible for the first 'tab' of the Scavenger Hunt
 * Activity. It contains a list view of tasks, along with a prompt to 
 * submit score.
 *
 */
public class ScavHuntHomeFragment extends BaseFragment implements 
	LoaderManager.LoaderCallbacks<Cursor>, 
	AdapterView.OnItemClickListener
{
	
	/**
	 * Fixed IDs so RelativeLayout rules can anchor views: the toolbar sits above the progress bar,
	 * and the list sits above the toolbar.
	 */
	private static final int VIEW_ID_PROGRESS_BAR = 20;
	private static final int VIEW_ID_SUBMIT_SCORE_TOOLBAR = 21;
	
	/**
	 * Interface used to define all the data requirements
	 * for this Fragment. This allows for contextual data to
	 * come from any abstraction layer.
	 */
	public interface IScavengerHuntFragment
	{
		/**
		 * The host activity must implement this; onAttach fails fast if it doesn't.
		 */
		public String getAdminCode();
		public int getScavHuntId();
		int getMapId();
		boolean hasMap();
		String getMapName();
		int getMaxScore();	
		String getUnitText();
		String getUnitsText();
	};
	
	private TextView mScoreText;
	private CTComponentProgress mProgressBar;
	private ListViewHeaderControl mListHeader;
	private CTContainerModal mGenericModalView;
	private CTContainerList mListView;
	private ScavHuntHomeListAdapter mAdapter;	
	private IScavengerHuntFragment mScavHomeActivity;
	private boolean mIsInitialized;

	public ScavHuntHomeFragment()
	{
		setLayoutID(R.layout.scavhunt_home_fragment);
	}
	
	// <fragment>
	@Override
    public void onAttach(Activity activity) 
	{
        super.onAttach(activity);

        try 
        {
        	// Any host that does not implement IScavengerHuntFragment is rejected here with a
        	// message naming the required interface.
        	mScavHomeActivity = (IScavengerHuntFragment) activity;
        } 
        catch (ClassCastException e) 
        {
            throw new ClassCastException(activity.toString() + " must implement " + IScavengerHuntFragment.class.getSimpleName());
        }
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	//inflate layout for this fragment and tie it to the controller
        View rootView = inflater.inflate(getLayoutID(), container, false);
        setRootView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstancesState)
    {
        super.onActivityCreated(savedInstancesState);
        
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	// Views and the loader exist only after init(), so the first resume before init does
    	// nothing. Later resumes reload the score and re-query tasks so changes made elsewhere
    	// show up.
    	if(mIsInitialized)
    	{
    		refreshViews();
    		getLoaderManager().restartLoader(0, null, this);
    	}
    }
	// </fragment>
	
	/**
	 * This method is called during the initialization process
	 * in the Scavenger Hunt Activity. It serves as the contstructor
	 * for most of the UI elements in the 'Home' tab.
	 */
	public void init()
	{
		// Order matters. The progress bar must exist before the toolbar so the toolbar can anchor
		// above it. The list must be set up before the header, because setupListHeader hands the
		// header to the adapter created in setupListView.
		addProgressBar();
    	addSubmitScoreToolbar();
    	addScrollingContent();
    	    	            
    	// Set before starting the loader so onResume refreshes from then on.
    	mIsInitialized = true;
    	getLoaderManager().initLoader(0, null, this);
	}
	
	/**
	 * Add the progress bar to the bottom of the screen and set its visualization to match
	 * the user's current score and total available score.
	 */
	public void addProgressBar()
	{
		mProgressBar = new CTComponentProgress(getActivity(), null);
		mProgressBar.setId(VIEW_ID_PROGRESS_BAR);		
		
		// Keeps the component's own size and adds the bottom alignment.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mProgressBar.getLayoutParams());
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mProgressBar.setLayoutParams(lp);
		
		((ViewGroup)getRootView()).addView(mProgressBar);
		
		//seed the progressbar
		mProgressBar.setProgressAndMax(getUserScore(), getMaxScore());
	}
	
	/**
	 * Add the toolbar to the screen that allows the user to submit 
	 * their score.
	 */
	public void addSubmitScoreToolbar()
	{		
		//create the view and assign the click
		CTContainerToolbar toolbar = new CTContainerToolbar(getActivity());
		toolbar.setId(VIEW_ID_SUBMIT_SCORE_TOOLBAR);
		toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitScorePressed();
			}
		});
		// If no setting is given, the toolbar text is opaque white.
		int textColor = ColorUtils.parseColorSetting(getSettings().getString("ToolbarTextColor", "#ffffffff"));
		
		//create the text component that contains the prompt to submit score
		CTComponentText toolTopText = new CTComponentText(getActivity(), toolbar);
		toolTopText.setText(getString(R.string.scavhunt_submit_score_text));
		toolTopText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		toolTopText.setTextColor(textColor);
		toolTopText.setTypeface(Typeface.DEFAULT_BOLD);
		toolbar.addView(toolTopText);
		
		//append points summary under the prompt
		mScoreText = new CTComponentText(getActivity(), toolbar);
		mScoreText.setText(getPointTotalText());
		mScoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		mScoreText.setTextColor(textColor);
		toolbar.addView(mScoreText);
		
		//add the view to the RelativeLayout
		if(mProgressBar != null)
		{
			// The toolbar is anchored above the progress bar only when the bar was created;
			// otherwise it takes default RelativeLayout placement.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(toolbar.getLayoutParams());
			lp.addRule(RelativeLayout.ABOVE, VIEW_ID_PROGRESS_BAR);
			toolbar.setLayoutParams(lp);
		}
		
		((ViewGroup)getRootView()).addView(toolbar);
	}
	
	protected void addScrollingContent()
	{
		//add the list view to the body of the page
    	setupListView();
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The list fills the space left above the submit toolbar.
		lp.addRule(RelativeLayout.ABOVE, VIEW_ID_SUBMIT_SCORE_TOOLBAR);
    	((ViewGroup)getRootView()).addView(mListView, lp);
    	
    	//add list header to the screen
    	setupListHeader();
	}
	    
    protected void setupListView()
    {
    	mListView = new CTContainerList(getActivity());
    	
    	//Apply dividers to the list
    	mListView.setDivider(new ColorDrawable(ColorUtils.parseColorSetting(getSettings().getString("DividerColor", "00000000"))));
    	mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.data_list_divider));
    	mListView.setSelector(android.R.color.transparent);
    	mListView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		mListView.setClickable(true);
		mListView.setFocusable(true);
		mListView.setItemsCanFocus(true);
		mListView.setFastScrollEnabled(true);
		mListView.setOverscrollFooter(null);
    	
    	//assign ourselves as the list item click handler
    	mListView.setOnItemClickListener(this);
    	
    	//configure the adapter that feeds the list
    	setupListAdapter();
    }
    
    protected void setupListHeader()
    {
    	//create the base container for the header
    	CTContainerBase headerBase = new CTContainerBase(getActivity());
    	setupHeaderImage(headerBase);
    	setupMapLink(headerBase);
    	
    	//wrap the header control in a FrameLayout
    	FrameLayout headerContainer = new FrameLayout(getActivity());
    	// The header is added after the list, so RelativeLayout draws it over the list. The
    	// adapter pads the first row by the header height so that row is not hidden.
    	headerContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		((ViewGroup)getRootView()).addView(headerContainer);

		//create the list header from XML and plug in the container to it
		mListHeader = (ListViewHeaderControl)View.inflate(getActivity(), R.layout.listview_header_controller, null);
		mListHeader.initialize(headerBase, null, null, mListView, null, 0);
		headerContainer.addView(mListHeader);
		mAdapter.setContentHeader(mListHeader);
    }
    
    protected void setupHeaderImage(CTContainerBase parent)
    {
    	//The sized logo shall be 'scavenger_logo.png'
		File imageFile = new File(String.format(getSkinPath(), "scavenger_logo.png"));
		if(imageFile.exists())
		{
			CTComponentImage promoImage = new CTComponentImage(parent.getContext(), parent, "scavenger_logo.png", true, XLayoutAttribute.Edge);
			parent.addView(promoImage);	
		}
    }
    
    protected void setupMapLink(CTContainerBase parent)
    {
    	//only construct the map link if this Scavenger Hunt has a connected map
    	if(mScavHomeActivity.hasMap())
    	{
    		//create a sources cursor for the map component
    		String linkText = getSettings().getString("SHMapLinkText", getString(R.string.scavhunt_default_map_link_text));
    		// String.valueOf turns a null map name into the text "null" rather than failing.
    		String action = String.valueOf(mScavHomeActivity.getMapName());
    		MatrixCursor mapLinkCursor = CTComponentLinks.getCursorForPopulatingLinks().addLink(0, linkText, action);
    		
    		//wrap the link component in a clear container
    		CTContainerClear mapCell = new CTContainerClear(parent.getContext(), parent);
    		CTComponentLinks mapLink = new CTComponentLinks(parent.getContext(), getSkinPath(), mapCell, mapLinkCursor, true);
    		mapCell.addView(mapLink);
    		parent.addView(mapCell);
    		
    	}
    }
        
    protected void setupListAdapter()
    {
    	mAdapter = new ScavHuntHomeListAdapter(mListView.getContext(), getSettings(), getSkinPath(), mScavHomeActivity.getUnitText(), mScavHomeActivity.getUnitsText());
    	
    	//Apply Settings - show number
    	boolean isGutterEnabled = getSettings().getInt("ScavTaskNumbering", 0) != 0;
		if(isGutterEnabled)
			mAdapter.setGutterEnabled(true);
		else
			mAdapter.setGutterEnabled(false);
    	
    	mListView.setAdapter(mAdapter);
    }
    
	// <loader>
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		// The resource pattern is filled with the package name and hunt ID to build the content
		// URI for this hunt's tasks.
		String uri = String.format(getString(R.string.scavenger_list_uri), getActivity().getPackageName(), mScavHomeActivity.getScavHuntId());
		String args$[] = getResources().getStringArray(R.array.scavenger_list_projection);
		String sortOrder;
		
		// ScavOrderBy picks the sort. Name and SortID act as tie-breakers, and any other flag
		// falls back to _id order.
		ScavOrderByFlags orderByFlag = ScavOrderByFlags.fromInt(getSettings().getInt("ScavOrderBy", 0));
		
		switch(orderByFlag)
		{
			case SortId:
				sortOrder = "ScavengerItems.SortID, ScavengerItems.Name";
				break;
			case PointsAscending:
				sortOrder = "ScavengerItems.PointValue, ScavengerItems.SortID, ScavengerItems.Name";
				break;
			case PointsDescending:
				sortOrder = "ScavengerItems.PointValue DESC, ScavengerItems.SortID, ScavengerItems.Name";
				break;
			case Alpha:
				sortOrder = "ScavengerItems.Name";
				break;
            default:
                sortOrder = "ScavengerItems._id";
                break;
		}
        CursorLoader loader = new CursorLoader(getActivity(), Uri.parse(uri), args$, null, null, sortOrder);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) 
	{
		//first check that the task cursor has contents
		if(data.moveToFirst())			
			mAdapter.swapCursor(data);
		//else fail and toast the user
		else
		{
			Toast.makeText(getActivity().getApplicationContext(), "No ScavengerItems found for this scavenger hunt.", Toast.LENGTH_LONG).show();
			getActivity().finish();
		}
	}	

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) 
	{
		// Drops the adapter's cursor so the loader can close the old one.
		mAdapter.swapCursor(null);		
	}
	// </loader>
	
	// <actions>
	protected void refreshViews()
	{
		// Needs init() to have run, because mScoreText and mProgressBar are created there.
		mScoreText.setText(getPointTotalText());
		mProgressBar.setProgressAndMax(getUserScore(), getMaxScore());
	}
	
	// <information providers>
	protected int getUserScore()
	{
		ScavHuntUtils sUtils = ScavHuntUtils.getInstance(getActivity());
		return sUtils.getScoreForGameID(mScavHomeActivity.getScavHuntId());	
	}
	
	protected int getMaxScore()
	{
		return mScavHomeActivity.getMaxScore();
	}
	
	/**
	 * Builds prompt + score + delimiter + max. For example, score 40 of 100 gives the prompt, then
	 * "40", the delimiter, then "100".
	 */
	protected String getPointTotalText()
	{
		StringBuffer bottomText = new StringBuffer();
		bottomText.append(getString(R.string.scavhunt_point_total_prompt));
		bottomText.append(getUserScore());
		bottomText.append(this.getString(R.string.scavhunt_point_total_delimeter));
		bottomText.append(getMaxScore());
		
		return bottomText.toString();
	}
	// </information providers>
	
	protected void onSubmitScorePressed()
	{
		ScavHuntUtils.getInstance(getActivity()).submitIfRegistered(getActivity(), mScavHomeActivity.getScavHuntId(), true, false);
	}
		
	//</actions>
	
	// <list handlers>
	@Override
	public void onItemClick(AdapterView<?> aView, View v, int position, long id) 
	{
		// The tag is the task _id Integer set in the adapter's bindView. A row without that tag
		// would fail to unbox here.
		int taskId = (Integer) v.getTag();
		
		String userAdminCode = mScavHomeActivity.getAdminCode();
		String uText = mScavHomeActivity.getUnitText();
		String usText = mScavHomeActivity.getUnitsText();
		ScavHuntUtils.getInstance(getActivity()).launchTaskDetail(getActivity(), taskId, userAdminCode, uText, usText, position);
	}
	// </list handlers>
	
}
