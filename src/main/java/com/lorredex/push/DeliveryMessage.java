package com.lorredex.push;

/**
 * A message of the delivery topic: the user it was delivered to and the raw payload.
 */
public class DeliveryMessage extends BaseMessage {
	private final String userId;
	private final String payload;

	public DeliveryMessage(String userId, String payload) {
		this.userId = userId;
		this.payload = payload;
		this.id = userId + "/" + payload;
		this.receivedAt = System.currentTimeMillis();
	}

	public String getUserId() {
		return userId;
	}

	public String getPayload() {
		return payload;
	}

	@Override
	public String getIntentType() {
		return AdpPushClient.PUSH_DELIVERY_RECEIVED_INTENT;
	}
}
