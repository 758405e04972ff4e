/*
 * Forwards the publish outcome to the caller's callback held by the data connection, so results
 * reach the original requester unchanged.
 */
package com.lorredex.push;

final class PublishDataCallback implements Callback<Boolean> {

	final PublishDataConnection connection;

	PublishDataCallback(PublishDataConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onSuccess(Boolean status) {
		connection.callback.onSuccess(status);
	}

	@Override
	public void onFailure(Throwable e) {
		connection.callback.onFailure(e);
	}
}
