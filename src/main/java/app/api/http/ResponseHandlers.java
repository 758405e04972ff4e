package app.api.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handlers of a JSON response: an array or an object, or the error that stopped the request.
 */
public final class ResponseHandlers {

	private ResponseHandlers() {
	}

	public abstract static class ArrayResponseHandler {
		public abstract void onSuccess(JSONArray response);

		public abstract void onError(Throwable throwable);
	}

	public abstract static class ObjectResponseHandler {
		public abstract void onSuccess(JSONObject response);

		public abstract void onError(Throwable throwable);
	}
}
