/*
 * Builds a grid of tappable menu images inside a new scroll view added to a given root view, and
 * routes taps on those images to analytics and screen launches. Construction reads preferences and
 * calls rebuildCTMenu, which creates the scroll view, a spacer container and the grid container,
 * then starts a CTProvider whose load callback passes the menu records to setupUI. setupUI cuts
 * the records into groups of mColumns, adds one horizontal row per group and ends with an ad
 * spacer under the grid. A tile's click goes first to the static handleMenuItemClick, then to the
 * optional OnMenuItemClickListener together with the tile's grid position.
 */
package com.obvavia.cventconnect.controllers;

import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerHorizontal;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerScrollView;
import com.obvavia.cventconnect.dispatch.PropertyBag;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.enums.FeedinatorFilterType;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.providers.CTProvider;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.google.analytics.tracking.android.SeedTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONException;

public class CTMenuControl {
	public interface OnMenuItemClickListener {
		public void onMenuItemClicked(final int type, final int position, final long id, final String name, final String custom);
	}
	
	/**
	 * Column names read from each loaded record; the provider and grabContentFromCursor both use
	 * this order, and the click code reads these same names back out of the ContentValues.
	 */
	private static String[] keys = { "Name", "Image", "_id", "Custom", "Type" };
	private BaseFragmentActivity mActivity;
	private CTProvider mProvider;
	private CTContainerScrollView mScrollView;
	private CTContainerClear mBaseViewWSpacer;
	private CTContainerClear mBaseGridView;
	private OnMenuItemClickListener mListener;
	private SeedPreferences mSettings;
	private ViewGroup mRoot;
	private boolean mIsChildApp;
	/**
	 * Tiles per row, taken from MENU_COLUMNS_SETTING on every rebuild; it must be positive,
	 * because setupUI divides by it.
	 */
	private int mColumns = 0;
	private int mRows = 0;
	/**
	 * Index of the row setupUI is building; it is also captured as the row number passed to
	 * addRow.
	 */
	private int currentRow = 0;
	private int mMenuType = 0;
	private String imageBackground = "";
	/**
	 * Height in pixels of the blank strip placed below the grid.
	 */
	private int mAdSpace = 0;
	/**
	 * Records for the row currently being built; a new list is made for each row, so earlier rows
	 * keep their own lists.
	 */
	private ArrayList<ContentValues> rowPack;


	public static final String MENU_ALIGNMENT_SETTING = "CTMenuAlignment";
	public static final String MENU_COLUMNS_SETTING = "MenuColumnsType";

	public static CTMenuControl buildCTMenu(BaseFragmentActivity activity, View root, boolean isChildApp, int adspace) {
		return new CTMenuControl(activity,((ViewGroup) root), isChildApp, adspace);
	}
	
	public static CTMenuControl buildCTMenu(BaseFragmentActivity activity, View root) {
		return buildCTMenu(activity, root, false, 0);
	}
	
	public static CTMenuControl buildCTMenu(BaseFragmentActivity activity, int res, int adspace) {
		return buildCTMenu(activity, (activity.findViewById(res)), false, adspace);
	}
	
	public static CTMenuControl buildCTMenu(BaseFragmentActivity activity, int res, boolean isChildApp, int adspace) {
		return buildCTMenu(activity, (activity.findViewById(res)), isChildApp, adspace);
	}
	
	public CTMenuControl (BaseFragmentActivity activity, ViewGroup root) {
		this(activity, root, false, 0);
	}	

	/**
	 * imageBackground must be set before rebuildCTMenu runs, because setupBaseUI loads the grid
	 * background from it.
	 */
	public CTMenuControl (BaseFragmentActivity activity, ViewGroup root, boolean isChildApp, int adspace) {
		mAdSpace = adspace;
		mIsChildApp = isChildApp;
		mRoot = root;
		mActivity = activity;
		mSettings = SeedPreferences.getSettings(mActivity);
		imageBackground = "menu_frame.png";
		mMenuType = mSettings.getInt("MenuType", 1);
		rebuildCTMenu();
	}
	
	/**
	 * Removing the previous scroll view keeps a rebuild from stacking a second menu in the root.
	 * Each rebuild also rereads the column count and creates a new provider, so the grid is filled
	 * again when that provider delivers its data.
	 */
	public void rebuildCTMenu() {
		if (mScrollView != null) {
			mRoot.removeView(mScrollView);
		}
		
		mColumns = mSettings.getInt(MENU_COLUMNS_SETTING, 3);
		
		setupBaseUI();
		
		setupProvider();
	}	
	
