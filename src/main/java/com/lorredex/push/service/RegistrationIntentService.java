package com.lorredex.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorredex.push.TokenHolder;

import de.greenrobot.event.EventBus;

/**
 * Fetches the device token for the installation and posts it as a TokenHolder. Without Play
 * Services there is no GCM token to fetch, so the holder carries none.
 */
public class RegistrationIntentService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		EventBus.getDefault().post(new TokenHolder(null));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
