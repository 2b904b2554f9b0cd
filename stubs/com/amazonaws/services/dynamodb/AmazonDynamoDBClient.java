/*
 * Stand-in for the old AWS Android SDK's com.amazonaws.services.dynamodb.AmazonDynamoDBClient
 * (not published): no network. Every table is reported ACTIVE; the items themselves live in the
 * stand-in DynamoDBMapper's in-memory store.
 */
package com.amazonaws.services.dynamodb;

import com.amazonaws.services.dynamodb.model.DescribeTableRequest;
import com.amazonaws.services.dynamodb.model.DescribeTableResult;
import com.amazonaws.services.dynamodb.model.TableDescription;

public class AmazonDynamoDBClient {

	/** Made by the stand-in AmazonClientManager. */
	public AmazonDynamoDBClient() {
	}

	public DescribeTableResult describeTable(DescribeTableRequest request) {
		return new DescribeTableResult(new TableDescription("ACTIVE"));
	}
}
