/*
 * On click, resets the remote connection through RemoteHelper and then refreshes the settings
 * screen, so the refresh sees the reset state.
 */
package com.norsavo.mpcremote;

import android.preference.Preference;

/**
 * Manually refresh the connection
 */
class RefreshPreferenceClick implements Preference.OnPreferenceClickListener {
    final SettingsActivity owner;
    RefreshPreferenceClick(SettingsActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        RemoteHelper.resetConnection();
        owner.refresh();
        // False leaves the click unconsumed.
        return false;
    }
}
