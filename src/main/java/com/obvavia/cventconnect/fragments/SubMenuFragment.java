/*
 * Shows the entries of one submenu as a skinned list, filled by two cursor loaders that run one
 * after the other. Once the activity exists, the skin path pattern is built, the list is styled,
 * optional top and bottom gradient images are sized from skin files, and the icon loader starts.
 * When the icon loader finishes it adds one header, an image or a text title, and then starts the
 * list loader, whose cursor feeds a SubMenuAdapter. Scrolling fades the gradients by position. A
 * row tap, or a click reported by the adapter, records an analytics event and hands the row's Name
 * and Custom values to URIRouter.
 */
package com.obvavia.cventconnect.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.adapters.SubMenuAdapter;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.drawables.LogoImageView;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.google.analytics.tracking.android.SeedTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * This fragment displays the list of items of a submenu.
 */
public class SubMenuFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * The icon loader runs first, and its onLoadFinished starts the list loader, so the header
	 * exists before the adapter is set.
	 */
	private static final int LIST_LOADER_ID = 1;
	private static final int ICON_LOADER_ID = 2;

	/**
	 * Stays null until the list cursor has at least one row, which is why onLoaderReset checks it.
	 */
	private SubMenuAdapter mAdapter;
	private ListView mListView;

	/**
	 * Both gradient views are looked up only when AppConstants.SUPPORTS_HONEYCOMB is true;
	 * otherwise they stay null, and every use checks for that.
	 */
	private LogoImageView mTopGradient;
	private LogoImageView mBottomGradient;
	/**
	 * A format pattern ending in "%1$s", so String.format(mSkinPath, "ind_scroll_up.png") gives
	 * <skins cache dir>/<selected skin>/ind_scroll_up.png.
	 */
	private String mSkinPath;
	/**
	 * Both loaders query by this id; it comes from the constructor or is restored from the
	 * "submenuid" bundle key.
	 */
	private long mSubMenuID;

    public SubMenuFragment(long id) {
        mSubMenuID = id;
    }

    /**
     * The platform recreates fragments through a no-argument constructor, so here the id starts at
     * 0 and must come back from saved state.
     */
    public SubMenuFragment() {

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before the loaders started in onActivityCreated read it.
        if (savedInstanceState != null) {
            mSubMenuID = savedInstanceState.getLong("submenuid");
        }
		View containerView = super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout wrapper = (RelativeLayout) inflater.inflate(R.layout.submenu_fragment, container, false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Inserting at index 0 draws the list first, so later children of submenu_fragment, such
		// as the gradient views, are drawn over it.
		wrapper.addView(containerView, 0, params);

		return wrapper;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        Resources res = getResources();
        
        StringBuilder pathBuilder = new StringBuilder(FileUtils.getCacheDirectory(getActivity(),
                "skins", false, true).getPath());
        pathBuilder.append("/");
        pathBuilder.append(SeedPreferences.getSelectedSkin(getActivity()));
        pathBuilder.append("/%1$s");
        mSkinPath = pathBuilder.toString();
        
        mListView = getListView();
        
        mListView.setDivider(new ColorDrawable(android.R.color.transparent));
        
        mListView.setDividerHeight(res.getDimensionPixelSize(R.dimen.instance_selector_list_divider));
        mListView.setSelector(android.R.color.transparent);
        mListView.setCacheColorHint(res.getColor(android.R.color.transparent));
        mListView.setClickable(true);
        mListView.setFocusable(true);
        mListView.setItemsCanFocus(true);
        mListView.setFastScrollEnabled(true);
        // onScroll drives the gradient alpha, and onItemClick handles row taps.
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        
        // Set the gradient effect using the skin
        if (AppConstants.SUPPORTS_HONEYCOMB) {
            mTopGradient = (LogoImageView) getView().findViewById(R.id.list_gradient_top);
            mBottomGradient = (LogoImageView) getView().findViewById(R.id.list_gradient_bottom);
        }

        // Decoding with inJustDecodeBounds only reads the image size, without pixels; the view
        // height is that height passed through getScaledSkinDimension. A missing file leaves the
        // view INVISIBLE, so it keeps its place in the layout.
        if (mTopGradient != null) {
            FileInputStream fis = null;

            try {
                String topGradientFile = String.format(getSkinPath(), "ind_scroll_up.png");
            	BitmapFactory.Options options = new BitmapFactory.Options();
            	options.inJustDecodeBounds = true;
            	fis = new FileInputStream(topGradientFile);
            	BitmapFactory.decodeStream(fis, null, options);
                
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        SeedUtils.getScaledSkinDimension(options.outHeight, getActivity()));
                mTopGradient.setLayoutParams(params);
                mTopGradient.setImageDrawable(new BitmapDrawable(getResources(), topGradientFile));
                mTopGradient.setVisibility(View.VISIBLE);
            } catch (FileNotFoundException e) {
                mTopGradient.setVisibility(View.INVISIBLE);
            } 
        }

        if (mBottomGradient != null) {
            FileInputStream fis = null;

            try {
                String bottomGradientFile = String.format(getSkinPath(), "ind_scroll_down.png");
            	BitmapFactory.Options options = new BitmapFactory.Options();
            	options.inJustDecodeBounds = true;
            	fis = new FileInputStream(bottomGradientFile);
            	BitmapFactory.decodeStream(fis, null, options);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        SeedUtils.getScaledSkinDimension(options.outHeight, getActivity()));
                // Unlike the top gradient, the bottom one is pinned to the bottom edge of the
                // wrapper.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mBottomGradient.setLayoutParams(params);
                mBottomGradient.setImageDrawable(new BitmapDrawable(getResources(), bottomGradientFile));
                mBottomGradient.setVisibility(View.VISIBLE);
            } catch (FileNotFoundException e) {
                mBottomGradient.setVisibility(View.INVISIBLE);
            }
        }

        // Add empty view to the end of the list
        View emptyView = new View(getActivity());
        // A 15-pixel spacer that cannot be selected. It also counts in onScroll's totalItemCount.
        emptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 15));
        mListView.addFooterView(emptyView, null, false);

        // Load the header for this submenu, then the list itself
        getLoaderManager().restartLoader(ICON_LOADER_ID, null, this); 
	}

    /**
     * Casts whatever fragment sits in R.id.list_fragment; any other fragment type there fails the
     * cast.
     */
    protected SubMenuFragment initializeFragment() {
        return (SubMenuFragment) getFragmentManager().findFragmentById(R.id.list_fragment);
    }
    
    /**
     * The label is the item name, a space, then the selected instance id, e.g. "Agenda 7".
     */
    private void sendHit(String name) {
        Tracker tracker = SeedTracker.getTracker();                        
        tracker.send(new HitBuilders.EventBuilder()
        .setCategory("Menu")
        .setAction("Touch")
        .setLabel(name + " " + Instance.getSelectedInstanceId(getSettings())).build());
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When headers or footers exist, ListView wraps the adapter, so the position already
		// counts the header, and getItem returns the cursor moved to that row.
		Cursor c = ((Cursor) mListView.getAdapter().getItem(position));
        sendHit(c.getString(c.getColumnIndex("Name")));
        URIRouter.launchClassByUri(getActivity(), getActivity(), 
				getSettings(), getFragmentManager(),
				c.getString(c.getColumnIndex("Name")), c.getString(c.getColumnIndex("Custom")));
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	/**
	 * The item counts include the header and footer views.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > visibleItemCount) {
            // Floats keep the alpha ratios below fractional.
            float firstVisiblePos = mListView.getFirstVisiblePosition();
            float lastVisiblePos = mListView.getLastVisiblePosition();
            // Example: 30 items give an easeStart of 3, so the top gradient's alpha is 0 at first
            // position 0 and reaches 1 at first position 3.
            float easeStart = (float) (totalItemCount / 10.0);
    
            if (mBottomGradient != null) {
                // Example: 30 items with 8 visible; at the very end lastVisiblePos is 29, so the
                // alpha is (30 - 29) / 8 = 0.125.
                mBottomGradient.setAlpha((totalItemCount - lastVisiblePos) / visibleItemCount);
            }
            
            if (mTopGradient != null) {
                mTopGradient.setAlpha(firstVisiblePos / easeStart);
            }
        } else {
            // When every item fits on screen, nothing can scroll, so both gradients are fully
            // transparent.
            if (mBottomGradient != null) {
                mBottomGradient.setAlpha(0.0F);
            }
            
            if (mTopGradient != null) {
                mTopGradient.setAlpha(0.0F);
            }
        }
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreateView reads back.
        outState.putLong("submenuid", mSubMenuID);
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources res = getResources();
        
        // The list query puts the package name, selected instance id and submenu id into the URI
        // and is sorted by menuitems_submenu_sort.
        if (id == LIST_LOADER_ID) {
            return new CursorLoader(getActivity(), 
                    Uri.parse(String.format(res.getString(R.string.menuitems_submenu_uri), 
                            getActivity().getPackageName(), Instance.getSelectedInstanceId(getSettings()), mSubMenuID)),
                    res.getStringArray(R.array.menuitems_projection), null,
                    null, res.getString(R.string.menuitems_submenu_sort));
        } else {
            // The icon query selects the one MenuItems row whose _id is this submenu's id, which
            // supplies the header's Image and Name. With no saved instance, -1 goes into the URI.
            return new CursorLoader(getActivity(), 
                    Uri.parse(String.format(
                            res.getString(R.string.menuitems_uri), 
                            getActivity().getPackageName(), getSettings().getLong("Selected_InstanceID", -1L))),
                    res.getStringArray(R.array.menuitems_projection), 
                    String.format("MenuItems._id = %1$s", mSubMenuID),
                    null, res.getString(R.string.menuitems_sort));
        }
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LIST_LOADER_ID) {
            // With an empty cursor no adapter is made and setListShown(true) is not called.
            if (cursor.moveToFirst()) {
                mAdapter = new SubMenuAdapter(getActivity(), cursor, getSettings());
                mAdapter.setSkinPath(getSkinPath());
                mAdapter.setOnClickListener(this);
                mListView.setAdapter(mAdapter);
                setListShown(true);
            }
        }

        if (loader.getId() == ICON_LOADER_ID) {
            // The header count check stops a second header from being added when this loader
            // delivers again.
            if (cursor.moveToFirst() && mListView.getHeaderViewsCount() == 0) {
                FileInputStream fis = null;
                
                try {
                    ImageView image = new ImageView(getActivity());
                    String imageName = cursor.getString(cursor.getColumnIndex("Image"));
                    String skinFile = String.format(getSkinPath(), imageName);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    fis = new FileInputStream(skinFile);
                    BitmapFactory.decodeStream(fis, null, options);
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                            SeedUtils.getScaledSkinDimension(options.outWidth, getActivity()),
                            SeedUtils.getScaledSkinDimension(options.outHeight, getActivity()));
                    imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    image.setLayoutParams(imageParams);
                    image.setImageDrawable(new BitmapDrawable(getResources(), skinFile));
                    image.setVisibility(View.VISIBLE);
                    LinearLayout view = new LinearLayout(getActivity());
                    // The header is the scaled image height plus 10, which covers the 10-pixel top
                    // padding set below.
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SeedUtils.getScaledSkinDimension(options.outHeight, getActivity()) + 10));
                    view.addView(image);
                    view.setGravity(Gravity.CENTER_HORIZONTAL);
                    view.setPadding(0, 10, 0, 0);
                    mListView.addHeaderView(view, null, false);
                } catch (FileNotFoundException e) {
                    // Without the image file, the submenu's Name is shown instead, in bold, at
                    // most two lines, colored from DetailTitleTextColor (default "ff000000").
                    TextView header = new TextView(getActivity());
                    header.setText(cursor.getString(cursor.getColumnIndex("Name")));
                    header.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("DetailTitleTextColor", "ff000000")));
                    header.setTextSize(26);
                    header.setTypeface(null, Typeface.BOLD);
                    header.setGravity(Gravity.CENTER_HORIZONTAL);
                    header.setPadding(20, 20, 20, 5);
                    header.setMaxLines(2);
                    header.setEllipsize(TextUtils.TruncateAt.END);
                    mListView.addHeaderView(header, null, false);
                }
            }

            // Runs whether or not a header was added, so the list loads even when the icon cursor
            // is empty.
            getLoaderManager().restartLoader(LIST_LOADER_ID, null, this);
        }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
        // Closes the cursor the adapter holds and detaches it, so the adapter no longer reads from
        // it.
        if (mAdapter != null) {
            Cursor cursor = mAdapter.getCursor();
            
            if (cursor != null) {
                cursor.close();
            }
            
            mAdapter.swapCursor(null);
        }
	}

	/**
	 * Null until onActivityCreated has built the pattern.
	 */
	public String getSkinPath() {
		return mSkinPath;
	}

	public void onClick(View v) {
		// The adapter must tag each clickable view with an Integer; a null tag fails on unboxing.
		int pos = (Integer) v.getTag();
		// Skip the header row
		Cursor c = ((Cursor) mListView.getAdapter().getItem(pos+1));
        sendHit(c.getString(c.getColumnIndex("Name")));
        URIRouter.launchClassByUri(getActivity(), getActivity(), 
				getSettings(), getFragmentManager(),
				c.getString(c.getColumnIndex("Name")), c.getString(c.getColumnIndex("Custom")));
	}

}
