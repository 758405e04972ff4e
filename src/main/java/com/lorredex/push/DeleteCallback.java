/*
 * Handles the result of deleting the installation: success logs it as a warning and clears the
 * client's stored data, and failure is only logged.
 */
package com.lorredex.push;

import rest.Installation;

import android.util.Log;

final class DeleteCallback implements Callback<Installation> {

	final AdpPushClient client;

	DeleteCallback(AdpPushClient client) {
		this.client = client;
	}

	@Override
	public void onSuccess(Installation installation) {
		Log.w(AdpPushClient.TAG, "Deleted " + installation.getId() + ": " + installation);
		client.cleanData();
	}

	@Override
	public void onFailure(Throwable e) {
		Log.e(AdpPushClient.TAG, "Delete Error " + e);
	}
}
