/*
 * Each time the app comes to the foreground it resets the badge and sends START to the push
 * service. On the first time after a fresh start, it first records launch stats, posts LAUNCH and
 * registers.
 */
package com.lorredex.push;

final class AppForegroundListener implements AppListener {

	final AdpPushClient client;

	AppForegroundListener(AdpPushClient client) {
		this.client = client;
	}

	@Override
	public void onBecameForeground(Class lastActivity) {
		if (client.isFreshStart) {
			client.updateLaunchStats();
			client.eventBus.post(AppEvent.LAUNCH);
			client.doRegister();
			client.isFreshStart = false;
		}
		client.resetBadge();
		PushService.performAction(client.getApplicationContext(), "START");
	}

	public void onBecameBackground() {
	}
}
