/*
 * Handles the reply to a volume change. On an error reply it resends the volume bar's current
 * position once without a callback, then requests a fresh status.
 */
package com.norsavo.ui;

import com.norsavo.mpcremote.ErrorResponse;
import com.norsavo.mpcremote.ResponseCallback;
import com.norsavo.mpcremote.mpc.Client;

import org.apache.http.HttpResponse;

class VolumeCallback implements ResponseCallback {

	final RemoteActivity activity;
	
	VolumeCallback(RemoteActivity activity) {
		this.activity = activity;
	}
	
	public void handleResponse(HttpResponse response) {
		if (response instanceof ErrorResponse)
			Client.setVolume(null, activity.volumeSeekBar.getProgress());
		
		Client.refreshStatus();
	}

}
