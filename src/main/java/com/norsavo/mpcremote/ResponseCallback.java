package com.norsavo.mpcremote;

import org.apache.http.HttpResponse;

/**
 * Receives the answer to a command: the server's response, or an ErrorResponse when it failed.
 */
public interface ResponseCallback {
    void handleResponse(HttpResponse response);
}
