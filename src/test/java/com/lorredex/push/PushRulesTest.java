/*
 * Checks, under Robolectric, the push client that the Host base class's application holds:
 * foreground and background reports to app listeners, building and parsing of topics and message
 * payloads, topic subscriptions kept in shared preferences, registration retry back-off, holding
 * of in-app messages, and encrypted stored values. Every test reaches the client through client(),
 * so the tests share one client per application together with any static state it keeps, such as
 * AdpPushClient.failed_tries. Between steps the tests call Host's settle and waitFor so that
 * delayed work can run before they assert.
 */
package com.lorredex.push;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.lorredex.Host;
import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import rest.Installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the push jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest extends Host {

    /**
     * Casts the Host's application to PushApplication, so a ClassCastException here means the
     * tests are running under another application class.
     */
    private AdpPushClient client() {
        return ((PushApplication) app()).getPushClient();
    }

    @Test
    public void foregroundAndBackgroundReachTheAppListeners() throws Exception {
        // Each callback adds one entry in arrival order, so the assertions check both which events
        // fired and their sequence.
        final List<String> changes = new ArrayList<>();
        client().addAppListener(new AppListener() {
            @Override
            public void onBecameForeground(Class lastActivity) {
                changes.add("foreground " + lastActivity.getSimpleName());
            }

            @Override
            public void onBecameBackground() {
                changes.add("background");
            }
        });
        // setup() takes the activity through create, start and resume, so the client already
        // counts as foreground and ForegroundManager names SplashActivity as the active activity.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(client().isForeground());
        assertEquals(SplashActivity.class.getName(), ForegroundManager.get(app()).getActiveActivityClassName());

        // A pause followed at once by a resume must not be reported: after settle(700) the list
        // still holds only the first foreground entry, so a short pause between screens is not
        // counted as going to the background.
        splash.pause();
        splash.resume();
        settle(700);
        assertEquals(Arrays.asList("foreground SplashActivity"), changes);

        splash.pause();
        // Right after the pause the client still reports foreground. The switch comes later, so
        // waitFor polls isBackground, and exactly one "background" entry is then expected.
        assertTrue(client().isForeground());
        waitFor(() -> client().isBackground());
        assertEquals(Arrays.asList("foreground SplashActivity", "background"), changes);
    }

    @Test
    public void topicsAreBuiltAndParsed() {
        PushService service = new PushService();
        // appId and userId are set directly on the fields because toAppTopic builds its prefix
        // from them.
        service.appId = "shop";
        service.userId = "98912";
        // A one-part name gets the user id: "alert" gives "app/shop/user/98912/alert". A two-part
        // name such as "public/+" keeps its own first part after "app/shop/user/".
        assertEquals("app/shop/user/98912/alert", service.toAppTopic("alert"));
        assertEquals("app/shop/user/public/+", service.toAppTopic("public/+"));
        // A topic of three parts must throw IllegalArgumentException, and assertTrue(false) fails
        // the test if nothing is thrown.
        try {
            service.toAppTopic("a/b/c");
            assertTrue("a topic of three parts is refused", false);
        } catch (IllegalArgumentException expected) {
        }

        // createdAt 1000000 with ttl 60 gives an expireAt of 1000000 + 60 × 1000 = 1060000, so ttl
        // counts seconds against a createdAt in milliseconds. silent true makes isNotify false.
        // publishId "s/x/7" gives sender "s" and sent id "7". The topic name is the topic with
        // "app/shop/user/" removed.
        BaseMessage message = PushService.parseMessage("app/shop/user/98912/alert",
                "{\"id\":\"m1\",\"createdAt\":1000000,\"ttl\":60,\"content\":\"hi\",\"silent\":true,\"publishId\":\"s/x/7\"}");
        PushMessage push = (PushMessage) message;
        assertEquals("98912/alert", push.getTopicName());
        assertEquals(1060000, push.getExpireAt());
        assertFalse(push.isNotify());
        assertEquals("s", push.getSenderId());
        assertEquals("7", push.getSentId());

        // When the third part of the topic is "delivery", a DeliveryMessage results, and its user
        // id is the last part, "98935".
        BaseMessage delivery = PushService.parseMessage("app/shop/delivery/98912/98935", "ok");
        assertEquals("98935", ((DeliveryMessage) delivery).getUserId());
        assertEquals(AdpPushClient.PUSH_DELIVERY_RECEIVED_INTENT, delivery.getIntentType());

        // A payload that is not JSON still yields a PushMessage instead of throwing: its id is
        // "fixMockUUID" and its body starts with "error: ".
        PushMessage broken = (PushMessage) PushService.parseMessage("app/shop/user/98912/alert", "not json");
        assertEquals("fixMockUUID", broken.getId());
        assertTrue(broken.getBody().startsWith("error: "));
    }

    @Test
    public void publicDefaultIsKeptOnlyWithoutAnotherPublicTopic() {
        // register adds "default", the given topics and "public/default". Both sides are turned
        // into sets so that the order does not matter.
        client().register("98912", new String[]{"alert"});
        assertEquals(new HashSet<>(Arrays.asList("default", "alert", "public/default")),
                new HashSet<>(Arrays.asList(client().getSubscriptions())));
        // Subscribing to another public topic drops "public/default". The new topic is also
        // written to the "topics" string set in the installation preferences.
        client().subscribe("public/sport", null);
        assertEquals(new HashSet<>(Arrays.asList("default", "alert", "public/sport")),
                new HashSet<>(Arrays.asList(client().getSubscriptions())));
        assertTrue(app().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getStringSet("topics", null).contains("public/sport"));
        try {
            // A user id that trims to "null" counts as blank, so register throws.
            client().register(" null ", new String[0]);
            assertTrue("a blank user id is refused", false);
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Implements no interface: the test expects addListener to pass each ConnectionStatus to its
     * public onEvent method, which adds it to the shared list.
     */
    public static final class StatusListener {
        final List<ConnectionStatus> statuses;

        StatusListener(List<ConnectionStatus> statuses) {
            this.statuses = statuses;
        }

        public void onEvent(ConnectionStatus status) {
            statuses.add(status);
        }
    }

    @Test
    public void aFailedSaveRetriesWithBackOffAndASuccessResets() throws Exception {
        final List<ConnectionStatus> statuses = new ArrayList<>();
        client().addListener(new StatusListener(statuses));
        // Set beforehand so the test can see onError clear it.
        client().registering = true;
        SaveInstallationTask task = new SaveInstallationTask(client(), null, null, false);
        // One error clears registering, reports a single DISCONNECTED status and sets failed_tries
        // to 1.
        new SaveInstallationCallback(task).onError(new Exception("server down"));
        assertFalse(client().registering);
        assertEquals(Arrays.asList(ConnectionStatus.DISCONNECTED), statuses);
        assertEquals(1, AdpPushClient.failed_tries);
        // Each call adds one try: 1 + 3 = 4.
        client().retryRegistrationBackoff();
        client().retryRegistrationBackoff();
        client().retryRegistrationBackoff();
        assertEquals(4, AdpPushClient.failed_tries);

        // Success resets the counter to 0 and starts PushService. serveStartedServices runs the
        // started service so that pushService() can return it.
        new SaveInstallationCallback(task).onSuccess();
        assertEquals(0, AdpPushClient.failed_tries);
        serveStartedServices();
        assertEquals(com.lorredex.push.PushService.class, pushService().getClass());
    }

    @Test
    public void inAppMessagesWaitWhileTheAppStarts() throws Exception {
        // The first PushService is created while the app is starting. The in-app message carries
        // createdAt = now so that it has not expired. It is not stored in the dao yet; it sits as
        // one entry in "pendingInAppMsgs".
        PushService service = Robolectric.buildService(PushService.class).create().get();
        PushService.handleMessage(service, "app/citybank/user/98912/alert",
                "{\"id\":\"i1\",\"createdAt\":" + System.currentTimeMillis() + ",\"content\":\"welcome\",\"inApp\":true}");
        settle(100);
        assertTrue(PushApplication.dao.getMessages(null).isEmpty());
        assertEquals(1, app().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getStringSet("pendingInAppMsgs", null).size());

        // Creating the service again moves the pending message into the dao and empties the set.
        Robolectric.buildService(PushService.class).create();
        settle(100);
        assertEquals("welcome", PushApplication.dao.getMessages(null).get(0).getMessage());
        assertTrue(app().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getStringSet("pendingInAppMsgs", null).isEmpty());
    }

    @Test
    public void storedValuesAreEncryptedAndTheInstallationIdIsRead() {
        // as on a device: an ANDROID_ID, and Bouncy Castle serving the PBE cipher
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Bouncy Castle is moved to position 1 so that it serves the PBE cipher the client asks
        // for. The finally block puts it back at the end of the list so that later tests see the
        // usual provider order.
        Provider bc = Security.getProvider("BC");
        Security.removeProvider("BC");
        Security.insertProviderAt(bc, 1);
        try {
            String secret = client().encrypt("09121234567");
            // The encrypted form must not contain the plain digits, and decrypt must return the
            // original text.
            assertFalse(secret.contains("0912"));
            assertEquals("09121234567", client().decrypt(secret));
        } finally {
            Security.removeProvider("BC");
            Security.addProvider(bc);
        }
        // With nothing stored, getInstallationId gives null. The id is then stored as an encrypted
        // JSON array, and getInstallationId decrypts it and reads its first element, "abc".
        // commit() writes at once, so the next read sees the value.
        assertNull(client().getInstallationId());
        app().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("installationId", client().encrypt("[\"abc\"]")).commit();
        assertEquals("abc", client().getInstallationId());
    }
}
