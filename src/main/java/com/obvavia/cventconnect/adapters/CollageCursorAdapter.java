/*
 * Lays out a cursor of data items as a collage of rows, each holding one or two tiles. For Random
 * and Order_1 layouts, generateCellTypes builds a row plan once at construction, pairing each
 * row's ratio type with the number of single-tile rows before it. getCount, getItemViewType and
 * bindView read that plan to map a row to its cursor items, while FixedTwoColumn packs two items
 * per row. Each tile carries its item's cursor position as a tag, which tile clicks, action button
 * clicks and late image loads use to find their item. Clicks become dispatch URIs or actions
 * routed through URIRouter.
 */
package com.obvavia.cventconnect.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.activities.CollageActivity;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellTileRow;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentTile;
import com.obvavia.cventconnect.dispatch.PropertyBag;
import com.obvavia.cventconnect.dispatch.URIBuilder;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.ActionButtonType;
import com.obvavia.cventconnect.enums.CollageCellRatioType;
import com.obvavia.cventconnect.enums.CollageLayoutType;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.enums.ListActionType;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
* CursorAdapter to populate the CollageActivity
*
*/
public class CollageCursorAdapter extends CursorAdapter implements OnClickListener {
	public static final String LOG_TAG = CollageCursorAdapter.class.getSimpleName();
	
	public static final String DB_COL_ID = "_id";
	public static final String DB_COL_NAME = "Name";
	private static final String DB_COL_URL = "URL";
	private static final String DB_COL_IMAGE = "Image";
	private static final String DB_COL_DIRECTIONS_URL = "DirectionsURL";
	public static final String DB_COL_TIMEASSOCIATION_ID = "TimeAssociationID";
	private static final String DB_COL_TICKET_URL = "TicketURL";
	private static final String DB_COL_VIDEO_URL = "VideoUrl";
	private static final String DB_COL_MUSIC_URL = "MusicUrl";
	private static final String DB_COL_PHONE_NUMBER = "PhoneNumber";
	private static final String DB_COL_EMAIL = "Email";
	
	private String mImageDirectory;
	private DataType mDataType;
	private int mDataTypeIndex;
	private String mSettingsPrefix;
	private CollageLayoutType mCollageLayoutType;
	private ActionButtonType mActionButtonType;
	
	private SeedPreferences mSettings;
	private Context mContext;

	/**
	 * One entry per collage row, each holding the cell type value and the count of single-tile
	 * rows before that row; it stays empty for layouts other than Random and Order_1.
	 */
	private ArrayList<int[]> mCellTypes;
	
	// Tile weights used to draw different tile combinations
	private static final HashMap<CollageCellRatioType, int[]> mTileWeights = new HashMap<CollageCellRatioType, int[]>(); 
	/**
	 * Maps each ratio type to the weights handed to CTCellTileRow: one weight for SingleTile, and
	 * two for the paired types, split 2:3, 1:1 or 3:2.
	 */
	static
	{
		mTileWeights.put(CollageCellRatioType.SingleTile, new int[] { 1 });
		mTileWeights.put(CollageCellRatioType.OneOne, new int[] { 1, 1 });
		mTileWeights.put(CollageCellRatioType.TwoThree, new int[] { 2, 3 });
		mTileWeights.put(CollageCellRatioType.ThreeTwo, new int[] { 3, 2 });
	}

	public CollageCursorAdapter( Context context, Cursor cursor, DataType dataType, int dataTypeIndex, CollageLayoutType collageLayoutType, ActionButtonType actionButtonType ) {
		super( context, cursor, false );
		
		mContext = context;
		mSettings = SeedPreferences.getSettings(context);
		mDataType = dataType;
		mDataTypeIndex = dataTypeIndex;
		
		mCollageLayoutType = collageLayoutType;
		mActionButtonType = actionButtonType;

		mImageDirectory = FileUtils.getImageDirectory(context, "Medium");
		mSettingsPrefix = DataType.getSettingsPrefix( dataType, dataTypeIndex );
		
		// The row plan is built here from the cursor's item count at construction.
		generateCellTypes();
	}

