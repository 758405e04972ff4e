/*
 * Sets the held token on the installation in the background, then saves the installation on the
 * main thread.
 */
package com.lorredex.push;

import rest.Installation;

import android.os.AsyncTask;

final class SetDeviceTokenTask extends AsyncTask<Void, Void, Boolean> {

	final Installation installation;
	final AdpPushClient client;
	final TokenHolder tokenHolder;

	SetDeviceTokenTask(AdpPushClient client, Installation installation, TokenHolder tokenHolder) {
		this.client = client;
		this.installation = installation;
		this.tokenHolder = tokenHolder;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		installation.setDeviceToken(tokenHolder.getToken());
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			// The pending restart flag goes with this save and is then cleared, so only one save
			// carries a requested restart.
			client.saveInstallation(installation, client.restartServiceState);
			client.restartServiceState = false;
		}
	}
}
