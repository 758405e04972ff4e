package com.lorredex.push;

/**
 * Outcome of a save or delete on the push server.
 */
public interface SaveCallback {

	void onSuccess();

	void onError(Throwable e);
}
