/*
 * Passes an entered address straight to SettingsActivity.saveAddress, with no validation step in
 * between.
 */
package com.norsavo.mpcremote;

import android.preference.Preference;

/**
 * The user entered an address. Save it.
 */
class HostPreferenceListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity owner;
    HostPreferenceListener(SettingsActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        owner.saveAddress((String) newValue);
        // False stops the preference from storing the value itself; storing is left to
        // saveAddress.
        return false;
    }
}
