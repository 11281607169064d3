/*
 * Runs after a host scan to show how many servers were found, re-enable the scan preference and
 * clear the activity's scanning flag.
 */
package com.norsavo.mpcremote;

import java.util.List;

/**
 * Host scan completed!
 */
class ScanCompleteRunnable implements Runnable {
    final SettingsActivity owner;
    final List<String> hosts;
    ScanCompleteRunnable(SettingsActivity owner, List<String> hosts) {
        this.owner = owner;
        this.hosts = hosts;
    }

    @Override
    public void run() {
        // With three hosts the title is the scanning_completed text, then 3, then the
        // server_s_found text, joined by single spaces.
        owner.statusPreference.setTitle(owner.getString(R.string.scanning_completed) + " " + hosts.size() + " " + owner.getString(R.string.server_s_found));
        owner.scanPreference.setEnabled(true);
        owner.scanning = false;
    }
}
