/*
 * Checks off the UI thread whether the current server answers within 500 ms, then sets
 * SettingsActivity's status line to say so.
 */
package com.norsavo.mpcremote;

import android.os.AsyncTask;

import com.norsavo.mpcremote.util.LocalNetwork;

/**
 * Probes the current server for SettingsActivity's status line.
 */
class ServerCheckTask extends AsyncTask<Void, Void, Boolean> {
    final SettingsActivity owner;

    ServerCheckTask(SettingsActivity owner) {
        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return LocalNetwork.isReachable(RemoteHelper.getCurrentServer(), 500);
    }

    @Override
    protected void onPostExecute(Boolean reachable) {
        // Runs on the UI thread, so it may set the owner's status preference directly.
        owner.statusPreference.setTitle(reachable ? R.string.server_answers : R.string.server_unreachable);
    }
}
