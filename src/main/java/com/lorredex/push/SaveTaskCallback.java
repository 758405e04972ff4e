/*
 * Relays a store save result to the task's callback: the task's installation on success, the error
 * on failure.
 */
package com.lorredex.push;

final class SaveTaskCallback implements SaveCallback {

	final SaveInstallationAsyncTask task;

	SaveTaskCallback(SaveInstallationAsyncTask task) {
		this.task = task;
	}

	@Override
	public void onSuccess() {
		task.callback.onSuccess(task.installation);
	}

	@Override
	public void onError(Throwable e) {
		task.callback.onFailure(e);
	}
}
