package rest;

import com.lorredex.push.StringResultListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * One model of the REST api, such as installation or verification.
 */
public class Repository<T> {
	final ApiAdapter adapter;
	final String name;

	Repository(ApiAdapter adapter, String name) {
		this.adapter = adapter;
		this.name = name;
	}

	/**
	 * A model of this repository holding the given properties, not yet saved.
	 */
	public InstallationStore createModel(Map<String, ?> properties) {
		InstallationStore store = new InstallationStore(this);
		store.putAll(properties);
		return store;
	}

	/**
	 * Calls a remote method of the model, such as verification/requestCode, with params as its
	 * JSON body; the answer's text goes to the listener.
	 */
	public void invokeStaticMethod(String method, Map<String, Object> params, StringResultListener listener) {
		adapter.request("POST", name + "/" + method, new JSONObject(params).toString(), listener);
	}
}
