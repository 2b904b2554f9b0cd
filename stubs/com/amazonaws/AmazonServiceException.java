/*
 * Stand-in for the AWS Android SDK's com.amazonaws.AmazonServiceException (the old SDK with the
 * com.amazonaws.services.dynamodb API is not published): the error the service answers with.
 * Unchecked, like the callers expect; the stand-in service never raises it.
 */
package com.amazonaws;

public class AmazonServiceException extends RuntimeException {
}
