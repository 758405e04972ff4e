/*
 * Forwards the publish outcome to the caller's callback held by the message connection, so results
 * reach the original requester unchanged.
 */
package com.lorredex.push;

final class PublishMessageCallback implements Callback<Boolean> {

	final PublishMessageConnection connection;

	PublishMessageCallback(PublishMessageConnection connection) {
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
