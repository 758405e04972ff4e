package com.lorredex.push;

/**
 * What every message from the broker has: its id, its topic and when it arrived.
 */
public abstract class BaseMessage {
	protected String id;
	protected String topicName;
	protected long receivedAt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public long getReceivedAt() {
		return receivedAt;
	}

	public void setReceivedAt(long receivedAt) {
		this.receivedAt = receivedAt;
	}

	/**
	 * The broadcast action that announces this kind of message.
	 */
	public abstract String getIntentType();
}
