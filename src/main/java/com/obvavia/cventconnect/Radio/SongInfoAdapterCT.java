/*
 * Binds song-info cursor rows to list cells. Each cell is inflated once in newView, colored from
 * two saved settings read in the constructor, and its three TextViews are cached in a holder
 * stored as the view's tag. bindView then reads that tag to fill or hide the fields for each row.
 * A row shows track, artist and album only when all three columns are non-null; otherwise a
 * placeholder view replaces them.
 */
package com.obvavia.cventconnect.Radio;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

public class SongInfoAdapterCT extends CursorAdapter {
	private int mParentCellColor;
	private int mParentTextColor;
	private SeedPreferences mSettings;

	public SongInfoAdapterCT(Context context, Cursor c, SeedPreferences settings) {
		super(context, c, 0);
		mSettings = settings;
		// Colors are parsed once here and kept in fields, so setting changes made after
		// construction do not reach this adapter; the string defaults apply when the keys are
		// absent.
		mParentCellColor = ColorUtils.parseColorSetting(mSettings.getString("InfoParentCellColor", "#ff333333"));
		mParentTextColor = ColorUtils.parseColorSetting(mSettings.getString("InfoParentTextColor", "#ffffffff"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		SongInfoHolderCT holder = (SongInfoHolderCT) view.getTag();

		// Example: a row with Track and Artist set but a null Album takes the else branch, which
		// hides all three fields. Both branches set every visibility because a recycled cell keeps
		// the state of its previous row.
		if(cursor.getString(cursor.getColumnIndex("Artist"))!=null && cursor.getString(cursor.getColumnIndex("Album"))!=null && cursor.getString(cursor.getColumnIndex("Track"))!=null){
			holder.track.setText(cursor.getString(cursor.getColumnIndex("Track")));
			holder.artist.setText(cursor.getString(cursor.getColumnIndex("Artist")));
			holder.album.setText(cursor.getString(cursor.getColumnIndex("Album")));
			view.findViewById(R.id.no_song_played).setVisibility(View.GONE);
			holder.track.setVisibility(View.VISIBLE);
			holder.artist.setVisibility(View.VISIBLE);
			holder.album.setVisibility(View.VISIBLE);
		} else {
			TextView t = (TextView)view.findViewById(R.id.no_song_played);
			t.setTextColor(mParentTextColor);
			t.setVisibility(View.VISIBLE);
			
			holder.track.setVisibility(View.GONE);
			holder.artist.setVisibility(View.GONE);
			holder.album.setVisibility(View.GONE);
		}
	}

	 
	@Override  
	public View newView(Context context, Cursor cursor, ViewGroup parent) {  
		int cell_layout = R.layout.radio_info_adapter_ct;  
		// The cast requires the adapter to be built with an Activity context.
		LayoutInflater litInf = ((Activity) context).getLayoutInflater();
		View view = litInf.inflate(cell_layout, null); 
		
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.listsonginfo);
		layout.setBackgroundColor(mParentCellColor);
		SongInfoHolderCT holder = new SongInfoHolderCT();
		holder.track = (TextView)view.findViewById(R.id.track_info);
		holder.track.setTextColor(mParentTextColor);
		holder.artist = (TextView)view.findViewById(R.id.artist_info);
		holder.artist.setTextColor(mParentTextColor);
		holder.album = (TextView)view.findViewById(R.id.album_info);
		holder.album.setTextColor(mParentTextColor);
	
		// bindView casts this tag back, so every cell it binds must come from newView.
		view.setTag(holder);
		return view;
	}

	public Cursor swapCursor(Cursor c) { 
		return super.swapCursor(c); 
	}
}
