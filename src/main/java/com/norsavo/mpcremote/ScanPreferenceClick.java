/*
 * Starts a server scan through SettingsActivity.startScan when the scan preference is clicked, and
 * leaves the click unconsumed.
 */
package com.norsavo.mpcremote;

import android.preference.Preference;

/**
 * Start scanning for servers
 */
class ScanPreferenceClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity owner;
    ScanPreferenceClick(SettingsActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        owner.startScan();
        return false;
    }
}
