/*
 * Help dialog button handler that starts the server settings screen and then closes the dialog
 * that was clicked.
 */
package com.norsavo.ui;

import android.content.DialogInterface;

class HelpSettingsClickListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;
	
	HelpSettingsClickListener(RemoteActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.openServerSettings();
		dialog.dismiss();
	}

}
