/*
 * Keeps the server settings and shows whether the server answers. onCreate points RemoteHelper at
 * this screen's shared preferences before anything reads them. It then hooks a listener onto each
 * preference, builds the invalid-address dialog, fills the summaries and starts a first check.
 * saveAddress stores an address and refreshes everything that shows it, and a scan feeds each
 * found host through onHostFound into the host list.
 */
package com.norsavo.mpcremote;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.norsavo.mpcremote.tasks.HostFoundListener;
import com.norsavo.mpcremote.tasks.HostScanTask;
import com.norsavo.mpcremote.util.LocalNetwork;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Server settings: the address typed in, a URL or a host found by the scan, the enabled flag,
 * and a status line saying whether the current server answers.
 */
public class SettingsActivity extends PreferenceActivity implements HostFoundListener {
    AlertDialog addressDialog;
    Preference statusPreference;
    Preference scanPreference;
    /**
     * Guards startScan against overlapping scans; the settings test shows it cleared once the scan
     * completes.
     */
    boolean scanning = false;
    /**
     * Cleared in place, never replaced, because startScan hands this same list to
     * ScanCompleteRunnable.
     */
    final List<String> hosts = new ArrayList<String>();

    private EditTextPreference addressPreference;
    private EditTextPreference urlPreference;
    private ListPreference hostPreference;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: updateSummary and refresh below read the server through RemoteHelper.
        RemoteHelper.init(getPreferenceManager().getSharedPreferences());
        addPreferencesFromResource(R.xml.preferences);

        addressPreference = (EditTextPreference) findPreference(RemoteHelper.SERVER_ADDRESS);
        urlPreference = (EditTextPreference) findPreference("server_url");
        hostPreference = (ListPreference) findPreference("server_host");
        scanPreference = findPreference("scan");
        statusPreference = findPreference("status");

        findPreference(RemoteHelper.REMOTE_ENABLED).setOnPreferenceChangeListener(new EnabledPreferenceListener(this));
        addressPreference.setOnPreferenceChangeListener(new AddressPreferenceListener(this));
        urlPreference.setOnPreferenceChangeListener(new UrlPreferenceListener(this));
        hostPreference.setOnPreferenceChangeListener(new HostPreferenceListener(this));
        scanPreference.setOnPreferenceClickListener(new ScanPreferenceClick(this));
        findPreference("refresh").setOnPreferenceClickListener(new RefreshPreferenceClick(this));
        updateHostEntries();

        // The settings test shows it appearing when an address without an http scheme is entered.
        addressDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.invalid_address)
                .setMessage(R.string.invalid_address_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();

        updateSummary();
        refresh();
    }

    /**
     * An http URL with a host and a port, e.g. http://mediapc:13579.
     */
    boolean isValidAddress(String address) {
        try {
            URI uri = new URI(address);
            return "http".equals(uri.getScheme()) && uri.getHost() != null && uri.getPort() != -1;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    void saveAddress(String address) {
        // Written before resetConnection, which reads the address back from these preferences.
        getPreferenceManager().getSharedPreferences().edit().putString(RemoteHelper.SERVER_ADDRESS, address).commit();
        RemoteHelper.resetConnection();
        updateSummary();
        refresh();
    }

    void updateSummary() {
        // While disabled, getCurrentServer gives an empty string, so the summary says the remote
        // is off instead.
        final boolean enabled = getPreferenceManager().getSharedPreferences().getBoolean(RemoteHelper.REMOTE_ENABLED, true);
        final String summary = enabled ? RemoteHelper.getCurrentServer() : getString(R.string.remote_disabled);
        addressPreference.setSummary(summary);
        urlPreference.setSummary(summary);
        hostPreference.setSummary(summary);
    }

    /**
     * Checks the current server off the UI thread; the status line then says whether it answers.
     */
    void refresh() {
        statusPreference.setTitle(R.string.checking_server);
        new ServerCheckTask(this).execute();
    }

    void startScan() {
        if (scanning)
            return;
        scanning = true;
        scanPreference.setEnabled(false);
        statusPreference.setTitle(R.string.scanning);
        // Old results are dropped from the list before the new scan adds hosts.
        hosts.clear();
        updateHostEntries();
        // Port 13579 under the local broadcast prefix; hosts arrive through onHostFound.
        new HostScanTask("13579", LocalNetwork.getBroadcastPrefix(), this, new ScanCompleteRunnable(this, hosts)).execute();
    }

    @Override
    public void onHostFound(String host) {
        hosts.add(host);
        updateHostEntries();
    }

    private void updateHostEntries() {
        // The same strings serve as labels and values, so picking an entry stores the host string
        // itself.
        final String[] entries = hosts.toArray(new String[hosts.size()]);
        hostPreference.setEntries(entries);
        hostPreference.setEntryValues(entries);
    }
}
