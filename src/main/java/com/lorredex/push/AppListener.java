package com.lorredex.push;

/**
 * Told when the application comes to the foreground or goes to the background.
 */
public interface AppListener {

	void onBecameForeground(Class lastActivity);

	void onBecameBackground();
}
