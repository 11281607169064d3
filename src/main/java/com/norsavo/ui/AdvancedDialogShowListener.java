/*
 * Each time the advanced dialog appears, this installs a new item click handler on its list, so
 * choosing an option sends the matching command.
 */
package com.norsavo.ui;

import android.content.DialogInterface;

class AdvancedDialogShowListener implements DialogInterface.OnShowListener {

	final RemoteActivity activity;
	
	AdvancedDialogShowListener(RemoteActivity activity) {
		this.activity = activity;
	}

	public void onShow(DialogInterface dialog) {
		activity.advancedDialog.getListView().setOnItemClickListener(
				new AdvancedItemClickListener(this));
	}

}
