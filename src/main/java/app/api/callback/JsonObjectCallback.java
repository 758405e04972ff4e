/*
 * Turns a JSON object response into one typed model through ModelJsonParser and the factory and
 * passes it, or any error, to the ObjectCallback.
 */
package app.api.callback;

import org.json.JSONObject;

import app.api.http.ResponseHandlers.ObjectResponseHandler;
import app.api.model.Entity;
import app.api.model.ModelJsonParser;
import app.api.model.ObjectFactory;

public final class JsonObjectCallback<T extends Entity> extends ObjectResponseHandler {
	private final ObjectFactory<T> factory;
	private final ObjectCallback<T> callback;

	public JsonObjectCallback(ObjectFactory<T> factory, ObjectCallback<T> callback) {
		this.factory = factory;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(JSONObject response) {
		// A null response is passed on as null rather than built into a model.
		if (response == null) {
			callback.onSuccess(null);
		} else {
			callback.onSuccess(factory.createObject(ModelJsonParser.fromJson(response)));
		}
	}

	@Override
	public final void onError(Throwable throwable) {
		callback.onError(throwable);
	}

}
