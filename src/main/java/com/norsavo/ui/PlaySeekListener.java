/*
 * Follows the user dragging the playback bar. While dragging, it shows the chosen time; on
 * release, it seeks the player to that point as a percentage of the duration.
 */
package com.norsavo.ui;

import android.widget.SeekBar;

import com.norsavo.mpcremote.mpc.Client;

class PlaySeekListener implements SeekBar.OnSeekBarChangeListener {

	final RemoteActivity activity;
	
	PlaySeekListener(RemoteActivity activity) {
		this.activity = activity;
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		activity.seekingProgress = false;
		// The cast comes before the division, so the fraction is kept: with seekPosition 60000 and
		// duration 120000 this gives 50.0, whereas integer division would give 0.
		final float position = (float) activity.seekPosition
				/ activity.playerStatus.getDuration() * 100;
		Client.seekToPercent(new SeekCallback(this, position), position);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		// While this flag is set, updateProgress leaves the bar and the time label alone.
		activity.seekingProgress = true;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Each bar step is progressStepMs long, so progress 30 means 60000 ms and the label
			// shows 00:01:00.
			activity.seekPosition = progress * activity.progressStepMs;
			activity.progressTimeText.setText(activity.formatTime(activity.seekPosition / 1000));
		}
	}

}
