package com.lorredex.push;

/**
 * Ignores both outcomes; used where a raw publish result is not needed.
 */
final class MarkAsReadCallback implements Callback<Boolean> {

	final PushService service;

	MarkAsReadCallback(PushService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(Boolean t) {
	}

	@Override
	public void onFailure(Throwable e) {
	}

}
