package com.lorredex.push;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * The broker client, with a keep-alive that the service sends from its alarm.
 */
final class MqttKeepAliveClient extends MqttClient {

	MqttKeepAliveClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
		super(serverURI, clientId, persistence);
	}

	/**
	 * Sends a ping to the broker.
	 */
	void sendKeepAlive() {
		try {
			aClient.checkPing(null, null);
		} catch (MqttException e) {
			// A failed ping shows up as a lost connection
		}
	}
}
