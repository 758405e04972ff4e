package com.lorredex.push;

/**
 * Text answer of a remote method, or the error that stopped it.
 */
public interface StringResultListener {

	void onSuccess(String result);

	void onError(Throwable e);
}
