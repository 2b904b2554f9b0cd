/*
 * Shows a horizontally scrolling bar with one StorePackView button per sticker, frame and stock
 * photo entry of an AssetsObject. Callers go through initialize, which stores the assets and adds
 * the scroll view, then loadDateSlider, which adds the inner LinearLayout once, then
 * populatedPackBar, which rebuilds the buttons and selects the first. A click makes that button
 * the selected one and reports its view, type and id to the registered listener. The fragment
 * reads the buttons back through getScrollLayout and getNumPackbarChildren.
 */
package com.obvavia.cventconnect.photoflair.store;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;
import com.obvavia.cventconnect.photoflair.enums.PackTypes;
import com.obvavia.cventconnect.photoflair.objects.AssetsObject;
import com.obvavia.cventconnect.photoflair.objects.FrameObject;
import com.obvavia.cventconnect.photoflair.objects.StickerObject;
import com.obvavia.cventconnect.photoflair.objects.StockPhotoObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StorePackBarView extends RelativeLayout implements AdapterView.OnItemSelectedListener
{
	private Drawable mSliderLeft = null;
	private Drawable mSliderRight = null;
	private Drawable mSliderBarBackground = null;

    private int mSetMargins = 0;

	private LinearLayout mScrollLayout;
	
	private String mSelectedButtonTextColor;
	private String mButtonTextColor;
	
    private Context mContext;

    /**
     * Set by initialize and read only by populatedPackBar, so initialize must come first.
     */
    private AssetsObject mLocalAssets; // local store assets
	
	/**
	 * Optional; clicks still update selection when no listener is set.
	 */
	private OnPackSelectedListener mPackSelectedListener;
    private HorizontalScrollView mScrollView;
	
    /**
     * Receives the clicked StorePackView together with its pack type and unique id.
     */
    public interface OnPackSelectedListener
    {
        public void onPackSelected(View selectedView, PackTypes selectedType, String selectedId);
    }

    public StorePackBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }
    
    public StorePackBarView(Context context)
    {
        super(context);
        mContext = context;
    }

    /**
     * Also adds the scroll view through setBackground, so it must run before loadDateSlider.
     */
    public void initialize(AssetsObject localAssetObj)
    {
        mLocalAssets = localAssetObj;

        setBackground();
    }

    /**
     * Uses the shared pack bar background image and adds a full-width scroll view that
     * loadDateSlider fills.
     */
    private void setBackground()
    {
        setBackgroundDrawable(PhotoFlairInstance.getInstance().getPackBarBgImage());

        mScrollView = new HorizontalScrollView(mContext);
        LayoutParams svlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(mScrollView, svlp);
    }
    
    public void setOnPackBarSelectedListener(OnPackSelectedListener listener)
    {
        this.mPackSelectedListener = listener;
    }
    
    // sets up the horizontal layout that holds the pack buttons
    public void loadDateSlider()
    {
        // A HorizontalScrollView accepts only one direct child, so the inner layout is created
        // only when the scroll view is still empty.
        if(mScrollView.getChildCount() == 0)
        {
            // set this up if required
            mScrollLayout = new LinearLayout(mContext);
            mScrollLayout.setOrientation(LinearLayout.HORIZONTAL);
            mScrollLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // getDP converts 3dp of top and bottom padding to pixels for the current screen
            // density.
            mScrollLayout.setPadding(0, getDP(3), 0, getDP(3));
            mScrollView.addView(mScrollLayout);
        }

        requestLayout();
    }
    
    /**
     * Clearing first lets repeated calls rebuild the bar without duplicate buttons; buttons go in
     * as stickers, then frames, then stock photos, each group in HashMap iteration order.
     */
    public void populatedPackBar()
    {
        mScrollLayout.removeAllViews();
        setupPacks(mLocalAssets);

        // select first entry
        if(mScrollLayout.getChildAt(0) != null)
        {
            // Sets both the platform view state and the pack view's own selected flag, the same
            // pair the click handlers set.
            mScrollLayout.getChildAt(0).setSelected(true);
            ((StorePackView)mScrollLayout.getChildAt(0)).setPackSelected(true);
        }
    }

    // iterate through the various packs and add pack button views to the layout
    // set the click event handler per view
    private Boolean setupPacks(AssetsObject localAssets)
    {
        // sticker packs
        HashMap<String, StickerObject> stickerHash = localAssets.getStickerHash();

        Iterator it = stickerHash.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, StickerObject> entry = (Map.Entry<String, StickerObject>)it.next();

            // add the view to the layout
            StorePackView packView = new StorePackView(mContext, entry.getKey(), entry.getValue(), PackTypes.STICKER);
            // Every button gets the same selection logic, repeated for each of the three pack
            // types.
            packView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = ((StorePackView)v).getUniqueID();
                    PackTypes type = ((StorePackView)v).getType();
                    // loop through all the views and make sure the selected button view is
                    // the view clicked
                    for(int i = 0; i<mScrollLayout.getChildCount(); i++)
                    {
                        StorePackView child = (StorePackView) mScrollLayout.getChildAt(i);
                        // Matches by unique id, so every child whose id equals the clicked one
                        // becomes selected and all others are cleared.
                        if(child.getUniqueID().equals(id))
                        {
                            child.setSelected(true);
                            child.setPackSelected(true);
                        }
                        else
                        {
                            child.setSelected(false);
                            child.setPackSelected(false);
                        }
                    }
                    // The listener is told after the selection states have changed.
                    if(mPackSelectedListener != null)
                        mPackSelectedListener.onPackSelected(v, type, id);
                }
            });
            mScrollLayout.addView(packView);
        }

        // Frame packs get the same click handling with type FRAME.
        HashMap<String, FrameObject> frameHash = localAssets.getFrameHash();

        it = frameHash.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, FrameObject> entry = (Map.Entry<String, FrameObject>)it.next();

            // add the view to the layout
            StorePackView packView = new StorePackView(mContext, entry.getKey(), entry.getValue(), PackTypes.FRAME);
            packView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = ((StorePackView)v).getUniqueID();
                    PackTypes type = ((StorePackView)v).getType();
                    // loop through all the views and make sure the selected button view is
                    // the view clicked
                    for(int i = 0; i<mScrollLayout.getChildCount(); i++)
                    {
                        StorePackView child = (StorePackView) mScrollLayout.getChildAt(i);
                        if(child.getUniqueID().equals(id))
                        {
                            child.setSelected(true);
                            child.setPackSelected(true);
                        }
                        else
                        {
                            child.setSelected(false);
                            child.setPackSelected(false);
                        }
                    }
                    if(mPackSelectedListener != null)
                        mPackSelectedListener.onPackSelected(v, type, id);
                }
            });
            mScrollLayout.addView(packView);
        }

        // Stock photo packs get the same click handling with type STOCK.
        HashMap<String, StockPhotoObject> stockPhotoHash = localAssets.getStockPhotoHash();

        it = stockPhotoHash.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, StockPhotoObject> entry = (Map.Entry<String, StockPhotoObject>)it.next();

            // add the view to the layout
            StorePackView packView = new StorePackView(mContext, entry.getKey(), entry.getValue(), PackTypes.STOCK);
            packView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = ((StorePackView)v).getUniqueID();
                    PackTypes type = ((StorePackView)v).getType();
                    // loop through all the views and make sure the selected button view is
                    // the view clicked
                    for(int i = 0; i<mScrollLayout.getChildCount(); i++)
                    {
                        StorePackView child = (StorePackView) mScrollLayout.getChildAt(i);
                        if(child.getUniqueID().equals(id))
                        {
                            child.setSelected(true);
                            child.setPackSelected(true);
                        }
                        else
                        {
                            child.setSelected(false);
                            child.setPackSelected(false);
                        }
                    }
                    if(mPackSelectedListener != null)
                        mPackSelectedListener.onPackSelected(v, type, id);
                }
            });
            mScrollLayout.addView(packView);
        }

        // Always true; populatedPackBar ignores the value.
        return true;
    }

    /**
     * The AdapterView selection callbacks are empty; button clicks do the selecting.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Needs loadDateSlider to have created mScrollLayout first.
     */
    public int getNumPackbarChildren()
    {
        return mScrollLayout.getChildCount();
    }

    public LinearLayout getScrollLayout()
    {
        return mScrollLayout;
    }

    /**
     * Rounds half up to whole pixels: with density 2.0, 3dp gives 6.5 and truncates to 6; with
     * density 1.5, 3dp gives 5.0, which is 5.
     */
    private int getDP(int desiredDP)
    {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        int dpSize = (int) (desiredDP * scale + 0.5f);   //convert
        return dpSize;
    }
}
