/*
 * Adapts a no-argument save result to a typed callback: success hands back the installation given
 * at construction, and an error is passed on as a failure.
 */
package com.lorredex.push;

import rest.Installation;

final class CallbackAdapter implements SaveCallback {

	final Callback callback;
	final Installation installation;
	final AdpPushClient client;

	CallbackAdapter(AdpPushClient client, Callback callback, Installation installation) {
		this.client = client;
		this.callback = callback;
		this.installation = installation;
	}

	@Override
	public void onSuccess() {
		callback.onSuccess(installation);
	}

	@Override
	public void onError(Throwable e) {
		callback.onFailure(e);
	}
}
