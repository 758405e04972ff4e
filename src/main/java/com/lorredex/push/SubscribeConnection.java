/*
 * One-shot connection that, once bound to PushService, subscribes to the toAppTopic form of a
 * topic and then unbinds itself. The connection check runs under the PushService class lock. With
 * no connection the callback fails with Not Connected; otherwise a SubscribeWithCallbackTask
 * reports the outcome, with temporary choosing the QoS.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class SubscribeConnection implements ServiceConnection {
    final AdpPushClient client;
    final String topic;
    final boolean temporary;
    final Callback callback;

    SubscribeConnection(AdpPushClient client, String topic, boolean temporary, Callback callback) {
        this.client = client;
        this.topic = topic;
        this.temporary = temporary;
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
                new SubscribeWithCallbackTask(service, subTopic, temporary, callback).execute(null, null, null);
            }
        }

        // Unbound whichever branch ran; the task keeps its own reference to the service.
        this.client.getApplicationContext().unbindService(this);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.e(AdpPushClient.TAG, "Error connecting to service " + name);
        callback.onFailure(new Exception("Push Disconnected"));
    }
}
