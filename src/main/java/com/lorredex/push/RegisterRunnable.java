/*
 * Returns if registeredOnce is already set or the app is in the background. Otherwise it sets
 * registering and registeredOnce first, so a later run returns early, and then calls
 * updateRegistration(force).
 */
package com.lorredex.push;

final class RegisterRunnable implements Runnable {
    final AdpPushClient client;
    final boolean force;

    RegisterRunnable(AdpPushClient client, boolean force) {
        this.client = client;
        this.force = force;
    }

    @Override
    public final void run() {
        if (client.registeredOnce) {
            return;
        }

        // registration is postponed while the app is in the background
        if (!client.foreground.isForeground()){
            return;
        }

        client.registering = true;
        client.registeredOnce = true;
        client.updateRegistration(force);
    }
}
