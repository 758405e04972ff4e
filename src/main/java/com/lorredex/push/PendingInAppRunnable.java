package com.lorredex.push;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

final class PendingInAppRunnable implements Runnable {

	final GcmMessageHandler handler;
	final String messageId;
	final String prefix;
	final Context context;
	final Class targetClass;
	final ChabokNotification notification;

	PendingInAppRunnable(GcmMessageHandler handler, String messageId,
			String prefix, Context context,
			Class targetClass, ChabokNotification notification) {
		this.handler = handler;
		this.messageId = messageId;
		this.prefix = prefix;
		this.context = context;
		this.targetClass = targetClass;
		this.notification = notification;
	}

	@Override
	public void run() {
		// With no message id nothing is recorded, but the notification is still sent.
		if (null != messageId) {
			Set<String> pending = GcmMessageHandler.getPreferences(handler).getStringSet("pendingInAppMsgs", null);

			// The stored set is not changed in place: a copy takes the new entry, so commit sees a
			// change and writes it.
			pending = null == pending ? new HashSet<String>() : new HashSet<String>(pending);

			// Entries look like prefix_BAHDRPA_id. With prefix p and id 7 this gives p_BAHDRPA_7.
			pending.add(prefix + "_" + "BAHDRPA" + "_" + messageId);

			// A new set is stored, and commit writes before the notification below is sent.
			GcmMessageHandler.getPreferences(handler).edit()
					.putStringSet("pendingInAppMsgs", new HashSet(Arrays.asList(pending.toArray(new String[pending.size()]))))
					.commit();
		}
		GcmMessageHandler.sendNotification(context, targetClass, notification);
	}
}
