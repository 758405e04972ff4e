/*
 * Reads the push service's connection status once bound, hands it to the callback and unbinds.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class StatusConnection implements ServiceConnection {

	final AdpPushClient client;
	final Callback callback;

	StatusConnection(AdpPushClient client, Callback callback) {
		this.client = client;
		this.callback = callback;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		PushService.LocalBinder binder = (PushService.LocalBinder) service;
		PushService pushService = (PushService) binder.getService();
		ConnectionStatus status = pushService.getStatus();
		callback.onSuccess(status);
		client.getApplicationContext().unbindService(this);
	}

	/**
	 * If the service connection drops, the loss is logged and the callback still gets a success,
	 * carrying DISCONNECTED.
	 */
	public void onServiceDisconnected(ComponentName className) {
		Log.e(AdpPushClient.TAG, "Error connecting to service " + className);
		callback.onSuccess(ConnectionStatus.DISCONNECTED);

	}
}
