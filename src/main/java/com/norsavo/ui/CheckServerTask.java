/*
 * Tests off the UI thread whether the current server answers within a limit of 500. Then, back on
 * the UI thread, it either starts the Client service or shows the unreachable dialog.
 */
package com.norsavo.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.norsavo.mpcremote.RemoteHelper;
import com.norsavo.mpcremote.mpc.Client;
import com.norsavo.mpcremote.util.LocalNetwork;

class CheckServerTask extends
		AsyncTask<Void, Void, Boolean> {

	final RemoteActivity activity;
	
	CheckServerTask(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return LocalNetwork.isReachable(RemoteHelper.getCurrentServer(), 500);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// If the checking dialog was already dismissed, for example by onPause, the result is
		// dropped and nothing starts.
		if (!activity.checkingServerDialog.isShowing()) return;
		
		activity.checkingServerDialog.dismiss();
		if (result) {
			activity.startService(new Intent(activity, Client.class));
		} else {
			activity.serverUnreachableDialog.show();
		}
	}
}
