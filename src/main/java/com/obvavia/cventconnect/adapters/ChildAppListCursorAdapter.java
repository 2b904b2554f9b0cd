/*
 * Binds list rows from a cursor of child app entries, each showing an optional image over a
 * skinned background. newView inflates the bundle cell and keeps its image view in a holder stored
 * as the view's tag. bindView reads that holder back, hides the image when the row's "Image"
 * column is empty and otherwise hands it to the drawable loader at 304 by 101, then gives the row
 * a pressed-state background built from two skin images and the two cell colors.
 */
package com.obvavia.cventconnect.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.drawables.CellStateListDrawable;
import com.obvavia.cventconnect.holders.ChildAppListHolder;
import com.obvavia.cventconnect.util.DrawableLoader;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.StringUtils;

public class ChildAppListCursorAdapter extends CursorAdapter {

	private DrawableLoader mImageLoader;
	private String mSkin;
	private String mSkinPath;
	
	private int mCellColor;
	private int mCellPressedColor;
	
	public ChildAppListCursorAdapter( Context context, Cursor cursor, String skin, int cellColor, int cellPressedColor ) {
		super( context, cursor, 0 );
		
		mSkin = skin;
		StringBuilder skins = new StringBuilder(FileUtils.getCacheDirectory( context, "skins",  false ).getPath());
	  skins.append("/");
	  skins.append(mSkin);
	  // The path ends in a %1$s placeholder, so mSkinPath is a format template of the form
	  // cache/skins/skin/%1$s rather than a finished directory path.
	  skins.append("/%1$s");
	  
		mSkinPath = skins.toString();
		
		mCellColor = cellColor;
		mCellPressedColor = cellPressedColor;
		mImageLoader = new DrawableLoader( context, skin, false );
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ChildAppListHolder holder = (ChildAppListHolder)view.getTag();
		
		if ( holder.image != null ) {
			final String image = cursor.getString( cursor.getColumnIndex( "Image" ) );
			if ( StringUtils.isNullOrEmpty( image )  ) {
				holder.image.setVisibility( View.GONE );
			} else {
				holder.image.setVisibility( View.VISIBLE );
				mImageLoader.loadDrawable(image, holder.image, "", null, 304, 101 );
			}
		}
		
		// A fresh background drawable is created on every bind, so a recycled row gets a new one
		// each time it is reused.
		view.setBackgroundDrawable( new CellStateListDrawable( context, mSkinPath, "list_cellback.png", "list_cellback_pressed.png", mCellColor, mCellPressedColor ) );
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View v = inflater.inflate(R.layout.cell_bundle_list, null);
		ChildAppListHolder holder = new ChildAppListHolder();
		holder.image = (ImageView)v.findViewById(R.id.bundle_image);
		v.setTag(holder);
		return v;
	}
}
