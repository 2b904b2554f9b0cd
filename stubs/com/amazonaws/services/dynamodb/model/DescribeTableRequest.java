/*
 * Stand-in for the old AWS Android SDK's com.amazonaws.services.dynamodb.model.DescribeTableRequest
 * (not published): names the table to describe.
 */
package com.amazonaws.services.dynamodb.model;

public class DescribeTableRequest {

	private String mTableName;

	public DescribeTableRequest withTableName(String tableName) {
		mTableName = tableName;
		return this;
	}
}
