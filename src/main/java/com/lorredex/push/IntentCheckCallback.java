/*
 * Turns a Boolean check result into a NotificationEvent for the held intent, with the flag true,
 * and posts it on the client's event bus.
 */
package com.lorredex.push;

final class IntentCheckCallback implements Callback<Boolean> {

	final AdpPushClient client;
	final IntentHolder holder;

	IntentCheckCallback(AdpPushClient client, IntentHolder holder) {
		this.client = client;
		this.holder = holder;
	}

	@Override
	public void onSuccess(Boolean result) {
		// A failure posts nothing.
		client.eventBus.post(new NotificationEvent(client, holder.getIntent(), true, result));
	}

	@Override
	public void onFailure(Throwable e) {

	}
}
