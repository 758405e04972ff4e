/*
 * Robolectric tests of the push jobs, run end to end against the server object from `Host`.
 * `connect` registers a user, `server().deliver` publishes to a topic, and the tests then wait on
 * stored messages, preferences, service status or the server's installation records. Positive
 * checks poll with `waitFor`. Checks that something did not happen come after a fixed `settle`
 * delay. Helpers read plain messages newest first, count them by body, and collect the local
 * "saved to db" broadcasts.
 */
package com.lorredex.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lorredex.Host;
import com.lorredex.citybankpush.R;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.MainActivity;
import com.lorredex.core.activity.settings.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.constants.AppConstants;
import app.model.Message2;
import rest.Installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push jobs, through the push server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends Host {

    private AdpPushClient client() {
        return ((PushApplication) app()).getPushClient();
    }

    private SharedPreferences prefs() {
        return app().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Plain messages ordered newest first by received date.
     */
    private List<Message2> plainMessages() {
        return PushApplication.dao.getMessages("receivedDate DESC");
    }

    private boolean stored(String body) {
        for (Message2 each : plainMessages()) {
            if (body.equals(each.getMessage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts messages with exactly this body; a duplicate delivery shows up as a count above 1.
     */
    private int count(String body) {
        int n = 0;
        for (Message2 each : plainMessages()) {
            n += body.equals(each.getMessage()) ? 1 : 0;
        }
        return n;
    }

    /** Collects what the app broadcasts once it has saved a message. */
    private List<String> savedBroadcasts() {
        // The receiver is registered with `LocalBroadcastManager` and never unregistered. The
        // returned list grows as each saved message is broadcast.
        final List<String> kinds = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                kinds.add(intent.getStringExtra(AppConstants.MSG_SAVED_2_DB_EXTRA));
            }
        }, new IntentFilter(AppConstants.MSG_SAVED_2_DB));
        return kinds;
    }

    /**
     * p1 is a plain message and t1 a withdrawal, so the broadcast kinds are normal then
     * withdrawal.
     */
    @Test
    public void receivedMessagesAreStoredBroadcastAndCountedOnce() throws Exception {
        final String user = connect("09120000001");
        final List<String> kinds = savedBroadcasts();

        server().deliver(APP_ID, user + "/alert", message("p1", "hello", null));
        server().deliver(APP_ID, user + "/alert", message("t1", "paid", "{\"type\":\"12\",\"amount\":\"1,500\",\"title\":\"atm\"}"));
        waitFor(() -> kinds.size() == 2);
        assertEquals(Arrays.asList(AppConstants.NORMAL_KEY, AppConstants.WITHDRAWAL_KEY), kinds);
        assertTrue(stored("hello"));
        assertEquals(1, PushApplication.dao.getTransactionUnreadMessagesCount(1, null));

        server().deliver(APP_ID, user + "/alert", message("p1", "hello", null));
        // `createdAt` is 120000 ms in the past while `ttl` is 60, so the message is already past
        // its lifetime and must not be stored.
        String expired = "{\"id\":\"old\",\"createdAt\":" + (System.currentTimeMillis() - 120000) + ",\"ttl\":60,\"content\":\"late\"}";
        server().deliver(APP_ID, user + "/alert", expired);
        settle(1500);
        assertEquals(1, count("hello"));
        assertFalse(stored("late"));
        // Neither the repeated p1 nor the expired message produces another broadcast.
        assertEquals(2, kinds.size());

        // Once the main activity pauses and the client reports background, a message raises the
        // stored badge to 1 and posts a notification with its text.
        main.pause();
        waitFor(() -> client().isBackground());
        server().deliver(APP_ID, user + "/alert", message("p2", "away", null));
        waitFor(() -> stored("away"));
        assertEquals(1, prefs().getInt("androidBadge", 0));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification each : shadowOf(notifications).getAllNotifications()) {
            texts.add(shadowOf(each).getContentText().toString());
        }
        assertTrue(texts.toString(), texts.contains("away"));
    }

    @Test
    public void theConnectionComesBackOnNetworkScreenRestartAndDeviceIdChange() throws Exception {
        connect("09120000008");
        PushService service = pushService();
        // Dropping the client sets the status to `DISCONNECTED`. A connectivity broadcast alone
        // must reconnect it.
        PushService.connection.disconnectExistingClient();
        assertEquals(ConnectionStatus.DISCONNECTED, service.getStatus());
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> service.getStatus() == ConnectionStatus.CONNECTED);

        // Screen-off clears the screen flag, and the following screen-on must reconnect the
        // dropped client.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle(100);
        assertFalse(PushService.isScreenOn());
        PushService.connection.disconnectExistingClient();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> service.getStatus() == ConnectionStatus.CONNECTED);
        assertTrue(PushService.isScreenOn());

        PushService.performAction(app(), "KEEP_ALIVE");
        settle(300);
        assertEquals(ConnectionStatus.CONNECTED, service.getStatus());

        // `RESTART` and a device-id change must each replace the MQTT client object, so the checks
        // compare by identity, not by status alone.
        final MqttKeepAliveClient before = PushService.connection.client;
        PushService.performAction(app(), "RESTART");
        waitFor(() -> PushService.connection.client != before && service.getStatus() == ConnectionStatus.CONNECTED);

        final MqttKeepAliveClient current = PushService.connection.client;
        client().eventBus.post(DeviceEvent.DeviceIdChange);
        waitFor(() -> PushService.connection.client != current && service.getStatus() == ConnectionStatus.CONNECTED);

        // A fresh service start and a reported `connectionLost` each end connected again.
        destroyService(PushService.class);
        app().startService(new Intent(app(), PushService.class));
        waitFor(() -> pushService() != null && pushService().getStatus() == ConnectionStatus.CONNECTED);
        PushService.connection.disconnectExistingClient();
        PushService.connection.connectionLost(new Exception("lost"));
        waitFor(() -> pushService().getStatus() == ConnectionStatus.CONNECTED);
    }

    @Test
    public void pushCommandsSetKeepAliveAndEcho() throws Exception {
        final String user = connect("09120000002");
        // Commands ride in the message data under `chabokCmd`. The wait is on the wifi value, and
        // the data value is assumed to be applied by then.
        server().deliver(APP_ID, user + "/alert", message("c1", "", "{\"chabokCmd\":\"set-ka-data 60\"}"));
        server().deliver(APP_ID, user + "/alert", message("c2", "", "{\"chabokCmd\":\"set-ka-wifi 90\"}"));
        waitFor(() -> prefs().getInt("ka-wifi", 0) == 90);
        assertEquals(60, prefs().getInt("ka-data", 0));

        // The echo command addressed to this user publishes "pong" back, which is then stored as a
        // message.
        server().deliver(APP_ID, user + "/alert", message("c3", "", "{\"chabokCmd\":\"echo " + user + " pong\"}"));
        waitFor(() -> stored("pong"));
    }

    /** A callback that keeps each result or error. */
    private static Callback into(final List<Object> results) {
        // Wraps a list so that successes and failures land in arrival order, letting tests assert
        // on `results.get(i)`.
        return new Callback() {
            @Override
            public void onSuccess(Object result) {
                results.add(result);
            }

            @Override
            public void onFailure(Throwable e) {
                results.add(e);
            }
        };
    }

    /**
     * Publishing to the user's own topic both stores the message on its way back and reports
     * Boolean true to the callback.
     */
    @Test
    public void publishReachesTheServerAndComesBack() throws Exception {
        final String user = connect("09120000003");
        final List<Object> results = new ArrayList<>();
        client().publish(user + "/default", "to myself", into(results));
        waitFor(() -> stored("to myself"));
        waitFor(() -> !results.isEmpty());
        assertEquals(true, results.get(0));
    }

    /**
     * The subscribe callback reports the String "true", while unsubscribe reports Boolean true,
     * and `assertEquals` tells the two apart. The subscription must reach both the client's list
     * and the server's installation record.
     */
    @Test
    public void subscribeAndUnsubscribeReachTheInstallationAndTheBroker() throws Exception {
        final String user = connect("09120000004");
        final List<Object> results = new ArrayList<>();
        Callback callback = into(results);
        client().subscribe(user + "/news", callback);
        waitFor(() -> results.size() == 1);
        assertEquals("true", results.get(0));
        assertTrue(Arrays.asList(client().getSubscriptions()).contains(user + "/news"));
        waitFor(() -> installationTopics().contains(user + "/news"));
        server().deliver(APP_ID, user + "/news", message("n1", "news", null));
        waitFor(() -> stored("news"));

        client().unsubscribe(user + "/news", callback);
        waitFor(() -> results.size() == 2);
        assertEquals(true, results.get(1));
        waitFor(() -> !installationTopics().contains(user + "/news"));
        // Unsubscribing also removes the topic from the stored "topics" set, and later deliveries
        // to it are not stored.
        assertFalse(prefs().getStringSet("topics", null).contains(user + "/news"));
        server().deliver(APP_ID, user + "/news", message("n2", "more news", null));
        settle(1000);
        assertFalse(stored("more news"));

        // `getStatus` reports the connection status through the same callback.
        client().getStatus(callback);
        waitFor(() -> results.size() == 3);
        assertEquals(ConnectionStatus.CONNECTED, results.get(2));
    }

    /**
     * Reads the "subscriptions" array of this client's installation on the server. A missing
     * installation gives an empty list.
     */
    private List<Object> installationTopics() throws Exception {
        JSONObject installation = server().installations.get(client().getInstallationId());
        List<Object> topics = new ArrayList<>();
        for (int i = 0; installation != null && i < installation.getJSONArray("subscriptions").length(); i++) {
            topics.add(installation.getJSONArray("subscriptions").get(i));
        }
        return topics;
    }

    /**
     * `unregister` must delete the server installation, empty the preferences and drop the
     * installation id.
     */
    @Test
    public void unregisterDeletesTheInstallationAndLocalData() throws Exception {
        connect("09120000005");
        final String id = client().getInstallationId();
        assertTrue(server().installations.containsKey(id));
        client().unregister();
        waitFor(() -> !server().installations.containsKey(id));
        waitFor(() -> prefs().getAll().isEmpty());
        assertNull(client().getInstallationId());
    }

    @Test
    public void installationSettingsAreSentAndKept() throws Exception {
        // The user info is set before `connect`, so it goes out with the registration, and it must
        // survive the later settings update.
        HashMap<String, Object> info = new HashMap<>();
        info.put("city", "tabriz");
        client().setUserInfo(info);
        connect("09120000006");
        final String id = client().getInstallationId();
        assertEquals("tabriz", server().installations.get(id).getJSONObject("userInfo").getString("city"));
        assertTrue(server().installations.get(id).getInt("launchCount") >= 1);
        // Notification settings are stored under `notificationSettings`, keyed by topic name, on
        // the server installation.
        client().updateNotificationSettings("alert", "bell", true);
        waitFor(() -> server().installations.get(id).has("notificationSettings"));
        JSONObject alert = server().installations.get(id).getJSONObject("notificationSettings").getJSONObject("alert");
        assertEquals("bell", alert.getString("sound"));
        assertEquals("tabriz", server().installations.get(id).getJSONObject("userInfo").getString("city"));


        // These switches are kept locally. `setDevelopment(true)` rewrites the stored host and
        // port.
        client().enableDeliveryTopic();
        assertTrue(client().deliveryTopicEnabled());
        client().setSticky(true);
        assertTrue(client().shouldBeSticky());
        client().setDevelopment(true);
        assertEquals("sandbox.push.example", prefs().getString("host", null));
        assertEquals(":4443", prefs().getString("port", null));
    }

    @Test
    public void aLaterLaunchRegistersTheStoredUser() throws Exception {
        final String user = connect("09120000009");
        final String id = client().getInstallationId();
        // Destroying the activity, dismissing the client and ending the process, then rerunning
        // `onCreate`, models a later launch. The stored user must come back, and the server's
        // launch count must reach 2.
        main.pause().stop().destroy();
        client().dismiss();
        endProcess();

        ((PushApplication) app()).onCreate();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(user, client().getUserId());
        waitFor(() -> server().installations.get(id).optInt("launchCount") == 2);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Toggling this settings switch must remove the "public/+" subscription while the
        // installation keeps its user id.
        settings.findViewById(R.id.switch2).performClick();
        waitFor(() -> !installationTopics().contains("public/+"));
        assertEquals(user, server().installations.get(id).getString("userId"));
    }

    @Test
    public void markAsReadAndDismissAreEventsOnTheServer() throws Exception {
        // Seen and dismiss events are published to per-message event topics. The wait is on the
        // dismiss event, which is sent second, before checking the seen event.
        connect("09120000007");
        PushMessage.markAsRead("m9");
        PushMessage.messageDismissed("m9");
        waitFor(() -> server().events.contains("app/" + APP_ID + "/event/dismiss/m9"));
        assertTrue(server().events.contains("app/" + APP_ID + "/event/seen/m9"));
    }
}
