package com.norsavo.mpcremote;

import android.content.SharedPreferences;

/**
 * The app's link to its server: the address and the enabled flag saved by SettingsActivity. While
 * the remote is disabled both getters give an empty string, so no server is contacted.
 */
public class RemoteHelper {
    public static final String SERVER_ADDRESS = "server_address";
    public static final String REMOTE_ENABLED = "remote_enabled";

    private static SharedPreferences preferences;
    private static volatile String server = "";
    private static volatile boolean remoteEnabled = true;

    public static void init(SharedPreferences newPreferences) {
        setPreferences(newPreferences);
    }

    public static void setPreferences(SharedPreferences newPreferences) {
        preferences = newPreferences;
        resetConnection();
    }

    /**
     * Takes the saved address and enabled flag again.
     */
    public static void resetConnection() {
        server = preferences.getString(SERVER_ADDRESS, "");
        remoteEnabled = preferences.getBoolean(REMOTE_ENABLED, true);
    }

    public static void setRemoteEnabled(boolean enabled) {
        remoteEnabled = enabled;
        preferences.edit().putBoolean(REMOTE_ENABLED, enabled).commit();
    }

    /**
     * The saved server as http://host:port.
     */
    public static String getCurrentServer() {
        return remoteEnabled ? server : "";
    }

    public static String getBaseUrl() {
        return getCurrentServer();
    }
}
