/*
 * Shows featured items from a content-provider query as pages in a ViewPager that advances by
 * itself every five seconds, with left and right buttons and a circle indicator. initialize must
 * run first: it builds the views, sizes the pager from the skin's frame image and starts the
 * loader. The loader callbacks pass the cursor to setCursor, which fills the adapter, creates the
 * Handler and starts the timed slide task. mFeatureCount is the shared position: onPageSelected,
 * the buttons and the slide task all read or write it, and mFeatureLength holds the cursor's row
 * count.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.adapters.FeatureStatePagerCursorAdapter;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FeaturedContentView extends RelativeLayout implements ViewPager.OnPageChangeListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Delay in milliseconds between automatic page changes, also used when a button press restarts
     * the timer.
     */
    private static final int FEATURE_INTERVAL = 5000;
    private FeatureStatePagerCursorAdapter mAdapter;
    private Context mContext;
    private Handler mHandler;
    private ViewPager mPager;
    /**
     * Position counter used to choose the next page. onPageSelected overwrites it with the page
     * actually shown.
     */
    private int mFeatureCount;
    private SeedPreferences mSettings;
    private int mFeatureLength;
    private LoaderManager mLoaderManager;
    private int mLoaderID;
    /**
     * String.format pattern of the form "<skins cache>/<skin>/%1$s", where a file name is put in
     * for %1$s.
     */
    private String mSkinPath;

    public FeaturedContentView(Context context) {
        super(context);
        mContext = context;
    }

    public FeaturedContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Must be called once after construction and before the view is used. settingPrefix is not
     * read here.
     */
    public void initialize(SeedPreferences settings, String settingPrefix, String skin,
            FragmentManager fragmentManager, LoaderManager loaderManager, int loaderID) {
        // Cache the skin directory path pattern into mSkinPath
        StringBuilder skinPathBuilder = new StringBuilder();
        skinPathBuilder.append(FileUtils.getCacheDirectory(mContext, "skins",
                false, true).getPath());
        skinPathBuilder.append("/");
        skinPathBuilder.append(skin);
        skinPathBuilder.append("/");
        skinPathBuilder.append("%1$s");
        mSkinPath = skinPathBuilder.toString();

        mSettings = settings;
        mLoaderManager = loaderManager;
        mLoaderID = loaderID;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.featured_content_view, this);
        mAdapter = new FeatureStatePagerCursorAdapter(fragmentManager, null);
        mPager = (ViewPager) findViewById(R.id.featured_content_viewpager);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.featured_content_indicator);
        titleIndicator.setViewPager(mPager);
        titleIndicator.setOnPageChangeListener(this);
        titleIndicator.setVisibility(View.VISIBLE);

        // Only the frame image's bounds are decoded, so the pager can take the frame's scaled
        // pixel size without the bitmap being loaded. If the file is missing, the pager keeps its
        // layout size and gets no background, and only a stack trace is printed.
        String featureFrame = String.format(getSkinPath(), "featured_frame" + ".png");
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(featureFrame), null, options);
            LayoutParams layoutParams = new LayoutParams(
                    SeedUtils.getScaledSkinDimension(
                            options.outWidth, mContext),
                    SeedUtils.getScaledSkinDimension(
                            options.outHeight, mContext));
            layoutParams.addRule(CENTER_HORIZONTAL);
            mPager.setLayoutParams(layoutParams);
            mPager.setBackgroundDrawable(new BitmapDrawable(getResources(), featureFrame));
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }

        Button leftButton = (Button) findViewById(R.id.featured_content_left);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null handler means no cursor has reached setCursor yet. The zero check keeps
                // the modulo below from dividing by zero.
                if (mHandler == null || mFeatureLength == 0) {
                    return;
                }
                // Example with 5 items at position 2: the counter drops to 1 and page 1 is shown.
                // From position 0 it drops to -1, so the else branch asks for index mFeatureLength
                // to wrap to the end.
                mFeatureCount = mFeatureCount - 1;
                if (mFeatureCount >= 0) {
                    mPager.setCurrentItem(mFeatureCount-- % mFeatureLength, true);
                } else {
                    mPager.setCurrentItem(mFeatureLength, true);
                }
                // Resets the five-second timer so the automatic slide does not fire right after a
                // manual move.
                mHandler.removeCallbacks(mSlideFeatureTask);
                mHandler.postDelayed(mSlideFeatureTask, FEATURE_INTERVAL);
            }
        });

        Button rightButton = (Button) findViewById(R.id.featured_content_right);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandler == null || mFeatureLength == 0) {
                    return;
                }
                // Example with 5 items at position 4: the counter becomes 5, and 5 % 5 shows page
                // 0. A counter above the length also goes to page 0 through the else branch.
                mFeatureCount = mFeatureCount + 1;
                if (mFeatureCount <= mFeatureLength) {
                    mPager.setCurrentItem(mFeatureCount++ % mFeatureLength, true);
                } else {
                    mPager.setCurrentItem(0, true);
                }
                mHandler.removeCallbacks(mSlideFeatureTask);
                mHandler.postDelayed(mSlideFeatureTask, FEATURE_INTERVAL);
            }
        });

        mLoaderManager.initLoader(mLoaderID, null, this);

    }

    /**
     * Self-rescheduling task. Each run shows page mFeatureCount % mFeatureLength, then posts
     * itself again after FEATURE_INTERVAL. Example with 3 items at count 2: page 2 is shown, the
     * count becomes 3 and is reset to 0, so the next run shows page 0.
     */
    private Runnable mSlideFeatureTask = new Runnable() {
        public void run() {
            if (mHandler != null && mPager != null) {
                // Drops any pending copy before reposting, so only one run is ever queued.
                mHandler.removeCallbacks(mSlideFeatureTask);
                if (mFeatureLength >= 1) {
                    mPager.setCurrentItem(mFeatureCount++ % mFeatureLength, true);
                } else {
                    mPager.setCurrentItem(0, true);
                }

                if (mFeatureCount == mFeatureLength) {
                    mFeatureCount = 0;
                }
                mHandler.postDelayed(mSlideFeatureTask, FEATURE_INTERVAL);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the slide only when setCursor has already created the handler. Before any data
        // arrives there is nothing to animate.
        if (mHandler != null) {
            mHandler.removeCallbacks(mSlideFeatureTask);
            mHandler.postDelayed(mSlideFeatureTask, FEATURE_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-posting task so it does not keep running after the view leaves the
        // window.
        if (mHandler != null) {
            mHandler.removeCallbacks(mSlideFeatureTask);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Keeps the counter in step with swipes and indicator taps, so the next automatic or
        // button move continues from the visible page.
        mFeatureCount = pos;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // The query URI is a string resource formatted with the package name and the selected
        // instance id, which is -1 when no id is stored.
        if (loaderId == mLoaderID) {
            Uri uri = Uri.parse(String.format(getResources().getString(R.string.featured_uri),
                    mContext.getPackageName(), mSettings.getLong("Selected_InstanceID", -1)));
            return new CursorLoader(mContext, uri,
                    getResources().getStringArray(R.array.featured_projection), null, null,
                    getResources().getString(R.string.featured_sort));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == mLoaderID) {
            setCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private String getSkinPath() {
        return mSkinPath;
    }

    public void setCursor(Cursor data) {
        // A null cursor is ignored and leaves the current pages and timer as they are.
        if (mAdapter != null && data != null) {
            mFeatureLength = data.getCount();
            mFeatureCount = 0;
            // Every new cursor restarts the carousel at the first item.
            mAdapter.swapCursor(data, mFeatureCount);
            mAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(mFeatureCount);
            // The handler is created lazily on the first data, so the slide task and the lifecycle
            // hooks stay inactive until then.
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.removeCallbacks(mSlideFeatureTask);
            mHandler.postDelayed(mSlideFeatureTask, FEATURE_INTERVAL);
            // With more than 10 items the dot indicator is hidden.
            if (data.getCount() > 10) {
                findViewById(R.id.featured_content_indicator).setVisibility(View.GONE);
            } else {
                findViewById(R.id.featured_content_indicator).setVisibility(View.VISIBLE);
            }
        }
    }

}
