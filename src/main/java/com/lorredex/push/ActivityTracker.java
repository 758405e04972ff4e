package com.lorredex.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the resumed activity and forgets it when it is destroyed; other events are ignored.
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
		// Holds the most recently resumed activity until that activity is destroyed.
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
		if (client.currentActivity == activity) {
			client.currentActivity = null;
		}
	}
}
