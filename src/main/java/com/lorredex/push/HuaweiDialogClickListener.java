/*
 * Whichever dialog button is pressed, this calls the client's huaweiProtectedApps.
 */
package com.lorredex.push;

import android.content.DialogInterface;

final class HuaweiDialogClickListener implements DialogInterface.OnClickListener {

	final AdpPushClient client;

	HuaweiDialogClickListener(AdpPushClient client) {
		this.client = client;
	}

	public void onClick(DialogInterface dialog, int button) {
		client.huaweiProtectedApps();
	}
}
