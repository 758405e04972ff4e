/*
 * Holds one token string, fixed at construction and read back with getToken.
 */
package com.lorredex.push;

public final class TokenHolder {

	private String token;

	public TokenHolder(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
