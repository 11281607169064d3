/*
 * Opens the file browser when the file browser area is tapped, through openFileBrowser, which
 * refuses while the server is unavailable.
 */
package com.norsavo.ui;

import android.view.View;

class FileBrowserAreaListener implements View.OnClickListener {

	final RemoteActivity activity;
	
	FileBrowserAreaListener(RemoteActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.openFileBrowser();
	}

}
