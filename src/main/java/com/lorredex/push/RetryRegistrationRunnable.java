/*
 * Lets the client's registration be scheduled to run again later.
 */
package com.lorredex.push;

final class RetryRegistrationRunnable implements Runnable {

	final AdpPushClient client;

	RetryRegistrationRunnable(AdpPushClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		client.doRegister();
	}
}
