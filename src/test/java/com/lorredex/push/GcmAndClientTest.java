/*
 * Robolectric tests of how `GcmMessageHandler` turns GCM bundles into notifications, how
 * `AdpPushClient` resets the badge and informs its listeners, and where `FileLogger` writes.
 * Notifications are read from the shadow `NotificationManager`, and the screen a notification
 * opens is read from the intent saved in its `contentIntent`. The GCM test is one ordered
 * sequence: notification handlers added to the client stay in effect for every later message.
 */
package com.lorredex.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lorredex.Host;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.MainActivity;
import com.lorredex.core.activity.SplashActivity;
import com.lorredex.core.activity.settings.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rest.Installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmAndClientTest extends Host {

    private AdpPushClient client() {
        return ((PushApplication) app()).getPushClient();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Uses the same id as both `messageId` and `push`. `deviceId` is only set when one is given; a
     * value from another installation must not produce a notification.
     */
    private static Bundle gcm(String id, String deviceId) {
        Bundle data = new Bundle();
        data.putString("message", "balance changed");
        data.putString("messageId", id);
        data.putString("push", id);
        data.putString("collapse_key", "alert");
        data.putString("androidBadge", "2");
        if (deviceId != null) {
            data.putString("deviceId", deviceId);
        }
        return data;
    }

    private String notifiedActivity(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void gcmMessagesNotifyOnlyInTheBackgroundAndOnce() throws Exception {
        // A registered user is needed first, because the pending in-app key below is built from
        // the app id, the user and the message id.
        client().register("98912", new String[0]);
        GcmMessageHandler handler = Robolectric.buildService(GcmMessageHandler.class).create().get();
        handler.onMessageReceived("sender", gcm("g1", null));
        waitFor(() -> notifications().size() == 1);
        assertEquals(MainActivity.class.getName(), notifiedActivity(notifications().get(0)));
        assertEquals("City Bank Push", shadowOf(notifications().get(0)).getContentTitle().toString());
        assertTrue(app().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getStringSet("pendingInAppMsgs", null).contains("app/" + client().getAppId() + "/user/98912/alert_BAHDRPA_g1"));

        // A repeat of g1 and a message for another device each leave the count at 1.
        handler.onMessageReceived("sender", gcm("g1", null));
        handler.onMessageReceived("sender", gcm("g2", "another-installation"));
        settle(500);
        assertEquals(1, notifications().size());

        // A handler returning `HelpActivity` redirects the next notification to that screen.
        client().addNotificationHandler(new NotificationHandler() {
            @Override
            public Class getActivityClass(ChabokNotification data) {
                return HelpActivity.class;
            }
        });
        handler.onMessageReceived("sender", gcm("g3", null));
        waitFor(() -> notifications().size() == 2);
        assertEquals(HelpActivity.class.getName(), notifiedActivity(notifications().get(1)));

        // `buildNotification` returning false stops the notification from being posted, yet
        // `hasNotified` still records g4.
        client().addNotificationHandler(new NotificationHandler() {
            @Override
            public boolean buildNotification(ChabokNotification notification, NotificationCompat.Builder builder) {
                return false;
            }
        });
        handler.onMessageReceived("sender", gcm("g4", null));
        settle(500);
        assertEquals(2, notifications().size());
        assertTrue(AdpPushClient.hasNotified("g4"));

        // Launching `SplashActivity` clears the shown notifications. While the app is in the
        // foreground, g5 is not notified.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(0, notifications().size());
        handler.onMessageReceived("sender", gcm("g5", null));
        settle(500);
        assertEquals(0, notifications().size());
    }

    /**
     * Registered with `addListener`, it records the badge from each `BadgeUpdate` event so the
     * last reported value can be checked.
     */
    public static final class BadgeListener {
        final List<Integer> badges = new ArrayList<>();

        public void onEvent(BadgeUpdate update) {
            badges.add(update.getBadge());
        }
    }

    @Test
    public void resetBadgeClearsTheCountAndTheNotifications() throws Exception {
        BadgeListener listener = new BadgeListener();
        client().addListener(listener);
        // The badge counters are preset to non-zero values, so the reset has something to clear.
        app().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt("androidBadge", 4).putInt("androidUnseenBadge", 3).commit();
        GcmMessageHandler.sendNotification(app(), MainActivity.class, new ChabokNotification("n1", "bank", "hi", 4, gcm("n1", null)));
        GcmMessageHandler.sendNotification(app(), MainActivity.class, new ChabokNotification("n2", "bank", "hi", 4, gcm("n2", null)));
        assertEquals(2, notifications().size());
        Set<String> opened = new HashSet<>();
        for (Notification each : notifications()) {
            opened.add(shadowOf(each.contentIntent).getSavedIntent().getStringExtra("messageId"));
        }
        assertEquals(new HashSet<>(Arrays.asList("n1", "n2")), opened);
        client().resetBadge();
        assertEquals(0, notifications().size());
        assertEquals(0, client().getBadge());
        // The default of 1 makes the assert fail if the key was only removed rather than set to 0.
        assertEquals(0, app().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getInt("androidUnseenBadge", 1));
        assertEquals(0, (int) listener.badges.get(listener.badges.size() - 1));
    }

    @Test
    public void fileLogRecordsGoUnderTheAppFiles() throws Exception {
        FileLogger.i("Bank", "first record");
        FileLogger.e("Bank", "broken");
        // The log file sits in the `.adp` folder under the app's files directory and is named
        // after the package and process id. Error records carry an "ERROR" marker.
        File log = new File(new File(app().getFilesDir(), ".adp"), app().getPackageName() + "_" + android.os.Process.myPid() + ".log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("[Bank]: first record"));
        assertTrue(text, text.contains("[Bank]: ERROR broken"));
    }
}
