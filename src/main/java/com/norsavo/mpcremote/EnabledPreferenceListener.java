/*
 * Reacts to the enable switch by passing the new setting to RemoteHelper, then having the settings
 * screen update its summary and refresh.
 */
package com.norsavo.mpcremote;

import android.preference.Preference;

/**
 * The remote implementation was enabled or disabled
 */
class EnabledPreferenceListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity owner;
    EnabledPreferenceListener(SettingsActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean newSetting = (Boolean) newValue;
        RemoteHelper.setRemoteEnabled(newSetting);
        owner.updateSummary();
        owner.refresh();
        // True lets the preference keep the new checked state.
        return true;
    }
}
