/*
 * Static helpers that build SQL fragments for list screens, scale images and dimensions, schedule
 * and cancel reminder alarms, open URLs and write favorite and vote flags for items. The query
 * helpers work as a set: getInfoTableNameForDataType names the table, the join helpers add
 * Instances, parent and header tables, and the projection and sort helpers add columns that only
 * resolve once those joins are in the query. The favorite flow runs from addAsFavorite or
 * removeFromFavorites into addFavorite or deleteFavorite, then into setReminder or removeReminder,
 * and finally starts UpdateUserDataAsyncTask. Most helpers reach Android services through a passed
 * Context or EventApplication.getContext().
 */
package com.obvavia.cventconnect.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.asynctasks.UpdateUserDataAsyncTask;
import com.obvavia.cventconnect.asynctasks.UpdateWeatherAsyncTask;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.ListHeaderType;
import com.obvavia.cventconnect.enums.OptionSettingsFlags;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.fragments.dialogs.ScheduleAlarmDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.ScheduleCalendarDialogFragment;
import com.obvavia.cventconnect.holders.FavoriteHolder;
import com.obvavia.cventconnect.listeners.RemindMeDialogListener;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.receivers.EventReminderReceiver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A class containing utility methods that are not related specifically
 * to data, math, formatting, etc.
 */
public class SeedUtils
{
	/**
	 * Derives the table name by appending "s" to the enum name, so Vendor gives "Vendors" and
	 * SubItem gives "SubItems". Null and DataType.None give null, and callers treat null as "no
	 * table".
	 */
	public static String getTableNameForDataType(DataType dataType)
	{
		if (dataType == null || dataType == DataType.None)
			return null;
		
		return dataType.name() + "s";
	}
	
	/**
	 * Returns the same name as getTableNameForDataType; dataTypeIndex does not affect the result.
	 */
	public static String getInfoTableNameForDataType(DataType dataType, int dataTypeIndex)
	{
		return getTableNameForDataType(dataType);
	}
	
	/**
	 * Builds the JOIN text that links a type's rows to Instances, with a leading space so it can
	 * be appended straight after a FROM clause. Types without their own InstanceId column first
	 * join the parent that has one. For Vendor the result is " LEFT JOIN Instances ON
	 * Vendors.InstanceId = Instances._id". For Event it is the Locations join followed by
	 * "Locations.InstanceId". Returns null for a null type or for any type with no table name.
	 */
	public static String getJoinStringForInstanceTable(DataType dataType) 
	{		
		if (dataType == null)
			return null;
		
		StringBuilder sel = new StringBuilder();
		String table = null;
		
		// The case chosen here decides which table's InstanceId is used in the final LEFT JOIN
		// appended after the switch.
		switch (dataType)
		{
			// These items take their InstanceId from a parent table
			case Event:
			{
				sel.append(" JOIN Locations ON Locations._id = Events.LocationID");
				table = "Locations";
				break;
			}
			case SubItem:
			{
				sel.append(" JOIN Items ON SubItems.ItemID = Items._id");
				table = "Items";
				break;
			}
			case VendorItem:
			{
				sel.append(" JOIN Vendors ON VendorItems.VendorID = Vendors._id");
				table = "Vendors";
				break;
			}
			// These items have InstanceId set directly
			default:
			{
				// Covers None as well; getTableNameForDataType returns null for it, so the method
				// returns null instead of building a join against "null".
				table = getTableNameForDataType(dataType);
				
				if (table == null)
					return null;
			}
		}

		// A LEFT JOIN is used so rows whose InstanceId has no matching Instances row are still
		// returned.
		sel.append(" LEFT JOIN Instances ON ");
		sel.append(table);
		sel.append(".InstanceId = Instances._id");
		
		return sel.toString();
	}
	
	/**
	 * Returns the JOIN to a link table for a child list shown under a parent, for example Items
	 * under an Event through Participants. Pairs not handled below, and null arguments, give an
	 * empty string, so the result can always be appended. Pair it with
	 * getWhereClauseForListQueriesWithParent, whose WHERE text names columns of the same link
	 * tables.
	 */
	public static String getJoinStringForListQueriesWithParent(DataType dataType, DataType parentType)
	{
		if (parentType == null || dataType == null)
		{
			return "";
		}
		else
		{
			StringBuilder sel = new StringBuilder("");
			switch (dataType)
			{
				case Event:
				{
					switch (parentType)
					{
						case Vendor:
						{
							sel.append(" JOIN VendorParticipants ON Events._id = VendorParticipants.EventID");
							break;
						}
						case Item:
						{
							sel.append(" JOIN Participants ON Events._id = Participants.EventID");
							break;
						}
					}
					break;
				}
				case Item:
				{
					switch (parentType)
					{
						case Event:
						{
							sel.append(" JOIN Participants ON Items._id = Participants.ItemID");
							break;
						}
					}
					break;
				}
				case Vendor:
				{
					switch (parentType)
					{
						case Event:
						{
							sel.append(" JOIN VendorParticipants ON Vendors._id = VendorParticipants.VendorID");
							break;
						}
					}
					break;
				}
			}
			
			return sel.toString();
		}
	}
	
