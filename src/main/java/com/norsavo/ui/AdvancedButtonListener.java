/*
 * Opens the activity's advanced-options dialog when the advanced button is clicked; the dialog
 * must already exist from createDialogs.
 */
package com.norsavo.ui;

import android.view.View;

class AdvancedButtonListener implements View.OnClickListener {

	final RemoteActivity activity;
	
	AdvancedButtonListener(RemoteActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.advancedDialog.show();
	}

}
