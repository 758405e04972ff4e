/*
 * Stores the checkbox state under skipProtectedAppsMessage each time it changes, using the editor
 * passed in. apply returns before the write reaches disk.
 */
package com.lorredex.push;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class ProtectedAppsCheckListener implements CompoundButton.OnCheckedChangeListener {

	final AdpPushClient client;
	final SharedPreferences.Editor editor;

	ProtectedAppsCheckListener(AdpPushClient client, SharedPreferences.Editor editor) {
		this.client = client;
		this.editor = editor;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		editor.putBoolean("skipProtectedAppsMessage", isChecked);
		editor.apply();
	}
}
