package com.obvavia.cventconnect.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.CellLayoutType;
import com.obvavia.cventconnect.holders.ListViewHolder;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * An adapter used to display a detailed data list, being able to specify a text color for use with an overlaid background. 
 */
public class DataDetailCursorAdapter extends CursorAdapter {
	
	private SeedPreferences mSettings;
	private int mTextColor;
	private int mCellType;

    /**
     * Constructor used to create a new Data Detail Cursor Adapter.
     * @param context
     * 		The reference to the current context.
     * @param c
     * 		The reference to the current cursor.
     * @param textColor
     * 		An integer with the text color to be applied to the detailed list item. 
     * @param skin
     * 		The skin whose settings are used.
     */
	public DataDetailCursorAdapter(Context context, Cursor c, int textColor, String skin) {
		super(context, c, 0);
		// Settings come from the given skin, not the default settings.
		mSettings = SeedPreferences.getSettings(context, skin);
		mTextColor = textColor;
		// Read once, so every row uses the same layout. DetailCellType defaults to 2 when the skin
		// does not set it.
		mCellType = mSettings.getInt( "DetailCellType", 2 );
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ListViewHolder holder = (ListViewHolder)view.getTag();
		holder.row1.setText( cursor.getString(cursor.getColumnIndex( "Name" )) );
		
		final int urlIndex = cursor.getColumnIndex( "Url" );
		// Without a Url column, holder.url is left untouched, so a recycled view keeps the
		// previous row's value.
		if ( urlIndex != -1 ) holder.url = cursor.getString(urlIndex);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		int layout = CellLayoutType.getLayoutID(CellLayoutType.fromInt( mCellType ) );
		// The context must be an Activity or this cast throws.
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View v = inflater.inflate(layout, null);
		ListViewHolder holder = new ListViewHolder();
		holder.row1 = (TextView)v.findViewById(R.id.list_item_row1);
		// The text color is set once at inflation. Binding changes only the text.
		holder.row1.setTextColor( mTextColor );
		v.setTag(holder);
		return v;
	}
}
