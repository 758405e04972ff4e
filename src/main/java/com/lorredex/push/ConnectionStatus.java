package com.lorredex.push;

/**
 * State of the connection to the push broker, posted on the event bus when it changes.
 */
public enum ConnectionStatus {
	CONNECTED, CONNECTING, DISCONNECTED, NOT_INITIALIZED
}
