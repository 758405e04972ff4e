/*
 * Holds the fields this device registers with the push server and saves them. save reads the
 * object's own public getters through PropertyReader, leaving out nulls and Object's getters. It
 * puts those values into an InstallationStore of the "installation" repository, adds the caller's
 * extras on top and posts the store. When the save succeeds, the server's id is wrapped in a
 * one-element JSON array, encrypted by AdpPushClient and written to private preferences before the
 * caller is told.
 */
package rest;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorredex.push.AdpPushClient;
import com.lorredex.push.SaveCallback;

import org.json.JSONArray;

import java.util.HashMap;

import beans.PropertyReader;

/**
 * This device's installation on the push server: the app, user, topics and device token. The id
 * the server gives is kept, encrypted, where AdpPushClient.getInstallationId reads it.
 */
public class Installation {
	public static final String SHARED_PREFERENCES_NAME = "com.lorredex.push.installation";

	private final Context context;
	private final ApiAdapter adapter;
	private String appId;
	private String appVersion;
	private String userId;
	private String[] subscriptions;
	private String deviceToken;

	public Installation(Context context, ApiAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	/**
	 * Not kept in this object: each call asks AdpPushClient. Because it is a getter,
	 * PropertyReader also reads it into the saved properties as "id" whenever it is not null.
	 */
	public String getId() {
		return AdpPushClient.get().getInstallationId();
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String[] getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(String[] subscriptions) {
		this.subscriptions = subscriptions;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	/**
	 * Saves this installation with the extras and keeps the id the server answers with.
	 */
	public void save(HashMap extras, final SaveCallback callback) {
		// Only non-null values are sent. context and adapter have no getters, so they are never
		// read into the properties.
		final InstallationStore store = adapter.createRepository("installation")
				.createModel(PropertyReader.getProperties(this, false, false));
		// Extras go in after the getter values, so an extra with the same key, such as userId,
		// replaces that value.
		store.putAll(extras);
		store.save(new SaveCallback() {
			@Override
			public void onSuccess() {
				SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
				// ApiAdapter delivers this callback on the main thread, and commit writes right
				// away, so the id is stored before callback.onSuccess runs.
				prefs.edit().putString("installationId", AdpPushClient.get()
						.encrypt(new JSONArray().put(store.get("id")).toString())).commit();
				callback.onSuccess();
			}

			@Override
			public void onError(Throwable e) {
				callback.onError(e);
			}
		});
	}

	@Override
	public String toString() {
		// Unlike save, this includes nulls, so every getter's property appears in the text.
		return "Installation" + PropertyReader.getProperties(this, true, false);
	}
}
