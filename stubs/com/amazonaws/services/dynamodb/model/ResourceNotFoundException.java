/*
 * Stand-in for the old AWS Android SDK's
 * com.amazonaws.services.dynamodb.model.ResourceNotFoundException (not published): the service's
 * "no such table" error. The stand-in service never raises it.
 */
package com.amazonaws.services.dynamodb.model;

import com.amazonaws.AmazonServiceException;

public class ResourceNotFoundException extends AmazonServiceException {
}
