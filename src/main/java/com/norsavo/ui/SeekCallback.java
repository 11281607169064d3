/*
 * Handles the reply to a seek. On an error reply it repeats the same percentage seek once with no
 * callback, so a second failure is not retried, and then asks for a fresh status.
 */
package com.norsavo.ui;

import com.norsavo.mpcremote.ErrorResponse;
import com.norsavo.mpcremote.ResponseCallback;
import com.norsavo.mpcremote.mpc.Client;

import org.apache.http.HttpResponse;

class SeekCallback implements ResponseCallback {

	final PlaySeekListener parent;
	final float position;
	
	SeekCallback(PlaySeekListener parent, float position) {
		this.parent = parent;
		this.position = position;
	}

	public void handleResponse(HttpResponse response) {
		if (response instanceof ErrorResponse)
			Client.seekToPercent(null, position);

		Client.refreshStatus();
	}

}
