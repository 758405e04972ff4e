/*
 * Holds what a notification shows, filled either from a PushMessage or field by field. The
 * PushMessage constructor passes the message's id, sender and body to the five-argument one with
 * null extras, then keeps the message. So getMessage is null after the five-argument constructor,
 * and getExtras is null after the PushMessage one.
 */
package com.lorredex.push;

import android.os.Bundle;

/**
 * What a notification shows: a push message's id and text, or the fields of a GCM message.
 */
public class ChabokNotification {
	private final String id;
	private final String from;
	private final String text;
	private final int badge;
	private final Bundle extras;
	private PushMessage message;

	public ChabokNotification(PushMessage message, int badge) {
		this(message.getId(), message.getSenderId(), message.getBody(), badge, null);
		// Assigned after the this(...) call, which Java requires to come first, so this field
		// cannot be final like the others.
		this.message = message;
	}

	public ChabokNotification(String id, String from, String text, int badge, Bundle extras) {
		this.id = id;
		this.from = from;
		this.text = text;
		this.badge = badge;
		this.extras = extras;
	}

	public String getId() {
		return id;
	}

	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}

	public int getBadge() {
		return badge;
	}

	public Bundle getExtras() {
		return extras;
	}

	public PushMessage getMessage() {
		return message;
	}
}
