/*
 * Probes host numbers 1 to 255 under a given address prefix on a background thread, testing each
 * as an HTTP URL on the given port. Each reachable host is published at once to the
 * HostFoundListener and also collected in a list. When the loop ends, the completion Runnable
 * runs. Cancelling stops the loop before the next host.
 */
package com.norsavo.mpcremote.tasks;

import android.os.AsyncTask;

import com.norsavo.mpcremote.util.LocalNetwork;

import java.util.ArrayList;
import java.util.List;

public class HostScanTask extends AsyncTask<Void, String, List<String>> {

    private final String port;
    private final HostFoundListener progressListener;
    private final String hostPrefix;
    private final Runnable completion;

    public HostScanTask(String port, String hostPrefix, HostFoundListener progressListener, Runnable completion) {
        this.port = port;
        this.hostPrefix = hostPrefix;
        this.progressListener = progressListener;
        this.completion = completion;
    }

    protected List<String> scanHosts(Void... params) {
        List<String> hosts = new ArrayList<String>();
        String local = LocalNetwork.getLocalAddress();
        for (int i = 1; i < 256 && !isCancelled(); i++) {
            final String host = "http://" + hostPrefix + i + ":" + port;
            if (!host.equals(local)
                    && LocalNetwork.isReachable(host, 350)) {
                publishProgress(host);
                hosts.add(host);
            }
        }
        return hosts;
    }

    protected void deliverHosts(List<String> hosts) {
        super.onPostExecute(hosts);
        // completion gets no list, so it must carry any result it needs itself.
        if (completion != null) {
            completion.run();
        }
    }

    protected void reportProgress(String... values) {
        super.onProgressUpdate(values);
        if (progressListener != null) {
            for (String host : values) {
                progressListener.onHostFound(host);
            }
        }
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        return scanHosts(params);
    }

    @Override
    protected void onPostExecute(List<String> list) {
        deliverHosts(list);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        reportProgress(values);
    }
}
