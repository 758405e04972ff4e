package com.lorredex.push;

/**
 * Lets doRegister be scheduled as a Runnable.
 */
final class RegisterRunnable2 implements Runnable {

	final AdpPushClient client;

	RegisterRunnable2(AdpPushClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		client.doRegister();
	}
}
