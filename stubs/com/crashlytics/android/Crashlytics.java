/*
 * Stand-in for the Crashlytics crash-report service, which can't be had here: it only logs the
 * exception it is given.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
	private static final String TAG = "Crashlytics";

	private Crashlytics() {
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, "Exception reported", throwable);
	}
}
