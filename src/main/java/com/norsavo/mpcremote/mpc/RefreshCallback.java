/*
 * Ignores the response and polls again, so a command's effect shows without waiting for the timer.
 */
package com.norsavo.mpcremote.mpc;

import com.norsavo.mpcremote.ResponseCallback;

import org.apache.http.HttpResponse;

final class RefreshCallback implements ResponseCallback {
    @Override
    public void handleResponse(HttpResponse response) {
        Client.refreshStatus();
    }
}
