/*
 * Holds an intent, the AdpPushClient and two flags, none of which change after construction;
 * GcmMessageHandler.onEvent builds a notification from the intent's extras unless the event is
 * canceled.
 */
package com.lorredex.push;

import android.content.Intent;

public final class NotificationEvent {

    private Intent intent;
    private boolean canceled;
    private boolean canNotify;
    private AdpPushClient client;

    /**
     * Both flags are booleans with canNotify first, so passing them in swapped order still
     * compiles.
     */
    public NotificationEvent(AdpPushClient client, Intent intent, boolean canNotify, boolean canceled){
        this.intent = intent;
        this.client = client;
        this.canNotify = canNotify;
        this.canceled = canceled;
    }

    public final Intent getIntent() {
        return intent;
    }

    public final AdpPushClient getClient() {
        return client;
    }

    public final boolean isCanNotify() {
        return canNotify;
    }

    public final boolean isCanceled() {
        return canceled;
    }
}
