/*
 * Bridges a string result listener to a generic callback: a value becomes a success and an error
 * becomes a failure.
 */
package com.lorredex.push;

final class StringCallbackAdapter implements StringResultListener {

	final AdpPushClient client;
	final Callback callback;

	StringCallbackAdapter(AdpPushClient client, Callback callback) {
		this.client = client;
		this.callback = callback;
	}

	@Override
	public void onSuccess(String value) {
		callback.onSuccess(value);
	}

	@Override
	public void onError(Throwable e) {
		callback.onFailure(e);
	}
}
