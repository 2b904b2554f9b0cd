/*
 * Stand-in for the old AWS Android SDK's com.amazonaws.services.dynamodb.datamodeling.DynamoDBAttribute
 * (not published): marks the getter of an item's plain attribute.
 */
package com.amazonaws.services.dynamodb.datamodeling;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DynamoDBAttribute {

	String attributeName() default "";
}
