/*
 * Runs a single shared push client that keeps app credentials and settings in one private
 * preferences file, builds a REST adapter for the installation API, and drives device
 * registration, topic subscriptions, verification codes and notifications. init builds the only
 * instance, which validates and stores the app ID, sender ID, username and password (encrypted)
 * and restores saved topics, notification settings and already-notified message IDs; get returns
 * that instance and throws until init has run. Registration runs from _register through doRegister
 * to a runnable on a single-thread scheduler, and failed attempts retry with exponential backoff.
 * Publishing, subscribing, status and duplicate-message checks each bind to PushService with a
 * connection object that does the work once bound. Device tokens and GCM intents arrive as
 * EventBus events through the onEvent methods.
 */
package com.lorredex.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.CheckBox;

import com.lorredex.push.service.RegistrationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.greenrobot.event.EventBus;
import me.leolin.shortcutbadger.ShortcutBadger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdpPushClient {
	public static final String SDK_VERSION = "2.6.3";
	public static final String APPLICATION_LAUNCH = "AppLaunched";
	public static final String APPLICATION_LAUNCH_TS = "AppLaunchTs";
	public static final String ACTIVITY_KEY = "MainActivityClassName";
	public static final String PUSH_MSG_RECEIVED_INTENT = "com.lorredex.push.client.MSGRECEIVE";
	public static final String PUSH_MSG_RECEIVED_MSG = "com.lorredex.push.client.MSGRECVD_MSGBODY";
	public static final String PUSH_MSG_RECEIVED_TOPIC = "com.lorredex.push.client.MSGRECVD_TOPIC";
	public static final String PUSH_DELIVERY_RECEIVED_INTENT = "com.lorredex.push.client.DLVRECEIVE";
	public static final int PUSH_NOTIFICATION_UPDATE = 2;

	public static final String TAG = AdpPushClient.class.getName();
	/**
	 * Static, so the sticky choice from setSticky applies to the whole process, not only to one
	 * instance.
	 */
	private static boolean FORCE_STICKY = false;
	public static String packageName;

	/**
	 * Static count of consecutive registration failures; _register resets it to 0 and
	 * retryRegistrationBackoff raises it before each retry is scheduled.
	 */
	static int failed_tries = 0;
	/**
	 * Static store of message IDs that already produced a notification, created with 200 as its
	 * constructor argument; it is refilled from the "notifs" preference in validateAndPopulate and
	 * written back in addNotifiedMessage.
	 */
	private static Collection<String> notifs = new RingBuffer<String>(200);
	private static final int TOTAL_RETRIES = 3;
	/**
	 * One background thread for all delayed registration work, so register and retry runnables run
	 * one after another and never in parallel.
	 */
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	private static AdpPushClient pushClientInstance = null;
	private Class activityClass;
	/**
	 * Set from updateRegistration's isFetcher argument when a registration refresh starts.
	 */
	boolean restartServiceState = false;
	boolean isFreshStart = false;
	boolean registeredOnce = false;
	/**
	 * doRegister skips scheduling while this is true.
	 */
	boolean registering = false;
	Activity currentActivity;
	/**
	 * Event Bus
	 */
	EventBus eventBus = EventBus.getDefault();
	private HashMap<String, Object> userInfo = new HashMap<String, Object>();
	/**
	 * Handlers added through addNotificationHandler; they can pick the activity a notification
	 * opens and can veto or change how it is built.
	 */
	Set<NotificationHandler> handlers = new HashSet<NotificationHandler>();
	private Context context;
	private String apiKey;
	private String appId;
	private String senderId;
	private String userId;
	private JSONObject notificationSettings;
	private rest.ApiAdapter adapter;
	/**
	 * Starts as {"default"} and is replaced by the saved "topics" set in validateAndPopulate;
	 * every subscribe, unsubscribe and register rewrites both this array and the preference.
	 */
	private String[] topics = new String[] { "default" };
	/**
	 * Defaults to true, so initializeAdapter builds the https URL with an app-specific subdomain
	 * unless setSecure(false) is called.
	 */
	private boolean useSecure = true;
	private boolean useDev = false;
	/**
	 * -1 means no icon was set, and the getters then fall back to the application icon.
	 */
	private int notificationIcon = -1;
	private int notificationIconSilhouette = -1;
	ForegroundManager foreground;
	/**
	 * Runs once, from init. validateAndPopulate must come before initializeAdapter because the
	 * adapter URL is built from appId, which is only set there.
	 */
	private AdpPushClient(Context context, Class activityClass, String appIdWithSender, String apiKey,
						  String username, String password) {
		Log.i(TAG, "Creating a new AdpPushClient instance");
		try {
			// Loads and initializes the AsyncTask class on the constructing thread; a failure here
			// is ignored and construction goes on.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
		isFreshStart = true;
		validateAndPopulate(context, activityClass, appIdWithSender, apiKey, username, password);
		eventBus.register(this);
		foreground = ForegroundManager.get(getApplicationContext());
		foreground.addListener(new AppForegroundListener(this));
		try {
			// If the context is not an Application, the cast throws, the exception is swallowed,
			// and activity lifecycle tracking is not set up.
			Application app = ((Application) context);
			app.registerActivityLifecycleCallbacks(new ActivityTracker(this));
		} catch (Exception ignore) {
		}
		initializeAdapter();
	}
	/**
	 * Double-checked locking: only the first call builds the client, and later calls return that
	 * same instance while ignoring their arguments.
	 */
	public static AdpPushClient init(Context context, Class activityClass,
									 String appIdWithSender, String apiKey, String username,
									 String password) {
		if (pushClientInstance == null) {
			synchronized (AdpPushClient.class) {
				if (pushClientInstance == null) {
					packageName = context.getPackageName();
					pushClientInstance = new AdpPushClient(context,
							activityClass, appIdWithSender, apiKey,
							username, password);
				}
			}
		}
		return pushClientInstance;
	}
	/**
	 * Throws IllegalStateException until init has built the instance.
	 */
	public static synchronized AdpPushClient get() {
		if (pushClientInstance == null) {
			throw new IllegalStateException(
					"AdpPushClient not initialized yet, "
							+ "please first call AdpPushClient.get with parameters");
		}
		return pushClientInstance;
	}
	private void initializeAdapter() {
		String url = "http://" + PushConstants.serverHost + ":80/api/";
		String newSrvHost = PushConstants.serverHost;
		String port = ":1880";
		if (useSecure) {
			// app-specific subdomain, except for the shared demo apps
			String subdomain = "";
			if (!appId.equalsIgnoreCase("chabok-demo")
					&& !appId.equalsIgnoreCase("adp-nms-push") && !appId.equalsIgnoreCase("chabok-demo")) {
				// split("-demo")[0] keeps only the text before the first "-demo", so "acme-demo"
				// and "acme" both give the subdomain "acme.".
				subdomain = appId.split("-demo")[0] + ".";
			}
			url = "https://" + subdomain + PushConstants.serverHost + ":443/api/";
			newSrvHost = subdomain + PushConstants.serverHost;
			port = ":4443";
		}
		if (useDev) {
			url = "http://sandbox.push.example:80/api/";
			newSrvHost = "sandbox.push.example";
			port = ":1880";
		}
		if (useDev && useSecure) {
			url = "https://sandbox.push.example:443/api/";
			newSrvHost = "sandbox.push.example";
			port = ":4443";
		}
		getSharedPreferences().edit()
				.putString("host", newSrvHost)
				.putString("port", port)
				.putBoolean("useSecure", useSecure)
				.putBoolean("useDev", useDev).commit();
		adapter = new rest.ApiAdapter(getApplicationContext(), url);
		adapter.setAccessToken(apiKey);
	}
	/**
	 * Each null check throws IllegalArgumentException, but the values checked before it have
	 * already been saved. If password is null, for example, the activity class name and the
	 * encrypted username are stored before the exception.
	 */
	private void validateAndPopulate(Context context, Class activityClass,
									 String appIdWithSender, String apiKey, String username, String password) {
		if (context == null) {
			throw new IllegalArgumentException("No Context passed, "
					+ "PushClient needs your application context");
		}
		this.context = context;
		if (activityClass == null) {
			throw new IllegalArgumentException("No Handler Activity Class"
					+ " passed, PushClient needs a work on a activity");
		}
		this.activityClass = activityClass;
		getSharedPreferences().edit()
				.putString(ACTIVITY_KEY, getActivityClass().getName()).apply();
		if (username == null) {
			throw new IllegalArgumentException("Please provide your username");
		}
		getSharedPreferences().edit()
				.putString("username", encrypt(username))
				.apply();

		if (password == null) {
			throw new IllegalArgumentException("Please provide your password");
		}
		getSharedPreferences().edit()
				.putString("password", encrypt(password))
				.apply();

		if (appIdWithSender == null) {
			throw new IllegalArgumentException("Pleas provide your application ID");
		}
		// The ID must hold exactly one slash: "myapp/12345" gives appId "myapp" and senderId
		// "12345", while "a/b/c" or "myapp/" (whose empty trailing part split drops) throw.
		String[] segments = appIdWithSender.split("/");
		if (segments.length != 2) {
			throw new IllegalArgumentException("Application ID should be in `app-name/number` format");
		}
		appId = segments[0];
		this.apiKey = apiKey;
		senderId = segments[1];
		getSharedPreferences().edit()
				.putString("applicationId", encrypt(appId)).apply();
		getSharedPreferences().edit()
				.putString("senderId", encrypt(senderId))
				.apply();
		// The saved topic set wins over the default {"default"}; the default applies only when
		// nothing has been saved yet.
		Set<String> topicsSet = getSharedPreferences().getStringSet(
				"topics", new HashSet<String>(Arrays
						.asList(topics)));
		topics = topicsSet
				.toArray(new String[topicsSet.size()]);
		String nofJson = getSharedPreferences().getString(
				"notificationSettings", null);
		// If the saved settings JSON cannot be parsed, notificationSettings stays null, as if
		// nothing had been saved.
		if (nofJson != null) {
			try {
				notificationSettings = new JSONObject(nofJson);
			} catch (JSONException e) {
				e.getMessage();
			}
		}
		Set<String> notifList = getSharedPreferences().getStringSet(
				"notifs", null);
		// Adds to the static collection rather than replacing it, so IDs already in memory are
		// kept.
		if (notifList != null) {
			notifs.addAll(notifList);
		}
	}
	/**
	 * EventBus delivers IntentHolder events here because the method is named onEvent and takes
	 * that type. A message that arrives while the app is in the foreground is only logged. In the
	 * background, the message ID is checked against the service, and IntentCheckCallback gets the
	 * answer.
	 */
	public void onEvent(IntentHolder intentHolder) {
		Log.w(TAG, "New GCM message (foreground:" + isForeground() + "): "
				+ intentHolder.getIntent().getExtras());
		if (isForeground()) {
			Log.w(TAG,
					"How is this happening...!? we are in foreground,"
							+ " so ignore GCM message");
		} else {
			String messageId = intentHolder.getIntent().getExtras()
					.getString("messageId");
			isReceivedMessage(messageId, new IntentCheckCallback(this, intentHolder));

		}
	}
	/**
	 * This and the other publish, emit, query and subscribe methods bind with flags 0, without
	 * BIND_AUTO_CREATE. The binding does not start PushService, so the connection object runs only
	 * while the service is running.
	 */
	public void publish(PushMessage message,
						Callback callback) {
		getApplicationContext().bindService(new Intent(getApplicationContext(),
						PushService.class),
				new PublishServiceConnection(this, message, callback), 0);
	}
	public void publish(String topic, String message,
						Callback callback) {
		getApplicationContext().bindService(new Intent(getApplicationContext(),
						PushService.class),
				new PublishMessageConnection(this, message, topic, callback), 0);
	}
	public void publish(String topic, String message,
						JSONObject data,
						final Callback callback) {
		getApplicationContext().bindService(new Intent(getApplicationContext(),
						PushService.class),
				new PublishDataConnection(this, message, topic, data,
						callback), 0);
	}
	void emit(String sessionId, String msgId) {
		getApplicationContext().bindService(new Intent(getApplicationContext(),
						PushService.class),
				new EventPostConnection(this, sessionId, msgId), 0);
	}
	private void isReceivedMessage(String messageId,
								   Callback callback) {
		getApplicationContext().bindService(new Intent(getApplicationContext(),
						PushService.class),
				new ServiceQueryConnection(this, callback, messageId), 0);
	}
	/**
	 * Answers DISCONNECTED at once, without binding, when PushService is not running; otherwise
	 * StatusConnection reports the status after binding.
	 */
	public void getStatus(final Callback<ConnectionStatus> callback) {
		boolean isRunning = PushService.isRunning(getApplicationContext());
		if (!isRunning) {
			callback.onSuccess(ConnectionStatus.DISCONNECTED);
		} else {
			getApplicationContext()
					.bindService(new Intent(getApplicationContext(),
									PushService.class),
							new StatusConnection(this, callback), 0);
		}
	}
	public void subscribe(String topic,
						  Callback callback) {
		subscribe(topic, false, callback);
	}
	/**
	 * A temp subscription skips the saved topic list and the server update, so only the bound
	 * service learns of it. For a lasting one: topics {"default","public/default"} plus
	 * "public/news" gives {"default","public/news"}, because any other topic containing "public/"
	 * drops public/default.
	 */
	public void subscribe(String topic, boolean temp, Callback callback) {
		if (!temp) {
			Set<String> tops = new HashSet<String>(Arrays.asList(topics));
			tops.add(topic);
			// public/default is kept only while no other public topic is subscribed
			boolean otherPublicTopic = false;
			for (String t : tops) {
				if (t.contains("public/") && !t.equalsIgnoreCase("public/default")) {
					otherPublicTopic = true;
				}
			}
			if (otherPublicTopic) {
				tops.remove("public/default");
			} else {
				tops.add("public/default");
			}
			getSharedPreferences().edit()
					.putStringSet("topics", tops).commit();
			topics = tops.toArray(new String[tops.size()]);
			// Sends the new topic list to the server through the installation record, with no
			// extra fields.
			updateInstallation(new HashMap<String, Object>());
		}
		getApplicationContext().bindService(new Intent(getApplicationContext(),
						PushService.class),
				new SubscribeConnection(this, topic, temp, callback), 0);
	}
	/**
	 * Removing the last "public/" topic does not add public/default back here; that only happens
	 * on the next lasting subscribe or register.
	 */
	public void unsubscribe(String topic,
							Callback callback) {
		Set<String> tops = new HashSet<String>(Arrays.asList(topics));
		tops.remove(topic);
		getSharedPreferences().edit()
				.putStringSet("topics", tops).commit();
		topics = tops.toArray(new String[tops.size()]);
		updateInstallation(new HashMap<String, Object>());
		getApplicationContext()
				.bindService(new Intent(getApplicationContext(),
								PushService.class),
						new UnsubscribeConnection(this, topic, callback), 0);

	}
	/**
	 * Replaces the entry for note with {"sound": sound, "alert": alert}. For example, ("promo",
	 * "ding", true) saves {"promo":{"sound":"ding","alert":true}}, then sends every note's
	 * settings to the server. A JSONException leaves the preference and the server unchanged.
	 */
	public void updateNotificationSettings(String note, String sound,
										   boolean alert) {
		if (notificationSettings == null) {
			notificationSettings = new JSONObject();
		}
		JSONObject newNotfSettings = new JSONObject();
		notificationSettings.remove(note);
		try {
			newNotfSettings.put("sound", sound);
			newNotfSettings.put("alert", alert);
			notificationSettings.put(note, newNotfSettings);
			getSharedPreferences()
					.edit()
					.putString("notificationSettings",
							notificationSettings.toString()).commit();
			HashMap<String, Object> currInst = new HashMap<String, Object>();
			HashMap<String, HashMap> notSetting = getNotificationSettings();
			if (notSetting != null) {
				currInst.put("notificationSettings",
						notSetting);
			}
			updateInstallation(currInst);
		} catch (JSONException e) {
			e.getMessage();
		}
	}
	/**
	 * Adds a listener for Push related events
	 */
	public AdpPushClient addListener(Object listener) {
		// The isRegistered check means a second add of the same listener does nothing, since
		// EventBus rejects a duplicate register.
		if (!eventBus.isRegistered(listener)) {
			eventBus.register(listener);
		}
		return this;
	}
	/**
	 * Remove a previously registered Push event listeners
	 */
	public AdpPushClient removeListener(Object listener) {
		// Removing a listener that was never added does nothing.
		if (eventBus.isRegistered(listener)) {
			eventBus.unregister(listener);
		}
		return this;
	}
	public AdpPushClient setPushListener(Object listener) {
		return addListener(listener);
	}
	public AdpPushClient removePushListener(Object listener) {
		return removeListener(listener);
	}
	/**
	 * Do necessary registrations on the push servers and other server
	 * components
	 */
	public AdpPushClient register(String userId) {
		return _register(userId, new String[] {}, false);
	}
	public AdpPushClient register(String userId, String[] subs) {
		return _register(userId, subs, false);
	}
	public AdpPushClient reRegister(String userId) {
		return _register(userId, new String[] {}, true);
	}
	public AdpPushClient reRegister(String userId, String[] subs) {
		return _register(userId, subs, true);
	}
	/**
	 * Rejects a null, blank or literal "null" user ID. It then merges subs into the topics, marks
	 * subscriptions dirty when at least one sub was new, applies the same public/default rule as
	 * subscribe, and saves the encrypted user ID and the topics. It resets the retry counter,
	 * records a missing Play Services as the "noGCM" flag, and schedules the registration. For
	 * example, topics {"default"} with subs {"news"} makes dirty true and saves
	 * {"default","news","public/default"}.
	 */
	public AdpPushClient _register(String userId, String[] subs, boolean force) {
		if (userId == null || userId.trim().equals("")
				|| userId.trim().equals("null")) {
			throw new IllegalArgumentException(
					"Please provide a user ID to register with push server: "
							+ userId);
		}
		registeredOnce = false;
		this.userId = userId;
		getSharedPreferences()
				.edit()
				.putString("userId", encrypt(this.userId))
				.commit();
		Set<String> tps = new HashSet<String>(Arrays.asList(topics));
		boolean dirty = false;
		for (String t : subs) {
			// dirty turns true on the first sub not already in tps and stays true afterwards.
			dirty = tps.contains(t) ? dirty : true;
		}
		tps.addAll(Arrays.asList(subs));
		// public/default is kept only while no other public topic is subscribed
		boolean otherPublicTopic = false;
		for (String t : tps) {
			if (t.contains("public/") && !t.equalsIgnoreCase("public/default")) {
				otherPublicTopic = true;
			}
		}
		if (otherPublicTopic) {
			tps.remove("public/default");
		} else {
			tps.add("public/default");
		}
		if (dirty)
			makeSubsDirty();
		getSharedPreferences().edit()
				.putStringSet("topics", tps).commit();
		topics = tps.toArray(new String[tps.size()]);
		failed_tries = 0;
		// Registration goes on without Play Services; the "noGCM" flag then makes isGCMSupported
		// false and shouldBeSticky true.
		if (!checkPlayServices()) {
			getSharedPreferences().edit()
					.putBoolean("noGCM", true).commit();
			Log.w(TAG, "No valid Google Play Services found.");
		}
		doRegister(force);
		return this;
	}
	final void doRegister() {
		doRegister(false);
	}
	/**
	 * Rebuilds the adapter so the latest secure and dev flags apply, then runs RegisterRunnable on
	 * the worker after 250 ms. With no user ID it only logs an error.
	 */
	private void doRegister(boolean force) {
		if (userId == null)
			Log.e(TAG, "userId not initialized yet");
		else if (registering) {
			// a registration is already in progress for this user
		}
		else {
			initializeAdapter();
			worker.schedule(new RegisterRunnable(this, force),
					250L, TimeUnit.MILLISECONDS);
		}
	}
	public boolean isConnected() {
		return adapter != null && adapter.isConnected();
	}
	/**
	 * Detaches this client from the event bus and drops the app listeners
	 */
	public void dismiss() {
		eventBus.unregister(this);
		getForegroundManager().removeListeners();
	}
	final void cleanData() {
		getSharedPreferences().edit().clear().apply();
	}
	void makeSubsDirty() {
		getSharedPreferences().edit()
				.putBoolean("subscriptionDirty", true).commit();
	}
	/**
	 * When the error can be resolved by the user and an activity was given through
	 * setCurrentActivity, the Play Services error dialog is shown. In every failure case the
	 * result is false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)
					&& currentActivity != null) {
				GooglePlayServicesUtil.getErrorDialog(resultCode,
						currentActivity, PushConstants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.w("PushLibrary", "This device is not supported.");
			}
			return false;
		}
		return true;
	}
	/**
	 * Builds an installation with the app ID, SDK version, user ID and topics, records isFetcher
	 * in restartServiceState, and starts the registration service.
	 */
	final AdpPushClient updateRegistration(boolean isFetcher) {
		rest.Installation currentInstallation = new rest.Installation(
				getApplicationContext(), adapter);
		currentInstallation.setAppId(getAppId());
		currentInstallation.setAppVersion(SDK_VERSION);
		currentInstallation.setUserId(getUserId());
		currentInstallation.setSubscriptions(topics);
		this.restartServiceState = isFetcher;
		registerInBackground(currentInstallation);
		return this;
	}
	private void registerInBackground(rest.Installation installationInfo) {
		// Sets the placeholder token "---" on the passed installation before
		// RegistrationIntentService is started.
		installationInfo.setDeviceToken("---");
		Intent i = new Intent(getApplicationContext(),
				RegistrationIntentService.class);
		getApplicationContext().startService(i);
	}
	/**
	 * Runs when a TokenHolder is posted on the EventBus; SetDeviceTokenTask pairs the token with
	 * an installation built from the current fields.
	 */
	public void onEvent(TokenHolder tokenHolder) {
		rest.Installation currentInstallation = getLocalInstallation();
		new SetDeviceTokenTask(this,
				currentInstallation, tokenHolder).execute(null, null, null);
	}
	/**
	 * Collects device and usage details for the installation. notificationSettings is added only
	 * when settings exist, and userInfo only when it is not empty. SaveInstallationTask then sends
	 * the data in the background with the gcm flag.
	 */
	final void saveInstallation(rest.Installation installationInfo, boolean gcm) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("launchCount", getAppLaunchCount());
		map.put("launchTime", getAppLaunchTime());
		map.put("deviceId", getDeviceId());
		map.put("connection",
				NetworkUtils.getNetworkClass(getApplicationContext()));
		map.put("osVersion", Build.VERSION.RELEASE);
		map.put("deviceManufacturer", Build.MANUFACTURER);
		map.put("deviceModel", Build.MODEL);
		HashMap<String, HashMap> notSetting = getNotificationSettings();
		if (notSetting != null) {
			map.put("notificationSettings", notSetting);
		}
		if (!getUserInfo().isEmpty()) {
			map.put("userInfo", getUserInfo());
		}
		new SaveInstallationTask(this, installationInfo, map, gcm)
				.execute(null, null, null);
	}
	/**
	 * Turns the saved JSON into nested maps of note to {alert, sound}. optString turns the stored
	 * boolean alert into the string "true" or "false", and returns null for a missing key. When
	 * nothing has been saved, the result is null instead of an empty map.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private HashMap<String, HashMap> getNotificationSettings() {
		if (notificationSettings == null) {
			return null;
		} else {
			HashMap<String, HashMap> map = new HashMap<String, HashMap>();
			Iterator<String> it = notificationSettings.keys();
			while (it.hasNext()) {
				String note = it.next();
				JSONObject obj = notificationSettings.optJSONObject(note);
				HashMap child = new HashMap();
				String alert = obj.optString("alert", null);
				child.put("alert", alert);
				String sound = obj.optString("sound", null);
				child.put("sound", sound);
				map.put(note, child);
			}
			return map;
		}
	}
	/**
	 * If registration failed, retry it after some time - 3 times
	 */
	@SuppressWarnings("unchecked")
	final void retryRegistrationBackoff() {
		// The counter is static and raised before the check, so the first three failures schedule
		// retries after 2^1, 2^2 and 2^3 seconds (2000, 4000 and 8000 ms), and a fourth failure
		// schedules nothing until _register resets it.
		if (++failed_tries <= TOTAL_RETRIES) {
			RetryRegistrationRunnable task = new RetryRegistrationRunnable(this);
			worker.schedule(task, (long) Math.pow(2, failed_tries) * 1000,
					TimeUnit.MILLISECONDS);
		}
	}

	@SuppressWarnings("deprecation")
	private String getDeviceId() {
		return Build.SERIAL;
	}

	/**
	 * Keeps three places in step: the saved "androidBadge" value, the launcher badge through
	 * ShortcutBadger, and a BadgeUpdate event for listeners.
	 */
	private AdpPushClient setBadge(int badge) {
		getSharedPreferences().edit()
				.putInt("androidBadge", badge).apply();
		ShortcutBadger.applyCount(getApplicationContext(), badge);
		eventBus.post(new BadgeUpdate(badge));
		return this;
	}
	/**
	 * Called per launch: it adds one to the stored count, which starts from 0, and records the
	 * current time in two separate commits.
	 */
	final void updateLaunchStats() {
		int launchCount = getSharedPreferences().getInt(
				AdpPushClient.APPLICATION_LAUNCH, 0);
		launchCount++;
		getSharedPreferences()
				.edit()
				.putInt(AdpPushClient.APPLICATION_LAUNCH, launchCount)
				.commit();
		getSharedPreferences().edit()
				.putLong(AdpPushClient.APPLICATION_LAUNCH_TS,
						System.currentTimeMillis()).commit();
	}
	/**
	 * Reads as 1 when nothing has been stored yet, which is also the value after the first
	 * updateLaunchStats.
	 */
	public int getAppLaunchCount() {
		return getSharedPreferences().getInt(AdpPushClient.APPLICATION_LAUNCH,
				1);
	}
	/**
	 * Falls back to the current time when no launch has been recorded.
	 */
	public long getAppLaunchTime() {
		return getSharedPreferences().getLong(
				AdpPushClient.APPLICATION_LAUNCH_TS,
				System.currentTimeMillis());
	}
	public int getBadge() {
		return getSharedPreferences().getInt("androidBadge", 0);
	}
	/**
	 * Cancels every notification this app has posted, zeroes the unseen badge count, and then
	 * clears the main badge through setBadge.
	 */
	public AdpPushClient resetBadge() {
		((NotificationManager) getApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE)).cancelAll();
		SharedPreferences prefs = getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("androidUnseenBadge", 0);
		editor.apply();
		return setBadge(0);
	}
	public void unregister() {
		deleteInstallation(new DeleteCallback(this));
	}
	/**
	 * The ID is stored encrypted as a JSON array, and its first element is returned. A missing,
	 * undecryptable or unparsable value, or an empty array, all give null.
	 */
	public String getInstallationId() {
		String installid = decrypt(getSharedPreferences().getString(
				"installationId", null));
		if (installid != null) {
			try {
				JSONArray iid = new JSONArray(installid);
				return (String) iid.get(0);
			} catch (JSONException e) {
				// an installation id that cannot be parsed reads as none
			}
		}
		return null;
	}
	/**
	 * Builds the model from a fresh installation's properties and asks the server to destroy it;
	 * CallbackAdapter passes the result on to the callback.
	 */
	private void deleteInstallation(Callback callback) {
		rest.Repository repository = adapter
				.createRepository("installation");
		rest.Installation currentInstallation = new rest.Installation(
				getApplicationContext(), adapter);
		rest.InstallationStore data = repository.createModel(
				beans.PropertyReader.getProperties(currentInstallation, false,
						false));
		data.destroy(new CallbackAdapter(this, callback, currentInstallation));
	}
	@SuppressWarnings("rawtypes")
	private void updateInstallation(Map<String, ?> data) {
		updateInstallation(data, new EmptyInstallationCallback(this));
	}
	@SuppressWarnings("rawtypes")
	private void updateInstallation(Map<String, ?> data,
									Callback<rest.Installation> callback) {
		// Fills the installation from the current app ID, SDK version, user ID and topics before
		// the save.
		rest.Installation inst = new rest.Installation(getApplicationContext(),
				adapter);
		inst.setAppId(getAppId());
		inst.setAppVersion(SDK_VERSION);
		inst.setUserId(getUserId());
		inst.setSubscriptions(topics);
		updateInstallation(inst, data, callback);
	}
	private rest.Installation getLocalInstallation() {
		rest.Installation inst = new rest.Installation(getApplicationContext(),
				adapter);
		inst.setAppId(getAppId());
		inst.setAppVersion(SDK_VERSION);
		inst.setUserId(getUserId());
		inst.setSubscriptions(topics);
		return inst;
	}
	/**
	 * Entries in data are put over the properties read from the installation, so a key present in
	 * both takes the value from data. The save runs in SaveInstallationAsyncTask.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void updateInstallation(rest.Installation installation,
									Map<String, ?> data, Callback<rest.Installation> callback) {
		rest.Repository repository = adapter
				.createRepository("installation");
		rest.InstallationStore dataStore = repository.createModel(beans.PropertyReader
				.getProperties(installation, false, false));
		dataStore.putAll(data);
		new SaveInstallationAsyncTask(this, dataStore, callback, installation).
				execute(null, null, null);
	}
	/**
	 * Calls the server's "requestCode" method on the verification repository with the user, app
	 * and delivery medium; the two-argument form uses "sms" as the medium.
	 */
	public void requestVerificationCode(String userId, String media,
										Callback callback) {
		rest.Repository<rest.InstallationStore> verificationRepository = adapter
				.createRepository("verification");
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("userId", userId);
		options.put("appId", appId);
		options.put("media", media);
		verificationRepository.invokeStaticMethod("requestCode", options,
				new StringCallbackAdapter(this, callback));
	}
	public void requestVerificationCode(String userId,
										Callback callback) {
		requestVerificationCode(userId, "sms", callback);
	}
	/**
	 * Sends the code to the server's "verify" method for this user and app.
	 */
	public void verifyUserCode(String userId, String code,
							   Callback callback) {
		rest.Repository<rest.InstallationStore> verificationRepository = adapter
				.createRepository("verification");
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("userId", userId);
		options.put("appId", appId);
		options.put("code", code);
		verificationRepository.invokeStaticMethod("verify", options,
				new StringCallbackAdapter(this, callback));
	}
	boolean isFreshStart() {
		return isFreshStart;
	}
	public boolean isForeground() {
		return getForegroundManager().isForeground();
	}
	/**
	 * True only when the app is in the foreground and its active activity is the configured
	 * activity class.
	 */
	public boolean isFocused() {
		return isForeground()
				&& getActivityClass().getName().equals(
				getForegroundManager().getActiveActivityClassName());
	}
	public boolean isBackground() {
		return getForegroundManager().isBackground();
	}
	public AdpPushClient addAppListener(AppListener pl) {
		getForegroundManager().addListener(pl);
		return this;
	}
	private ForegroundManager getForegroundManager() {
		return foreground;
	}
	public Class getActivityClass() {
		return activityClass;
	}
	final Context getApplicationContext() {
		return context;
	}
	public String getSenderId() {
		return senderId;
	}
	public String getUserId() {
		return userId;
	}
	public String getAppId() {
		return appId;
	}
	/**
	 * With no icon set, it looks up the application's icon each time and returns -1 if the package
	 * cannot be found.
	 */
	@SuppressWarnings("deprecation")
	public int getNotificationIcon() {
		if (notificationIcon == -1) {
			int resourceId = -1;
			try {
				PackageInfo packageInfo = getApplicationContext()
						.getPackageManager().getPackageInfo(
								getApplicationContext().getPackageName(), 0);
				resourceId = getApplicationContext()
						.getPackageManager()
						.getApplicationInfo(packageInfo.packageName, 0).icon;

			} catch (PackageManager.NameNotFoundException e) {
			}
			return resourceId;
		} else {
			return notificationIcon;
		}
	}
	public void setNotificationIcon(int notificationIcon) {
		this.notificationIcon = notificationIcon;
	}
	/**
	 * Falls back to getNotificationIcon, and so to the application icon, when no silhouette was
	 * set.
	 */
	public int getNotificationIconSilhouette() {
		return notificationIconSilhouette == -1 ? getNotificationIcon()
				: notificationIconSilhouette;
	}
	public void setNotificationIconSilhouette(int notificationIconSilhouette) {
		this.notificationIconSilhouette = notificationIconSilhouette;
	}
	public HashMap<String, Object> getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(HashMap<String, Object> userInfo) {
		this.userInfo = userInfo;
	}
	/*
	 * Advanced Settings
	 */
	public AdpPushClient setDevelopment(boolean development) {
		useDev = development;
		initializeAdapter();
		return this;
	}
	/**
	 * Changes the static flag, so this applies to the whole process; shouldBeSticky reads it.
	 */
	public AdpPushClient setSticky(boolean ensureSticky) {
		FORCE_STICKY = ensureSticky;
		return this;
	}
	public AdpPushClient enableDeliveryTopic() {
		getSharedPreferences().edit()
				.putBoolean("deliveryTopicEnabled", true).commit();
		return this;
	}
	public AdpPushClient disableDeliveryTopic() {
		getSharedPreferences().edit()
				.putBoolean("deliveryTopicEnabled", false).commit();
		return this;
	}
	public boolean deliveryTopicEnabled() {
		return getSharedPreferences().getBoolean(
				"deliveryTopicEnabled", false);
	}
	@SuppressWarnings("unused")
	private AdpPushClient setSecure(boolean secured) {
		useSecure = secured;
		initializeAdapter();
		return this;
	}
	public String[] getSubscriptions() {
		return topics;
	}
	/**
	 * Every setting this client stores lives in the one private file named by rest.Installation,
	 * so cleanData's clear() also removes the encrypted credentials, topics, badge and flags.
	 */
	private SharedPreferences getSharedPreferences() {
		return getApplicationContext().getSharedPreferences(
				rest.Installation.SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}
	/**
	 * Sets the activity used to show Google Play Services error dialogs
	 *
	 * @param activity
	 * @return
	 */
	public AdpPushClient setCurrentActivity(Activity activity) {
		this.currentActivity = activity;
		return this;
	}
	/**
	 * Show a notification for a message
	 *
	 * @param message
	 */
	void notifyNewMessage(PushMessage message) {
		// Does nothing for an ID already in the notified set. Each handler may name a different
		// activity; a null answer keeps the current choice, so with several handlers the last
		// non-null answer in HashSet iteration order wins. The message ID is not added to the set
		// here.
		Class notifActivity = this.activityClass;
		if (!hasNotified(message.getId())) {
			for (NotificationHandler notificationHandler : handlers) {
				Class receiver = notificationHandler
						.getActivityClass(new ChabokNotification(message, 0));
				notifActivity = receiver == null ? notifActivity : receiver;
			}
			GcmMessageHandler.sendNotification(
					getApplicationContext(),
					notifActivity,
					new ChabokNotification(message, 0));
		}
	}
	static boolean hasNotified(String messageId) {
		return notifs.contains(messageId);
	}
	/**
	 * Returns false when the ID was already present; either way the whole collection is copied
	 * into a set and saved as "notifs".
	 */
	boolean addNotifiedMessage(String messageId) {
		boolean added = notifs.add(messageId);
		getSharedPreferences()
				.edit()
				.putStringSet("notifs",
						new HashSet<String>(Arrays.asList(notifs
								.toArray(new String[notifs.size()]))))
				.apply();
		return added;
	}
	Class getNotifActivityClass(Bundle extras)
			throws ClassNotFoundException {
		Class notifActivity = this.activityClass;
		// Uses the same choice rule as notifyNewMessage, but builds the notification from intent
		// extras. A missing badge extra counts as "0", and a non-numeric one makes Integer.valueOf
		// throw NumberFormatException.
		for (NotificationHandler notificationHandler : handlers) {
			Class receiver = notificationHandler
					.getActivityClass(new ChabokNotification(extras.getString("messageId"),
							extras.getString("messageFrom"),
							extras.getString("message"),
							Integer.valueOf(extras.getString(
									"androidBadge", "0")),
							extras));
			notifActivity = receiver == null ? notifActivity : receiver;
		}
		return notifActivity;
	}
	boolean prepareNotification(ChabokNotification chabokNotif,
								NotificationCompat.Builder builder) {
		// The non-short-circuit & calls every handler's buildNotification, even after one has
		// returned false. The result is true only if all return true, and true when there are no
		// handlers.
		boolean allowed = true;
		for (NotificationHandler notificationHandler : handlers) {
			allowed = allowed & notificationHandler.buildNotification(chabokNotif, builder);
		}
		return allowed;
	}
	public void addNotificationHandler(NotificationHandler handler) {
		handlers.add(handler);
	}
	/**
	 * Fills the app's name into the message text, where %n adds the platform line separator, and
	 * shows the dialog with these fixed texts.
	 */
	public void ifHuaweiAlert(Activity activity) {
		String title = "\u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627\u06cc \u0645\u062d\u0627\u0641\u0638\u062a \u0634\u062f\u0647";
		String msg = "\u0628\u0631\u0646\u0627\u0645\u0647 %s \u0628\u0631\u0627\u06cc \u06a9\u0627\u0631\u06a9\u0631\u062f \u062f\u0631\u0633\u062a \u0645\u06cc\u200c\u0628\u0627\u06cc\u0633\u062a \u062f\u0631 \u0644\u06cc\u0633\u062a \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627\u06cc \u0645\u062d\u0627\u0641\u0638\u062a \u0634\u062f\u0647 \u0641\u0639\u0627\u0644 \u0634\u0648\u062f.%n";
		msg = String.format(
				msg,
				getApplicationContext().getString(R.string.app_name));
		ifHuaweiAlert(activity, title, msg);
	}
	/**
	 * Shows the dialog only until the "skipProtectedAppsMessage" flag in the "ProtectedApps"
	 * preferences is set. The checkbox listener gets the editor so it can set the flag. When the
	 * target activity cannot be resolved, the flag is set at once, and later calls return early.
	 */
	public void ifHuaweiAlert(final Activity activity, String title, String message) {
		Context context = getApplicationContext();
		SharedPreferences sp = activity.getSharedPreferences("ProtectedApps",
				Activity.MODE_PRIVATE);
		boolean skipMessage = sp.getBoolean("skipProtectedAppsMessage", false);
		if (!skipMessage) {
			final SharedPreferences.Editor spEdit = sp.edit();
			Intent protectedAppsIntent = new Intent();
			protectedAppsIntent
					.setClassName(
							"com.huawei.systemmanager",
							"com.huawei.systemmanager.optimize.process.ProtectActivity");
			if (isCallable(protectedAppsIntent)) {
				final CheckBox chkDontShowAgain = new CheckBox(context);
				chkDontShowAgain.setTextColor(Color.BLACK);
				chkDontShowAgain
						.setText("\u062f\u06cc\u06af\u0631 \u0627\u06cc\u0646 \u067e\u06cc\u0627\u0645 \u0631\u0627 \u0646\u0634\u0627\u0646 \u0646\u062f\u0647");
				chkDontShowAgain.setOnCheckedChangeListener(new ProtectedAppsCheckListener(this, spEdit));
				new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(title)
						.setMessage(message).setView(chkDontShowAgain)
						.setPositiveButton("\u0628\u0631\u0648 \u0628\u0647 \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627\u06cc \u0645\u062d\u0627\u0641\u0638\u062a \u0634\u062f\u0647", new HuaweiDialogClickListener(this)).setNegativeButton("\u0644\u063a\u0648", null)
						.show();
			} else {
				spEdit.putBoolean("skipProtectedAppsMessage", true);
				spEdit.apply();
			}
		}
	}
	/**
	 * MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is how an
	 * implicit launch would be resolved.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getApplicationContext().getPackageManager()
				.queryIntentActivities(
						intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	/**
	 * Starts the same activity through an "am start" shell command. From API 17 on, it adds --user
	 * with this process's user serial, which may be empty. An IOException from exec is ignored.
	 */
	final void huaweiProtectedApps() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user "
						+ getUserSerial();
				Runtime.getRuntime().exec(cmd);
			} else {
				String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
				Runtime.getRuntime().exec(cmd);
			}
		} catch (IOException ignored) {
		}
	}
	@SuppressWarnings("TryWithIdenticalCatches")
	private String getUserSerial() {
		Object userManager = getApplicationContext().getSystemService("user");
		if (userManager == null)
			return "";
		try {
			Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle",
					new Class<?>[0]);
			Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class);
			Method getSerialNumberForUser = userManager.getClass().getMethod(
					"getSerialNumberForUser", myUserHandle.getClass());
			Long userSerial = (Long) getSerialNumberForUser.invoke(userManager,
					myUserHandle);
			return userSerial != null ? String.valueOf(userSerial) : "";
		} catch (NoSuchMethodException ignored) {
		} catch (IllegalArgumentException ignored) {
		} catch (InvocationTargetException ignored) {
		} catch (IllegalAccessException ignored) {
		}
		return "";
	}
	/**
	 * Encrypts with PBEWithMD5AndDES, using the device's ANDROID_ID bytes as salt and 20
	 * iterations, and returns the result as Base64 without line breaks. A value encrypted here
	 * therefore decrypts only on the same device. On any exception, the input comes back
	 * unchanged; null input encrypts zero bytes.
	 */
	public String encrypt(String property) {
		String result = property;
		try {
			byte[] bytes = property != null ? property.getBytes("UTF8")
					: new byte[0];
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("PBEWithMD5AndDES");
			SecretKey key = keyFactory.generateSecret(new PBEKeySpec(
					"ENCRYPTION_KEY_PLACEHOLDER".toCharArray()));
			Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
			pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(
					Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID).getBytes("UTF8"), 20));
			result = new String(Base64.encode(pbeCipher.doFinal(bytes),
					Base64.NO_WRAP), "UTF8");
		} catch (Exception e) {
			// the value could not be encrypted and is stored in plain text
		}
		return result;
	}
	/**
	 * Reverses encrypt with the same key, salt and iteration count. Base64.DEFAULT also accepts
	 * the NO_WRAP form encrypt writes. On any exception, the stored string is returned as it is.
	 */
	public String decrypt(String property) {
		String result = property;
		try {
			byte[] bytes = property != null ? Base64.decode(property,
					Base64.DEFAULT) : new byte[0];
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("PBEWithMD5AndDES");
			SecretKey key = keyFactory.generateSecret(new PBEKeySpec(
					"ENCRYPTION_KEY_PLACEHOLDER".toCharArray()));
			Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
			pbeCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(
					Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID).getBytes("UTF8"), 20));
			result = new String(pbeCipher.doFinal(bytes), "UTF8");
		} catch (Exception e) {
			// the value could not be decrypted and is returned as stored
		}
		return result;
	}
	/**
	 * The service should be sticky when setSticky forced it, when the app ID contains the fixed
	 * prefix checked here, or when GCM was marked as unsupported.
	 */
	boolean shouldBeSticky() {
		return FORCE_STICKY || (appId != null && appId.contains("ansar-"))
				|| !isGCMSupported();
	}
	/**
	 * GCM counts as supported until _register records a missing Play Services under "noGCM".
	 */
	public boolean isGCMSupported() {
		return !getSharedPreferences().getBoolean("noGCM", false);
	}
}
