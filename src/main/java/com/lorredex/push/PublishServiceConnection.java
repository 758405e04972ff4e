/*
 * Publishes a message that is already built once the push service binds, then unbinds. Results
 * come back through PublishCallback; if publish throws, the exception goes straight to the
 * caller's callback.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PublishServiceConnection implements ServiceConnection {

	final AdpPushClient client;
	final PushMessage message;
	final Callback callback;

	PublishServiceConnection(AdpPushClient client, PushMessage message, Callback callback) {
		this.client = client;
		this.message = message;
		this.callback = callback;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		PushService.LocalBinder binder = (PushService.LocalBinder) service;
		PushService pushService = (PushService) binder.getService();
		try {
			pushService.publish(message, new PublishCallback(this));
		} catch (Exception e) {
			callback.onFailure(e);
		}
		// Unbinding here runs whether or not publish threw.
		client.getApplicationContext().unbindService(this);
	}

	public void onServiceDisconnected(ComponentName arg0) {
	}

}
