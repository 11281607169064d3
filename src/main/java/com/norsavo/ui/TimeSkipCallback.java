/*
 * Handles the reply to a time skip. On an error reply it sends the skip once more with no
 * callback, so a further failure is dropped.
 */
package com.norsavo.ui;

import com.norsavo.mpcremote.ErrorResponse;
import com.norsavo.mpcremote.ResponseCallback;
import com.norsavo.mpcremote.mpc.Client;

import org.apache.http.HttpResponse;

class TimeSkipCallback implements ResponseCallback {

	final TimeSkipListener parent;
	
	TimeSkipCallback(TimeSkipListener parent) {
		this.parent = parent;
	}

	public void handleResponse(HttpResponse response) {
		if (response instanceof ErrorResponse)
			Client.timeSkip(null);
	}

}
