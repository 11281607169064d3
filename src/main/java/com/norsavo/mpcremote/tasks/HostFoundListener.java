package com.norsavo.mpcremote.tasks;

/**
 * Told each reachable host URL on the main thread as HostScanTask finds it.
 */
public interface HostFoundListener {
    void onHostFound(String host);
}
