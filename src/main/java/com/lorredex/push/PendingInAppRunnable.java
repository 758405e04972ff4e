package com.lorredex.push;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

final class PendingInAppRunnable implements Runnable {

	final GcmMessageHandler handler;
	final String pushMessage;
	final String topic;
	final Context context;
	final Class targetClass;
	final ChabokNotification notification;

	PendingInAppRunnable(GcmMessageHandler handler, String pushMessage,
			String topic, Context context,
			Class targetClass, ChabokNotification notification) {
		this.handler = handler;
		this.pushMessage = pushMessage;
		this.topic = topic;
		this.context = context;
		this.targetClass = targetClass;
		this.notification = notification;
	}

	@Override
	public void run() {
		// Without a push payload nothing is recorded, but the notification is still sent.
		if (null != pushMessage) {
			Set<String> pending = GcmMessageHandler.getPreferences(handler).getStringSet("pendingInAppMsgs", null);

			// The stored set is not changed in place: a copy takes the new entry, so commit sees a
			// change and writes it.
			pending = null == pending ? new HashSet<String>() : new HashSet<String>(pending);

			// Entries are topic_BAHDRPA_payload, the form PushService reads back when it starts.
			pending.add(topic + "_BAHDRPA_" + pushMessage);

			// The copy is stored, and commit writes it before the notification below is sent.
			GcmMessageHandler.getPreferences(handler).edit()
					.putStringSet("pendingInAppMsgs", pending)
					.commit();
		}
		GcmMessageHandler.sendNotification(context, targetClass, notification);
	}
}
