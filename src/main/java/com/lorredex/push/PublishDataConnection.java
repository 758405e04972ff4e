/*
 * When the push service binds, builds a message with a random UUID id, the current time, the body,
 * the topic and the JSON data, then publishes it and unbinds. Results reach the caller's callback
 * through PublishDataCallback. An exception while building or publishing goes to that same
 * callback.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.UUID;

import org.json.JSONObject;

final class PublishDataConnection implements ServiceConnection {

	final AdpPushClient client;
	final String body;
	final String topicName;
	final JSONObject data;
	final Callback callback;

	PublishDataConnection(AdpPushClient client, String body, String topicName, JSONObject data, Callback callback) {
		this.client = client;
		this.body = body;
		this.topicName = topicName;
		this.data = data;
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
			message.setData(data);
			pushService.publish(message, new PublishDataCallback(this));
		} catch (Exception e) {
			callback.onFailure(e);
		}
		// Unbinding runs after either outcome, so each connection serves a single publish.
		client.getApplicationContext().unbindService(this);
	}

	public void onServiceDisconnected(ComponentName arg0) {
	}
}
