/*
 * Stand-in for com.amazonaws.tvmclient.AmazonClientManager, the client manager of the AWS token
 * vending machine (TVM) sample code (not published): no credentials and no network; it hands out
 * one stand-in DynamoDB client and the name of the user data table.
 */
package com.amazonaws.tvmclient;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.dynamodb.AmazonDynamoDBClient;

public class AmazonClientManager {

	/** The user data table's name (the real one comes from the app's AWS configuration). */
	private static final String TABLE_NAME = "UserData";

	private AmazonDynamoDBClient mDdb;

	public AmazonClientManager() {
	}

	public AmazonDynamoDBClient ddb() {
		if (mDdb == null)
			mDdb = new AmazonDynamoDBClient();
		return mDdb;
	}

	public String getTableName() {
		return TABLE_NAME;
	}

	/** There are no credentials to wipe. */
	public void wipeCredentialsOnAuthError(AmazonServiceException ex) {
	}
}
