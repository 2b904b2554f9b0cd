/*
 * Static helpers that read the DynamoDB table status and load, save or delete UserData items with
 * DynamoDBMapper. Each call takes its client and table name from the given AmazonClientManager. A
 * TableNameOverride replaces the placeholder name in the @DynamoDBTable annotation. Service errors
 * are never thrown to the caller: they go to wipeCredentialsOnAuthError, and the call returns ""
 * or null or does nothing. A UserData item's hash key is an MD5 digest built from the event, user
 * and parent fields, and userID is its range key.
 */
package com.obvavia.cventconnect.amazon;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.dynamodb.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodb.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodb.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodb.datamodeling.DynamoDBMapper;
import com.amazonaws.services.dynamodb.datamodeling.DynamoDBMapperConfig;
import com.amazonaws.services.dynamodb.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodb.datamodeling.DynamoDBTable;
import com.amazonaws.services.dynamodb.model.DescribeTableRequest;
import com.amazonaws.services.dynamodb.model.DescribeTableResult;
import com.amazonaws.services.dynamodb.model.ResourceNotFoundException;
import com.amazonaws.tvmclient.AmazonClientManager;
import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.util.SeedUtils;

public class DynamoDBManager
{
    /**
     * Returns the table's status text, or "" when there is no client, the table does not exist,
     * the status is null, or a service error occurs.
     */
    public static String getUserDataTableStatus(AmazonClientManager clientManager)
    {
        try
        {
            AmazonDynamoDBClient ddb = clientManager.ddb();
            DescribeTableRequest request = new DescribeTableRequest().withTableName(clientManager.getTableName());
            if (ddb != null)
            {
                DescribeTableResult result = ddb.describeTable(request);
                String status = result.getTable().getTableStatus();
                return status != null ? status : "";
            }
        }
        catch (ResourceNotFoundException e) {
        }
        catch (AmazonServiceException ex)
        {
            // ResourceNotFoundException is a subclass of AmazonServiceException and is caught
            // first, so a missing table returns "" without reaching this credential handler.
            clientManager.wipeCredentialsOnAuthError(ex);
        }
        return "";
    }

    /**
     * Returns null when the item does not exist or a service error occurs. userDataID must already
     * be the hashed key that getUserDataID produces.
     */
    public static UserData getUserData(AmazonClientManager clientManager, String userDataID)
    {
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper = new DynamoDBMapper(ddb);
        String tableName = clientManager.getTableName();
        // Supplies the real table name at run time in place of the annotation's placeholder.
        DynamoDBMapperConfig.TableNameOverride tableNameOverride = new DynamoDBMapperConfig.TableNameOverride(tableName);
        DynamoDBMapperConfig doconfig = new DynamoDBMapperConfig(tableNameOverride);
        UserData result = null;

        try
        {
            result = mapper.load(UserData.class, userDataID, doconfig);
        }
        catch (AmazonServiceException ex)
        {
            clientManager.wipeCredentialsOnAuthError(ex);
        }
        return result;
    }

    public static void setUserData(AmazonClientManager clientManager, UserData userData)
    {
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper = new DynamoDBMapper(ddb);
        String tableName = clientManager.getTableName();
        DynamoDBMapperConfig.TableNameOverride tableNameOverride = new DynamoDBMapperConfig.TableNameOverride(tableName);
        DynamoDBMapperConfig doconfig = new DynamoDBMapperConfig(tableNameOverride);

        try {
            // Writes every annotated attribute, keyed by the computed userDataID and userID. A
            // failure is swallowed, so the caller gets no signal that the item was not saved.
            mapper.save(userData, doconfig);
        }
        catch (AmazonServiceException ex) {
            clientManager.wipeCredentialsOnAuthError(ex);
        }
    }

    public static void deleteUserData(AmazonClientManager clientManager, UserData userData)
    {
        AmazonDynamoDBClient ddb = clientManager.ddb();
        DynamoDBMapper mapper = new DynamoDBMapper(ddb);
        String tableName = clientManager.getTableName();
        DynamoDBMapperConfig.TableNameOverride tableNameOverride = new DynamoDBMapperConfig.TableNameOverride(tableName);
        DynamoDBMapperConfig doconfig = new DynamoDBMapperConfig(tableNameOverride);

        try {
            // Finds the item to delete by the same computed keys, so the user and parent fields
            // must match the fields used when the item was saved.
            mapper.delete(userData, doconfig);
        }
        catch (AmazonServiceException ex) {
            clientManager.wipeCredentialsOnAuthError(ex);
        }
    }

    /**
     * Item class for DynamoDBMapper. Each annotated getter becomes an attribute, and the
     * placeholder table name is always overridden by the manager methods.
     */
    @DynamoDBTable(tableName="REPLACED_BY_C0NFIG_FILE_ON_SAVE")
    public static class UserData
    {
        private int mClientEventID;
        private boolean mFavorite;
        private int mParentType;
        private boolean mVote;
        /**
         * A boxed Integer, so a rating can be absent (null), unlike the primitive fields.
         */
        private Integer mRating;
        private String mUserID;
        private int mParentID;
        private String mReview;

        /**
         * Has no setter; the key is recomputed on each call. The StringBuilder starts from
         * EventApplication.getClientEventID() rather than mClientEventID. Then
         * "_userID_parentID_parentType" is appended, e.g. "_u1_5_2", and the whole string is
         * hashed with MD5_Hash. A null userID appends "null".
         */
        @DynamoDBHashKey(attributeName="userDataID")
        public String getUserDataID() {
            StringBuilder userDataID = new StringBuilder(EventApplication.getClientEventID());
            userDataID.append("_").append(mUserID).append("_").append(mParentID).append("_").append(mParentType);
            return SeedUtils.MD5_Hash(userDataID.toString());
        }
        @DynamoDBRangeKey(attributeName="userID")
        public String getUserID(){ return this.mUserID; }
        public void setUserID(String userID){ this.mUserID = userID; }

        @DynamoDBAttribute(attributeName="clientEventID")
        public int getClientEventID(){ return this.mClientEventID; }
        public void setClientEventID(int clientEventID){ this.mClientEventID = clientEventID; }

        @DynamoDBAttribute(attributeName="parentID")
        public int getParentID() { return mParentID; }
        public void setParentID(int parentID) { mParentID = parentID; }

        @DynamoDBAttribute(attributeName="favorite")
        public boolean isFavorite(){ return this.mFavorite; }
        public void setFavorite(boolean favorite){ this.mFavorite = favorite; }

        @DynamoDBAttribute(attributeName="vote")
        public Boolean isVotedFor(){ return mVote; }
        public void setVote(boolean vote){ this.mVote = vote; }
        /**
         * Writes the same field as setVote. Passing null unboxes and throws NullPointerException.
         */
        public void setVotedFor(Boolean votedFor){ this.mVote = votedFor; }

        @DynamoDBAttribute(attributeName="rating")
        public Integer getRating(){ return this.mRating; }
        public void setRating(Integer rating){ this.mRating = rating; }

        @DynamoDBAttribute(attributeName="parentType")
        public int getParentType(){ return this.mParentType; }
        public void setParentType(int parentType){ this.mParentType = parentType; }

        @DynamoDBAttribute(attributeName="review")
        public String getReview(){ return this.mReview; }
        public void setReview(String review){ this.mReview = review; }
    }
}
