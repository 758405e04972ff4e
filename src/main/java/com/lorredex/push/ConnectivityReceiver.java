/*
 * On a connectivity change, reconnects the push service if the screen is on, and otherwise cancels
 * a pending reconnect.
 */
package com.lorredex.push;

import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver implements ConnectivityListener {

	final PushService service;

	ConnectivityReceiver(PushService service) {
		this.service = service;
	}

	@Override
	public void onChange(Context context, Intent intent) {
		// The class lock serializes this choice with other blocks synchronized on PushService.
		synchronized (PushService.class) {
			if (service.isScreenOn()) {
				service.connectIfNeeded();
			} else {
				service.cancelReconnect();
			}
		}
	}
}
