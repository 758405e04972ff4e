/*
 * Tracks whether the app is in the foreground from the activity lifecycle callbacks. get creates
 * the single instance on its first call and registers it with the Application, and later calls
 * return that same object. A resume marks the app foreground, cancels any pending check, and tells
 * listeners only when the app was in the background before. A pause posts a ForegroundChecker
 * built on this manager, to run on the main looper after CHECK_DELAY milliseconds.
 */
package com.lorredex.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the activities of one application to tell when it comes to the foreground and, a short
 * while after the last pause, when it goes to the background.
 */
public final class ForegroundManager implements Application.ActivityLifecycleCallbacks {
	static final String TAG = ForegroundManager.class.getName();
	static final long CHECK_DELAY = 500;
	private static ForegroundManager instance;

	boolean foreground = false;
	boolean paused = true;
	/**
	 * Copy-on-write, so a listener added or cleared while onActivityResumed is looping over them
	 * causes no ConcurrentModificationException.
	 */
	final List<AppListener> listeners = new CopyOnWriteArrayList<AppListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable check;
	private String activeActivityClassName;

	/**
	 * Synchronized so that two first calls cannot create and register two instances; the
	 * application context is used, so any Context works.
	 */
	public static synchronized ForegroundManager get(Context context) {
		if (instance == null) {
			instance = new ForegroundManager();
			((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	public void addListener(AppListener listener) {
		listeners.add(listener);
	}

	public void removeListeners() {
		listeners.clear();
	}

	public boolean isForeground() {
		return foreground;
	}

	public boolean isBackground() {
		return !foreground;
	}

	public String getActiveActivityClassName() {
		return activeActivityClassName;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		paused = false;
		activeActivityClassName = activity.getClass().getName();
		// Read before foreground is set: moving from one activity to another is a pause followed
		// by a resume, and the resume finds foreground still true, so listeners are not told
		// again.
		boolean wasBackground = !foreground;
		foreground = true;
		// Removing the pending check keeps a pause followed by a resume within 500 ms from being
		// treated as going to the background.
		if (check != null) {
			handler.removeCallbacks(check);
		}
		if (wasBackground) {
			Log.d(TAG, "app foreground");
			for (AppListener listener : listeners) {
				try {
					listener.onBecameForeground(activity.getClass());
				} catch (Exception e) {
					Log.e(TAG, "AppListener threw exception!", e);
				}
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		paused = true;
		// The earlier check is removed so that only one is pending and the delay runs from the
		// latest pause.
		if (check != null) {
			handler.removeCallbacks(check);
		}
		check = new ForegroundChecker(this);
		handler.postDelayed(check, CHECK_DELAY);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
