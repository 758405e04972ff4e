/*
 * Reacts to screen on and off broadcasts. It first writes PushService's static screenOn flag, then
 * asks the service either to reconnect or to cancel a pending reconnect.
 */
package com.lorredex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on reconnects the service when needed; screen off cancels a pending reconnect.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
	final PushService service;

	ScreenStateReceiver(PushService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action change nothing.
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			PushService.screenOn = true;
			PushService.reconnectIfScreenOn(service);
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			PushService.screenOn = false;
			service.cancelReconnect();
		}
	}
}
