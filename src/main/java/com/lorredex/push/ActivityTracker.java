package com.lorredex.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Only resume is tracked; every other lifecycle event is ignored.
 */
final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

	final AdpPushClient client;

	ActivityTracker(AdpPushClient client) {
		this.client = client;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Holds the most recently resumed activity. Nothing here clears it on pause or destroy.
		client.currentActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}
}
