/*
 * Checks the settings screen against a WebInterfaceStandIn on a local port: which addresses are
 * saved and used, how a scan fills the host list and status line, and that a disabled remote
 * reaches no server. Changes go straight to each preference's listener, and status checks wait for
 * ServerCheckTask's result.
 */
package com.norsavo.mpcremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.preference.Preference;

import com.norsavo.mpcremote.mpc.AppRunner;
import com.norsavo.mpcremote.tasks.HostScanTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.WebInterfaceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();
    private WebInterfaceStandIn standIn;
    private String server;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        standIn = new WebInterfaceStandIn(0, media.getRoot());
        server = "http://127.0.0.1:" + standIn.getPort();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Saves the given server as if already configured, then builds and shows the settings screen.
     */
    private void open(String savedServer) throws Exception {
        AppRunner.install(savedServer);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Calls the listener directly, so what gets saved is what the listener itself saves.
     */
    private void change(String key, Object value) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private void runUntilStatus(int text) throws Exception {
        // Compares the status title with the string resource, polling until ServerCheckTask sets
        // it.
        AppRunner.runUntil(() -> settings.getString(text).equals(settings.statusPreference.getTitle().toString()));
    }

    @Test
    public void validAddressUrlOrFoundHostIsSavedAndUsed() throws Exception {
        open("");
        runUntilStatus(R.string.server_unreachable);
        // No http scheme, so isValidAddress rejects it: the dialog shows and the base URL stays
        // empty.
        change(RemoteHelper.SERVER_ADDRESS, "mediapc:13579");
        assertTrue(settings.addressDialog.isShowing());
        assertEquals("", RemoteHelper.getBaseUrl());

        change(RemoteHelper.SERVER_ADDRESS, server);
        assertEquals(server, RemoteHelper.getBaseUrl());
        assertEquals(server, settings.findPreference(RemoteHelper.SERVER_ADDRESS).getSummary());
        runUntilStatus(R.string.server_answers);

        // A URL replaces the current server at once; nothing answers on port 1.
        change("server_url", "http://127.0.0.1:1");
        assertEquals("http://127.0.0.1:1", RemoteHelper.getCurrentServer());
        runUntilStatus(R.string.server_unreachable);
        // A found host is saved the same way and brings the status back.
        change("server_host", server);
        assertEquals(server, RemoteHelper.getCurrentServer());
        runUntilStatus(R.string.server_answers);
    }

    @Test
    public void scanOffersEachServerFoundAndCountsThem() throws Exception {
        open("");
        // Sets by hand what startScan sets before it starts, so the task can run against the
        // loopback prefix and the server's port instead of 13579 on the local network.
        settings.scanning = true;
        settings.scanPreference.setEnabled(false);
        new HostScanTask(Integer.toString(standIn.getPort()), "127.0.0.", settings, new ScanCompleteRunnable(settings, settings.hosts)).execute();
        AppRunner.runUntil(() -> !settings.scanning);
        assertEquals(settings.getString(R.string.scanning_completed) + " 1 " + settings.getString(R.string.server_s_found),
                settings.statusPreference.getTitle().toString());
        assertTrue(settings.scanPreference.isEnabled());
        // Exactly one loopback host answers on that port, and its entry is the server URL.
        assertArrayEquals(new CharSequence[] {server}, ((ListPreference) settings.findPreference("server_host")).getEntries());
    }

    @Test
    public void disabledRemoteContactsNoServerAndRefreshSetsTheStatus() throws Exception {
        open(server);
        runUntilStatus(R.string.server_answers);
        change(RemoteHelper.REMOTE_ENABLED, false);
        // Disabling empties the base URL at once, and the summary names the disabled state.
        assertEquals("", RemoteHelper.getBaseUrl());
        assertEquals(settings.getString(R.string.remote_disabled), settings.findPreference(RemoteHelper.SERVER_ADDRESS).getSummary());
        runUntilStatus(R.string.server_unreachable);

        Preference refresh = settings.findPreference("refresh");
        refresh.getOnPreferenceClickListener().onPreferenceClick(refresh);
        // Refresh rechecks but does not re-enable the remote.
        assertEquals("", RemoteHelper.getCurrentServer());
        change(RemoteHelper.REMOTE_ENABLED, true);
        runUntilStatus(R.string.server_answers);
        standIn.stop();
        // With the server stopped, a refresh is what turns the status back to unreachable.
        refresh.getOnPreferenceClickListener().onPreferenceClick(refresh);
        runUntilStatus(R.string.server_unreachable);
        assertFalse(settings.addressDialog.isShowing());
    }
}
