/*
 * Turns a raw JSON array response into a typed list: onSuccess builds each element into a model
 * through ModelJsonParser and the factory, then hands the whole list to the ListCallback; errors
 * pass straight through.
 */
package app.api.callback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import app.api.http.ResponseHandlers.ArrayResponseHandler;
import app.api.model.Entity;
import app.api.model.ModelJsonParser;
import app.api.model.ObjectFactory;

public final class JsonArrayCallback<T extends Entity> extends ArrayResponseHandler {
	private final ObjectFactory<T> factory;
	private final ListCallback<T> callback;

	public JsonArrayCallback(ObjectFactory<T> factory, ListCallback<T> callback) {
		this.factory = factory;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(JSONArray response) {
		List<T> list = new ArrayList<>();
		// A null response yields an empty list, not null.
		if (response != null) {
			for (int i = 0; i < response.length(); i++) {
				list.add(factory.createObject(ModelJsonParser.fromJson(response.optJSONObject(i))));
			}
		}
		callback.onSuccess(list);
	}

	@Override
	public final void onError(Throwable throwable) {
		callback.onError(throwable);
	}

}
