/*
 * Base for the app's Robolectric tests. It keeps one ServiceController per service class in a map:
 * startService fills it, pushService reads it, and destroyService and endProcess empty it. Before
 * each test the push server is started. connect then stores a phone number, opens MainActivity and
 * registers, and waitFor or settle keep turning the main looper and draining queued service
 * intents until a condition holds or the time runs out. After each test, endProcess destroys the
 * services and resets static fields by reflection, so state from one test does not reach the next.
 */
package com.lorredex;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorredex.core.PushApplication;
import com.lorredex.core.activity.MainActivity;
import com.lorredex.push.ConnectionStatus;
import com.lorredex.push.PushMessage;
import com.lorredex.push.PushService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import pushserver.PushServer;
import rest.Installation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the app under Robolectric: it runs the services the app starts, binds
 * them, and turns the main looper while the push server stand-in and the worker threads answer.
 * It also clears the process-wide state that one test leaves behind, as a new process would.
 */
public abstract class Host {
    protected static final String APP_ID = "citybank";
    /**
     * Keyed by service class, so there is one instance per service at a time; a second start of
     * the same class reuses it and only delivers another start command.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    protected ActivityController<MainActivity> main;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Called by startPushServer before each test, which does not keep the returned server; a
     * subclass can override it.
     */
    protected PushServer server() throws Exception {
        return PushServer.start();
    }

    @Before
    public void startPushServer() throws Exception {
        server();
        // as on Android, unbinding does not tell the connection that the service went away
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * Turns the main looper and serves started services until the condition holds.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails the test after twenty seconds of wall time. Each round advances the looper clock
        // by 20 ms, serves queued service starts and checks the condition, then sleeps 20 ms of
        // real time so worker threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            serveStartedServices();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /**
     * Stores the number, opens the main screen and registers as the activation screen does, then
     * waits until the push service is connected and subscribed. Returns the user id.
     */
    protected String connect(String phone) throws Exception {
        // commit writes synchronously, so the number is stored before MainActivity is built on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("phone_no", phone).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The leading zero is replaced by 98: "09121234567" becomes "989121234567". The phone must
        // therefore start with a single digit to drop.
        String userId = "98" + phone.substring(1);
        ((PushApplication) app()).getPushClient().register(userId, new String[]{"alert", "public/+"});
        final SharedPreferences prefs = app().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Being connected is not enough: the wait also needs the subscription flag in the
        // installation preferences to be false, and an absent flag counts as dirty.
        waitFor(() -> pushService() != null && pushService().getStatus() == ConnectionStatus.CONNECTED
                && !prefs.getBoolean("subscriptionDirty", true));
        return userId;
    }

    /**
     * Hands the app a received message, as the push client does once it has parsed one.
     */
    protected void receive(String id, String content, String topic, String data) {
        ((PushApplication) app()).onEventMainThread(PushMessage.fromJson(message(id, content, data), "98912/" + topic));
        // The event may post work to the main looper, so the looper is idled to run it before the
        // test checks the screen.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A message as the push server sends it.
     */
    protected static String message(String id, String content, String data) {
        // content is inserted unescaped, so it must hold no quotes or backslashes. data is raw
        // JSON and is left out entirely when null. createdAt is the current clock time.
        return "{\"id\":\"" + id + "\",\"createdAt\":" + System.currentTimeMillis() + ",\"content\":\"" + content + "\""
                + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    /**
     * Turns the looper for a while, for things that should not happen.
     */
    protected void settle(long millis) throws Exception {
        // Unlike waitFor, there is no condition and no failure: it always runs for the full time,
        // so a test can then assert that something did not happen.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            serveStartedServices();
            Thread.sleep(20);
        }
    }

    protected void serveStartedServices() {
        Intent intent;
        // Each call takes one intent off the shadow application's queue, so the loop starts every
        // service requested so far, each exactly once.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            startService(intent);
        }
    }

    @SuppressWarnings("unchecked")
    protected <S extends Service> S startService(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must name one explicitly;
            // an unknown class name becomes an IllegalArgumentException.
            Class<S> type = (Class<S>) Class.forName(intent.getComponent().getClassName());
            ServiceController<S> controller = (ServiceController<S>) services.get(type);
            // On first start the service is created, and a non-null binder from onBind is
            // registered, so later bindService calls for this class connect to the same instance.
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
                ComponentName name = new ComponentName(app(), type);
                if (controller.get().onBind(intent) != null) {
                    shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), type), name, controller.get().onBind(intent));
                }
                // The service is also added to the ActivityManager's running list, keeping earlier
                // entries, so code that asks whether it is running sees it.
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = name;
                List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(
                        ((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(100));
                running.add(info);
                shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
            }
            // Every start, the first or a repeated one, delivers onStartCommand with this intent,
            // flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Destroys a running service as Android does when it stops one; the next start makes a new one.
     */
    protected void destroyService(Class<? extends Service> type) {
        // Taking the controller out of the map makes the next startService build a new instance.
        // The class must be running here, because remove returns null otherwise.
        services.remove(type).destroy();
    }

    protected PushService pushService() {
        // Null until PushService has been started; connect waits on this.
        ServiceController<? extends Service> controller = services.get(PushService.class);
        return controller == null ? null : (PushService) controller.get();
    }

    @After
    public void endProcess() throws Exception {
        // A destroy that throws is ignored, so one failed service does not stop the rest of the
        // reset.
        for (ServiceController<? extends Service> controller : services.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException ignored) {
                // a service that stopped itself
            }
        }
        services.clear();
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
        // Static fields outlive a test within one JVM. Each one is set back to a starting value:
        // singletons to null, the buffers to new 200-entry ring buffers, the retry counter to 0,
        // and the card adapter's visibility to 8, which is View.GONE.
        setStatic("com.lorredex.push.AdpPushClient", "pushClientInstance", null);
        setStatic("com.lorredex.push.AdpPushClient", "notifs", newRingBuffer());
        setStatic("com.lorredex.push.AdpPushClient", "failed_tries", 0);
        setStatic("com.lorredex.push.ForegroundManager", "instance", null);
        setStatic("com.lorredex.push.PushService", "connection", null);
        setStatic("com.lorredex.push.PushService", "dataCache", newRingBuffer());
        setStatic("de.greenrobot.event.EventBus", "defaultInstance", null);
        setStatic("app.db.MessageDbHelper", "instance", null);
        setStatic("android.support.v4.content.LocalBroadcastManager", "mInstance", null);
        setStatic("com.lorredex.core.activity.BaseActivity", "myPref", null);
        setStatic("adapter.TransactionCardAdapter", "visibility", 8);
        setStatic("adapter.TransactionCardAdapter", "checked", false);
        setStatic("com.lorredex.core.activity.search.SearchResultActivity", "itemData", new ArrayList<>());
        setStatic("com.lorredex.core.activity.transactionMessages.TransactionActivity", "goto_detail", false);
        setStatic("com.lorredex.core.activity.normalMessages.InboxActivity", "goto_detail", false);
        setStatic("com.lorredex.core.activity.transactionMessages.TabBaseActivity", "myPref", null);
    }

    /**
     * RingBuffer is loaded by name and built through its int constructor with capacity 200.
     */
    private static Object newRingBuffer() throws Exception {
        return Class.forName("com.lorredex.push.RingBuffer").getConstructor(int.class).newInstance(200);
    }

    /**
     * setAccessible allows private fields to be set, and the null target works because the fields
     * are static. A missing class or field throws, which fails the teardown.
     */
    private static void setStatic(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }
}
