/*
 * Stand-in for the Urban Airship SDK's com.urbanairship.AirshipConfigOptions (not published):
 * the settings UAirship.takeOff is given.
 */
package com.urbanairship;

public class AirshipConfigOptions {

	public String gcmSender;
	public boolean inProduction;
	public String productionAppKey;
	public String productionAppSecret;
	public boolean analyticsEnabled;
}
