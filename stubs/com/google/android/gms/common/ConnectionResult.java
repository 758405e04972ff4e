/*
 * Stand-in for Google Play Services, a device service that can't be had here: the result codes
 * that GooglePlayServicesUtil answers with.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private ConnectionResult() {
	}
}
