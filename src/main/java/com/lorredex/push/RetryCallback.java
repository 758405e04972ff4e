/*
 * Wraps a callback for a cached-data check. Success passes the flag through; on failure, the
 * service first handles the key and value itself.
 */
package com.lorredex.push;

final class RetryCallback implements Callback<Boolean> {

	final PushService service;
	final Callback callback;
	final String key;
	final String value;

	RetryCallback(PushService service, Callback callback, String key, String value) {
		this.service = service;
		this.callback = callback;
		this.key = key;
		this.value = value;
	}

	@Override
	public void onSuccess(Boolean isCached) {
		callback.onSuccess(isCached);
	}

	@Override
	public void onFailure(Throwable e) {
		// parse the message directly before reporting the failure
		service.parseMessage(key, value);
		callback.onFailure(e);
	}
}
