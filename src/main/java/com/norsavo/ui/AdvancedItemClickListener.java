/*
 * Turns a tapped row of the advanced-options list into a server command. It looks up the row
 * position in a parallel integer array and sends that command with no reply callback.
 */
package com.norsavo.ui;

import android.view.View;
import android.widget.AdapterView;

import com.norsavo.mpcremote.R;
import com.norsavo.mpcremote.tasks.CommandTask;

class AdvancedItemClickListener implements AdapterView.OnItemClickListener {

	final AdvancedDialogShowListener owner;
	
	AdvancedItemClickListener(AdvancedDialogShowListener owner) {
		this.owner = owner;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The map array needs an entry for every row of the advanced_options list, in the same
		// order, or the lookup below throws.
		int[] commandIds = owner.activity.getResources().getIntArray(
				R.array.advanced_options_map);
		CommandTask.send(commandIds[position], null);
	}

}
