/*
 * Binds to the push service only to answer whether data under a key is cached, reports that flag
 * as a success and unbinds.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceQueryConnection implements ServiceConnection {

	final AdpPushClient client;
	final Callback callback;
	final String key;

	ServiceQueryConnection(AdpPushClient client, Callback callback, String key) {
		this.client = client;
		this.callback = callback;
		this.key = key;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		PushService.LocalBinder binder = (PushService.LocalBinder) service;
		binder.getService();
		// isDataCached is static, so the service instance returned above is not used.
		boolean cached = PushService.isDataCached(key);
		callback.onSuccess(cached);
		client.getApplicationContext().unbindService(this);
	}

	public void onServiceDisconnected(ComponentName arg0) {
	}
}
