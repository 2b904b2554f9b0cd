/*
 * Runs one DynamoDB request per execution on a background thread, through a client manager that
 * all tasks share. The result carries the request's task type. Depending on that type, the task
 * reads the user data table's status, writes a UserData object, or reads user data for a String
 * key.
 */
package com.obvavia.cventconnect.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.tvmclient.AmazonClientManager;
import com.obvavia.cventconnect.amazon.DynamoDBManager;
import com.obvavia.cventconnect.amazon.DynamoDBManagerTaskRequest;
import com.obvavia.cventconnect.amazon.DynamoDBManagerTaskResult;

/**
 * Runs a request against the user data table in DynamoDB
 */
public class DynamoDBManagerAsyncTask extends AsyncTask<DynamoDBManagerTaskRequest, Void, DynamoDBManagerTaskResult> {

	private static AmazonClientManager sClientManager;

	public DynamoDBManagerAsyncTask(Context context) {
		// The manager is static, so the first task builds it and later tasks reuse it.
		if (sClientManager == null) {
			sClientManager = new AmazonClientManager();
		}
	}

	@Override
	protected DynamoDBManagerTaskResult doInBackground(DynamoDBManagerTaskRequest... requests) {
		DynamoDBManagerTaskRequest request = requests[0];
		DynamoDBManagerTaskResult result = new DynamoDBManagerTaskResult();
		result.setTaskType(request.getTaskType());

		switch (request.getTaskType()) {
		case GET_TABLE_STATUS:
			result.setTableStatus(DynamoDBManager.getUserDataTableStatus(sClientManager));
			break;
		// A write returns nothing, so its result holds only the task type.
		case SET_USER_DATA:
			DynamoDBManager.setUserData(sClientManager, (DynamoDBManager.UserData) request.getDataObject());
			break;
		case GET_USER_DATA:
			result.setDataObject(DynamoDBManager.getUserData(sClientManager, (String) request.getDataObject()));
			break;
		}
		return result;
	}
}
