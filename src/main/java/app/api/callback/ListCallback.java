/*
 * Receives a parsed list of entities, or the request's error.
 */
package app.api.callback;

import java.util.List;

import app.api.model.Entity;

public interface ListCallback<T extends Entity> {

	void onSuccess(List<T> t);

	void onError(Throwable error);
}
