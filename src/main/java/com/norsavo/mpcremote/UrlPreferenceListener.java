/*
 * Saves an entered address through SettingsActivity.saveAddress, with no validation step in
 * between.
 */
package com.norsavo.mpcremote;

import android.preference.Preference;

/**
 * The user has entered an address. Save it.
 */
class UrlPreferenceListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity owner;
    UrlPreferenceListener(SettingsActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        owner.saveAddress((String) newValue);
        // False keeps the preference from writing the value itself; storing is left to
        // saveAddress.
        return false;
    }
}
