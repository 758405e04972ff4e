/*
 * Stand-in for Google Play Services' GCM listener, a device service that can't be had here: a
 * plain Service whose onMessageReceived the host calls with a message's sender and data.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
