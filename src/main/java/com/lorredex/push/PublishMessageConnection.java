/*
 * When the push service binds, builds a message with a random UUID id, the current time, the body
 * and the topic, with no data, then publishes it and unbinds. Results go back through
 * PublishMessageCallback. An exception while building or publishing is reported directly to the
 * caller's callback.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.UUID;

final class PublishMessageConnection implements ServiceConnection {

	final AdpPushClient client;
	final String body;
	final String topicName;
	final Callback callback;

	PublishMessageConnection(AdpPushClient client, String body, String topicName, Callback callback) {
		this.client = client;
		this.body = body;
		this.topicName = topicName;
		this.callback = callback;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		PushService.LocalBinder binder = (PushService.LocalBinder) service;
		PushService pushService = (PushService) binder.getService();
		try {
			PushMessage message = new PushMessage();
			message.setId(UUID.randomUUID().toString());
			message.setCreatedAt(System.currentTimeMillis());
			message.setBody(body);
			message.setTopicName(topicName);
			pushService.publish(message, new PublishMessageCallback(this));
		} catch (Exception e) {
			callback.onFailure(e);
		}
		// Unbinding runs after either outcome, so each connection serves a single publish.
		client.getApplicationContext().unbindService(this);
	}

	public void onServiceDisconnected(ComponentName arg0) {
	}
}
