/*
 * A property map tied to one Repository that can post itself to the server or delete itself. save
 * turns the map into JSON with toJson, POSTs it to the repository path and stores the "id" from
 * the answer. destroy needs that id and sends a DELETE to name/id. Server answers come through
 * ApiAdapter, which calls the SaveCallback on the main thread.
 */
package rest;

import com.lorredex.push.SaveCallback;
import com.lorredex.push.StringResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A model's properties, saved to and deleted from the server; the id the server gives is kept
 * under "id".
 */
public class InstallationStore extends HashMap<String, Object> {
	/**
	 * Transient, so serializing the map writes only its entries and leaves the repository out.
	 */
	private final transient Repository repository;

	InstallationStore(Repository repository) {
		this.repository = repository;
	}

	public void save(final SaveCallback callback) {
		repository.adapter.request("POST", repository.name, toJson().toString(), new StringResultListener() {
			@Override
			public void onSuccess(String body) {
				try {
					// getString throws when the answer is not JSON or has no id, and the save is
					// then reported as an error, not as a success.
					put("id", new JSONObject(body).getString("id"));
					callback.onSuccess();
				} catch (JSONException e) {
					callback.onError(e);
				}
			}

			@Override
			public void onError(Throwable e) {
				callback.onError(e);
			}
		});
	}

	public void destroy(final SaveCallback callback) {
		Object id = get("id");
		// Without an id from an earlier save there is nothing to delete, so the callback fails at
		// once, on the caller's thread, and no request is sent.
		if (id == null) {
			callback.onError(new IllegalStateException("Not saved yet"));
			return;
		}
		repository.adapter.request("DELETE", repository.name + "/" + id, null, new StringResultListener() {
			@Override
			public void onSuccess(String body) {
				callback.onSuccess();
			}

			@Override
			public void onError(Throwable e) {
				callback.onError(e);
			}
		});
	}

	JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : entrySet()) {
				json.put(entry.getKey(), toJsonValue(entry.getValue()));
			}
		} catch (JSONException e) {
			// org.json rejects some values, such as a NaN double, with a checked exception, which
			// is rethrown here unchecked.
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	private static Object toJsonValue(Object value) throws JSONException {
		if (value instanceof Map) {
			JSONObject json = new JSONObject();
			for (Object key : ((Map) value).keySet()) {
				// Keys are converted with String.valueOf, so an Integer key 1 becomes "1".
				json.put(String.valueOf(key), toJsonValue(((Map) value).get(key)));
			}
			return json;
		}
		if (value instanceof Object[]) {
			JSONArray array = new JSONArray();
			for (Object each : (Object[]) value) {
				array.put(toJsonValue(each));
			}
			return array;
		}
		if (value instanceof Collection) {
			// A collection becomes an array and goes through the array branch, so lists and arrays
			// both give a JSONArray, and null elements become JSONObject.NULL.
			return toJsonValue(((Collection) value).toArray());
		}
		return value == null ? JSONObject.NULL : value;
	}
}
