package com.lorredex.push;

/**
 * Posted on the event bus when the launcher badge count changes.
 */
public final class BadgeUpdate {
	private final int badge;

	public BadgeUpdate(int badge) {
		this.badge = badge;
	}

	public int getBadge() {
		return badge;
	}
}
