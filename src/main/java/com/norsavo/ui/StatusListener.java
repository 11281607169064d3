/*
 * Receives each new player status from Client, refreshes the activity's widgets with it, and then
 * stores it as the activity's current status.
 */
package com.norsavo.ui;

import com.norsavo.mpcremote.mpc.PlayerStatus;
import com.norsavo.mpcremote.tasks.ItemSelectedListener;

class StatusListener implements ItemSelectedListener<PlayerStatus> {

	final RemoteActivity activity;
	
	StatusListener(RemoteActivity activity) {
		this.activity = activity;
	}

	public void onItemSelected(PlayerStatus status) {
		// updateUi works from the argument, so activity.playerStatus still holds the previous
		// status during the redraw.
		activity.updateUi(status);
		activity.playerStatus = status;		
	}

}
