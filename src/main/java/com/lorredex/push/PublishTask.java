/*
 * Publishes one message to a topic, as UTF-8 bytes, through the shared PushService connection on a
 * background thread. An exception calls onFailure on that thread; success calls onSuccess(true) on
 * the main thread, and a failed run calls nothing more there.
 */
package com.lorredex.push;

import android.os.AsyncTask;
import android.util.Log;

final class PublishTask extends AsyncTask<Void, Void, Boolean> {
    final PushService service;
    final String topic;
    final String message;
    final Callback callback;

    PublishTask(PushService service, String topic, String message, Callback callback) {
        this.service = service;
        this.topic = topic;
        this.message = message;
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {

            Log.d(PushService.TAG, "Publishing message " + topic + ": " + message);
            // A missing connection also throws here and is reported as a failure.
            PushService.connection.client.publish(topic, message.getBytes("UTF-8"), 1, false);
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
