/*
 * Forwards the publish outcome to the caller's callback held by the connection, so the service
 * reports straight to the original requester.
 */
package com.lorredex.push;

final class PublishCallback implements Callback<Boolean> {

	final PublishServiceConnection connection;

	PublishCallback(PublishServiceConnection connection) {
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
