/*
 * Receives one parsed entity, possibly null, or the request's error.
 */
package app.api.callback;

import app.api.model.Entity;

public interface ObjectCallback<T extends Entity> {

	void onSuccess(T t);

	void onError(Throwable error);
}
