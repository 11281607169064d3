/*
 * Fetches the server's browser.html page for one path on a background thread, scrapes its table
 * rows into BrowseEntry objects and passes the set to a BrowserListCallback on the main thread.
 * Entries go into a TreeSet, so they come back in BrowseEntry's natural order and entries that
 * compare equal collapse into one. Any network, protocol or URI failure, or a status other than
 * 200, yields an empty set rather than null.
 */
package com.norsavo.mpcremote.tasks;

import android.os.AsyncTask;

import com.norsavo.mpcremote.RemoteHelper;
import com.norsavo.mpcremote.mpc.BrowseEntry;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class BrowserListTask extends AsyncTask<Void, Set<BrowseEntry>, Set<BrowseEntry>> {
    private final BrowserListCallback callback;
    private final String path;

    public BrowserListTask(BrowserListCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    protected Set<BrowseEntry> fetchEntries(Void... params) {
        final BasicHttpParams httpParams = new BasicHttpParams();
        // Only connecting is limited to one second; no read timeout is set here.
        HttpConnectionParams.setConnectionTimeout(httpParams, 1000);
        HttpClient client = new DefaultHttpClient(httpParams);

        HttpGet request;
        // Created before the request so every failure path still returns an empty set.
        Set<BrowseEntry> browseList = new TreeSet<BrowseEntry>();
        try {
            // path is appended as given, so it must already be URL-encoded; a character that is
            // illegal in a URI throws URISyntaxException and gives an empty list.
            request = new HttpGet(new URI(RemoteHelper.getBaseUrl() + "/browser.html?path=" + path));
            HttpResponse response = client.execute(request);
            if (response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 200) {
                String resp = EntityUtils.toString(response.getEntity());
                response.getEntity().consumeContent();
                // Each match is one row: group 2 is the href path, group 3 the link text, and
                // group 6 the text of the following cell, with or without a nobr span; both class
                // attributes are optional.
                Pattern entryPattern = Pattern.compile("<td( class=\"[^\"]*\")?><a href=\"/browser.html\\?path=([^\"]*)\">([^<]*)</a></td>[\\s]*<td( class=\"[^\"]*\")?>(<span class=\"nobr\">)?([^<]*)(</span>)?</td>");
                Matcher matcher = entryPattern.matcher(resp);
                while (matcher.find()) {
                    final BrowseEntry entry = new BrowseEntry(matcher.group(3), matcher.group(2), matcher.group(6));
                    browseList.add(entry);
                }
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (URISyntaxException e) {
        }


        return browseList;
    }

    /**
     * The callback is optional; without one the entries are dropped.
     */
    protected void deliverEntries(Set<BrowseEntry> entries) {
        super.onPostExecute(entries);
        if (callback != null) {
            callback.onListLoaded(entries);
        }
    }

    @Override
    protected Set<BrowseEntry> doInBackground(Void... params) {
        return fetchEntries(params);
    }

    @Override
    protected void onPostExecute(Set<BrowseEntry> entries) {
        deliverEntries(entries);
    }
}
