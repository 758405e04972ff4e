/*
 * Carries one Intent, set at construction and only readable afterwards.
 */
package com.lorredex.push;

import android.content.Intent;

public final class IntentHolder {

	private Intent intent;

	public IntentHolder(Intent intent) {
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
