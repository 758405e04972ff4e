/*
 * Runs after a delay to decide whether the app really left the foreground. If the manager is still
 * marked foreground and still paused, it clears foreground and tells each listener.
 */
package com.lorredex.push;

import android.util.Log;

final class ForegroundChecker implements Runnable {

	final ForegroundManager manager;

	ForegroundChecker(ForegroundManager manager) {
		this.manager = manager;
	}

	public void run() {
		if (manager.foreground && manager.paused) {
			// still paused while marked foreground, so the app went to the background
			manager.foreground = false;
			Log.d(ForegroundManager.TAG, "app background");
			for (AppListener listener : manager.listeners) {
				// A listener that throws is logged and skipped, so the remaining listeners are
				// still told.
				try {
					listener.onBecameBackground();
				} catch (Exception e) {
					Log.e(ForegroundManager.TAG, "AppListener threw exception!", e);
				}
			}
		} else {
			Log.d(ForegroundManager.TAG, "still foreground");
		}
	}
}
