/*
 * Ends a registration attempt started by SaveInstallationTask, and both paths clear the
 * registering flag. Success resets the failure count. It then sends RESTART after marking
 * subscriptions dirty when the task asked for a restart, and START otherwise. An error is logged,
 * DISCONNECTED is posted and registration retries with backoff.
 */
package com.lorredex.push;

import android.util.Log;

final class SaveInstallationCallback implements SaveCallback {

	final SaveInstallationTask task;

	SaveInstallationCallback(SaveInstallationTask task) {
		this.task = task;
	}

	@Override
	public void onSuccess() {
		task.client.registering = false;
		AdpPushClient.failed_tries = 0;

		if (task.forceRestart) {
			AdpPushClient.get().makeSubsDirty();
			PushService.performAction(task.client.getApplicationContext(), "RESTART");
		} else {
			PushService.performAction(task.client.getApplicationContext(), "START");
		}
	}

	@Override
	public void onError(Throwable e) {
		task.client.registering = false;
		String message = "Cannot save device, Reason: " + e.getMessage();
		Log.e(AdpPushClient.TAG, message, e);

		task.client.eventBus.post(ConnectionStatus.DISCONNECTED);
		task.client.retryRegistrationBackoff();
	}
}
