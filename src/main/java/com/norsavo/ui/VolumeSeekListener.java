/*
 * Sets the player volume only when the user lets go of the volume bar. It flags the drag so that
 * status updates do not move the thumb meanwhile.
 */
package com.norsavo.ui;

import android.widget.SeekBar;

import com.norsavo.mpcremote.mpc.Client;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

	final RemoteActivity activity;
	
	VolumeSeekListener(RemoteActivity activity) {
		this.activity = activity;
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		Client.setVolume(activity.volumeCallback, seekBar.getProgress());
		activity.volumeTracking = false;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		activity.volumeTracking = true;
	}

	/**
	 * Nothing is sent while dragging; the single request goes out on release.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

}