	/**
	 * Adds the joins that the Header column from getListProjectionForDataType and the header sort
	 * keys from getListSortForDataType read from. Categories joins tags through TagAssociations,
	 * matched on ParentType. TimeInterval adds a join only for Event. headerType must be non-null,
	 * because switching on a null enum throws NullPointerException. Other header types return an
	 * empty string.
	 */
	public static String getJoinStringForHeaderData(ListHeaderType headerType, DataType dataType, String table, int instanceId)
	{
		StringBuffer sb = new StringBuffer();
		
		switch(headerType)
		{
			case Categories:
				sb.append(" LEFT JOIN TagAssociations ON ");
				sb.append(table);
				sb.append("._id = TagAssociations.ParentID AND TagAssociations.ParentType = ");
				// dataType is appended through its string form, so TagAssociations.ParentType is
				// compared against that text as written into the SQL.
				sb.append(dataType);
				sb.append(" LEFT JOIN Tags ON TagAssociations.TagID = Tags._id");
				break;
			
			case TimeInterval:
				// Only join time intervals of instance 0 or the given instance.
				// The check for Event guarantees that the Times table is
				// part of the query.
				if (dataType == DataType.Event)
				{
					// Buckets each event by the interval that contains its start, using a
					// half-open range. An event starting exactly at an interval's EndDate falls
					// into the next interval, not this one.
					sb.append(" LEFT JOIN TimeIntervals ON Times.StartDate >= TimeIntervals.StartDate");
					sb.append(" AND Times.StartDate < TimeIntervals.EndDate");
					sb.append(" AND (TimeIntervals.InstanceId = 0 OR TimeIntervals.InstanceId = " + instanceId + ")");
				}
				break;
		}
		
		return sb.toString();
	}

	/**
	 * Builds the WHERE text that filters a child list to one parent, using the link tables joined
	 * by getJoinStringForListQueriesWithParent. SubItem, VendorItem and List filter on their own
	 * columns. For example, Item under Event with parentId 7 gives "Participants.EventID = 7".
	 * dataType must be non-null, because the switch throws on null.
	 */
	public static String getWhereClauseForListQueriesWithParent(DataType dataType, DataType parentType, int parentId)
	{
		StringBuilder sel = new StringBuilder();
		switch (dataType)
		{
			case Event:
			{
				switch (parentType)
				{
					case Vendor:
					{
						sel.append("VendorParticipants.VendorID = ");
						sel.append(parentId);
						break;
					}
					case Item:
					{
						sel.append("Participants.ItemID = ");
						sel.append(parentId);
						break;
					}
				}
				break;
			}
			case Item:
			{
				switch (parentType)
				{
					case Event:
					{
						sel.append("Participants.EventID = ");
						sel.append(parentId);
						break;
					}
				}
				break;
			}
			case Vendor:
			{
				switch (parentType)
				{
					case Event:
					{
						sel.append("VendorParticipants.EventID = ");
						sel.append(parentId);
						break;
					}
				}
				break;
			}
			case SubItem:
			{
				switch (parentType)
				{
					case Item:
					{
						sel.append("SubItems.ItemID = ");
						sel.append(parentId);
						break;
					}
				}
				break;
			}
			case VendorItem:
			{
				switch (parentType)
				{
					case Vendor:
					{
						sel.append("VendorItems.VendorID = ");
						sel.append(parentId);
						break;
					}
				}
				break;
			}
			case List:
			{
				// Unlike the other cases, any parentType is accepted here; its string form and the
				// id are written into the clause as they stand.
				sel.append("Lists.ParentType = ");
				sel.append(parentType);
				sel.append(" AND Lists.ParentId = ");
				sel.append(parentId);
				break;
			}
		}
		
		// An empty builder means the type pair matched no case. Instead of an empty filter, which
		// would select every row, the method logs a stack trace and returns null.
		if (sel.length() == 0)
		{
			Exception ex = new Exception("Not supported:  Child lists of type " +
					dataType + " with parent type " +
					parentType + ".  Please check that the data is set up correctly.");
			ex.printStackTrace();
			return null;
		}
		else
			return sel.toString();
	}
	
