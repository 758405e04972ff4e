/*
 * Shared values for the push client: the Play Services resolution request code, the channel names
 * and the server host.
 */
package com.lorredex.push;

public final class PushConstants {
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String PUBLIC_CHANNEL = "public/default";
	public static final String DEFAULT_CHANNEL = "default";


	static String serverHost = "push.service.example";
}
