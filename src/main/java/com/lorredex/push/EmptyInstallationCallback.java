/*
 * A callback for installation calls whose outcome is not needed: both success and failure are
 * ignored.
 */
package com.lorredex.push;

import rest.Installation;

final class EmptyInstallationCallback implements Callback<Installation> {

	final AdpPushClient client;

	EmptyInstallationCallback(AdpPushClient client) {
		this.client = client;
	}

	@Override
	public void onSuccess(Installation installation) {

	}

	@Override
	public void onFailure(Throwable e) {

	}
}
