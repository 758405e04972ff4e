/*
 * Unsubscribes from one topic on a background thread through the shared PushService connection.
 * Success clears the subscription dirty flag and calls onSuccess(true) on the main thread; any
 * exception calls onFailure on the background thread instead.
 */
package com.lorredex.push;

import android.os.AsyncTask;

final class UnsubscribeTask extends AsyncTask<Void, Void, Boolean> {
    final PushService service;
    final String topic;
    final Callback callback;

    UnsubscribeTask(PushService service, String topic, Callback callback) {
        this.service = service;
        this.topic = topic;
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            PushService.connection.client.unsubscribe(topic);
            // Reached only if unsubscribe did not throw.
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
            callback.onSuccess(true);

            return;
        }
    }
}
