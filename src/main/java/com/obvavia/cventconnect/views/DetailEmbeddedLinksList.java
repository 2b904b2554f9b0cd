/*
 * Shows the links attached to one parent record as an embedded detail list. onCreateLoader builds
 * a content URI from a resource template, filling in the package name, the parent id and the
 * parent data type, and takes the projection and sort order from resources. onLoadFinished records
 * the row count and then either shows the empty-list view or adds one ListCellLinkView per row,
 * with thin colored dividers between rows. It ends by redrawing and calling onListLoaded. The
 * empty-list message comes from a setting, with a built-in default.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedUtils;

public class DetailEmbeddedLinksList extends DetailEmbeddedList {
	public final static String SETTING_EMPTY_DETAIL_LINKS_LIST = "NoRecordsDetailLinksList";
	public final static String DEFAULT_EMPTY_DETAIL_LINKS_LIST = "There are no links associated with this record.";
		
	public DetailEmbeddedLinksList(Context context, String skinPath, long parentID, DataType parentDataType, int parentDataTypeIndex, String title) {
		super(context, skinPath, parentID, parentDataType, parentDataTypeIndex, title);
	}

	@Override
	public String getEmptyListText()
	{
		// A custom message in settings overrides the default text.
		return getSettings().getString(SETTING_EMPTY_DETAIL_LINKS_LIST, DEFAULT_EMPTY_DETAIL_LINKS_LIST);
	}

	@Override
	protected Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources res = this.getResources();
		String packageName = this.getContext().getPackageName();
		String uriTemplate = res.getString(R.string.links_uri);
		// The template's placeholders are filled in this order: package name, parent id, parent
		// data type.
		String fullLinkUri = String.format(uriTemplate, packageName, getParentId(), getParentDataType());
		String[] projection = res.getStringArray(R.array.links_projection);
		String sort = res.getString(R.string.links_sort);
		return new CursorLoader(this.getContext(), Uri.parse(fullLinkUri), projection, null, null, sort);
	}

	@Override
	protected void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The count is recorded before the empty check, so an empty result stores 0 cells.
		this.setNumCells(data.getCount());
		if (!data.moveToFirst())
		{
			this.displayEmptyListView();
		}
		else
		{
			// Build a View that will serve as padding/decoration between rows
			int heightInPixels = SeedUtils.getScaledPixels(1, this.getContext());
			RelativeLayout.LayoutParams divLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, heightInPixels);
			int color = ColorUtils.parseColorSetting(this.getSettings().getString("DetailTextColor", "#FF474747"));
			// Built once per load; each row's cell is constructed from it and then filled from the
			// current cursor row.
			ListCellLinkView prototype = new ListCellLinkView(this.getContext(), this.getSettings(), this.getSkinPath());
			
			do {
					ListCellLinkView newCell = new ListCellLinkView(prototype);
					newCell.populateInfo(data);
					
					this.addView(newCell);
					
					// Dividers go only between rows. Three rows, at positions 0, 1 and 2, get
					// dividers after 0 and 1, two in all. All dividers share one LayoutParams
					// object.
					if (data.getPosition() < data.getCount() - 1)
					{
						View div = new View(this.getContext());
						div.setLayoutParams(divLayoutParams);
						div.setBackgroundColor(color);
						
						this.addView(div);		
					}
					
			} while (data.moveToNext());
		}
		this.invalidate();
		// Runs on both the empty and non-empty paths, after all rows have been added.
		this.onListLoaded();
	}
}
