/*
 * Stand-in for the old AWS Android SDK's com.amazonaws.services.dynamodb.model.DescribeTableResult
 * (not published): carries the table's description.
 */
package com.amazonaws.services.dynamodb.model;

public class DescribeTableResult {

	private final TableDescription mTable;

	/** Made by the stand-in AmazonDynamoDBClient. */
	public DescribeTableResult(TableDescription table) {
		mTable = table;
	}

	public TableDescription getTable() {
		return mTable;
	}
}