	/**
	 * Builds a list projection for a given data type, taking into account
	 * what flags are set for user data.  Headers are included.
	 */
	public static String[] getListProjectionForDataType(Resources res, SeedPreferences settings, DataType dataType, int dataTypeIndex) 
	{
		return getListProjectionForDataType(res, settings, dataType, dataTypeIndex, false);
	}
	
    
    /**
     * Builds a list projection for a given data type, taking into account
     * what flags are set for user data and optionally, whether or not to include
     * header data.
     */
	public static String[] getListProjectionForDataType(Resources res, SeedPreferences settings, DataType dataType, int dataTypeIndex, boolean noHeaders) 
	{
		// The flags are boxed Booleans that are unboxed in the if tests below, so a null result
		// from hasFlag would throw there.
		Boolean hasFavoritesFlag = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.FavoritesEnabled);
		Boolean hasRatingsFlag = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.RatingsEnabled);
		Boolean hasTotalFavoriteFlag = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalFavoritesEnabled);
		Boolean hasTotalVotesFlag = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalVotesEnabled);
		Boolean hasAvgRatingFlag = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.AvgRatingEnabled);
		Boolean hasVotesFlag = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.VotesEnabled);
		
		String[] projection = null;
		switch (dataType)
		{
			case SubItem:
			{
				projection = res.getStringArray(R.array.subitems_projection);
				break;
			}
			case VendorItem:
			{
				projection = res.getStringArray(R.array.vendor_items_projection);
				break;
			}
			case Vendor:
			{
				projection = res.getStringArray(R.array.vendors_projection);
				break;
			}
			case Item:
			{
				projection = res.getStringArray(R.array.items_projection);
				break;
			}
			case Event:
			{
				projection = res.getStringArray(R.array.events_projection);
				break;
			}
			case List:
			{
				projection = res.getStringArray(R.array.generic_list_projection);
				break;
			}
			case Sponsor:
			{
				projection = res.getStringArray(R.array.sponsors_projection);
				break;
			}
			default:
				return null;
		}
		
		if (hasFavoritesFlag)
		{
			// IFNULL turns a missing UserData row into 0, and the "> 0" test turns any stored
			// value into 0 or 1.
			String[] favoriteArray = new String[] { "IFNULL(UserData.Favorite > 0, 0) AS Favorite" };
			projection = ArrayUtils.concat(projection, favoriteArray);
		}
		if (hasVotesFlag)
		{
			String[] votesArray = new String[] { "IFNULL(UserData.Vote > 0, 0) AS Vote" };
			projection = ArrayUtils.concat(projection, votesArray);
		}
		if (hasRatingsFlag)
		{
			String[] ratingsArray = new String[] { "IFNULL(UserData.Rating, 0) AS Rating" };
			projection = ArrayUtils.concat(projection, ratingsArray);
		}
		// One of the three total flags is enough to add all five total columns, so the column
		// count stays fixed whichever of them is on.
		if (hasTotalFavoriteFlag || hasAvgRatingFlag || hasTotalVotesFlag)
		{
			String[] totalArray = new String[] { 
					"UserDataTotals.ParentID AS ParentID",
					"UserDataTotals.ParentType AS ParentType",
					"UserDataTotals.TotalFavorites AS TotalFavorites", 
					"UserDataTotals.TotalVotes AS TotalVotes", 
					"UserDataTotals.AverageRating AS AverageRating"
					};
			
			projection = ArrayUtils.concat(projection, totalArray);
		}
		
		if (!noHeaders)
		{
			// The header type comes from settings for this type and index, and
			// getListSortForDataType reads it the same way, so header columns and header sort keys
			// stay consistent.
			ListHeaderType headerType = ListHeaderType.getHeaderTypeFromSettings(settings, dataType, dataTypeIndex);
			switch (headerType)
			{
				case Categories:
				{
					String[] catType = new String[] { "Tags.Name AS Header" };
					projection = ArrayUtils.concat(projection, catType);
					break;
				}
				case TimeInterval:
				{
					String[] timeType = new String[] { "TimeIntervals.Name AS Header" };
					projection = ArrayUtils.concat(projection, timeType);
					break;
				}
			}
		}

		return projection;
	}
	
	public static String getListSortForDataType(SeedPreferences settings, DataType dataType, int dataTypeIndex)
	{
		return getListSortForDataType(settings, dataType, dataTypeIndex, false);
	}
	
	/**
	 * Builds an ORDER BY list: header sort key and Header first, when headers are on, then
	 * StartDate for events, then the table's SortID and Name. For example, an Event with a
	 * TimeInterval header gives "TimeIntervals.StartDate, Header, StartDate, Events.SortID,
	 * Events.Name". The Header and TimeIntervals or TagAssociations names resolve only if the
	 * projection and header join from the other helpers are in the same query.
	 */
	public static String getListSortForDataType(SeedPreferences settings, DataType dataType, int dataTypeIndex, boolean noHeaderSorting)
	{
		StringBuffer result = new StringBuffer();
		
		String table = SeedUtils.getInfoTableNameForDataType(dataType, dataTypeIndex);
		ListHeaderType headerType = ListHeaderType.getHeaderTypeFromSettings(settings, dataType, dataTypeIndex);
		
		// noHeaderSorting drops the header keys, so rows are ordered only by StartDate, SortID and
		// Name.
		if (headerType != ListHeaderType.None && !noHeaderSorting)
		{
			switch (headerType)
			{
				case Categories:
					result.append("TagAssociations.SortID, ");
					break;
				case TimeInterval:
					result.append("TimeIntervals.StartDate, ");
					break;
			}
			
			result.append("Header");
			result.append(", ");
		}
		
		// The bare StartDate relies on the query exposing a column of that name; for events
		// getJoinStringForHeaderData uses Times.StartDate.
		if (dataType == DataType.Event)
			result.append("StartDate, ");
		
		result.append(table);
		result.append(".SortID, ");
		result.append(table);
		result.append(".Name");
		
		return result.toString();
	}
	
    /**
     * Translates GPS coordinates to map coordinates, then applies the
     * x and y offset expressions.
     */
    public static PointF GPSToMap(double lat, double lon, double minLat, double minLon, double maxLat, double maxLon, long maxWidth, long maxHeight, String xOffset, String yOffset)
    {
        Double x, y;
        
        x = maxWidth - ((lat - minLat) / (maxLat - minLat) * maxWidth);
        y = maxHeight - ((lon - minLon) / (maxLon - minLon) * maxHeight);
        
        //Adjust Rotating
        x = 0.434026 * y + x - ((x - 100.0) * 0.18);

        //Adjust by y * 0.99
        y = 0.99 * y;
        
        MathEval eval = new MathEval();
        
        double dblOffset = eval.evaluate(yOffset);
        y += dblOffset;

        dblOffset = (eval.evaluate(xOffset));
        x += dblOffset;
            
        return new PointF(x.floatValue(), y.floatValue());
    }
    
    /**
     * Verifies that an Intent is supported by the installed apps.
     */
    public static boolean isIntentAvailable(Context context, String action) 
    {
    	return isIntentAvailable(context, action, null);
    }
    
    /**
     * Builds an Intent with the action and, when uriString is non-empty, the parsed URI as its
     * data. It reports whether at least one activity resolves it. MATCH_DEFAULT_ONLY counts only
     * activities that accept CATEGORY_DEFAULT, which are the ones startActivity can launch
     * implicitly.
     */
    public static boolean isIntentAvailable(Context context, String action, String uriString) 
    {
	    final PackageManager packageManager = context.getPackageManager();
	    Intent intent;
	    
	    if (!StringUtils.isNullOrEmpty(uriString))
	    	intent = new Intent(action, Uri.parse(uriString));
	    else
	    	intent = new Intent(action);
	    
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}    
    
    //CopyStream is a simple helper method.
    //It copies the input stream into the output stream
    public static void CopyStream(InputStream is, OutputStream os)
    {
        // Copies in chunks of up to 1024 bytes until read returns -1. Any exception is printed and
        // swallowed, so the caller cannot tell a partial copy from a full one. Neither stream is
        // closed here; the caller owns both.
        try
        { 
        	final int buffer_size=1024;
            byte[] bytes=new byte[buffer_size];

            while(true)
            {
                //Read bytes from input stream
                int count=is.read(bytes, 0, buffer_size);
                
                if(count==-1)
                        break;

                //Write bytes to output stream
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();	
        }
    }  
    
    /**
     * A device with no active network yields null from getActiveNetworkInfo, which is reported as
     * not connected. A network that is still connecting counts as connected.
     */
    public static boolean isConnected(Context context)
    {
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
	    return activeNetwork == null ? false : activeNetwork.isConnectedOrConnecting();
    }
    
	/**
	 * Converts dp to pixels and rounds to nearest by adding 0.5 before truncation. For example, 3
	 * dp at density 1.5 gives 4.5 + 0.5 = 5 pixels.
	 */
	public static int getScaledPixels(int dip, Context context)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		
		return (int)(dip * scale + 0.5f);
	}
	
	/**
	 * Scales the size of assets from skins or bg_images folders based 
	 * on the screen density.  Sizes are kept for densities 1 and 2,
	 * reduced to 75% for densities 1.5 and 0.75, and otherwise halved
	 * and then multiplied by the density.
	 */
	public static int getScaledSkinDimension(int size, Context context)
	{
		float density = context.getResources().getDisplayMetrics().density;
		
		if (density == 1.0f || density == 2.0f)
		{
			return size;
		}
		else if (density == 1.5f || density == 0.75f)
		{
			// For example, size 100 at density 1.5 gives 75.
			return (int)(size * .75f);
		}
		else
		{
			// Start from the mdpi size, then scale by the device's density
			int mdpiSize = (int)(size / 2f);
			// For example, size 100 at density 3.0 gives an mdpi size of 50 and a result of 150.
			// Odd sizes lose a pixel to truncation: 101 also gives 50.
			return (int)(mdpiSize * density);
		}
	}
	
	/**
	 * Uses getScaledSkinDimension and getScaledPixels to get the scaled
	 * pixel size of a drawable
	 */
	public static Rect getScaledRectFromDrawable(Drawable d)
	{
		// Only right and bottom are set, so the Rect starts at 0,0 and its width and height equal
		// the scaled size. Both scalings apply in turn. For example, at density 2.0 an intrinsic
		// width of 100 stays 100 after getScaledSkinDimension and becomes 200 pixels after
		// getScaledPixels.
		Rect result = new Rect();
		
		result.right = getScaledPixels(getScaledSkinDimension(d.getIntrinsicWidth(), EventApplication.getContext()), EventApplication.getContext());
		result.bottom = getScaledPixels(getScaledSkinDimension(d.getIntrinsicHeight(), EventApplication.getContext()), EventApplication.getContext());
		return result;
	}
		
	/**
	 * Decodes an image from a content URI in two passes: the first reads only its dimensions, the
	 * second decodes with a power-of-two sample size. Returns null when the URI cannot be opened.
	 * The descriptor is closed in the finally block on every path, including the early null
	 * return.
	 */
	public static Bitmap getScaledBitmap(Context context, Uri _uri, int maxDim)
	{
		AssetFileDescriptor fileDescriptor = null;
		Bitmap b = null;
		
		try
		{
			// Return null when no file descriptor can be opened for the uri
			try
			{
				fileDescriptor = context.getContentResolver().openAssetFileDescriptor(_uri, "r");
			}
			catch(FileNotFoundException fnfe)
			{
				return null;
			}
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, decoding allocates no pixels and only fills outWidth
			// and outHeight, which the sample size below is computed from.
			BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, opt);
			
			// Calculate a sample size that allows the image to be loaded as
			// no larger than the maxDim
			int adjustedMaxDim = 1;
			// The exponent is log base 0.5 of maxDim over the larger side, rounded to the nearest
			// integer. For example, maxDim 500 and a 2000x1500 image give a ratio of 0.25, an
			// exponent of 2 and a sample size of 4, so the result is 500x375. For a 1200-pixel
			// side the exponent 1.26 rounds to 1, giving sample size 2 and 600 pixels. Rounding
			// can therefore leave the result somewhat above maxDim.
			if (opt.outHeight > maxDim || opt.outWidth > maxDim) {
				adjustedMaxDim = (int) Math.pow(
						2,
						(int) Math.round(Math.log(maxDim
								/ (double) Math.max(opt.outHeight, opt.outWidth))
								/ Math.log(0.5)));
			}

			// Load the bitmap using previously calculated sample size
			opt = new BitmapFactory.Options();
			opt.inSampleSize = adjustedMaxDim;
			b = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, opt);
		}
		finally
		{
			try 
			{
				if (fileDescriptor != null)
				{
					fileDescriptor.close();
				}
			} 
			catch (IOException e) { }
		}
		
		return b;
	}
	
	/**
	 * Runs a raw SUM query through the app's content provider, using the SQL URI built from the
	 * package name. The result stays -1 only when the cursor has no first row.
	 */
	public static int getScavengerSum()
	{
		int result = -1;
		Context context = EventApplication.getContext();
		Resources res = context.getResources();
		String sqlStatement = "SELECT sum(PointValue) AS Sum FROM ScavengerItems";
		final Cursor c = context.getContentResolver().query(Uri.parse(String.format(res.getString(R.string.sql_uri), context.getPackageName())), null, sqlStatement, null, null);
		if (c.moveToFirst())
			result = c.getInt(c.getColumnIndex("Sum"));
		
		c.close();
		return result;
	}
	
	/**
	 * Schedules a one-shot RTC_WAKEUP broadcast to EventReminderReceiver, reminderTime minutes
	 * before alertTime, with non-positive values treated as 15. For example, 15 minutes moves the
	 * trigger 15 * 60 * 1000 = 900000 ms earlier. The request code is timeAssociationId narrowed
	 * by safeLongToInt, which throws if the id does not fit an int. cancelAlarm must build a
	 * PendingIntent with the same request code and intent to find this alarm again.
	 */
	public static void setAlarm(long id, long timeAssociationId, long alertTime, int reminderTime)
	{
		// Default to a 15 minute reminder
		if (reminderTime <= 0)
		{
			reminderTime = 15;
		}		
		final Context context = EventApplication.getContext();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);   
		final Intent intent = new Intent(context, EventReminderReceiver.class);
		intent.putExtra("com.obvavia.time_association_id", timeAssociationId);
		intent.putExtra("com.seedlabs.id", id);
		final PendingIntent sender = PendingIntent.getBroadcast(context, SeedUtils.safeLongToInt(timeAssociationId), intent, PendingIntent.FLAG_ONE_SHOT);
		
		// With AlarmManager.set, a later call with a matching PendingIntent replaces the earlier
		// alarm rather than adding a second one.
		am.set(AlarmManager.RTC_WAKEUP, alertTime - (reminderTime * 60 * 1000), sender);
	}
	
	/**
	 * Recreates the PendingIntent from setAlarm and cancels it. PendingIntent matching ignores
	 * extras, so the request code and the receiver component are what must agree with setAlarm.
	 * Exceptions from cancel are swallowed.
	 */
	public static void cancelAlarm(long id, long timeAssociationId)
	{
		final Context context = EventApplication.getContext();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final Intent intent = new Intent(context, EventReminderReceiver.class);
		intent.putExtra("com.obvavia.time_association_id", timeAssociationId);
		intent.putExtra("com.seedlabs.id", id);
		// Same request code as in setAlarm, so the pending intent matches
		final PendingIntent sender = PendingIntent.getBroadcast(context, (int)timeAssociationId, intent, PendingIntent.FLAG_ONE_SHOT);
		try
		{
			am.cancel(sender);
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Walks the view tree depth-first and clears every background drawable's callback, so
	 * drawables no longer hold their views. It then removes the children of each ViewGroup after
	 * its children have been visited. AdapterView subclasses are skipped because their
	 * removeAllViews throws UnsupportedOperationException. Any other ViewGroup that throws the
	 * same exception is ignored.
	 */
	public static void unbindDrawables(View view) 
	{
	    if (view.getBackground() != null) 
	    {
	    	view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup && !(view instanceof AdapterView)) 
	    {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	        {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        
	        try  
	        {
	        	((ViewGroup) view).removeAllViews();
	        } 
	        catch (UnsupportedOperationException e) { }
	    }
	}
	
	/**
	 * Casts long to an integer.  Throws if long is too large or too small.
	 */
	public static int safeLongToInt(long l) 
	{
	    // For example, 2147483648L (one past Integer.MAX_VALUE) throws, while 2147483647L is
	    // returned unchanged.
	    if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) 
	    {
	        throw new IllegalArgumentException
	            (l + " cannot be cast to int without changing its value.");
	    }
	    return (int)l;
	}
	
	public static void launchUrl(Context context, String _url)
	{
		launchUrl(context, _url, "text/html", 0);
	}
	
	public static void launchUrl(Context context, String _url, int flags)
	{
		launchUrl(context, _url, "text/html", flags);
	}
	
	public static void launchUrl(Context context, String _url, String mimeType, int flags)
	{
		if (!isConnected(context))
		{
	    	SeedUtils.showNoConnectionDialog(context);
		}
	    else if (!StringUtils.isNullOrEmpty(_url))
		{
	    	String url = null;
	    	try {
	    		url = URLDecoder.decode(_url, "UTF-8");
	    	} catch (UnsupportedEncodingException e) {
	    		e.printStackTrace();
	    	}
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			// Callers passing an empty or null mimeType get an intent carrying only the URI, so
			// resolution is not limited to handlers of that MIME type.
			if (!StringUtils.isNullOrEmpty(mimeType))
				intent.setDataAndType(Uri.parse(url), mimeType);
			else
				intent.setData(Uri.parse(url));
			
			if (flags > 0)
				intent.setFlags(flags);
			try 
			{
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				// The toast text is the original URL from its last slash onward, slash included.
				// For example, "a/b/page" shows "/page"; a URL without a slash is shown whole.
				int lastSlash = _url.lastIndexOf("/");
				String domainName = lastSlash >= 0 ? _url.substring(lastSlash) : _url;
				Toast.makeText(context, "No apps were found that can open:  " + domainName, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sets a reminder for an event, either with an alarm or 
	 * by adding a calendar event.
	 * 
	 * @param settings         The SeedPreferences object, which is needed for data lookups
	 * @param holder           The favorite holder with data for the calendar dialog
	 * @param dataType         The datatype for this item, needed for parentID
	 * @param dataTypeIndex    The type index for this item, which corresponds with a list in settings
	 */
	public static void setReminder(Context context, SeedPreferences settings, FavoriteHolder holder, DataType dataType, int dataTypeIndex)
	{
		// Only events shown from a BaseFragmentActivity get a dialog, because the dialog fragments
		// need its support fragment manager. The alarm dialog takes precedence. The calendar
		// dialog is used only when reminders are off, either in the options flags or in the user's
		// "alerts_reminders" preference, which defaults to true. Both dialogs receive a
		// RemindMeDialogListener built from the same holder.
		Resources res = context.getResources();
		
		// Show the reminder or calendar dialog if applicable
		if (dataType == DataType.Event && context instanceof BaseFragmentActivity)
		{
			if (SeedPreferences.hasFlag(DataType.Event, dataTypeIndex, OptionSettingsFlags.RemindersEnabled) && settings.getBoolean("alerts_reminders", true))
			{
				ScheduleAlarmDialogFragment newFragment = ScheduleAlarmDialogFragment.newInstance(
						res.getString(R.string.remind_me_dialog_title),
						res.getString(R.string.remind_me_dialog_message),
						res.getString(R.string.remind_me_dialog_positive),
						res.getString(R.string.remind_me_dialog_negative));
				newFragment.setOnDialogSelectedListener(new RemindMeDialogListener(context, settings, holder));
				
				// Inside this branch dataType is always Event, so the alert is keyed by
				// holder.timeAssociationsId, the same id that setAlarm and cancelAlarm use as the
				// request code.
				newFragment.setAlertData(dataType == DataType.Event ? holder.timeAssociationsId : holder.id, holder.startTime);
				newFragment.show(((BaseFragmentActivity)context).getSupportFragmentManager(), "dialog");
			}
			else if (SeedPreferences.hasFlag(DataType.Event, dataTypeIndex, OptionSettingsFlags.CalendarItemsEnabled) && settings.getBoolean("alerts_calendar", true))
			{	
				// The calendar dialog gets start and end times converted from the instance's time
				// zone with convertToLocalTimezone; the alarm dialog above receives
				// holder.startTime unconverted.
				long fixedStartTime = SeedUtils.convertToLocalTimezone(settings, holder.startTime);
				long fixedEndTime = SeedUtils.convertToLocalTimezone(settings, holder.endTime);
				
				ScheduleCalendarDialogFragment newFragment = ScheduleCalendarDialogFragment.newInstance(
						res.getString(R.string.calendar_dialog_title),
						res.getString(R.string.calendar_dialog_message),
						res.getString(R.string.calendar_dialog_positive),
						res.getString(R.string.calendar_dialog_negative));
				newFragment.setOnDialogSelectedListener(new RemindMeDialogListener(context, settings, holder));
				
				newFragment.setCalendarData(dataType == DataType.Event ? holder.timeAssociationsId : holder.id, 
						fixedStartTime, fixedEndTime, holder.name, holder.description, holder.location);
				newFragment.show(((BaseFragmentActivity)context).getSupportFragmentManager(), "dialog");
			}
		}
	}
	
	/**
	 * Mirrors setReminder's choice of mechanism using the same flags and preferences. It cancels
	 * the alarm only when reminders are enabled, so switching the preference off after scheduling
	 * leaves the alarm in place.
	 */
	public static void removeReminder(Context context, SeedPreferences settings, FavoriteHolder holder, DataType dataType, int dataTypeIndex)
	{
		// Remove alarm if applicable
		if (dataType == DataType.Event)
		{
			if (SeedPreferences.hasFlag(DataType.Event, dataTypeIndex, OptionSettingsFlags.RemindersEnabled) && settings.getBoolean("alerts_reminders", true))
			{
				cancelAlarm(holder.id, holder.timeAssociationsId);
			}
			else if (SeedPreferences.hasFlag(DataType.Event, dataTypeIndex, OptionSettingsFlags.CalendarItemsEnabled) && settings.getBoolean("alerts_calendar", true))
			{
				// TODO: remove calendar item
			}
		}		
	}
	
	/**
	 * Events are keyed by their time association id and other types by their own id; the same
	 * choice is made in every call below. An id of zero or less logs a stack trace and writes
	 * nothing. Otherwise the favorite is stored, setReminder runs, and when either favorites flag
	 * is on an UpdateUserDataAsyncTask is started. addFavorite also starts one of its own.
	 */
	public static void addAsFavorite(Context context, SeedPreferences settings, FavoriteHolder holder, DataType dataType, int dataTypeIndex)
	{	
		long parentId = dataType == DataType.Event ? holder.timeAssociationsId : holder.id;
		
		if (parentId <= 0)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("User data not submitted; parentID is unknown.");
			sb.append("  Call setParentId() on this control or pass a valid parentId into the constructor.");
			Exception ex = new Exception(sb.toString());
			ex.printStackTrace();
		}
		else
		{
			SeedUtils.addFavorite(context, (dataType == DataType.Event) ? holder.timeAssociationsId : holder.id, dataType);
			setReminder(context, settings, holder, dataType, dataTypeIndex);
			
			if (SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalFavoritesEnabled) || 
					SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.FavoritesEnabled))
			{
				UpdateUserDataAsyncTask mDynamoDBTask = new UpdateUserDataAsyncTask(context, (dataType == DataType.Event) ? holder.timeAssociationsId : holder.id, dataType);
				mDynamoDBTask.execute();
			}
		}
	}
	
	/**
	 * Reverse of addAsFavorite with the same id rule and validity check. It clears the favorite
	 * flag, calls removeReminder and starts the update task under the same flag condition.
	 */
	public static void removeFromFavorites(Context context, SeedPreferences settings, FavoriteHolder holder, DataType dataType, int dataTypeIndex)
	{		
		long parentId = dataType == DataType.Event ? holder.timeAssociationsId : holder.id;
		
		if (parentId <= 0)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("User data not submitted; parentID is unknown.");
			sb.append("  Call setParentId() on this control or pass a valid parentId into the constructor.");
			Exception ex = new Exception(sb.toString());
			ex.printStackTrace();			
		}
		else
		{
			SeedUtils.deleteFavorite(context, (dataType == DataType.Event) ? holder.timeAssociationsId : holder.id, dataType);
			removeReminder(context, settings, holder, dataType, dataTypeIndex);
			
			if (SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalFavoritesEnabled) || 
					SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.FavoritesEnabled))
			{
				UpdateUserDataAsyncTask mDynamoDBTask = new UpdateUserDataAsyncTask(context, (dataType == DataType.Event) ? holder.timeAssociationsId : holder.id, dataType);
				mDynamoDBTask.execute();
			}
		}
	}
	
	/**
	 * A helper method that flags an item as favorite in the user data
	 * 
	 * @param appContext
	 * @param parentID
	 * @param parentType
	 */
	public static void addFavorite(Context appContext, long parentID, DataType parentType) 
	{
		// Writes an upsert. The row at the user-data URI, formatted from package name, parentID
		// and the type's int code, is updated first, and a row is inserted only when no row was
		// updated. That keeps one record per item. UpdateUserDataAsyncTask is started after every
		// write.
		Uri uri = Uri.parse(String.format(appContext.getResources().getString(R.string.userdata_uri), appContext.getPackageName(), parentID, parentType.toInt()));
		
		ContentValues cv = new ContentValues();
		cv.put("ParentID", parentID);
		cv.put("ParentType", parentType.toInt());
		cv.put("Favorite", 1);
		
		int updated = appContext.getContentResolver().update(uri, cv, null, null);
		if (updated == 0)
			appContext.getContentResolver().insert(uri, cv);

		UpdateUserDataAsyncTask mDynamoDBTask = new UpdateUserDataAsyncTask(appContext, parentID, parentType);
		mDynamoDBTask.execute();
	} 	
	
	/**
	 * A helper method that removes the favorite flag of an item in the user data
	 */
	public static void deleteFavorite(Context appContext, long parentID, DataType parentType) 
	{
		// Same update-then-insert pattern as addFavorite but stores Favorite = 0, so an
		// unfavorited item keeps a row rather than losing it. This URI is formatted with
		// parentType itself, while addFavorite passes parentType.toInt().
		Uri uri = Uri.parse(String.format(appContext.getResources().getString(R.string.userdata_uri), appContext.getPackageName(), parentID, parentType));
        
		ContentValues cv = new ContentValues();
		cv.put("ParentID", parentID);
		cv.put("ParentType", parentType.toInt());
		cv.put("Favorite", 0);
		
		int updated = appContext.getContentResolver().update(uri, cv, null, null);
		if (updated == 0)
			appContext.getContentResolver().insert(uri, cv);
		
		UpdateUserDataAsyncTask mDynamoDBTask = new UpdateUserDataAsyncTask(appContext, parentID, parentType);
		mDynamoDBTask.execute();	
	}
	
	/**
	 * A helper method that adds a vote for an item in the user data
	 */
	public static void addVote(Context appContext, long parentID, DataType parentType, int parentTypeInfo) 
	{
		// Sets Vote to 1 with the update-then-insert pattern. parentTypeInfo does not affect the
		// write.
		Uri uri = Uri.parse(String.format(appContext.getResources().getString(R.string.userdata_uri), appContext.getPackageName(), parentID, parentType));
        
		ContentValues cv = new ContentValues();
		cv.put("ParentID", parentID);
		cv.put("ParentType", parentType.toInt());
		cv.put("Vote", 1);
		
		int updated = appContext.getContentResolver().update(uri, cv, null, null);
		if (updated == 0)
			appContext.getContentResolver().insert(uri, cv);
		
		UpdateUserDataAsyncTask mDynamoDBTask = new UpdateUserDataAsyncTask(appContext, parentID, parentType);
		mDynamoDBTask.execute();	
	}	

	/**
	 * A helper method that removes a vote for an item in the user data
	 */
	public static void removeVote(Context appContext, long parentID, DataType parentType, int parentTypeInfo) 
	{
		// Sets Vote to 0, keeping the row, then starts the update task like the other user-data
		// writers.
		Uri uri = Uri.parse(String.format(appContext.getResources().getString(R.string.userdata_uri), appContext.getPackageName(), parentID, parentType));
        
		ContentValues cv = new ContentValues();
		cv.put("ParentID", parentID);
		cv.put("ParentType", parentType.toInt());
		cv.put("Vote", 0);
		
		int updated = appContext.getContentResolver().update(uri, cv, null, null);
		if (updated == 0)
			appContext.getContentResolver().insert(uri, cv);
		
		UpdateUserDataAsyncTask mDynamoDBTask = new UpdateUserDataAsyncTask(appContext, parentID, parentType);
		mDynamoDBTask.execute();
	}	
	
	/**
	 * A helper method that returns an MD5 hashed value for a given string
	 */
	public static String MD5_Hash(String stringToHash) {
	    MessageDigest m = null;

	    try {
	        m = MessageDigest.getInstance("MD5");
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }

	    // getBytes uses the platform default charset, so the hash depends on how that charset
	    // encodes the input.
	    m.update(stringToHash.getBytes());
	    // The signum of 1 makes BigInteger treat the 16 digest bytes as an unsigned value.
	    // toString(16) then prints it in lowercase hex without leading zeros, so the string can be
	    // shorter than 32 characters.
	    String hashedString = new BigInteger(1,m.digest()).toString(16);

	    return hashedString;
	}

	public static void showNoConnectionDialog(Context context)
	{
		// Builds and shows a single-button alert titled "No Network Available"; the button only
		// dismisses it. getNoConnectionDialog builds the same dialog but returns it unshown, so
		// the caller decides when to display it.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle("No Network Available");
		
		dialog.setMessage("It appears you are not connected to a network. Please check your network settings and try again.");
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setIcon(R.drawable.icon);

		if (!dialog.isShowing())
			dialog.show();
	}
	
	public static AlertDialog getNoConnectionDialog(Context context)
	{
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle("No Network Available");
		
		dialog.setMessage("It appears you are not connected to a network. Please check your network settings and try again.");
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setIcon(R.drawable.icon);
		
		return dialog;
	}
	
	/**
	 * Same single-button dialog with caller-supplied text. Title and message are passed through as
	 * given; only a null button label is replaced.
	 */
	public static void showGenericDialog(Context context, String title, String message, String buttonText)
	{
		// Default button name to "OK", just in case it isn't passed in
		if (buttonText == null)
			buttonText = "OK";
		
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setIcon(R.drawable.icon);

		if (!dialog.isShowing())
			dialog.show();		
	}

	/**
	 * Shows the no-connection dialog only when isConnected reports false; no result is returned to
	 * the caller.
	 */
	public static void checkForConnection(Context context)
	{
		if (!isConnected(context))
			showNoConnectionDialog(context);
	}
	
	/**
	 * Gets time zone from a cursor and returns it as an object.
	 * Falls back to the default time zone if the cursor has no
	 * "TimeZone" column or the value is empty.
	 * 
	 * @param cursor
	 * @return
	 */
	public static TimeZone getTimeZoneFromCursor(Cursor cursor)
	{
        // getColumnIndex returns -1 when the column is absent, which is why that case falls
        // through to the default zone. TimeZone.getTimeZone returns GMT for an id it does not
        // recognise, so an unknown non-empty value yields GMT rather than the device zone.
        int timeZoneIndex = cursor.getColumnIndex("TimeZone");
        
        if (timeZoneIndex != -1)
        {
        	String timeZoneString = cursor.getString(timeZoneIndex);
        	if (!StringUtils.isNullOrEmpty(timeZoneString))
        	{
        		return TimeZone.getTimeZone(timeZoneString);
        	}
        }

        return TimeZone.getDefault();
	}
	
	/**
	 * A helper method that starts the update of the weather XML file
	 * @param context
	 */
	public static void downloadWeather(Context context, SeedPreferences settings)
	{
		// The feed path is formed by plain concatenation, so CloudDirectory must end with a
		// separator for "Feeds/weather.xml" to land inside it.
		String baseDirectory = settings.getString("CloudDirectory", "");
		// Update the weather
		new UpdateWeatherAsyncTask().execute(baseDirectory + "Feeds/weather.xml");
	}
	
	/**
	 * Get a row from a Cursor instance and return the corresponding column values
	 * @param cursor 
	 * @return
	 */
	public static Object[] getRow(Cursor cursor)
	{
		// Reads the row at the cursor's current position; the caller must have moved the cursor
		// onto a row. Each cell is converted by getValue, so the array's element types follow
		// SQLite's storage types.
		String[] columnNames = cursor.getColumnNames();
		Object[] row = new Object[cursor.getColumnCount()];
		int columnIndex;
		for (int i = 0; i < row.length; i++)
		{
			columnIndex = cursor.getColumnIndex(columnNames[i]);
			row[i] = getValue(cursor, columnIndex);
		}
		return row;
	}
	
	/**
	 * Get the value of a Cursor cell with check for type
	 * @param cursor
	 * @param columnIndex
	 * @return
	 */
	public static Object getValue(Cursor cursor, int columnIndex)
	{
		// Integer cells are read with getInt and float cells with getDouble. Null cells, and any
		// type not listed, leave the value as Java null.
		int rowType = cursor.getType(columnIndex);
		Object value = null;
		switch (rowType)
		{
			case Cursor.FIELD_TYPE_NULL:	break;
			case Cursor.FIELD_TYPE_INTEGER:	value = cursor.getInt(columnIndex);							break;
			case Cursor.FIELD_TYPE_FLOAT:	value = cursor.getDouble(columnIndex);						break;
			case Cursor.FIELD_TYPE_STRING:	value = cursor.getString(columnIndex);						break;
			case Cursor.FIELD_TYPE_BLOB:	value = cursor.getBlob(columnIndex);						break;
		}
		return value;
	}
	
	/**
	 * Check if a Cursor cell is null, zero length or not positive
	 * @param cursor
	 * @param columnIndex
	 * @return
	 */
	public static boolean isNullOrEmpty(Cursor cursor, int columnIndex)
	{
		// The numeric codes 0 to 4 are Cursor's FIELD_TYPE_NULL, INTEGER, FLOAT, STRING and BLOB.
		// SQL null and unknown types stay empty. Numbers count as empty when zero or negative. NaN
		// counts as not empty, because !(NaN <= 0) is true. Strings are tested with
		// StringUtils.isNullOrEmpty, and blobs must have at least one byte.
		boolean empty = true;
		int rowType = cursor.getType(columnIndex);
		switch (rowType)
		{
			case 0:																			break;
			case 1:	if (cursor.getInt(columnIndex) > 0) 					empty = false;	break;
			case 2:	if (!(cursor.getDouble(columnIndex) <= 0)) 				empty = false;	break;
			case 3:	empty = StringUtils.isNullOrEmpty(cursor.getString(columnIndex));		break;
			case 4:	if (cursor.getBlob(columnIndex).length > 0) 			empty = false;	break;
		}
		return empty;
	}
	
    /**
     * Converts a time from the selected instance's time zone to the
     * device's default time zone
     */
    public static long convertToLocalTimezone(SeedPreferences settings, long startTime)
    {
		// Shifts the instant so that the device zone shows the same wall-clock time the instance
		// zone showed. For example, with the instance at UTC-5 and the device at UTC+1, offset1 -
		// offset2 is 3600000 - (-18000000) = 21600000, so the time moves 6 hours earlier. Both
		// offsets are taken at startTime, so daylight saving in either zone is accounted for at
		// that moment.
		TimeZone instanceTimeZone = TimeZone.getTimeZone(Instance.getSelectedInstanceTimeZone(settings));
		TimeZone destinationTimeZone = TimeZone.getDefault();
    	
		// The comparison is by object reference, so two zones with equal rules still go through
		// the arithmetic. In that case the offsets are equal and startTime is unchanged.
		if (instanceTimeZone != destinationTimeZone)
		{
			// Convert date time to local time zone
			int offset1 = destinationTimeZone.getOffset(startTime);
			int offset2 = instanceTimeZone.getOffset(startTime);
			startTime = startTime - (offset1 - offset2);
			
			new Date();
		}
    	
    	return startTime;
    }	
}
