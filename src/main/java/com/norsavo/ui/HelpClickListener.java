/*
 * Dialog button handler that closes its own dialog first and then shows the help dialog in its
 * place.
 */
package com.norsavo.ui;

import android.content.DialogInterface;

class HelpClickListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;
	
	HelpClickListener(RemoteActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.showHelp();
	}

}
