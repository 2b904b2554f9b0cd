/*
 * Stand-in for the old AWS Android SDK's
 * com.amazonaws.services.dynamodb.datamodeling.DynamoDBMapperConfig (not published): only the
 * table name override.
 */
package com.amazonaws.services.dynamodb.datamodeling;

public class DynamoDBMapperConfig {

	final TableNameOverride tableNameOverride;

	public DynamoDBMapperConfig(TableNameOverride tableNameOverride) {
		this.tableNameOverride = tableNameOverride;
	}

	/** Stores the items in this table instead of the one named by @DynamoDBTable. */
	public static final class TableNameOverride {

		/**
		 * Unlike the SDK's class, this stub has no getTableName() getter.
		 */
		final String tableName;

		public TableNameOverride(String tableName) {
			this.tableName = tableName;
		}
	}
}
