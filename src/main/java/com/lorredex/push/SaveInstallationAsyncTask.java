/*
 * Runs the store's save off the main thread and reports back through SaveTaskCallback, which hands
 * the installation to the caller's callback on success. The task's own result is always true, and
 * onPostExecute does nothing.
 */
package com.lorredex.push;

import rest.Installation;
import rest.InstallationStore;

import android.os.AsyncTask;

final class SaveInstallationAsyncTask extends AsyncTask<Void, Void, Boolean> {

	final AdpPushClient client;
	final InstallationStore store;
	final Installation installation;
	final Callback callback;

	SaveInstallationAsyncTask(AdpPushClient client, InstallationStore store, Callback callback,
			Installation installation) {
		this.client = client;
		this.store = store;
		this.callback = callback;
		this.installation = installation;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		store.save(new SaveTaskCallback(this));
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {

	}

}
