/*
 * Signals completion without a result, or the request's error.
 */
package app.api.callback;

public interface VoidCallback {

	void onSuccess();

	void onError(Throwable error);
}
