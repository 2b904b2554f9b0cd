/*
 * Reads the local favorite, vote and rating for one item from the content provider, then sends
 * them as a user-data record through the superclass's request handling. The constructor keeps the
 * context, parent ID and parent type. doInBackground builds the record from those and from the
 * installation and skin settings, fills it from the first cursor row, and wraps it in a
 * SET_USER_DATA request.
 */
package com.obvavia.cventconnect.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.amazon.DynamoDBManager;
import com.obvavia.cventconnect.amazon.DynamoDBManagerTaskRequest;
import com.obvavia.cventconnect.amazon.DynamoDBManagerTaskResult;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.Installation;
import com.obvavia.cventconnect.util.SeedPreferences;

public class UpdateUserDataAsyncTask extends DynamoDBManagerAsyncTask {
    /**
     * Column names read from the user-data cursor; a missing column makes getColumnIndexOrThrow
     * throw, which the catch below turns into a null result.
     */
    public static final String DB_COL_FAVORITE = "Favorite";
    public static final String DB_COL_RATING = "Rating";
    public static final String DB_COL_VOTE = "Vote";
    private Context mContext;
    private long mParentID;
    private DataType mParentType;

    public UpdateUserDataAsyncTask(Context context, long parentID, DataType parentType) {
        super(context);
        mContext = context;
        mParentID = parentID;
        mParentType = parentType;
    }

    @Override
    protected DynamoDBManagerTaskResult doInBackground(DynamoDBManagerTaskRequest... params) {
        // try to fetch the users ratings for this data type
        Uri userdataURI = Uri.parse(String.format(mContext.getResources().getString(R.string.userdata_uri), mContext.getPackageName(), mParentID, mParentType));
        DynamoDBManager.UserData ud = new DynamoDBManager.UserData();
        // The long ID is narrowed to int, so IDs above Integer.MAX_VALUE wrap.
        ud.setParentID((int) mParentID);
        ud.setParentType(mParentType.toInt());
        // The selected skin must be a decimal integer string; parseInt runs outside the try below,
        // so its exception is not caught here.
        ud.setClientEventID(Integer.parseInt(SeedPreferences.getSelectedSkin(mContext)));
        ud.setUserID(Installation.id(mContext));
        Cursor cur = null;
        try {
            cur = mContext.getContentResolver().query(userdataURI, null, null, null, null);
            // With no rows, favorite, vote and rating stay as the new UserData holds them, and the
            // record is still sent.
            if (cur.moveToFirst()) {
                // Stored as integers; only 1 counts as true, so 0 or 2 both give false.
                ud.setFavorite(cur.getInt(cur.getColumnIndexOrThrow(DB_COL_FAVORITE)) == 1);
                ud.setVote(cur.getInt(cur.getColumnIndexOrThrow(DB_COL_VOTE)) == 1);
                ud.setRating(cur.getInt(cur.getColumnIndexOrThrow(DB_COL_RATING)));
            }          
        } catch (Exception e) {
            e.printStackTrace();
            // Any query or column failure sends nothing and returns null instead of a task result.
            return null;
        } finally {
            // cur is null when query threw before assignment or returned null, so the
            // NullPointerException from close is swallowed.
            try {
                cur.close();
            } catch (NullPointerException e) {
                // cursor was never opened
            }
        }

        DynamoDBManagerTaskRequest dbmtr = new DynamoDBManagerTaskRequest();
        dbmtr.setTaskType(DynamoDBManagerTaskRequest.DynamoDBManagerType.SET_USER_DATA);
        dbmtr.setDataObject(ud);
        // The request is handed to the superclass, and its result is returned unchanged.
        return super.doInBackground(dbmtr);
    }
}
