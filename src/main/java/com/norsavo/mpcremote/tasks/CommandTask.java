/*
 * Sends a numbered command to the server as a form POST to command.html on a background thread,
 * and passes the response to a ResponseCallback on the main thread. The constructor is private, so
 * other classes start a command through send. A 200 response is passed on as is, and every failure
 * becomes an ErrorResponse carrying a message, so the callback always gets a non-null response.
 */
package com.norsavo.mpcremote.tasks;

import android.os.AsyncTask;

import com.norsavo.mpcremote.ErrorResponse;
import com.norsavo.mpcremote.ResponseCallback;
import com.norsavo.mpcremote.RemoteHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CommandTask extends AsyncTask<NameValuePair, Void, HttpResponse> {

    private final ResponseCallback callback;

    private CommandTask(final ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds the parameter array with wm_command first. For example, commandId 5 plus two extra
     * pairs gives three pairs: wm_command=5, then the two extras in their given order. A null
     * varargs array adds nothing.
     */
    public static void send(int commandId, final ResponseCallback callback, NameValuePair... additionalParams) {
        final int additionalParamsLength = additionalParams != null ? additionalParams.length : 0;
        NameValuePair[] nameValuePairs = new NameValuePair[additionalParamsLength + 1];
        nameValuePairs[0] = new BasicNameValuePair("wm_command", Integer.toString(commandId));
        if (additionalParams != null) {
            System.arraycopy(additionalParams, 0, nameValuePairs, 1, additionalParamsLength);
        }
        new CommandTask(callback).execute(nameValuePairs);
    }

    protected HttpResponse sendRequest(NameValuePair... params) {
        // This default survives only when the response has no status line, because no branch then
        // replaces it.
        String errorMessage = "No exception, status-line unavailable";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(RemoteHelper.getBaseUrl() + "/command.html");
        HttpResponse response;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The pairs become an application/x-www-form-urlencoded request body.
            Collections.addAll(nameValuePairs, params);
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = client.execute(post);
            if (response.getStatusLine() != null) {
                if (response.getStatusLine().getStatusCode() != 200) {
                    errorMessage = "HTTP status code not 200: " + response.getStatusLine().toString();
                } else {
                    return response;
                }
            }
        } catch (ClientProtocolException e) {
            errorMessage = e.getLocalizedMessage();
        } catch (IOException e) {
            errorMessage = e.getLocalizedMessage();
        } catch (IllegalStateException e) {
            // no host: the remote is disabled or no server is saved
            errorMessage = e.getLocalizedMessage();
        } finally {
            // Runs on every path, including the successful return.
            client.getConnectionManager().shutdown();
        }

        return new ErrorResponse(errorMessage);

    }

    protected void deliverResponse(HttpResponse response) {
        super.onPostExecute(response);
        // The callback is optional; without one the response is dropped.
        if (callback != null) {
            callback.handleResponse(response);
        }
    }

    @Override
    protected HttpResponse doInBackground(NameValuePair... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        deliverResponse(response);
    }
}
