/*
 * One-shot connection that, once bound to PushService, checks the shared connection under the
 * PushService class lock. With no connection the callback fails with Not Connected; otherwise an
 * UnsubscribeTask removes the toAppTopic form of the topic and reports the outcome.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class UnsubscribeConnection implements ServiceConnection {
    final AdpPushClient client;
    final String topic;
    final Callback callback;

    UnsubscribeConnection(AdpPushClient client, String topic, Callback callback) {
        this.client = client;
        this.topic = topic;
        this.callback = callback;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        PushService service = (PushService) ((PushService.LocalBinder) binder).getService();

        synchronized (PushService.class) {

            if (PushService.connection == null) {
                callback.onFailure(new Exception("Not Connected"));
            } else {
                String subTopic = service.toAppTopic(topic);
                new UnsubscribeTask(service, subTopic, callback).execute(null, null, null);
            }
        }

        // Unbound right after the check, whichever branch ran.
        this.client.getApplicationContext().unbindService(this);
    }

    /**
     * Android calls this when the bound service is lost unexpectedly, not after the unbindService
     * call above.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.e(AdpPushClient.TAG, "Error connecting to service " + name);
        callback.onFailure(new Exception("Push Disconnected"));
    }
}
