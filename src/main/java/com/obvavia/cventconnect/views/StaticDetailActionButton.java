/*
 * A button-like row that shows the first link of a detail object and opens that link's URL on
 * click. initLoader stores the listener and registers the inner LinkListLoader with a
 * LoaderManager. The LoaderManager then calls onCreateLoader, which queries the Links table for
 * this object, and onLoadFinished, which sets the text, attaches the click handler and reports
 * whether a link was found. The four-argument constructor builds the skin path and the text view.
 * The attribute constructor only creates the callbacks, so it leaves mDetailObject and mButtonText
 * unset.
 */
package com.obvavia.cventconnect.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.controllers.DetailContentHolderControl;
import com.obvavia.cventconnect.dispatch.URIBuilder;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.fragments.DataDetailFragment;
import com.obvavia.cventconnect.models.DataDetailObject;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * Action button showing the first link of a detail object; a click opens the
 * link's URL.
 * <br>
 * The link data is loaded through {@link #initLoader}.
 */
public class StaticDetailActionButton extends LinearLayout {

	/**
	 * Set by initLoader and called from onLoadFinished, so initLoader has to be called before any
	 * load completes.
	 */
	private DetailContentHolderControl.OnControlLoadedListener mLoadedListener;
	private LinkListLoader mLoader;
	private DataDetailObject mDetailObject;
	private TextView mButtonText;
	private String mName, mUrl;
	private String mSkinPath;


	public StaticDetailActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLoader(new LinkListLoader());
	}

	public StaticDetailActionButton(Context context, String skin, SeedPreferences settings, DataDetailObject detailObject) {
		super(context);

		mDetailObject = detailObject;
		// The path is always built with "/" and has no check for a full path. Skin "blue" gives
		// "<cache>/skins/blue/%1$s", and "back_linkbar.png" then fills the slot.
		StringBuilder skinBuilder = new StringBuilder(FileUtils.getCacheDirectory(getContext(), "skins", false, true).getPath()); 
		skinBuilder.append("/");
		skinBuilder.append(skin);
		skinBuilder.append("/%1$s");
		mSkinPath = skinBuilder.toString();

		setLoader(new LinkListLoader());
		Drawable rootBg = new BitmapDrawable(this.getContext().getResources(), String.format(mSkinPath, "back_linkbar.png"));
		// setBackground is used where Jelly Bean support is flagged, and the older
		// setBackgroundDrawable is used otherwise.
		if (AppConstants.SUPPORTS_JELLY_BEAN) {
			this.setBackground(rootBg);
		} else {
			this.setBackgroundDrawable(rootBg);
		}

		mButtonText = new TextView(context);
		mButtonText.setTextColor(ColorUtils.parseColorSetting(settings.getString("ButtonTextColor", "FF40FF00")));
		mButtonText.setTextSize(16.0F); 
		mButtonText.setTypeface(null, Typeface.BOLD); 
		// The vertical padding is in raw pixels.
		mButtonText.setPadding(0, 12, 0, 12);
		mButtonText.setSingleLine();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		this.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		addView(mButtonText);

	}

	public void initLoader(LoaderManager lm, DataDetailFragment.DataDetailLoaderId loaderId, int contentTypeId, DetailContentHolderControl.OnControlLoadedListener controlLoadedListener) {
		mLoadedListener = controlLoadedListener;
		// The loader id comes from the enum's int value. If a loader with that id already exists,
		// LoaderManager reuses it and may deliver its data without calling onCreateLoader again.
		lm.initLoader(loaderId.toInt(), null, getLoader());
	}

	protected Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The sql_uri resource is a format string that is filled with the package name to form the
		// content URI.
		String baseUriString = this.getContext().getString(R.string.sql_uri);
		String uriString = String.format(baseUriString, this.getContext().getPackageName());
		CursorLoader loader = null;
		StringBuffer selectQuery = new StringBuffer();
		// A full SELECT statement is passed as the selection argument, with the id and data type
		// appended directly. For example, id 12 and data type 3 give "SELECT * FROM Links WHERE
		// ParentID = 12 AND ParentType = 3".
		selectQuery.append("SELECT * FROM Links WHERE ParentID = ");
		selectQuery.append(mDetailObject.id);
		selectQuery.append(" AND ParentType = ");
		selectQuery.append(mDetailObject.datatype);

		// The links_sort resource is the sort order, so it decides which link comes first.
		loader = new CursorLoader(this.getContext(), Uri.parse(uriString), null, selectQuery.toString(), null, this.getResources().getString(R.string.links_sort));

		return loader;
	}

	protected void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only the first row is used, and any further links are ignored.
		if (data.moveToFirst()) {
			mUrl = data.getString(data.getColumnIndex("Url"));
			mName = data.getString(data.getColumnIndex("Name"));

			mButtonText.setText(mName);
			// The handler reads mName and mUrl when the click happens, so a later load changes
			// what a click opens.
			this.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// No settings are passed to the router for this launch.
					URIRouter.launchClassByUri((Activity) StaticDetailActionButton.this.getContext(), StaticDetailActionButton.this.getContext(), null, null,
							mName, URIBuilder.buildOpenUrlUri(StaticDetailActionButton.this.getContext().getPackageName(), mUrl));
				}
			});
			// Reports true when a link was found and false when the cursor is empty, so the caller
			// learns whether the button has content.
			mLoadedListener.onControlListLoaded(true);
		} else { // The data is empty
			mLoadedListener.onControlListLoaded(false);
		}

		this.invalidate();
	}

	/**
	 * Only copied strings are kept from the cursor, so there is nothing to release on reset.
	 */
	protected void onLoaderReset(Loader<Cursor> loader) {

	}

	public LinkListLoader getLoader() {
		return mLoader;
	}

	protected void setLoader(LinkListLoader loader) {
		mLoader = loader;
	}

	/**
	 * Forwards each LoaderManager callback to the outer class's protected methods, so a subclass
	 * can change the loading by overriding those methods.
	 */
	private class LinkListLoader implements LoaderManager.LoaderCallbacks<Cursor> {
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return StaticDetailActionButton.this.onCreateLoader(id, args);
		}

		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			StaticDetailActionButton.this.onLoadFinished(loader, data);
		}

		public void onLoaderReset(Loader<Cursor> loader) {
			StaticDetailActionButton.this.onLoaderReset(loader);
		}

	}

}
