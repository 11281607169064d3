/*
 * Handles a newly entered server address: a value that SettingsActivity.isValidAddress accepts is
 * saved through saveAddress, otherwise the activity's address dialog is shown when one exists.
 */
package com.norsavo.mpcremote;

import android.preference.Preference;

/**
 * The user has entered an address. Validate it.
 */
class AddressPreferenceListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity owner;
    AddressPreferenceListener(SettingsActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String newAddress = (String) newValue;
        if (owner.isValidAddress(newAddress)) {
            owner.saveAddress(newAddress);
        } else if (owner.addressDialog != null) {
            owner.addressDialog.show();
        }
        // False keeps the preference from storing the raw value itself, so the address is stored
        // only through saveAddress.
        return false;
    }
}
