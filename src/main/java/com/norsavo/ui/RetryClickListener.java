/*
 * Unreachable-dialog button handler that closes the dialog and runs the server check again, which
 * shows the checking dialog in its place.
 */
package com.norsavo.ui;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;
	
	RetryClickListener(RemoteActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.checkServer();
	}

}
