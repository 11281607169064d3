package com.norsavo.mpcremote;

import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

/**
 * Stands for a command that got no answer or a bad one; the reason phrase carries the message.
 */
public class ErrorResponse extends BasicHttpResponse {
    public ErrorResponse(String message) {
        super(HttpVersion.HTTP_1_1, HttpStatus.SC_SERVICE_UNAVAILABLE, message);
    }
}
