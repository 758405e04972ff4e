/*
 * Runs a background service that holds one MQTT connection to a push broker, keeps it alive with
 * alarms and a Wi-Fi lock, and turns incoming messages into notifications, broadcasts and
 * event-bus posts. Intents with the actions "START", "KEEP_ALIVE", "RECONNECT" and "RESTART"
 * arrive through onStartCommand and lead to ConnectTask, which loads settings from shared
 * preferences, connects, subscribes and flushes stored offline publishes. Incoming messages flow
 * from MqttConnection.messageArrived into handleMessage, which drops repeated ids, runs embedded
 * commands or holds in-app messages, and otherwise calls dispatchMessage. The connection, the
 * seen-id cache and the screen flag are static and shared across instances. Keep-alive and
 * reconnect alarms are rescheduled on traffic and failure, with reconnects backing off
 * exponentially.
 */
package com.lorredex.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import rest.Installation;

import de.greenrobot.event.EventBus;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushService extends Service {

    /**
     * Single-thread scheduler used only to delay DeviceIdChangeTask, so those tasks run one at a
     * time off the main thread.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    static final String TAG = PushService.class.getSimpleName();

    /**
     * Static, so it outlives a single service instance; onCreate replaces it, and the async tasks,
     * getStatus and subscribeTopics all read it.
     */
    static MqttConnection connection;
    private EventBus eventBus = EventBus.getDefault();
    private boolean useSecure;
    private String host;
    private String port;
    String appId;
    String userId;
    String installationId;
    private String username;
    private String password;
    /**
     * Read by reconnectIfScreenOn and connectionLost; while it is false, neither of them starts a
     * reconnect.
     */
    static boolean screenOn = true;
    /**
     * Holds topic-plus-payload strings for in-app messages that arrive during a fresh start, up to
     * 400 of them; persisted under "pendingInAppMsgs" and drained by deliverPendingInAppMessages
     * on the next onCreate.
     */
    private Collection<String> pendingInAppMessages = new RingBuffer<>(400);
    private BroadcastReceiver screenReceiver;
    private WifiManager wifiManager;
    private AlarmManager alarmManager;
    private WifiManager.WifiLock wifiLock;
    private static boolean energySaverMode = false;
    /**
     * Ids of recently handled messages, up to 200, used by handleMessage to drop repeats; mirrored
     * to the "dataCache" preference and reloaded in onCreate, so duplicates are still caught after
     * a restart.
     */
    private static Collection<String> dataCache = new RingBuffer<>(200);
    private LocalBinder<PushService> binder;
    private NetworkConnectionIntentReceiver networkReceiver;
    /**
     * Set by shutdown so that connectionLost does not start a reconnect during a deliberate
     * teardown.
     */
    private boolean shuttingDown = false;
    /**
     * Current reconnect backoff in milliseconds; doubled by scheduleReconnect and set back to 2000
     * by resetReconnectDelay after a successful connect.
     */
    private long reconnectDelay = 2000;

    static void storeOfflineMessage(PushService service, String topic, String message) {
        //Append message to the offline cache in preferences
        Collection<String> cache = new HashSet<>(50);
        Set<String> tmp = service.getPreferences().getStringSet("offlineCache", null);
        if (tmp != null) {
            cache.addAll(tmp);
        }
        // Each entry is four fields joined by "_:_": the topic, the message, a fixed "1" and
        // "false". publishOfflineMessages accepts only entries that split into exactly four parts,
        // so a message containing the separator is later skipped. Because the cache is a set,
        // storing the same topic and message twice keeps a single entry.
        cache.add(topic + "_:_" + message + "_:_1_:_false");
        // A new HashSet is written instead of modifying the set returned by getStringSet, which
        // SharedPreferences does not allow callers to change.
        service.getPreferences().edit().putStringSet("offlineCache",
                new HashSet<>(Arrays.asList(cache.toArray(new String[cache.size()])))).apply();
    }

    static boolean isNetworkConnected(PushService service) {
        return NetworkUtils.isConnected(service);
    }

    static void reconnectIfScreenOn(PushService service) {
        if (screenOn) {
            service.reconnect();
        }
    }

    /**
     * The three ids must be loaded by loadSettings first. The IllegalStateException thrown here is
     * what ConnectTask treats as a failure not worth retrying. For example, appId "a1", userId
     * "u7" and installationId "i9" give "a1/u7/i9".
     */
    static String getClientId(PushService service) {
        if (service.appId == null) {
            throw new IllegalStateException("appId not set");
        }
        if (service.userId == null) {
            throw new IllegalStateException("userId not set");
        }
        if (service.installationId == null) {
            throw new IllegalStateException("installationId not set");
        }
        return service.appId + '/' + service.userId + '/' + service.installationId;
    }

    static void publishOfflineMessages(final PushService service) {
        //Send offline messages if any
        Collection<String> cache = new HashSet<>(50);
        Set<String> tmp = service.getPreferences().getStringSet("offlineCache", null);
        if (tmp != null) {
            cache.addAll(tmp);
        }

        //Immediately clear offline cache in preferences
        service.getPreferences().edit().putStringSet("offlineCache", new HashSet<String>()).apply();

        //If there are any offline messages, send them now
        for (String each : cache) {
            // The last two fields are never empty, so split keeps all four parts even when the
            // message itself is empty: "t_:__:_1_:_false" gives "t", "", "1", "false".
            String[] spl = each.split("_:_");
            if (spl.length != 4) {
                //Skip malformed offline message
                continue;
            }
            try {
                // Only the topic and message are used; the last two fields are checked only
                // through the part count.
                service.executePublish(spl[0], spl[1], new EmptyCallback(service));
            } catch (Exception e) {
                //Skip offline message that could not be published
            }
        }
    }

    /**
     * Schedules the next keep alive via an ELAPSED_REALTIME_WAKEUP alarm,
     * using an exact alarm on API 19 and above
     */
    static void scheduleKeepAlive(PushService service) {
        short keepAliveSeconds = service.getKeepAliveInterval();
        // The short is widened to int before multiplying: 180 seconds becomes 180000 ms, and even
        // 32767 seconds (32767000 ms) fits in an int.
        final long ALARM_DELAY = keepAliveSeconds * 1000;

        // The same action always produces a matching PendingIntent, so cancelling it first leaves
        // at most one keep-alive alarm pending, and each call pushes that alarm a full interval
        // ahead.
        PendingIntent pendingIntent = service.createServiceIntent("KEEP_ALIVE");

        // Schedule the alarm
        service.alarmManager.cancel(pendingIntent);

        // Before KitKat set() fires at the requested time; from KitKat on set() may be batched and
        // delivered late, so setExact is used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            service.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + ALARM_DELAY, pendingIntent);
        } else {
            service.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ALARM_DELAY, pendingIntent);
        }

        // The lock is acquired only when none is held and stays held until releaseKeepAlive, so
        // repeated rescheduling does not stack acquisitions.
        if (service.wifiLock == null) {
            service.wifiLock = service.wifiManager.
                    createWifiLock(WifiManager.WIFI_MODE_FULL, "PushService");
            service.wifiLock.acquire();
        }
    }

    /**
     * Returns the topics to subscribe and their QoS levels, or an empty array
     * when the stored subscriptions are up to date
     */
    static Object[] getSubscriptions(PushService service) {
        Set<String> topics = service.getPreferences().getStringSet("topics", new HashSet<String>());
        String[] channels = topics.toArray(new String[topics.size()]);
        // The flag defaults to true, so a device that never stored it subscribes;
        // clearSubscriptionDirty sets it to false, after which this returns an empty array.
        if (!service.getPreferences().getBoolean("subscriptionDirty", true)) {
            return new Object[0];
        }
        ArrayList<String> topicList = new ArrayList<>();
        ArrayList<Integer> qosList = new ArrayList<>();
        for (String channel : channels) {
            // Each stored channel is expanded by toAppTopic, so "news" becomes
            // "app/<appId>/user/<userId>/news"; a channel with two or more slashes throws
            // IllegalArgumentException out of this method.
            topicList.add(service.toAppTopic(channel));
            qosList.add(1);
        }
        // The installation id is always subscribed, as a one-segment channel under the user's
        // branch.
        topicList.add(service.toAppTopic(service.installationId));
        qosList.add(1);
        if (AdpPushClient.get().deliveryTopicEnabled()) {
            // The trailing "#" subscribes to every topic under this user's delivery branch; such
            // topics contain "/delivery/", which parseMessage turns into delivery messages.
            topicList.add("app/" + service.appId + "/delivery/" + service.userId + "/#");
            qosList.add(1);
        }
        // Unboxed into a primitive int array for the second return slot; every entry is QoS 1 (at
        // least once).
        int[] qos = new int[qosList.size()];
        Iterator<Integer> iterator = qosList.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            qos[index] = iterator.next();
            index++;
        }
        // Slot 0 holds the String[] of topics and slot 1 the int[] of QoS levels in the same
        // order, so callers must cast by position.
        return new Object[]{topicList.toArray(new String[topicList.size()]), qos};
    }

    static void clearSubscriptionDirty(PushService service) {
        // commit writes synchronously, so the flag is stored before the caller continues.
        service.getPreferences().edit().putBoolean("subscriptionDirty", false).commit();
    }

    static String getBrokerUrl(PushService service) {
        String protocol = "tcp://";
        if (service.useSecure) {
            protocol = "ssl://";
        }
        // Host and port are joined exactly as stored, with nothing inserted between them.
        return protocol + service.host + service.port;
    }

    static long resetReconnectDelay(PushService service) {
        // Returns the value it stores; the next scheduleReconnect doubles it, so the first delay
        // after a reset is 4000 ms.
        service.reconnectDelay = 2000L;
        return 2000L;
    }

    /**
     * Wraps one MqttKeepAliveClient and receives its callbacks. connect replaces the client on
     * every call, and connectionLost, messageArrived and deliveryComplete drive the keep-alive
     * rescheduling and reconnects.
     */
    final class MqttConnection implements MqttCallback {
        MqttKeepAliveClient client;
        /**
         * Set by ConnectTask's constructor before the background work starts and cleared when that
         * work ends, so other connect requests can see that a connect is in progress.
         */
        boolean connecting;
        private boolean mobileNetwork;

        public MqttConnection() {
            try {
                // Create connection spec
                this.mobileNetwork = NetworkUtils.isConnectedMobile(getApplicationContext());
                // Any exception is swallowed and leaves client null, for example getClientId's
                // IllegalStateException when the ids are not loaded yet; isConnected then reports
                // false, and connect builds its own client anyway.
                client = new MqttKeepAliveClient(getBrokerUrl(PushService.this), getClientId(PushService.this), null);
            } catch (Exception e) {
                //Connection initialization error, client stays unset
            }
        }

        public final void disconnectExistingClient() {
            if (client == null) {
                return;
            }

            // Only a connected client gets a forcible disconnect, waiting up to 5000 ms; close
            // runs either way, so a client that never connected is still closed.
            if (client.isConnected()) {
                try {
                    client.disconnectForcibly(5000);
                } catch (Exception e) {
                    //Ignore error in disconnecting forcibly
                }
            }
            try {
                client.close();
            } catch (Exception e) {
                //Ignore error in closing client
            }
        }

        /**
         * Blocks for up to the 30-second connect timeout, so it is called from ConnectTask's
         * background thread.
         */
        public final void connect() throws Exception {
            // Pending alarms and the Wi-Fi lock are cleared first, so a stale keep-alive or
            // scheduled reconnect cannot fire against the client being replaced.
            releaseKeepAlive();
            cancelReconnect();
            // the client built before is closed before it is replaced
            disconnectExistingClient();

            // Create connection spec
            client = new MqttKeepAliveClient(getBrokerUrl(PushService.this), getClientId(PushService.this), null);
            // The callback is attached before connecting, so messages and connection loss on the
            // new client reach this object.
            client.setCallback(this);

            //Connect to MQTT Broker
            MqttConnectOptions options = new MqttConnectOptions();
            options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
            options.setUserName(username);
            options.setPassword(password.toCharArray());
            // Clean session off asks the broker to keep subscriptions and queued QoS 1 messages
            // for this client id between connections, which is why getSubscriptions can skip
            // resubscribing when nothing changed.
            options.setCleanSession(false);
            // The same interval scheduleKeepAlive uses for its alarm, for example 180 seconds on
            // mobile data when no override is stored.
            options.setKeepAliveInterval(getKeepAliveInterval());
            options.setConnectionTimeout(30);
            client.connect(options);
            // Reached only if client.connect did not throw, so the keep-alive alarm and Wi-Fi lock
            // exist only after a successful connection, and only a success resets the backoff.
            scheduleKeepAlive(PushService.this);
            resetReconnectDelay(PushService.this);
        }

        public final boolean isConnected() {
            return client == null ? false : client.isConnected();
        }

        public final boolean isConnecting() {
            return connecting;
        }

        public final void setConnecting(boolean connecting) {
            this.connecting = connecting;
        }

        @Override
        public final void connectionLost(Throwable why) {
            // Called when the connection to the server has been lost.
            connecting = false;
            // Posted before any reconnect, so listeners see DISCONNECTED and then CONNECTING from
            // ConnectTask.
            eventBus.post(ConnectionStatus.DISCONNECTED);

            releaseKeepAlive();
            // Get network back only if wasn't a manual shutdown
            if (isNetworkConnected(PushService.this) && isScreenOn() && !shuttingDown) {
                // Reconnects only when the network is up, the screen is on and no shutdown has
                // begun; otherwise the connection stays down until another start intent arrives.
                reconnect();
            }
        }

        @Override
        public final void messageArrived(String topic, MqttMessage msg) throws Exception {
            // Called when a message arrives from the server that matches any
            // subscription made by the client
            scheduleKeepAlive(PushService.this);
            // The payload bytes are decoded with the platform default charset; incoming traffic
            // has already pushed the keep-alive alarm one interval further out.
            handleMessage(PushService.this, topic, new String(msg.getPayload()));
        }

        @Override
        public final void deliveryComplete(IMqttDeliveryToken mqttDeliveryToken) {
            // Completed delivery of an outgoing publish also counts as traffic and delays the next
            // keep-alive.
            scheduleKeepAlive(PushService.this);
            try {
                mqttDeliveryToken.getMessage();
            } catch (MqttException ignored) {
                //Ignored
            }
        }
    }

    /**
     * Returns the service through a weak reference, so a bound client holding the binder does not
     * keep a destroyed service reachable; close drops the reference during shutdown.
     */
    public final class LocalBinder<S> extends Binder {
        private WeakReference<S> serviceRef;

        public LocalBinder(S service) {
            this.serviceRef = new WeakReference<>(service);
        }

        public final S getService() {
            return serviceRef.get();
        }

        public final void close() {
            this.serviceRef = null;
        }

    }

    /**
     * Runs sendKeepAlive on the AsyncTask background thread because it does network I/O;
     * onStartCommand starts it only while connected.
     */
    public final class KeepAliveTask extends AsyncTask<Integer, String, Integer> {

        /**
         * Sends a keep alive to the broker and schedules the next one.
         */
        protected final Integer doInBackground(Integer... args) {
            // A null client means the client could not be created, so nothing is sent and no new
            // alarm is set, which ends the keep-alive chain.
            if (connection.client == null) {
                return 0;
            }
            connection.client.sendKeepAlive();
            // Each KEEP_ALIVE intent schedules the next one, which keeps the alarm chain going.
            scheduleKeepAlive(PushService.this);
            return 0;
        }
    }

    public final class ConnectTask extends AsyncTask<Integer, String, Integer> {
        /**
         * The constructor runs on the caller's thread before execute, so the connecting flag and
         * the CONNECTING event are set synchronously and an immediate isConnecting check already
         * sees them.
         */
        public ConnectTask() {
            if (connection != null) {
                // When a connect is already in progress, no event is posted here, but
                // doInBackground still runs if the task is executed, as RESTART does.
                if (connection.connecting) {
                    // Already connecting, don't connect again
                } else {
                    eventBus.post(ConnectionStatus.CONNECTING);
                    connection.setConnecting(true);
                }
            }
        }

        protected final Integer doInBackground(Integer... args) {
            try {
                //refresh connectionParams
                loadSettings();

                // Settings are reloaded just before this, so a changed host or credentials apply
                // to this attempt; the steps below run only if the connect succeeded.
                connection.connect();

                eventBus.post(ConnectionStatus.CONNECTED);

                subscribeTopics(PushService.this);

                publishOfflineMessages(PushService.this);

            } catch (Exception e) {
                if (isNetworkConnected(PushService.this)) {
                    // Without network no retry is scheduled. An IllegalStateException, such as
                    // getClientId's missing-id error, cannot be fixed by retrying, so it schedules
                    // nothing either.
                    if (!(e instanceof IllegalStateException)) {
                        scheduleReconnect();
                    }
                }
            }
            // Runs after both success and failure, so the connecting flag never stays stuck true.
            connection.setConnecting(false);
            return 0;
        }
    }

    static void subscribeTopics(final PushService service) {
        // Locks on the class, the same monitor getStatus uses; SubscribeTask does the subscribing
        // asynchronously.
        synchronized (PushService.class) {
            if (connection != null && connection.client != null) {
                new SubscribeTask(service).execute(null, null, null);
            }
        }
    }

    static boolean isDataCached(String id) {
        return dataCache.contains(id);
    }

    static void handleMessage(PushService service, String topic, String message) {
        // Parsing is outside the try, so an exception from parseMessage, such as a delivery topic
        // with fewer than five segments, propagates to messageArrived.
        BaseMessage basicMsg = parseMessage(topic, message);
        try {
            boolean shouldDeliver;
            String msgId = basicMsg.getId();
            if (dataCache.contains(msgId)) {
                shouldDeliver = false;
            } else {
                // A new id is stored right away, so a redelivery after a restart is also
                // recognized; delivery also depends on add reporting success.
                shouldDeliver = dataCache.add(msgId);
                service.getPreferences().edit()
                        .putStringSet("dataCache",
                                new HashSet<>(Arrays.asList(dataCache.toArray(new String[dataCache.size()]))))
                        .apply();
            }

            if (shouldDeliver) {
                //Handle Push Commands
                PushMessage pushMsg;
                if (basicMsg instanceof PushMessage) {
                    pushMsg = (PushMessage) basicMsg;
                    // A data field with this key marks the message as a command. Commands are
                    // executed here and then return, so they never reach dispatchMessage.
                    if (pushMsg.getData() != null && pushMsg.getData().optString("chabokCmd", null) != null) {
                        // Split on single spaces, so "echo u9 hi" gives three tokens.
                        String[] cmdArray = pushMsg.getData().optString("chabokCmd", "").split(" ");
                        String cmd = cmdArray[0];
                        switch (cmd.toLowerCase()) {
                            case "echo":
                                String sendTo = service.userId;
                                String text = "Please enter a text";
                                // Only exactly three tokens override the target and text; "echo u9
                                // hello world" has four, so it falls back to the own user and the
                                // default text.
                                if (cmdArray.length == 3) {
                                    sendTo = cmdArray[1];
                                    text = cmdArray[2];
                                }
                                try {
                                    PushMessage newMsg = new PushMessage();
                                    newMsg.setId("push-command-" + System.currentTimeMillis());
                                    newMsg.setCreatedAt(System.currentTimeMillis());
                                    newMsg.setBody(text);
                                    // publish turns the topic "<sendTo>/default" into
                                    // "app/<appId>/publish/<sendTo>/default".
                                    newMsg.setTopicName(sendTo + "/default");
                                    service.publish(newMsg, new EmptyCallback(service));
                                } catch (Exception e) {
                                    Log.e(TAG, "Error in echo command ", e);
                                }
                                break;

                            case "set-ka-data":
                                if (cmdArray.length > 1) {
                                    // Short.valueOf throws NumberFormatException on non-numbers
                                    // and on values above 32767; the outer catch swallows it and
                                    // nothing is stored.
                                    short seconds = Short.valueOf(cmdArray[1]);
                                    // A positive value stores a custom interval; zero or a
                                    // negative value removes the key, so getKeepAliveInterval
                                    // falls back to 180 seconds.
                                    if (seconds > 0) {
                                        service.getPreferences().edit().putInt("ka-data", seconds).commit();
                                    } else {
                                        service.getPreferences().edit().remove("ka-data").commit();
                                    }
                                }
                                break;

                            case "set-ka-wifi":
                                if (cmdArray.length > 1) {
                                    short seconds = Short.valueOf(cmdArray[1]);
                                    // Same rule as for mobile data, with a fallback of 300 seconds
                                    // once the key is removed.
                                    if (seconds > 0) {
                                        service.getPreferences().edit().putInt("ka-wifi", seconds).commit();
                                    } else {
                                        service.getPreferences().edit().remove("ka-wifi").commit();
                                    }
                                }
                                break;
                        }
                        // Also reached for unknown commands, which are dropped without effect.
                        return;
                    }
                    // Drops messages whose positive expiry time has passed, and those whose body
                    // starts with a fixed marker; the id is already cached, so a redelivery is
                    // dropped too.
                    if ((pushMsg.getExpireAt() > 0 && pushMsg.getExpireAt() < System.currentTimeMillis())
                            || pushMsg.getBody().startsWith("BIBB"))
                        return;


                    // During a fresh start, in-app messages are held and persisted instead of
                    // dispatched, and deliverPendingInAppMessages replays them in the next
                    // onCreate.
                    if (pushMsg.isInApp() && AdpPushClient.get().isFreshStart()) {
                        // Joined with the same separator that deliverPendingInAppMessages splits
                        // on; the buffer is rewritten in full with commit on each add.
                        service.pendingInAppMessages.add(topic + "_BAHDRPA_" + message);
                        service.getPreferences().edit().putStringSet("pendingInAppMsgs",
                                new HashSet<>(Arrays.asList(service.pendingInAppMessages
                                        .toArray(new String[service.pendingInAppMessages.size()])))).commit();
                        return;
                    }
                }
                // Reached by delivery messages and by push messages that are neither commands,
                // expired, marked nor held.
                service.dispatchMessage(basicMsg, message);
            } else {
                //Ignore duplicate message
            }
        } catch (Exception ignored) {
            //Ignore exception in handling messages
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.shuttingDown = false;
        this.wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        this.alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Clears any keep-alive alarm, Wi-Fi lock or pending reconnect left by an earlier instance
        // before loading settings.
        this.releaseKeepAlive();
        this.cancelReconnect();
        this.loadSettings();

        // Restores the seen-id cache so duplicates from before a restart are still dropped.
        Set<String> cache = getPreferences().getStringSet("dataCache", null);
        if (cache != null) {
            dataCache.addAll(cache);
        }
        // Registration lets the onEvent methods receive posts; shutdown unregisters again.
        this.eventBus.register(this);
        this.binder = new LocalBinder<>(this);

        if (this.networkReceiver == null) {
            this.networkReceiver = new NetworkConnectionIntentReceiver(this,
                    new ConnectivityReceiver(this));
        }

        // The screen receiver is registered at runtime for both on and off actions.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.screenReceiver = new ScreenStateReceiver(this);
        this.registerReceiver(screenReceiver, filter);
        // A connection left by a destroyed service still belongs to it, so each service makes its
        // own.
        this.connection = new MqttConnection();

        // Replays in-app messages persisted by handleMessage during an earlier fresh start, then
        // clears the stored set.
        deliverPendingInAppMessages();
    }

    /**
     * Start the PushService and performs action
     *
     * @param context Context to connect service and activity
     * @param action  Intent action to perform
     */
    public static void performAction(Context context, String action) {
        // An explicit intent to this class carrying the action that onStartCommand switches on.
        Intent pushIntent = new Intent(context, PushService.class);
        pushIntent.setAction(action);
        context.startService(pushIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts a sticky service, and it is treated like
        // "START".
        if (intent == null || intent.getAction() == null) {
            connectIfNeeded();
        } else {
            switch (intent.getAction()) {
                case "START":
                    connectIfNeeded();
                    break;

                case "KEEP_ALIVE":
                    // Only a live connection gets a keep-alive; otherwise the alarm chain stops
                    // until the next connect schedules it again.
                    if (connection.isConnected()) {
                        new KeepAliveTask().execute(0);
                    }
                    break;

                case "RECONNECT":
                    reconnect();
                    break;

                case "RESTART":
                    if (NetworkUtils.isConnected(this)) {
                        // Unlike START, RESTART tears down any current or in-progress client and
                        // always starts a new connect while the network is up.
                        if (connection != null && (connection.isConnecting() || connection.isConnected())) {
                            connection.disconnectExistingClient();
                        }
                        new ConnectTask().execute(0);
                    }
                    break;

                default:
                    //Unrecognized action
                    break;
            }
        }
        // Decided on every call, so the restart policy follows the client's current setting.
        return AdpPushClient.get().shouldBeSticky() ? Service.START_STICKY : Service.START_NOT_STICKY;
    }

    final void connectIfNeeded() {
        if (NetworkUtils.isConnected(this)) {
            if (connection != null) {
                if (connection.isConnecting() || connection.isConnected()) {
                    return;
                }
            }

            new ConnectTask().execute(0);
        }
    }

    private PendingIntent createServiceIntent(String action) {
        Intent intent = new Intent();
        intent.setClass(this, PushService.class);
        intent.setAction(action);
        // Request code 0 and no flags: an equal intent with the same action matches the
        // PendingIntent created earlier, which is what lets cancel remove an alarm set before.
        return PendingIntent.getService(this, 0, intent, 0);
    }

    private void releaseKeepAlive() {
        alarmManager.cancel(createServiceIntent("KEEP_ALIVE"));
        if (wifiLock != null) {
            try {
                this.wifiLock.release();
            } catch (Exception ignored) {
                //Ignore wifiLock release error
            }
            // Cleared so that scheduleKeepAlive acquires a new lock next time.
            this.wifiLock = null;
        }
    }

    /**
     * Schedules a reconnect via a PendingIntent to the PushService
     */
    public void scheduleReconnect() {
        // Example: 2000 becomes 4000, then 8000, 16000, 32000, 64000 and 120000 (capped); the call
        // after that resets to 2000 and doubles to 4000 again.
        if (reconnectDelay >= 120000) reconnectDelay = 2000L;
        this.reconnectDelay = Math.min(reconnectDelay * 2, 120000);
        PendingIntent pendingIntent = createServiceIntent("RECONNECT");
        alarmManager.cancel(pendingIntent);
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + reconnectDelay, pendingIntent);
    }

    public void cancelReconnect() {
        this.alarmManager.cancel(createServiceIntent("RECONNECT"));
    }

    final void reconnect() {
        if (NetworkUtils.isConnected(this)) {
            // A connect is started only with network and when no client is connected or
            // connecting, so repeated reconnect intents do not overlap.
            if (connection != null && (connection.isConnected() || connection.isConnecting())) {
                // Already connected or connecting, don't reconnect
            } else {
                new ConnectTask().execute(0);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the task shuts the service down; the same sequence runs from onLowMemory and
        // onDestroy.
        shutdown();
        AdpPushClient.get().dismiss();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        shutdown();
        AdpPushClient.get().dismiss();
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // Only forwards to the superclass; the connection is left as it is.
        super.onTrimMemory(level);
    }

    @Override
    public void onDestroy() {
        shutdown();
        AdpPushClient.get().dismiss();
        super.onDestroy();
    }

    private void shutdown() {
        // Set first so the connectionLost fired by the disconnect below does not start a
        // reconnect.
        this.shuttingDown = true;
        if (this.connection != null) {
            this.connection.disconnectExistingClient();
        }
        this.cancelReconnect();
        this.releaseKeepAlive();
        if (AdpPushClient.get().shouldBeSticky()) {
            Intent service = new Intent(getApplicationContext(), getClass());
            service.setPackage(getPackageName());
            // Request code 1 with FLAG_ONE_SHOT and an intent without an action, so the restart
            // reaches onStartCommand as a plain connect.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, service, PendingIntent.FLAG_ONE_SHOT);
            // ELAPSED_REALTIME does not wake the device, so the restart fires 10 seconds later or
            // at the next wake-up after that.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 10000, pendingIntent);
        }
        stopSelf();
        if (this.networkReceiver != null) {
            this.networkReceiver.unregister();
            this.networkReceiver = null;
        }
        // The null checks let a second shutdown, such as onTaskRemoved followed by onDestroy, skip
        // the receivers already removed.
        if (this.screenReceiver != null) {
            this.unregisterReceiver(this.screenReceiver);
            this.screenReceiver = null;
        }
        if (this.binder != null) {
            this.binder.close();
            this.binder = null;
        }
        eventBus.unregister(this);
    }

    public ConnectionStatus getStatus() {
        synchronized (PushService.class) {
            ConnectionStatus status;
            // Connected is checked before connecting, so a client that is already connected while
            // the flag is still set reports CONNECTED.
            if (this.connection == null) {
                status = ConnectionStatus.NOT_INITIALIZED;
            } else if (this.connection.isConnected()) {
                status = ConnectionStatus.CONNECTED;
            } else if (this.connection.isConnecting()) {
                status = ConnectionStatus.CONNECTING;
            } else {
                status = ConnectionStatus.DISCONNECTED;
            }
            return status;
        }
    }

    public void onEvent(String action) {
    }


    public void onEvent(DeviceEvent deviceEvent) {
        switch (deviceEvent) {
            case DeviceIdChange:
                // Runs DeviceIdChangeTask one second later on the shared scheduler thread.
                scheduler.schedule(new DeviceIdChangeTask(this), 1, TimeUnit.SECONDS);
                break;
        }
    }

    public void onEvent(ServiceAction action) {
        synchronized (PushService.class) {
            // Service actions need no handling here
        }
    }

    private void deliverPendingInAppMessages() {
        Set<String> pendingMsgs = getPreferences().getStringSet("pendingInAppMsgs", null);
        if (pendingMsgs != null) {
            for (String each : pendingMsgs) {
                try {
                    // spl[0] is the topic and spl[1] the payload; an entry without the separator
                    // throws ArrayIndexOutOfBoundsException, which is caught, and the entry is
                    // skipped.
                    String[] spl = each.split("_BAHDRPA_");
                    BaseMessage baseMsg = parseMessage(spl[0], spl[1]);
                    dispatchMessage(baseMsg, spl[1]);
                } catch (Exception ignored) {
                    //Ignore parsing exception in pending in-app messages
                }
            }
            // After the replay, the buffer is replaced and an empty set is stored with commit, so
            // the same messages are not replayed twice.
            pendingInAppMessages = new RingBuffer<>(400);
            getPreferences().edit().putStringSet("pendingInAppMsgs",
                    new HashSet<>(Arrays.asList(pendingInAppMessages
                            .toArray(new String[pendingInAppMessages.size()])))).commit();
        }
    }

    static boolean isScreenOn() {
        return screenOn;
    }

    private void loadSettings() {
        AdpPushClient client = AdpPushClient.get();
        this.installationId = client.getInstallationId();
        // Ids and credentials are stored encrypted and decrypted through the client, while host,
        // port and flags are read as plain values; useSecure defaults to true, which selects ssl.
        this.userId = client.decrypt(getPreferences().getString("userId", null));
        this.appId = client.decrypt(getPreferences().getString("applicationId", null));
        this.username = client.decrypt(getPreferences().getString("username", null));
        this.password = client.decrypt(getPreferences().getString("password", null));
        this.host = getPreferences().getString("host", null);
        this.port = getPreferences().getString("port", null);
        this.useSecure = getPreferences().getBoolean("useSecure", true);
        energySaverMode = getPreferences().getBoolean("energySaverMode", false);

        this.getKeepAliveInterval();
    }

    private short getKeepAliveInterval() {
        short keepAliveSeconds;
        // The network type is checked on each call, so the interval follows the current
        // connection: 180 seconds on mobile data and 300 otherwise unless overridden.
        if (NetworkUtils.isConnectedMobile(getApplicationContext())) {
            // The stored int is cast to short, so only values within the short range keep their
            // meaning.
            keepAliveSeconds = (short) getPreferences().getInt("ka-data", 0);
            if (keepAliveSeconds == 0) keepAliveSeconds = 3 * 60; //3 minutes
        } else {
            keepAliveSeconds = (short) getPreferences().getInt("ka-wifi", 0);
            if (keepAliveSeconds == 0) keepAliveSeconds = 5 * 60; //5 minutes
        }
        return keepAliveSeconds;
    }

    static BaseMessage parseMessage(String topic, String payload) {
        BaseMessage baseMessage;

        //Check is delivery message
        if (topic.contains("/delivery/")) {
            // Any topic containing "/delivery/" becomes a DeliveryMessage carrying the topic's
            // fifth segment.
            baseMessage = new DeliveryMessage(getUserIdFromTopic(topic), payload);
            baseMessage.setTopicName(topic);
        } else {
            //Message is PushMessage, parse Json and return
            try {
                // The channel is the fourth and fifth segments, for example "app/A/user/U/news"
                // gives "U/news".
                baseMessage = PushMessage.fromJson(payload, getChannelFromTopic(topic));
            } catch (Throwable th) {
                String error = "error: " + th.getMessage() + " on received data " + payload;
                baseMessage = new PushMessage();
                baseMessage.setTopicName(getChannelFromTopic(topic));
                // Every message that fails to parse gets this same id, so handleMessage's
                // duplicate check lets only the first of them through while that id stays cached.
                baseMessage.setId("fixMockUUID");
                ((PushMessage) baseMessage).setBody(error);
                ((PushMessage) baseMessage).setCreatedAt(System.currentTimeMillis());
            }
        }
        return baseMessage;
    }

    private void dispatchMessage(BaseMessage baseMessage, String message) {
        //Dispatch message if needed
        if (baseMessage instanceof PushMessage) {

            // A notification is shown only when the message is flagged for it; the broadcast below
            // is sent either way.
            if (((PushMessage) baseMessage).isNotify()) {
                AdpPushClient.get().notifyNewMessage((PushMessage) baseMessage);
            }

            // Outside the foreground the stored badge is incremented, for example 4 becomes 5,
            // then posted on the bus and applied to the launcher icon.
            if (!AdpPushClient.get().isForeground()) {
                int badge = getPreferences().getInt("androidBadge", 0);
                int newBadge = badge + 1;
                getPreferences().edit().putInt("androidBadge", newBadge).apply();
                //post badge update
                eventBus.post(new BadgeUpdate(newBadge));
                ShortcutBadger.applyCount(getApplicationContext(), newBadge);
            }

            Intent intent = new Intent();
            intent.setAction(baseMessage.getIntentType());
            // The intent carries the package name as a category, so only receivers whose filter
            // includes that category match it.
            intent.addCategory(getApplicationContext().getPackageName());
            intent.putExtra(AdpPushClient.PUSH_MSG_RECEIVED_TOPIC, baseMessage.getTopicName());
            intent.putExtra(AdpPushClient.PUSH_MSG_RECEIVED_MSG, message);

            sendBroadcast(intent);
        }

        // Posted for any message type with a subscriber, which includes delivery messages that
        // skip the block above.
        if (eventBus.hasSubscriberForEvent(baseMessage.getClass())) {
            eventBus.post(baseMessage);
        }
    }

    final String toAppTopic(String topic) {
        // Two segments are a user-qualified channel ("u9/news" gives "app/<appId>/user/u9/news"),
        // one segment is prefixed with the own user id, and anything else throws.
        String[] spl = topic.split("/");
        if (spl.length == 2)
            return "app/" + appId + "/user/" + topic;
        else if (spl.length == 1)
            return "app/" + appId + "/user/" + this.userId + "/" + topic;
        else
            throw new IllegalArgumentException("Invalid Channel Name " + topic);
    }

    private static String getUserIdFromTopic(String topic) {
        // Returns the fifth slash-separated segment; a topic with fewer segments throws
        // ArrayIndexOutOfBoundsException.
        return topic.split("/")[4];
    }

    private static String getChannelFromTopic(String topic) {
        String[] spl = topic.split("/");
        return spl[3] + "/" + spl[4];
    }

    public void publish(PushMessage message, Callback<Boolean> callback) throws Exception {
        String topic = message.getTopicName();
        // A topic "u9/default" is published to "app/<appId>/publish/u9/default".
        publishRaw("app/" + appId + "/publish/" + topic, message.toJson(), callback);
    }

    private void executePublish(String topic, String message, Callback<Boolean> callback) throws Exception {
        // Without a connection the callback fails at once and nothing is queued.
        if (connection == null) {
            callback.onFailure(new IllegalStateException("Connection Not Ready"));
        } else {
            new PublishTask(this, topic, message, callback).execute(null, null, null);
        }
    }

    final void publishRaw(String topic, String message, Callback<Boolean> callback) {
        try {
            // The caller's callback is wrapped in a RetryCallback that carries the topic and
            // message, so the outcome is handled with the original data at hand.
            RetryCallback retryCallback = new RetryCallback(this, callback, topic, message);
            executePublish(topic, message, retryCallback);
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    public static boolean isRunning(Context context) {
        // Integer.MAX_VALUE asks for every running service, and the match is by this class's full
        // name.
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (PushService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    final SharedPreferences getPreferences() {
        // Every preference in this class comes from this one private file, named by Installation.
        return getApplicationContext().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null after shutdown has closed and cleared the binder.
        return binder;
    }
}
