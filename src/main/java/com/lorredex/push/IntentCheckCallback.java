package com.lorredex.push;

final class IntentCheckCallback implements Callback<Boolean> {

	final AdpPushClient client;
	final IntentHolder holder;
	final AdpPushClient client1;

	IntentCheckCallback(AdpPushClient client, AdpPushClient client1, IntentHolder holder) {
		this.client = client;
		this.client1 = client1;
		this.holder = holder;
	}

	@Override
	public void onSuccess(Boolean result) {
		// The event is built with client1 but posted on client's bus. A failure posts nothing.
		client.eventBus.post(new NotificationEvent(client1, holder.getIntent(), true, result));
	}

	@Override
	public void onFailure(Throwable e) {

	}
}
