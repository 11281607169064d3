/*
 * Sends a time skip when its button is clicked and asks Client for a fresh status straight away,
 * not from the reply callback.
 */
package com.norsavo.ui;

import android.view.View;

import com.norsavo.mpcremote.mpc.Client;

class TimeSkipListener implements View.OnClickListener {

	final RemoteActivity activity;
	
	TimeSkipListener(RemoteActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Client.timeSkip(new TimeSkipCallback(this));
		Client.refreshStatus();
	}

}
