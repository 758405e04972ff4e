/*
 * Once bound to the push service, publishes one event and unbinds. The event goes out as a raw
 * publish whose topic carries the service's app id, the event name and its data, with the current
 * time in milliseconds as the payload.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EventPostConnection implements ServiceConnection {

	final AdpPushClient client;
	final String eventName;
	final String eventData;

	EventPostConnection(AdpPushClient client, String eventName, String eventData) {
		this.client = client;
		this.eventName = eventName;
		this.eventData = eventData;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		PushService.LocalBinder binder = (PushService.LocalBinder) service;
		PushService pushService = (PushService) binder.getService();
		String appId = pushService.appId;
		long ts = System.currentTimeMillis();
		String timestamp = Long.toString(ts);
		// For example, appId a1, eventName open and eventData x give the topic
		// app/a1/event/open/x.
		pushService.publishRaw("app/" + appId + "/event/" + eventName + "/" + eventData, timestamp, new EmptyCallback(pushService));
		client.getApplicationContext().unbindService(this);
	}

	public void onServiceDisconnected(ComponentName arg0) {
	}
}
