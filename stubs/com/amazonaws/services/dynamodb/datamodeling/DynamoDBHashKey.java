/*
 * Stand-in for the old AWS Android SDK's com.amazonaws.services.dynamodb.datamodeling.DynamoDBHashKey
 * (not published): marks the getter of an item's hash key.
 */
package com.amazonaws.services.dynamodb.datamodeling;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DynamoDBHashKey {

	String attributeName() default "";
}
