/*
 * Saves the installation with the extra fields in the background. SaveInstallationCallback
 * receives the outcome and uses forceRestart to choose whether the push service is restarted or
 * just started.
 */
package com.lorredex.push;

import rest.Installation;

import android.os.AsyncTask;

import java.util.HashMap;

final class SaveInstallationTask extends AsyncTask<Void, Void, Boolean> {

	final Installation installation;
	final AdpPushClient client;
	final HashMap extras;
	final boolean forceRestart;

	SaveInstallationTask(AdpPushClient client, Installation installation, HashMap extras, boolean forceRestart) {
		this.client = client;
		this.installation = installation;
		this.extras = extras;
		this.forceRestart = forceRestart;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Returning true only means save was called, not that it succeeded.
		installation.save(extras, new SaveInstallationCallback(this));
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {

	}


}
