/*
 * Mutable request holder that pairs an operation kind with an untyped payload; nothing here checks
 * that the payload fits the operation.
 */
package com.obvavia.cventconnect.amazon;

public class DynamoDBManagerTaskRequest
{
    private DynamoDBManagerType mTaskType;
    /**
     * Held as Object, so the consumer must cast it to the type its task expects, e.g. UserData.
     */
    private Object mDataObject;

    public static enum DynamoDBManagerType
    {
        GET_TABLE_STATUS,
        SET_USER_DATA,
        GET_USER_DATA
    }

    public DynamoDBManagerType getTaskType()
    {
        return mTaskType;
    }

    public void setTaskType(DynamoDBManagerType taskType) {
        mTaskType = taskType;
    }

    public Object getDataObject()
    {
        return mDataObject;
    }

    public void setDataObject(Object data) {
        mDataObject = data;
    }
}