	public void setupUI(ArrayList<ContentValues> data, String[] keys) {
		
		// The row count is the item count divided by the column count, rounded up. For example, 7
		// items in 3 columns gives 2 + 1 = 3 rows.
		mRows = (data.size() / mColumns) + ((data.size() % mColumns) > 0 ? 1 : 0);
		currentRow = 0;
		
		// The loop is a do-while, so with no data mRows is 0 but it still runs once and adds a
		// single empty row.
		do {
			rowPack = new ArrayList<ContentValues>();
			
			// Always takes from the front of the list, because each pass removes the records it
			// used before the next pass.
			for (int index = 0; index < data.size() && index < mColumns; index++) { 
				ContentValues values = data.get(index);
				rowPack.add(values);
			}
			
			// A short first row has no earlier row to copy its sizes from, so it is added at once
			// with natural sizing. Only the final row can be short, so deferring it still leaves
			// it as the last child of the grid.
			if (rowPack.size() < mColumns && currentRow > 0) { // Short last row: size its cells like the first row's once laid out
				// Capture the row now; the fields move on before layout runs
				final ArrayList<ContentValues> pendingRow = rowPack;
				final int pendingRowNum = currentRow;
				mBaseGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		                @Override
		                public void onGlobalLayout() {
		                		// Uses the first cell of row 0 as the size every deferred tile
		                		// gets. For example, a 240x180 cell becomes EXACTLY specs of 240
		                		// and 180.
		                		int widthspec = View.MeasureSpec.makeMeasureSpec(getImageHolderFromRow(getRow(0), 0).getWidth(), View.MeasureSpec.EXACTLY); 
		                		int heightspec = View.MeasureSpec.makeMeasureSpec(getImageHolderFromRow(getRow(0), 0).getHeight(), View.MeasureSpec.EXACTLY); 
		                		addRow(pendingRow, widthspec, heightspec, pendingRowNum);
		                		// The listener removes itself, so the short row is added only
		                		// once, on the first layout pass.
		                		mBaseGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		                }
		            });
			} else {
				addRow(rowPack, -1, -1, currentRow);
			}
        		// This changes the caller's list, and removeAll drops every entry equal to one in
        		// the row. Any duplicate of an earlier record therefore disappears together with
        		// it.
        		data.removeAll(rowPack);
			currentRow++;
		} while(currentRow < mRows);
		
		addAdSpacer();
	}
	
	/**
	 * The spacer container holds the grid first and the ad spacer second; getSpacer relies on that
	 * child order.
	 */
	private void setupBaseUI() {
		mScrollView = new CTContainerScrollView(mActivity);
		mRoot.addView(mScrollView);
		
		mBaseGridView = new CTContainerClear(mActivity, mBaseViewWSpacer, XLayoutAttribute.Edge);
		mBaseGridView.setTopMargin(0);
		mBaseGridView.init();

		mBaseViewWSpacer = new CTContainerClear(mActivity, mScrollView, XLayoutAttribute.Edge);
		mBaseViewWSpacer.setTopMargin(0);
		mBaseViewWSpacer.init();
		
		mBaseViewWSpacer.addView(mBaseGridView);
		
		Drawable background = FileUtils.getDrawable(mActivity, imageBackground);
		mBaseGridView.setBackgroundDrawable(background);
		mScrollView.addView(mBaseViewWSpacer);
		
		// Alignment can only be decided once sizes are known, so it runs on the first global
		// layout and then removes its own listener.
		mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            		
            		// 0 means vertically centred and 1 means top; any other value leaves the
            		// layout params unchanged.
            		int align = mSettings.getInt(MENU_ALIGNMENT_SETTING, 0);
            	    
            	    // override align to 1 (top) when the scrollview content
            	    // is larger than the available space
            		if (((mBaseViewWSpacer.getHeight() > ((View)mScrollView.getParent()).getHeight()) ||
            		    			// or when the menu type is 0
            		    			mSettings.getInt("MenuType", 1) == 0)) {
            			align = 1;
            	    }
            		
            		switch (align) {
            			case 0: // CENTER
            				if (mScrollView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            					((LinearLayout.LayoutParams) mScrollView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            				} else if (mScrollView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            					((RelativeLayout.LayoutParams) mScrollView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            				} else if (mScrollView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            					((FrameLayout.LayoutParams) mScrollView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            				}
            				break;
            			case 1: // TOP
            				if (mScrollView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            					((LinearLayout.LayoutParams) mScrollView.getLayoutParams()).gravity = Gravity.TOP;
            				} else if (mScrollView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            					((RelativeLayout.LayoutParams) mScrollView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            				} else if (mScrollView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            					((FrameLayout.LayoutParams) mScrollView.getLayoutParams()).gravity = Gravity.TOP;
            				}
            				break;
            		}
            		
            		// Setting the same params again makes the scroll view lay out with the new
            		// gravity or rule.
            		mScrollView.setLayoutParams(mScrollView.getLayoutParams());
            		mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
		});
	}
	
	/**
	 * The query has no selection, and its URI is formatted from the package name and the selected
	 * instance id, which is -1 when none is stored. The projection and sort order come from
	 * resources.
	 */
	private CursorLoader getLoader() {
		final Resources res = mActivity.getResources();
		return new CursorLoader(mActivity,
				Uri.parse(String.format(res.getString(R.string.menuitems_uri), mActivity.getPackageName(),
						mSettings.getLong("Selected_InstanceID", -1))),
				res.getStringArray(R.array.menuitems_projection), null, null, res.getString(R.string.menuitems_sort));
	}
	
	/**
	 * The width matches the parent and the height is mAdSpace, so an adspace of 0 still adds the
	 * child but takes up no height.
	 */
	private void addAdSpacer() {
		LinearLayout spacer = new LinearLayout(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mAdSpace);
		spacer.setLayoutParams(lp);
		mBaseViewWSpacer.addView(spacer);
	}
	
	/**
	 * The load listener is registered before init(), and each load rebuilds the rows through
	 * setupUI.
	 */
	private void setupProvider() {
		mProvider = new CTProvider(mActivity, keys, getLoader());
		
		mProvider.addProviderListener( new CTProvider.CTProviderListener() {
			@Override 
			public void onLoadComplete(ArrayList<ContentValues> data, String[] keys) {
				setupUI(data, keys);
			}
		});
		
		mProvider.init();
	}
	
	/**
	 * A widthspec and heightspec of -1 mean natural sizing. Any other values are measure specs
	 * applied to each image, and the holder is then given that measured size.
	 */
	private void addRow(final ArrayList<ContentValues> data, int widthspec, int heightspec, final int rownum) {
		final CTContainerHorizontal row = new CTContainerHorizontal(mActivity, mBaseGridView, XLayoutAttribute.Edge);
		
		row.setTopMargin(0);
		row.setSpacer(0);
		mBaseGridView.addView(row);
		
		for(ContentValues values : data) {
			String imagename = values.getAsString("Image");
			CTContainerClear holder = new CTContainerClear(mActivity, row, XLayoutAttribute.Edge, 1);
			holder.setTopMargin(0);
			holder.init();
			final CTComponentImage image = new CTComponentImage(mActivity, holder, imagename, true);
			
			if(widthspec != -1 && heightspec != -1) {
				image.measure(widthspec, heightspec);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(image.getMeasuredWidth(), image.getMeasuredHeight());
				holder.setLayoutParams(lp);
			}
			
			image.setTapEnabled(true);
			holder.addView(image);
			// The record is stored as the view's tag, so the click handler reads the tile's own
			// data rather than loop state.
			image.setTag(values);
			image.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ContentValues values = (ContentValues)v.getTag();
					handleMenuItemClick(values, mActivity, mSettings, mIsChildApp);
					if (mListener != null) {
						// The position is the row number times the column count plus the index
						// within the row. For example, the third tile of row 2 in 3 columns is 2 *
						// 3 + 2 = 8.
						mListener.onMenuItemClicked(values.getAsInteger("Type"), (rownum * mColumns) + data.indexOf(values), values.getAsLong("_id"), values.getAsString("Name"), values.getAsString("Custom"));
					}
				}
			});

			row.addView(holder);
		}
	}

	/**
	 * Turns the whole cursor into records using keys and picks the record at position, which must
	 * lie within that list.
	 */
	public static void handleMenuItemClick(final Cursor cursor, final int position, final BaseFragmentActivity activity, final SeedPreferences settings, boolean isChildApp) {
		final ContentValues values = CTProvider.grabContentFromCursor(cursor, keys).get(position);
		handleMenuItemClick(values, activity, settings, isChildApp);
	}
	
	/**
	 * An analytics event labelled with the item name and the selected instance id is always sent.
	 * With MenuType 1 the item launches directly, without the child-app flag. Otherwise the item
	 * Type decides whether the stack is cleared first and whether anything launches at all.
	 */
	public static void handleMenuItemClick(final ContentValues values, final BaseFragmentActivity activity, final SeedPreferences settings, boolean isChildApp) {
		final int type = values.getAsInteger("Type");
		final String name = values.getAsString("Name");
		final Tracker tracker = SeedTracker.getTracker();
		tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Touch").setLabel(name + " " + Instance.getSelectedInstanceId(settings)).build());
	
		if (settings.getInt("MenuType", 1) == 1) {
			URIRouter.launchClassByUri(activity, activity, settings, activity.getSupportFragmentManager(), values.getAsString("Name"), values.getAsString("Custom"), values.getAsInteger("_id"));
		}
		else {
			// These types clear the back stack before launching
			if (type == DispatchActions.List.toInt() || type == DispatchActions.FeaturedContentList.toInt() || type == DispatchActions.Timeline.toInt() || type == DispatchActions.MothershipChildApp.toInt() || type == DispatchActions.MusicPlayer.toInt() || type == DispatchActions.Ticketing.toInt() || type == DispatchActions.Collage.toInt()) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.package.ACTION_CLEARSTACK");
				activity.sendBroadcast(broadcastIntent);
				URIRouter.launchClassByUri(activity, activity, settings, activity.getSupportFragmentManager(), values.getAsString("Name"), values.getAsString("Custom"), isChildApp, values.getAsInteger("_id"));
			}
			else if (type == DispatchActions.FeedGroup.toInt()) {
				final PropertyBag bag = new PropertyBag(values.getAsString("Custom"));
				// -1 stays the group id if Custom has no readable feedgroupid.
				int groupId = -1;
				try {
					groupId = bag.getIntByKey("feedgroupid");
				}
				catch (JSONException jsonex) {
					
				}
				final StringBuilder sb = new StringBuilder();
				sb.append("SELECT * FROM FeedinatorGroups FG JOIN FeedinatorFeeds FF ON FF.FeedinatorGroupID = FG._id ");
				sb.append("WHERE FG._id = '");
				sb.append(groupId);
				sb.append("'");
				sb.append(" AND (FF.InstanceID = 0 OR FF.InstanceID = ");
				sb.append(settings.getLong("Selected_InstanceID", -1));
				sb.append(")");

				final Cursor feedinatorGroups = activity.getContentResolver().query(
						Uri.parse(String.format(activity.getResources().getString(R.string.sql_uri), activity.getPackageName())),
						null, sb.toString(), null, null);

				// && binds tighter than ||, so the stack is cleared when there is a first row and
				// either its FilterType is Standard, or it is List and the join returned more than
				// one row. The launch below happens either way.
				if (feedinatorGroups.moveToFirst() && (
						feedinatorGroups.getInt(feedinatorGroups.getColumnIndex("FilterType"))==FeedinatorFilterType.Standard.toInt() 
						|| feedinatorGroups.getInt(feedinatorGroups.getColumnIndex("FilterType"))==FeedinatorFilterType.List.toInt() 
						&& feedinatorGroups.getCount() > 1)) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.package.ACTION_CLEARSTACK");

					activity.sendBroadcast(broadcastIntent);
				}
				URIRouter.launchClassByUri(activity, activity, settings, activity.getSupportFragmentManager(), values.getAsString("Name"), values.getAsString("Custom"), isChildApp, values.getAsInteger("_id"));
			} else {
				// For the remaining types nothing launches unless Custom contains "content:"; only
				// the analytics event is sent.
				if (values.getAsString("Custom").contains("content:")) {
					URIRouter.launchClassByUri(activity, activity, settings, activity.getSupportFragmentManager(), values.getAsString("Name"), values.getAsString("Custom"), values.getAsInteger("_id"));
				}
			}
		}
	}
	
	/**
	 * Row n is the grid's nth child, because rows are added in order and the ad spacer lives in a
	 * different container.
	 */
	private CTContainerHorizontal getRow(int index) {
		return (CTContainerHorizontal)mBaseGridView.getChildAt(index);
	}
	
	private CTContainerClear getImageHolderFromRow(CTContainerHorizontal row, int index) {
		return (CTContainerClear)row.getChildAt(index);
	}

	public void setOnMenuItemClickListener( OnMenuItemClickListener listener ) {
		mListener = listener;
	}
	
	public int getNumberOfRows() {
		return mRows;
	}
	
	/**
	 * The column comes before the row in this method's arguments.
	 */
	public CTContainerClear getMenuItemCell(int column, int row) {
		return getImageHolderFromRow((CTContainerHorizontal)mBaseGridView.getChildAt(row), column);
	}
	
	public CTContainerClear getBaseGridView() {
		return mBaseGridView;
	}
	
	public LinearLayout getSpacer() {
		// Child 0 of the scroll view is the spacer container, and its child 1 is the strip added
		// by addAdSpacer. That strip exists only after setupUI has run.
		return (LinearLayout)((ViewGroup)mScrollView.getChildAt(0)).getChildAt(1);
	}
	
	public int getNumberOfColumns() {
		return mColumns;
	}

	public int getNumberOfItemsInRow(int row) {
		return ((ViewGroup)mBaseGridView.getChildAt(row)).getChildCount();
	}
	
	public CTProvider getProvider() {
		return mProvider;
	}
}
