/*
 * Stand-in for the old AWS Android SDK's com.amazonaws.services.dynamodb.model.TableDescription
 * (not published): only the table's status.
 */
package com.amazonaws.services.dynamodb.model;

public class TableDescription {

	private final String mTableStatus;

	/** Made by the stand-in AmazonDynamoDBClient. */
	public TableDescription(String tableStatus) {
		mTableStatus = tableStatus;
	}

	public String getTableStatus() {
		return mTableStatus;
	}
}
