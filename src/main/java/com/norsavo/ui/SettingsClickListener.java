/*
 * Unreachable-dialog button handler that opens the server settings screen without starting a new
 * server check.
 */
package com.norsavo.ui;

import android.content.DialogInterface;

class SettingsClickListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;
	
	SettingsClickListener(RemoteActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.openServerSettings();
	}

}