	/**
	 * Generate all the cell types that will be displayed in the collage list based on the layout type
	 */
	private void generateCellTypes(){
		mCellTypes = new ArrayList<int[]>();
		
		int loopCount = 0, dataCount = 0;
		
		int[] order;
		int type;
		
		dataCount = getDataCount();
		
		if ( mCollageLayoutType == CollageLayoutType.Random ) {
			while ( dataCount > 0 ) {
				// Math.random() * 4 truncates to 0 through 3, so type is one of 1, 2, 4 or 8.
				type = (int)Math.pow(2, ((int)(Math.random() * 4)));
				if ( mCellTypes.size() > 0 ) {
					// Redraws until the type differs from the previous row's type, so no two
					// adjacent rows share a type.
					while ( mCellTypes.get(mCellTypes.size() - 1)[0] == (type) ) {
						type = (int)Math.pow(2, ((int)(Math.random() * 4)));
					}
				}
				
				mCellTypes.add(new int[]{ type, loopCount });
				
				// In this branch the value 1 is the row that uses one item, and every other value
				// uses two. loopCount counts the one-item rows so that later rows can correct
				// their starting item.
				if ( type == 1 ) {
					loopCount++;
					dataCount--;
				} else {
					dataCount -= 2;
				}
			}
		} else if ( mCollageLayoutType == CollageLayoutType.Order_1 ){
			order = new int[]{ CollageCellRatioType.TwoThree.toInt(), CollageCellRatioType.OneOne.toInt(), CollageCellRatioType.ThreeTwo.toInt(), CollageCellRatioType.SingleTile.toInt() };
			while ( dataCount > 0 ) {
				// Cycles TwoThree, OneOne, ThreeTwo, SingleTile by row index. With 7 items,
				// dataCount goes 7, 5, 3, 1, 0, giving four rows whose items start at 0, 2, 4 and
				// 6.
				type = order[mCellTypes.size() % 4];
				mCellTypes.add(new int[]{ type, loopCount });
				if ( type == CollageCellRatioType.SingleTile.toInt() ) {
					loopCount++;
					dataCount--;
				} else {
					// With an odd remainder this can take dataCount to -1, which ends the loop;
					// that last pair row has only one item, and bindView hides its right tile.
					dataCount -= 2;
				}
			}		
		}
	}
	
	public int getDataCount() {
		// Counts cursor rows, which are data items, whereas getCount counts collage rows.
		return (getCursor() != null ? getCursor().getCount() : 0);
	}
	
	@Override
	public int getCount() {
		if ( mCollageLayoutType != CollageLayoutType.FixedTwoColumn ) {
			if ( mCellTypes != null ) return mCellTypes.size();
		} else {
			if ( getCursor() != null ) {
				// Each row takes two items, so 5 items give 5 / 2 = 2 rows before the rounding
				// below.
				int count = (getCursor().getCount() / 2);
				
				// Round up so an odd last item still gets a row
				if ( getCursor().getCount() % 2 == 1) {
					count++;
				}
				
				return count;
			}
		}
		
		// Reached when FixedTwoColumn has no cursor.
		return 0;
	}
	
	/**
	 * For Random and Order_1 the row's stored type value is its view type, so a recycled view
	 * always has the tile layout of the row it is reused for. FixedTwoColumn uses one type for
	 * every row.
	 */
	@Override
	public int getItemViewType(int position) {
		// Create a separate view type for every cell type
		return ( mCollageLayoutType != CollageLayoutType.FixedTwoColumn ? mCellTypes.get(position)[0] : CollageCellRatioType.OneOne.toInt() );
	}
	
