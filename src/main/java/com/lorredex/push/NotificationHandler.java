/*
 * Default hooks: no activity class to open, and buildNotification accepts the builder unchanged by
 * returning true.
 */
package com.lorredex.push;

import android.support.v4.app.NotificationCompat;

public class NotificationHandler {
    public Class getActivityClass(ChabokNotification data) {
        return null;
    }

    public boolean buildNotification(ChabokNotification notification, NotificationCompat.Builder builder) {
        return true;
    }
}
