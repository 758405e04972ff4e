/*
 * Subscribes to one topic, already mapped by the caller, on a background thread. A thrown error
 * calls onFailure on that thread; success clears the dirty flag and calls onSuccess on the main
 * thread.
 */
package com.lorredex.push;

import android.os.AsyncTask;

final class SubscribeWithCallbackTask extends AsyncTask<Void, Void, Boolean> {
    final PushService service;
    final String topic;
    final boolean temporary;
    final Callback callback;

    SubscribeWithCallbackTask(PushService service, String topic, boolean temporary, Callback callback) {
        this.service = service;
        this.topic = topic;
        this.temporary = temporary;
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            // A temporary subscription takes QoS 0, a lasting one QoS 1.
            PushService.connection.client.subscribe(topic, temporary ? 0 : 1);
            PushService.clearSubscriptionDirty(service);
            result = true;
        } catch (Exception e) {
            callback.onFailure(e);
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (result) {
            // Passes the string true, where PublishTask and UnsubscribeTask pass a Boolean.
            callback.onSuccess("true");

            return;
        }
    }
}
