/*
 * Fetches the player's status off the UI thread. fetchStatus requests /variables.html under the
 * current base URL with a one-second connect timeout, collects every id/text paragraph into a map
 * and copies the known keys into a PlayerStatus. onPostExecute then hands the result to the
 * listener on the UI thread. A fresh HTTP client is made and shut down on every call.
 */
package com.norsavo.mpcremote.tasks;

import android.os.AsyncTask;

import com.norsavo.mpcremote.RemoteHelper;
import com.norsavo.mpcremote.mpc.PlaybackState;
import com.norsavo.mpcremote.mpc.PlayerStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Reads the player's variables page into a PlayerStatus. Any failure gives a default status,
 * whose state is Unavailable, carrying the error.
 */
public class StatusFetcher extends AsyncTask<Void, Void, PlayerStatus> {
    /**
     * Captures id and text, e.g. <p id="state">2</p> gives "state" and "2"; text holding '<' does
     * not match, and a repeated id keeps its last value.
     */
    private static final Pattern VARIABLE = Pattern.compile("<p id=\"([^\"]*)\">([^<]*)</p>");
    private final ItemSelectedListener<PlayerStatus> listener;

    public StatusFetcher(ItemSelectedListener<PlayerStatus> listener) {
        this.listener = listener;
    }

    protected PlayerStatus fetchStatus(Void... params) {
        final BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 1000);
        HttpClient client = new DefaultHttpClient(httpParams);
        try {
            HttpResponse response = client.execute(new HttpGet(RemoteHelper.getBaseUrl() + "/variables.html"));
            String page = EntityUtils.toString(response.getEntity());
            // A non-200 answer becomes an IOException, so it takes the same unavailable path as a
            // network failure.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException("HTTP status code not 200: " + response.getStatusLine().toString());
            }
            Map<String, String> variables = new HashMap<String, String>();
            Matcher m = VARIABLE.matcher(page);
            while (m.find()) {
                variables.put(m.group(1), m.group(2));
            }

            PlayerStatus status = new PlayerStatus();
            status.setTitle(variables.get("file"));
            status.setFileName(variables.get("file"));
            // A missing key reaches parseInt as null and throws NumberFormatException, caught
            // below as a RuntimeException, so a page lacking state, position, duration or
            // volumelevel yields an unavailable status.
            status.setState(PlaybackState.fromCode(Integer.parseInt(variables.get("state"))));
            status.setPosition(Integer.parseInt(variables.get("position")));
            status.setDuration(Integer.parseInt(variables.get("duration")));
            status.setPositionText(variables.get("positionstring"));
            status.setDurationText(variables.get("durationstring"));
            status.setVolume(Integer.parseInt(variables.get("volumelevel")));
            // Muted only for exactly "1"; a missing key means not muted.
            status.setMuted("1".equals(variables.get("muted")));
            return status;
        } catch (IOException e) {
            return unavailable(e);
        } catch (RuntimeException e) {
            return unavailable(e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private static PlayerStatus unavailable(Exception error) {
        PlayerStatus status = new PlayerStatus();
        status.setError(error);
        return status;
    }

    @Override
    protected PlayerStatus doInBackground(Void... params) {
        return fetchStatus(params);
    }

    @Override
    protected void onPostExecute(PlayerStatus status) {
        // With no listener the result is dropped.
        if (listener != null) {
            listener.onItemSelected(status);
        }
    }
}
