package com.lorredex.push;

/**
 * Forwards the same way as StringCallbackAdapter: string results and errors go straight to the
 * callback.
 */
final class StringCallbackForwarder implements StringResultListener {

	final AdpPushClient client;
	final Callback callback;

	StringCallbackForwarder(AdpPushClient client, Callback callback) {
		this.client = client;
		this.callback = callback;
	}

	@Override
	public void onSuccess(String result) {
		callback.onSuccess(result);
	}

	@Override
	public void onError(Throwable e) {
		callback.onFailure(e);
	}

}
