package com.lorredex.push;

/**
 * Runs after the device id changed: the service drops its connection, reloads its ids and
 * connects again.
 */
final class DeviceIdChangeTask implements Runnable {
	final PushService service;

	DeviceIdChangeTask(PushService service) {
		this.service = service;
	}

	@Override
	public void run() {
		PushService.performAction(service, "RESTART");
	}
}
