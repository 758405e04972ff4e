/*
 * Subscribes on a background thread to what PushService.getSubscriptions returns: element 0 is a
 * String array of topics and element 1 an int array of levels; an empty array means there is
 * nothing to do.
 */
package com.lorredex.push;

import android.os.AsyncTask;

final class SubscribeTask extends AsyncTask<Void, Void, Boolean> {
    final PushService service;

    SubscribeTask(PushService service) {
        this.service = service;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            Object[] subscriptions = PushService.getSubscriptions(service);

            if (subscriptions.length == 0)
                return false;

            PushService.connection.client.subscribe((String[]) subscriptions[0], (int[]) subscriptions[1]);

            // Cleared only after subscribe returns; any error leaves the flag set and yields
            // false.
            PushService.clearSubscriptionDirty(service);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
    }
}
