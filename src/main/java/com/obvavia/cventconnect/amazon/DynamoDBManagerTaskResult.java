/*
 * Mutable result holder that echoes the task type and carries a table status string and an untyped
 * payload. Each field stays null until it is set.
 */
package com.obvavia.cventconnect.amazon;

public class DynamoDBManagerTaskResult
{
    private DynamoDBManagerTaskRequest.DynamoDBManagerType mTaskType;
    private String mTableStatus;
    private Object mDataObject;
    
    public DynamoDBManagerTaskRequest.DynamoDBManagerType getTaskType(){ return mTaskType; }
    public void setTaskType(DynamoDBManagerTaskRequest.DynamoDBManagerType taskType){ mTaskType = taskType; }
    public String getTableStatus() { return mTableStatus; }
    public void setTableStatus(String tableStatus){ mTableStatus = tableStatus; }
    /**
     * Held as Object, so the reader casts it according to getTaskType(), e.g. to UserData.
     */
    public Object getDataObject() { return mDataObject; }
    public void setDataObject(Object data){ mDataObject = data; }
}
