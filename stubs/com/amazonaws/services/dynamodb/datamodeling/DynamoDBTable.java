/*
 * Stand-in for the old AWS Android SDK's com.amazonaws.services.dynamodb.datamodeling.DynamoDBTable
 * (not published): names the table a mapped class is stored in.
 */
package com.amazonaws.services.dynamodb.datamodeling;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DynamoDBTable {

	String tableName();
}
