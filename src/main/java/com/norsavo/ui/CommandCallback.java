/*
 * Handles the reply to a command button press. On an error reply it sends the button's command
 * once more with no callback, then requests a fresh status and makes the button clickable again,
 * undoing the lock set in RemoteActivity.onClick.
 */
package com.norsavo.ui;

import com.norsavo.mpcremote.ErrorResponse;
import com.norsavo.mpcremote.ResponseCallback;
import com.norsavo.mpcremote.mpc.Client;
import com.norsavo.mpcremote.mpc.ImageButtons.CommandImageButton;

import org.apache.http.HttpResponse;

class CommandCallback implements ResponseCallback {

	final RemoteActivity activity;
	final CommandImageButton button;
	

	CommandCallback(RemoteActivity activity, CommandImageButton button) {
		this.activity = activity;
		this.button = button;
	}

	public void handleResponse(HttpResponse response) {
		if (response instanceof ErrorResponse)
			button.sendCommand(null);

		Client.refreshStatus();
		button.setClickable(true);		
	}

}