	@Override
	public int getViewTypeCount() {
		if ( mCollageLayoutType != CollageLayoutType.FixedTwoColumn ) {
			// Starts at 1 and adds every ratio type's value, so any single nonnegative type value
			// stays below the total, as the list needs view types from 0 to count minus one.
			int count = 1;
			
			for ( CollageCellRatioType cellType : CollageCellRatioType.values() ) {
				count += cellType.toInt();
			}
			
			return count;
		}
		
		return 1;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// CursorAdapter moves the cursor to the list row before calling newView, so getPosition
		// here is the row index, not an item index; that row's type picks the tile weights.
		CTCellTileRow cell = new CTCellTileRow(context, mTileWeights.get(CollageCellRatioType.fromInt( getItemViewType( cursor.getPosition() ))));
		
		SeedPreferences skinPref = SeedPreferences.getSettings( context );
		// The color comes from settings and defaults to fully transparent; Color.parseColor throws
		// on a malformed string.
		cell.setBackgroundColor( Color.parseColor(skinPref.getString( "CollageBackColor", "#00000000" )) );
		
		return cell;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {		
		// Skips two items for each earlier row, minus one for each earlier single-tile row. In
		// Order_1, row 4 follows one SingleTile row, so it starts at 4 * 2 - 1 = 7 and its right
		// tile is item 8; in FixedTwoColumn, row 2 gets items 4 and 5.
		int startingId = (cursor.getPosition() * 2) - (( mCollageLayoutType != CollageLayoutType.FixedTwoColumn ? mCellTypes.get(cursor.getPosition())[1] : 0));
		int rightTileId = startingId + 1;
		
		CTCellTileRow collageCell = (CTCellTileRow)view;
		// This moves the shared cursor off the row index; CursorAdapter repositions it before each
		// later newView or bindView.
		if ( cursor.moveToPosition(startingId) ) {
			CTComponentTile child = collageCell.getLeftChild();
			populateTile(child, cursor);
		}

		if ( collageCell.getChildCount() > 1 ) {
			final CTComponentTile child = collageCell.getRightChild();

			if ( cursor.moveToPosition(rightTileId) ) {
				populateTile(child, cursor);
			} else {
				// Hidden when the pair runs past the last item: 5 items in FixedTwoColumn bind row
				// 2 to item 4 with no item 5. populateTile makes the tile visible again when the
				// view is reused.
				child.setVisibility( View.INVISIBLE );
			}
		}	
	}
	
	/**
	 * Set tile settings
	 * @param tile
	 * @param cursor
	 */
	private void populateTile(final CTComponentTile tile, final Cursor cursor ) {
		tile.setVisibility( View.VISIBLE );
		// Holds the item's cursor position for onClick, onActionButtonClick and the image
		// listener. It must be set before setTileImage, whose listener reads the tag when it is
		// created.
		tile.setTag( cursor.getPosition() );
		String name = cursor.getString( cursor.getColumnIndex(DB_COL_NAME));
		tile.setTileLabel( name );
		
		// The Image column value is appended to the medium image directory path.
		final String image = mImageDirectory + cursor.getString( cursor.getColumnIndex( DB_COL_IMAGE ) );
		setTileImage( tile, image );
		
		tile.setOnClickListener( this );
		
		// add action button
		int columnIndex = -1;
		
		switch(mActionButtonType){
		case Video:
			columnIndex = cursor.getColumnIndex(DB_COL_VIDEO_URL);
			break;
		case Audio:
			columnIndex = cursor.getColumnIndex(DB_COL_MUSIC_URL);
			break;
		default:
			break;
		}
		
		// Only Video and Audio choose a column; for other action types the tile's action button is
		// left untouched here. When the column is present, the button is hidden if its URL is
		// empty.
		if ( columnIndex != -1 ) {
			tile.getActionButton().setVisibility( StringUtils.isNullOrEmpty( cursor.getString(columnIndex) ) ? View.INVISIBLE : View.VISIBLE );
			tile.getActionButton().setOnClickListener( new OnClickListener() {
				
				@Override
				public void onClick(View actionButton) {
					// The listener keeps the adapter's cursor, and onActionButtonClick repositions
					// it from the button's tag, so the cursor's position at click time does not
					// matter.
					onActionButtonClick(actionButton, cursor);
				}
			} );
			tile.getActionButton().setTag( cursor.getPosition() );
		}
	}

	@Override
	public void onClick( View v ) {
		
		// Get the relevant cursor
		Cursor cursor = this.getCursor();
		
		// Defaults
		int id;
		long mCurTimeAssociationId = -1;
		int[] pagingSet = new int[] {};
		String websiteUrl = "";
		String directionsUrl = "";
		String ticketUrl = "";

		// Move the cursor
		if (cursor.moveToPosition((Integer) v.getTag())) {

			// Get the ID
			id = cursor.getInt( cursor.getColumnIndex( DB_COL_ID) );
 
			// Populate the Urls if they're in the cursor
			int urlIndex;
			
			// Each optional column is read only when the cursor has it; otherwise the empty-string
			// or -1 default above is passed on.
			if ((urlIndex = cursor.getColumnIndex(DB_COL_URL)) != -1)
				websiteUrl = cursor.getString(urlIndex);
			if ((urlIndex = cursor.getColumnIndex(DB_COL_DIRECTIONS_URL)) != -1)
				directionsUrl = cursor.getString(urlIndex);
			if ((urlIndex = cursor.getColumnIndex(DB_COL_TICKET_URL)) != -1)
				ticketUrl = cursor.getString(urlIndex);	
			
			// Populate the TimeAssociationId is it's in the cursor
			if ((urlIndex = cursor.getColumnIndex(DB_COL_TIMEASSOCIATION_ID)) != -1)
				mCurTimeAssociationId = cursor.getLong(urlIndex);
			
			/*
			 * Handle Action when the item is clicked on
			 */
			ListActionType selectAction = ListActionType.fromInt(mSettings.getInt(mSettingsPrefix + "ActionType", 0));

			// If this is to go to a detail page, build a paging set to page through
			if (selectAction == ListActionType.Detail) {
				// Get the Id column for the list
				int col = mDataType == DataType.Event ? cursor.getColumnIndex("TimeAssociationID") : cursor.getColumnIndex("_id");
				// Create an array with the correct number of elements
				pagingSet = new int[cursor.getCount()];

				// Fills pagingSet, indexed by cursor position, with every item's id. This walk
				// moves the cursor off the clicked item, but the id and URLs have already been
				// read.
				if (cursor.moveToFirst()) {
					do {
						pagingSet[cursor.getPosition()] = cursor.getInt(col);
					} while (cursor.moveToNext());
				}
			}

			
			String dispatchUri = URIBuilder.buildListActionDispatchUri(selectAction, mContext.getPackageName(), id, websiteUrl, directionsUrl, mCurTimeAssociationId,
					ticketUrl, pagingSet, mDataType, mDataTypeIndex, -1L);

			// Nothing is launched for an empty URI. The casts require the context to be a
			// CollageActivity.
			if (!TextUtils.isEmpty(dispatchUri)) {
				// Go to the data detail URI
				URIRouter.launchClassByUri((CollageActivity) mContext, mContext, mSettings, ((CollageActivity) mContext).getSupportFragmentManager(), "", dispatchUri);
			}
		}
	}
	
	/**
	 * Method deals with what to do if a custom action button has been clicked. Currently supported:
	 * <ul>
	 * <li>Audio
	 * <li>Video
	 * <li>Share
	 * <li>TicketAPI
	 * <li>Directions
	 * <li>Tickets 
	 * <li>Web 
	 * <li>Phone
	 * <li>Email
	 * </ul>
	 * 
	 * @param view
	 *            the action button that was clicked.
	 * @param cursor
	 *            a Cursor with the position set to the data item to allow access to the necessary columns for the action.
	 */
	public void onActionButtonClick( View view, Cursor cursor ) {

		// The button's tag is the item position set in populateTile.
		if (cursor.moveToPosition((Integer) view.getTag())) {

			switch (mActionButtonType) {
			case Audio:
				String musicUrl = cursor.getString(cursor.getColumnIndex(DB_COL_MUSIC_URL));
				if ( !StringUtils.isNullOrEmpty( musicUrl ) ) SeedUtils.launchUrl( mContext, musicUrl );
				break;
			case Video:
				String videoUrl = cursor.getString(cursor.getColumnIndex(DB_COL_VIDEO_URL));
				if ( !StringUtils.isNullOrEmpty( videoUrl ) ) SeedUtils.launchUrl( mContext, videoUrl );
				break;
				
			case Share:
				PropertyBag b = new PropertyBag();
				// The caption key is the data type prefix plus "SocialCaption", and the message is
				// added only when that caption is non-empty.
				String socialCaption = mSettings.getString(String.format("%1$sSocialCaption", DataType.getSettingsPrefix(mDataType, mDataTypeIndex)), "");

				if ( !StringUtils.isNullOrEmpty( socialCaption ) ) {
					b.putStringByKey("message", socialCaption);
				}
				
				URIRouter.launchClassByActionNumber((Activity)mContext, mContext, mSettings, null, null, DispatchActions.ShareStatus, b);
				break;
				
			case TicketAPI:
				URIRouter.launchClassByActionNumber((Activity)mContext, mContext, mSettings, null, null, DispatchActions.Ticketing, new PropertyBag());
				
				break;

			case Directions:

				String directionsUrl = cursor.getString(cursor.getColumnIndex(DB_COL_DIRECTIONS_URL));
				if ( !StringUtils.isNullOrEmpty( directionsUrl ) ) SeedUtils.launchUrl( mContext, directionsUrl );				
				
				break;

			case Tickets:
				String ticketsUrl = cursor.getString(cursor.getColumnIndex(DB_COL_TICKET_URL));
				if ( !StringUtils.isNullOrEmpty( ticketsUrl ) ) SeedUtils.launchUrl( mContext, ticketsUrl );
				break;

			case Web:
				String websiteUrl = cursor.getString(cursor.getColumnIndex(DB_COL_URL));
				if ( !StringUtils.isNullOrEmpty( websiteUrl ) ) SeedUtils.launchUrl( mContext, websiteUrl );
				break;
			
			case Phone:
				String phoneUrl = cursor.getString(cursor.getColumnIndex(DB_COL_PHONE_NUMBER));
				PropertyBag bodyCall = new PropertyBag();
				bodyCall.putStringByKey("phonenum", phoneUrl);
				
				// Here the context must be a BaseFragmentActivity to supply the fragment manager.
				URIRouter.launchClassByActionNumber( (Activity)mContext, mContext, mSettings, ((BaseFragmentActivity) mContext).getSupportFragmentManager(), null, DispatchActions.DialPhone, bodyCall );
				break;

			case Email:
				String emailUrl = cursor.getString(cursor.getColumnIndex(DB_COL_EMAIL));

				if ( !StringUtils.isNullOrEmpty( emailUrl ) ) {
					PropertyBag body = new PropertyBag();
					body.putStringByKey("email", emailUrl);
					String subj = mSettings.getString("DetailEmailSubject", "Inquiry from EVENTNAME");
					// Replaces the EVENTNAME token with the EventName setting, so the default
					// subject becomes "Inquiry from " followed by the event name.
					subj = subj.replace("EVENTNAME", mSettings.getString("EventName", ""));
					
					body.putStringByKey("subject", subj);
					
					// Try and send the email via the class
					URIRouter.launchClassByActionNumber((Activity) mContext, mContext, mSettings, null, null, DispatchActions.SendEmail, body);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Set the tile image using ImageLoader
	 * 
	 * @param tile
	 * @param uri
	 */
	private void setTileImage( final CTComponentTile tile, final String uri ) {
		ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {
			// The tag is captured when the listener is created at bind time, and each callback
			// compares it with the tile's current tag. If a tile bound to item 3 is rebound to
			// item 9 before loading ends, 3 no longer matches, so the late result is dropped.
			int tag = (Integer)tile.getTag(); 
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if ( tag == (Integer)tile.getTag() ) {
					tile.setNoImageDrawable();
				}
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if ( tag == (Integer)tile.getTag() ) {
					tile.setNoImageDrawable();
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if ( tag == (Integer)tile.getTag() ) {
					Drawable d = new BitmapDrawable( mContext.getResources(), loadedImage );
					tile.setImageDrawable(d);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if ( tag == (Integer)tile.getTag() ) {
					tile.setNoImageDrawable();
				}
			}
		});	
	}
}
