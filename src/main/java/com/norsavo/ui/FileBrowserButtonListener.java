/*
 * Opens the file browser when its button is clicked, through openFileBrowser, which refuses while
 * the server is unavailable.
 */
package com.norsavo.ui;

import android.view.View;

class FileBrowserButtonListener implements View.OnClickListener {

	final RemoteActivity activity;
	
	FileBrowserButtonListener(RemoteActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.openFileBrowser();
	}

}
