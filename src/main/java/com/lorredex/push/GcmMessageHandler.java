/*
 * Receives GCM messages and drops those addressed to another installation, those without text and
 * those already cached, then builds a ChabokNotification whose badge adds the stored unseen count.
 * Outside the foreground, the message goes to a PendingInAppRunnable on a shared single-thread
 * scheduler; an unexpected error posts a notification directly instead. Between construction and
 * onDestroy, the service also takes NotificationEvent posts from the default EventBus and posts a
 * notification for each one that is not canceled. sendNotification builds the tap intent and the
 * notification, and numbers posts with a process-wide counter.
 */
package com.lorredex.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import rest.Installation;
import com.google.android.gms.gcm.GcmListenerService;
import de.greenrobot.event.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GcmMessageHandler extends GcmListenerService {

    public static final String TAG = GcmMessageHandler.class.getName();
    /**
     * Id of the last posted notification, shared by all instances and starting at 0 in each
     * process, so the first post uses 1.
     */
    private static int notificationId = 0;

    /**
     * A single thread, so scheduled runnables run one at a time and in order.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private EventBus eventBus = EventBus.getDefault();

    public GcmMessageHandler() {
        super();
        eventBus.register(this);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String deviceId = data.getString("deviceId");

        // Messages without a deviceId pass; a message whose deviceId differs from this
        // installation's id, compared ignoring case, is dropped.
        if (deviceId != null){
            final String installationId = AdpPushClient.get().getInstallationId();

            if (!deviceId.equalsIgnoreCase(installationId)){
                return;
            }
        }

        String message = data.getString("message");

        if (message == null || message.equalsIgnoreCase(""))
            return;

        /* Handle Duplicated Messages */
        String messageId = data.getString("messageId");

        // First duplicate check, made before anything is built; messages without a messageId are
        // never treated as duplicates.
        if (messageId != null && PushService.isDataCached(messageId))
            return;

        String push = data.getString("push");
        String collapseKey = data.getString("collapse_key");

        // For example, appId a1, userId u7 and collapse_key k give app/a1/user/u7/k; a missing
        // collapse_key is concatenated as the text null.
        String collapse = "app/" + AdpPushClient.get().getAppId() + "/user/" + AdpPushClient.get().getUserId() + "/" + collapseKey;

        // androidBadge is parsed as an integer and is 0 when absent; for example, 2 with 3 unseen
        // stored gives a badge of 5.
        ChabokNotification notification = new ChabokNotification(messageId, data.getString("messageFrom"), message, Integer.valueOf(data.getString("androidBadge", "0")) + getUnseenBadgeCount(), data);
        try {
            if (AdpPushClient.get().isForeground()) {
                Log.w(TAG, "Don't notify GCM when app is foreground!");
                return;
            }

            try {
                // Repeats the cache check and also skips ids that AdpPushClient.hasNotified
                // reports.
                if (messageId != null && (PushService.isDataCached(messageId) || AdpPushClient.hasNotified(messageId)))
                    return;

                Class notifActivityClass = AdpPushClient.get().getNotifActivityClass(data);

                PendingInAppRunnable runnable = new PendingInAppRunnable(this, push, collapse, this, notifActivityClass, notification);

                // Zero delay: the runnable runs on the scheduler thread once it is free, and this
                // callback returns without waiting.
                scheduler.schedule(runnable, 0, TimeUnit.SECONDS);

            } catch (ClassNotFoundException e) {
                Log.e(TAG, "cannot send notification when no subscriber for Intents", e);
            }

        } catch (Exception e) {
            // Any exception not caught above, including those from the inner try, posts the
            // notification directly with no target activity.
            sendNotification(this, null, notification);
        }

    }

    /**
     * EventBus calls this for each NotificationEvent because of the method's name, on the posting
     * thread by default.
     */
    public void onEvent(NotificationEvent event) {
        // Only isCanceled decides what happens below; canNotify is only written to the log.
        Log.w(TAG, "Should? Notify GCM message (canNotify,isCanceled): " + event.isCanNotify() + "," + event.isCanceled());

        if (!event.isCanceled()) {
            ChabokNotification notification = new ChabokNotification(
                    event.getIntent().getExtras().getString("messageId"),
                    event.getIntent().getExtras().getString("messageFrom"),
                    event.getIntent().getExtras().getString("message"),
                    Integer.valueOf(event.getIntent().getExtras().getString("androidBadge", "0")) + getUnseenBadgeCount(),
                    event.getIntent().getExtras());
            sendNotification(this, event.getClient().getActivityClass(), notification);
        }
    }

    /**
     * Needs only a Context; any exception in the steps below is logged, and nothing is posted.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void sendNotification(Context context, Class activityClass, ChabokNotification notification) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pInfo.packageName, 0);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            Intent launchIntent;
            if (activityClass != null)
                launchIntent = new Intent(context, activityClass);
            else
                launchIntent = new Intent();

            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            launchIntent.putExtra("CHABOK_NOTIFICATION", true);
            if (activityClass != null)
                launchIntent.putExtra("CHABOK_NOTIFICATION_HANDLER", activityClass.getName());

            String notifMessageId = notification.getId();
            // Copies the GCM fields to the tap intent; google.sent_time reads as 0 when absent.
            // When the extras hold a messageId, it overrides the notification's id.
            if (notification.getExtras() != null){
                launchIntent.putExtra("collapse_key", notification.getExtras().getString("collapse_key"));
                launchIntent.putExtra("messageId", notification.getExtras().getString("messageId"));
                launchIntent.putExtra("deviceId", notification.getExtras().getString("deviceId"));
                launchIntent.putExtra("androidBadge", notification.getExtras().getString("androidBadge"));
                launchIntent.putExtra("google.sent_time", notification.getExtras().getLong("google.sent_time"));

                if (notification.getExtras().getString("messageId") != null)
                    notifMessageId = notification.getExtras().getString("messageId");
            }

            // Recorded before prepareNotification runs, so the id is recorded even when posting is
            // then declined.
            if (notifMessageId != null)
                AdpPushClient.get().addNotifiedMessage(notifMessageId);

            // Each notification gets its own request code, the id it is posted under, so a tap
            // opens with that notification's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId + 1, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentTitle(context.getPackageManager().getApplicationLabel(applicationInfo))
                    .setTicker(notification.getText())
                    .setContentText(notification.getText())
                    .setContentIntent(pendingIntent);

            // Lollipop and later get the silhouette small icon; earlier versions get the full
            // icon.
            boolean whiteSilNotIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

            builder.setSmallIcon(whiteSilNotIcon ? AdpPushClient.get().getNotificationIconSilhouette() : AdpPushClient.get().getNotificationIcon());
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), applicationInfo.icon));

            builder.setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }

            // A false result skips posting and leaves the counter, and so the next request code,
            // unchanged.
            if (AdpPushClient.get().prepareNotification(notification, builder)){
                notificationManager.notify(++notificationId, builder.build());
            }

        } catch (Exception e) {
            Log.e(TAG, "Error notifying user ", e);
        }

    }

    private int getUnseenBadgeCount(){
        Context context = getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        // Read from androidUnseenBadge; 0 if that key was never written.
        return sp.getInt("androidUnseenBadge", 0);
    }

    static SharedPreferences getPreferences(GcmMessageHandler handler) {
        return handler.getApplicationContext().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so that no event reaches a destroyed service.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
