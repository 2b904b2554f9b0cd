/*
 * Base for an on-screen advertisement built from an ad row. It holds the row's URL and image name
 * and caches the image downloaded from the cloud directory. It attaches its view to a parent and
 * detaches it with animations. Subclasses supply the view, animations, type and preference keys.
 * addToLayout attaches only while no layout is set, and removeFromLayout clears both layout and
 * view, so the next getView builds a fresh view. Clicks are logged to analytics and then passed to
 * each registered click listener.
 */
package com.obvavia.cventconnect.advertisements;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.SeedTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class Advertisement implements View.OnClickListener {

	/**
	 * Column names of the ads table, used in AdHandler's selections and in the cursor reads of
	 * createAdFromCursor.
	 */
	public final static String DB_TABLE_NAME = "Ads";
	public final static String DB_COL_AD_ID = "_id";
	public final static String DB_COL_AD_NAME = "Name";
	public final static String DB_COL_AD_IMAGE = "Image";
	public final static String DB_COL_AD_TYPE = "Type";
	public final static String DB_COL_AD_STARTDATE = "StartDate";
	public final static String DB_COL_AD_ENDDATE = "EndDate";
	public final static String DB_COL_AD_URL = "URL";
	public final static String DB_COL_AD_WEIGHT = "Weight";

	/**
	 * Path segment placed between the CloudDirectory preference and the image name.
	 */
	public final static String S3_DIR_ADS = "Ads/";

	private String mName;
	private String mUrl;
	private String mImage;
	private int mID;

	/**
	 * A non-null layout marks the ad as attached; addToLayout refuses to add again while it is
	 * set.
	 */
	private ViewGroup mLayout;
	public ViewGroup getLayout() {
		return mLayout;
	}
	public void setLayout(ViewGroup layout) {
		mLayout = layout;
	}

	private View mView;
	/**
	 * Built lazily; if createView returns null the field stays null and the next call tries again.
	 */
	public View getView(Context context) {
		if (mView == null)
			setView(createView(context));
		return mView;
	}
	public void setView(View view) {
		mView = view;
	}

	public abstract View createView(Context context);
	public abstract String getFrequencySetting();
	public abstract String getDurationSetting();
	public abstract AdType getAdType();

	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		mUrl = url;
	}

	public int getID() {
		return mID;
	}
	public void setID(int id) {
		this.mID = id;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}

	public String getImageName() {
		return mImage;
	}
	public void setImageName(String imageName) {
		mImage = imageName;
	}
	protected String getImageUrl(SeedPreferences settings) {
		// No separator is inserted before "Ads/", so the CloudDirectory value must end with one;
		// for example "base/" and "a.png" give "base/Ads/a.png".
		return settings.getString("CloudDirectory", "") + S3_DIR_ADS + getImageName();
	}

	protected static File getCacheDir(Context context) {
		return FileUtils.getCacheDirectory(context, "images", "ads", true, false);
	}

	protected File getImageFile(Context context) {
		return new File(getCacheDir(context).getAbsolutePath() + File.separator + getImageName());
	}

	protected Bitmap getImageBitmap(Context context) {
		// Null when the image has not been cached or the file cannot be decoded.
		Bitmap bitmap = null;
		File file = getImageFile(context);
		if (file.exists())
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		return bitmap;
	}

	public void addToLayout(Context context, ViewGroup parent) {
		addToLayout(context, parent, true);
	}

	public void addToLayout(Context context, ViewGroup parent, boolean animate) {
		addToLayout(context, parent, animate, null);
	}

	public void addToLayout(Context context, ViewGroup parent, boolean animate, final Animation.AnimationListener startListener) {
		// Attaches only when not already attached and a parent is given. If the view cannot be
		// created, nothing is added and the layout stays unset.
		if (mLayout == null && parent != null) {
			// Try to create the view
			View view = getView(context);
			if (view != null) {
				parent.addView(view);
				setLayout(parent);
				if (animate) {
					animateIn(startListener);
				}
			}
		}
	}


	public void removeFromLayout() {
		removeFromLayout(true, null);
	}

	public void removeFromLayout(boolean animate) {
		removeFromLayout(animate, null);
	}

	/**
	 * In the animated path the fields are cleared only when the out-animation ends. Until then the
	 * ad still counts as attached, so addToLayout will not add it again mid-animation. The
	 * caller's endListener runs before the fields are cleared.
	 */
	public synchronized void removeFromLayout(boolean animate, final Animation.AnimationListener endListener) {
		if (null != mView && null != mLayout) {
			if (animate) {
				animateOut(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						if (mLayout != null && mView != null)
							mLayout.removeView(mView);
						if (endListener != null)
							endListener.onAnimationEnd(animation);
						mLayout = null;
						mView = null;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						if (endListener != null)
							endListener.onAnimationRepeat(animation);
					}

					@Override
					public void onAnimationStart(Animation animation) {
						if (endListener != null)
							endListener.onAnimationStart(animation);
					}
				});
			} else {
				// Without animation the view is removed and both fields are cleared at once.
				this.mLayout.removeView(this.mView);
				this.mLayout = null;
				this.mView = null;
			}
		}
	}

	public abstract Animation getInAnimation(Context context, ViewGroup parent);

	public abstract Animation getOutAnimation(Context context, ViewGroup parent);

	protected void saveToCache(Context context, SeedPreferences settings) {
		saveToCache(context, settings, false);
	}

	/**
	 * Returns true without downloading when the file exists and overwriteCache is false. Otherwise
	 * it fetches the image, re-encodes it as PNG at quality 100 into the cache file, and returns
	 * false if any step throws.
	 */
	protected boolean saveToCache(Context context, SeedPreferences settings, boolean overwriteCache) {
		File image = getImageFile(context);
		boolean saved = true;
		if (!image.exists() || overwriteCache) {
			InputStream input = null;
			OutputStream output = null;
			Bitmap bitmap = null;
			try {
				URL url = new URL(getImageUrl(settings));
				input = url.openStream();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false; // Disable Dithering mode
				options.inPurgeable = true; // Tell to gc that whether it needs free
				// memory, the Bitmap can be cleared
				options.inInputShareable = true; // Which kind of reference will be
				// used to recover the Bitmap data
				// after being clear, when it will
				// be used in the future
				options.inTempStorage = new byte[32768]; // Allocate some
				// temporary
				// memory for
				// decoding

				bitmap = BitmapFactory.decodeStream(input, null, options);
				output = new FileOutputStream(getImageFile(context));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			} catch (Exception e) {
				e.printStackTrace();
				saved = false;
			} finally {
				// Only the file is kept, so the decoded bitmap's memory is released at once;
				// stream close errors are ignored.
				if (bitmap != null)
					bitmap.recycle();
				if (input != null)
					try {
						input.close();
					} catch (Exception e) {
					}
				if (output != null)
					try {
						output.flush();
						output.close();
					} catch (Exception e) {
					}
			}
		}
		return saved;
	}

	protected void animateIn(final Animation.AnimationListener listener) {
		if (mView != null && mLayout != null) {
			// Made visible first because animateOut leaves the view GONE.
			mView.setVisibility(View.VISIBLE);
			Animation animation = getInAnimation(mView.getContext(),
					mLayout);

			if (animation != null) {

				if (listener != null)
					animation.setAnimationListener(listener);
				mView.setAnimation(animation);
				mView.startAnimation(animation);
			} else {
				// With no animation the listener still gets start and end, with a null animation,
				// so callers can rely on both callbacks.
				if (listener != null) {
					listener.onAnimationStart(animation);
					listener.onAnimationEnd(animation);
				}
			}
		}
	}

	protected void animateOut(final Animation.AnimationListener listener) {
		if (mView != null && mLayout != null) {

			Animation animation = getOutAnimation(mView.getContext(),
					mLayout);

			if (animation != null) {
				// Wraps the caller's listener so the view is hidden before onAnimationEnd is
				// forwarded.
				Animation.AnimationListener hideViewListener = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						if (listener != null)
							listener.onAnimationStart(animation);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						if (listener != null)
							listener.onAnimationRepeat(animation);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (mView != null) {
							mView.setVisibility(View.GONE);
						}
						if (listener != null) {
							listener.onAnimationEnd(animation);
						}
					}
				};
				animation.setAnimationListener(hideViewListener);
				mView.setAnimation(animation);
				mView.startAnimation(animation);
			} else {
				// As in animateIn, a missing animation still delivers start and end with null.
				if (listener != null) {
					listener.onAnimationStart(animation);
					listener.onAnimationEnd(animation);
				}
			}
		}
	}

	public static final Advertisement createAdFromCursor(Cursor cursor) {
		Advertisement ad = null;
		// Returns null when the Type column is missing or its code maps to no ad class; URL and
		// image are set only when their columns are present.
		int index = cursor.getColumnIndex(DB_COL_AD_TYPE);
		if (index != -1) {
			ad = AdType.createAdFromAdType(AdType.getAdType(cursor.getInt(index)));
			if (ad != null) {
				index = cursor.getColumnIndex(DB_COL_AD_URL);
				if (index != -1)
					ad.setUrl(cursor.getString(index));
				index = cursor.getColumnIndex(DB_COL_AD_IMAGE);
				if (index != -1)
					ad.setImageName(cursor.getString(index));
			}
		}

		return ad;
	}

	/**
	 * Created on first use by the getter below.
	 */
	private List<AdCloseListener> mCloseListeners;
	protected List<AdCloseListener> getCloseListeners() {
		if (mCloseListeners == null)
			mCloseListeners = new ArrayList<AdCloseListener>();
		return mCloseListeners;
	}
	/**
	 * Appends, so adding the same listener twice makes it run twice per close.
	 */
	public boolean setAdCloseListener(AdCloseListener listener) {
		return getCloseListeners().add(listener);
	}
	public void removeAdCloseListeners() {
		getCloseListeners().clear();
	}
	public boolean removeAdCloseListener(AdCloseListener listener) {
		return getCloseListeners().remove(listener);
	}
	protected void onClose() {
		// The list is fetched on each pass, so the loop reads the current contents.
		for (int i = 0; i < getCloseListeners().size(); i++)
			getCloseListeners().get(i).onAdClose(this);
	}
	public interface AdCloseListener {
		public void onAdClose(Advertisement ad);
	}

	private List<AdClickListener> mClickListeners;
	protected List<AdClickListener> getClickListeners() {
		if (mClickListeners == null)
			mClickListeners = new ArrayList<AdClickListener>();
		return mClickListeners;
	}
	public boolean setAdClickListener(AdClickListener listener) {
		return getClickListeners().add(listener);
	}
	public void removeAdClickListeners() {
		getClickListeners().clear();
	}
	public boolean removeAdClickListener(AdClickListener listener) {
		return getClickListeners().remove(listener);
	}
	/**
	 * The click is tracked with the same event label format as the impression in AdHandler before
	 * click listeners run.
	 */
	@Override
	public void onClick(View v) {

		// Track the ad click
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("item", getUrl());
		FlurryAgent.logEvent("Ad Touch", params, false);

		Tracker theTracker = SeedTracker.getTracker();
		theTracker.send(new HitBuilders.EventBuilder().setCategory("Ad").setAction("Touch")
				.setLabel(getName() + " " + getID() + " " + getAdType()).setValue(0).build());

		// End Track ad click
		for (int i = 0; i < getClickListeners().size(); i++)
			getClickListeners().get(i).onAdClick(this);
	}
	public interface AdClickListener {
		public void onAdClick(Advertisement ad);
	}

}
