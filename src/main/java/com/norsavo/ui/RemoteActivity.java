/*
 * Main remote-control screen: it builds the playback controls and dialogs, forwards button, seek
 * and key input to Client, and redraws itself from each PlayerStatus that Client pushes through
 * StatusListener. The listener and callback classes in this package reach back into its
 * package-private fields, such as the dialogs, seekPosition and the tracking flags. On resume it
 * shows a checking dialog and runs CheckServerTask, which starts the Client service if the server
 * answers. On pause it dismisses the dialogs and stops listening. The Client service is stopped
 * when the activity is destroyed, except during a configuration change.
 */
package com.norsavo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavo.mpcremote.FileBrowserActivity;
import com.norsavo.mpcremote.R;
import com.norsavo.mpcremote.ResponseCallback;
import com.norsavo.mpcremote.RemoteHelper;
import com.norsavo.mpcremote.SettingsActivity;
import com.norsavo.mpcremote.mpc.Client;
import com.norsavo.mpcremote.mpc.PlaybackState;
import com.norsavo.mpcremote.mpc.PlayerStatus;
import com.norsavo.mpcremote.mpc.ImageButtons.CommandImageButton;
import com.norsavo.mpcremote.tasks.ItemSelectedListener;
import com.norsavo.mpcremote.util.AppGuard;

/**
 * Serves as the click listener for the five command buttons only; every other view gets its own
 * listener class.
 */
public class RemoteActivity extends Activity implements View.OnClickListener {
	private TextView titleText;
	TextView progressTimeText;
	private TextView totalTimeText;
	SeekBar volumeSeekBar;
	private SeekBar playProgressSeekBar;
	private CommandImageButton previousButton;
	private CommandImageButton togglePlayButton;
	private CommandImageButton nextButton;
	private CommandImageButton fullscreenButton;
	private CommandImageButton muteButton;
	private ImageButton fileBrowserButton;
	private Button advancedButton;
	private ImageButton timeSkipButton;
	private LinearLayout fileBrowserArea;

	/**
	 * Shown by CheckServerTask when the server check fails, and dismissed by updateUi once a
	 * status other than Unavailable arrives.
	 */
	AlertDialog serverUnreachableDialog;
	private AlertDialog helpDialog;
	AlertDialog advancedDialog;
	/**
	 * Built as a ProgressDialog. Whether it is still showing tells CheckServerTask if its result
	 * still matters.
	 */
	AlertDialog checkingServerDialog;

	/**
	 * The length of one progress seek bar step in milliseconds.
	 */
	final int progressStepMs = 2000;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onResume; onDestroy keeps the Client
	 * service running while it is true.
	 */
	private boolean configChanging;

	/**
	 * True while the user drags the playback bar, as set by PlaySeekListener.
	 */
	boolean seekingProgress = false;
	/**
	 * Plays the same role as seekingProgress for the volume bar, and is set by VolumeSeekListener.
	 */
	boolean volumeTracking = false;
	/**
	 * Position picked on the playback bar, in milliseconds, used for the seek on release.
	 */
	int seekPosition;
	/**
	 * Holds the last status received. It starts as a fresh PlayerStatus so openFileBrowser and
	 * onKeyDown have something to read before the first update.
	 */
	PlayerStatus playerStatus = new PlayerStatus();

	private final ItemSelectedListener<PlayerStatus> statusListener = new StatusListener(this);

	/**
	 * Set to the most recently created activity in onCreate; closeApp finishes that one and relies
	 * on onCreate having run.
	 */
	private static RemoteActivity instance;

	/**
	 * Splits whole seconds into hours, minutes and seconds, each padded to two digits; 3725 gives
	 * 01:02:05. Hours are not capped, so 100 hours prints three digits.
	 */
	String formatTime(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds - hours * 3600) / 60;
		int secs = seconds - hours * 3600 - minutes * 60;
		return String.format("%02d:%02d:%02d", hours, minutes, secs);
	}

	/**
	 * Redraws every part from the given status, then closes the unreachable dialog once the server
	 * reports anything other than Unavailable.
	 */
	void updateUi(PlayerStatus status) {
		updateTitle(status);
		updateButtons(status);
		updateEnabled(status);
		updateProgress(status);

		if (serverUnreachableDialog.isShowing()
				&& status.getState() != PlaybackState.Unavailable) {
			serverUnreachableDialog.dismiss();
		}
	}

	/**
	 * N_A shows the no-file message, Unavailable shows the server message, and any other state
	 * shows the file title.
	 */
	private void updateTitle(PlayerStatus status) {
		titleText
				.setText(status.getState() == PlaybackState.N_A ? getString(R.string.no_file_selected)
						: status.getState() == PlaybackState.Unavailable ? getString(R.string.unable_to_contact_server)
								: status.getTitle());

		totalTimeText.setText(status.getDurationText());
	}

	public static void closeApp() {
		instance.finish();
	}

	/**
	 * Both bars count steps of progressStepMs, so a 120000 ms file gives a max of 60, and a
	 * position of 61000 ms lands on step 30 because integer division drops the rest. Each bar is
	 * skipped while its tracking flag is set, so the thumb is not pulled from under the finger.
	 */
	private void updateProgress(PlayerStatus status) {
		if (!seekingProgress) {
			progressTimeText.setText(status.getPositionText());
			playProgressSeekBar.setMax(status.getDuration()
					/ progressStepMs);
			playProgressSeekBar.setProgress(status.getPosition()
					/ progressStepMs);
		}
		if (!volumeTracking)
			volumeSeekBar.setProgress(status.getVolume());
	}

	/**
	 * The play button shows pause while playing and play in every other state; the mute icon
	 * follows the muted flag.
	 */
	private void updateButtons(PlayerStatus status) {
		togglePlayButton
				.setImageResource(status.getState() == PlaybackState.Playing ? android.R.drawable.ic_media_pause
						: android.R.drawable.ic_media_play);
		muteButton
				.setImageResource(status.isMuted() ? android.R.drawable.ic_lock_silent_mode
						: android.R.drawable.ic_lock_silent_mode_off);
	}

	void showHelp() {
		helpDialog.show();
	}

	/**
	 * Every control is disabled while the server is Unavailable and enabled in any other state,
	 * including N_A.
	 */
	private void updateEnabled(PlayerStatus status) {
		togglePlayButton.setEnabled(status.getState() != PlaybackState.Unavailable);
		fullscreenButton.setEnabled(status.getState() != PlaybackState.Unavailable);
		muteButton.setEnabled(status.getState() != PlaybackState.Unavailable);
		nextButton.setEnabled(status.getState() != PlaybackState.Unavailable);
		previousButton.setEnabled(status.getState() != PlaybackState.Unavailable);
		volumeSeekBar.setEnabled(status.getState() != PlaybackState.Unavailable);
		playProgressSeekBar.setEnabled(status.getState() != PlaybackState.Unavailable);
		fileBrowserButton.setEnabled(status.getState() != PlaybackState.Unavailable);
		advancedButton.setEnabled(status.getState() != PlaybackState.Unavailable);
		timeSkipButton.setEnabled(status.getState() != PlaybackState.Unavailable);
	}

	final void openServerSettings() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	/**
	 * The dialog must be showing before the task runs, since CheckServerTask drops its result once
	 * the dialog is no longer visible.
	 */
	final void checkServer() {
		checkingServerDialog.show();
		new CheckServerTask(this).execute();
	}

	/**
	 * Must run after setContentView, since every lookup is in the remote layout; the casts assume
	 * the layout's view types.
	 */
	private void bindViews() {
		titleText = (TextView) findViewById(R.id.titleTextView);
		progressTimeText = (TextView) findViewById(R.id.progressTimeTextView);
		totalTimeText = (TextView) findViewById(R.id.totalTimeTextView);
		previousButton = (CommandImageButton) findViewById(R.id.previousButton);
		togglePlayButton = (CommandImageButton) findViewById(R.id.togglePlayButton);
		nextButton = (CommandImageButton) findViewById(R.id.nextButton);
		fullscreenButton = (CommandImageButton) findViewById(R.id.toggleFullscreenButton);
		muteButton = (CommandImageButton) findViewById(R.id.toggleMuteButton);
		timeSkipButton = (ImageButton) findViewById(R.id.timeSkip);
		advancedButton = (Button) findViewById(R.id.advancedButton);
		fileBrowserButton = (ImageButton) findViewById(R.id.fileBrowserButton);
		fileBrowserArea = (LinearLayout) findViewById(R.id.fileBrowserArea);
		playProgressSeekBar = (SeekBar) findViewById(R.id.playProgressSeekBar);
		volumeSeekBar = (SeekBar) findViewById(R.id.volumeSeekBar);

	}

	/**
	 * Needs bindViews first. The five command buttons share this activity's onClick.
	 */
	private void bindListeners() {
		togglePlayButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		fileBrowserButton.setOnClickListener(new FileBrowserButtonListener(this));
		fileBrowserArea.setOnClickListener(new FileBrowserAreaListener(this));
		advancedButton.setOnClickListener(new AdvancedButtonListener(this));
		timeSkipButton.setOnClickListener(new TimeSkipListener(this));
	}

	private void setupSeekBars() {
		setupPlaySeekBar();
		setupVolumeSeekBar();
	}

	private void setupPlaySeekBar() {
		playProgressSeekBar.setOnSeekBarChangeListener(new PlaySeekListener(this));
	}

	private void setupVolumeSeekBar() {
		volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
	}

	/**
	 * Returns true when the browser is refused because the server is Unavailable, after showing a
	 * short toast, and false when the browser was started.
	 */
	protected boolean openFileBrowser() {
		if (playerStatus.getState() == PlaybackState.Unavailable) {
			Toast.makeText(
					this,
					getString(R.string.file_browser_denied_server_offline),
					Toast.LENGTH_SHORT).show();
			return true;
		}

		startActivity(new Intent(this, FileBrowserActivity.class));
		return false;
	}

	/**
	 * Called from onPause; closing the checking dialog also makes a running CheckServerTask ignore
	 * its result.
	 */
	protected void dismissDialogs() {
		checkingServerDialog.dismiss();
		serverUnreachableDialog.dismiss();
		helpDialog.dismiss();
		advancedDialog.dismiss();
	}

	/**
	 * Builds all four dialogs once in onCreate; other methods call them without null checks.
	 */
	protected void createDialogs() {
		serverUnreachableDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.server_unreachable))
				.setMessage(getString(R.string.server_not_responding))
				.setPositiveButton(getString(R.string.go_to_server_settings),
						new SettingsClickListener(this))
				.setNegativeButton(getString(R.string.try_server_again),
						new RetryClickListener(this))
				.setNeutralButton("Help",
						new HelpClickListener(this))
				.create();

		final ImageView helpImage = new ImageView(this);
		helpImage.setImageResource(R.drawable.mpchcwebinterfacesettings);
		helpDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name_help))
				.setMessage(getString(R.string.help_message))
				.setView(helpImage)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.go_to_server_settings,
						new HelpSettingsClickListener(this))
				.create();

		// The item listener is left null here; AdvancedDialogShowListener attaches the real one
		// when the dialog is shown.
		advancedDialog = new AlertDialog.Builder(this)
			.setTitle("Advanced options")
			.setItems(R.array.advanced_options, null)
			.setPositiveButton(getString(R.string.done), null)
			.create();
		advancedDialog.setOnShowListener(new AdvancedDialogShowListener(this));
		
		checkingServerDialog = new ProgressDialog(this);
		checkingServerDialog.setTitle(R.string.checking_server);
		checkingServerDialog.setMessage(getString(R.string.just_a_moment));
	}

	/* Interface methods & Android lifecycle */

	public void onClick(View v) {
		// Only the five CommandImageButtons are registered with this listener, so the cast holds.
		// The button stays unclickable until CommandCallback re-enables it, which blocks repeat
		// presses while a command is in flight.
		final CommandImageButton button = (CommandImageButton) v;
		button.setClickable(false);
		button.sendCommand(new CommandCallback(this, button));

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// RemoteHelper gets the default preferences before any view or dialog is built.
		RemoteHelper.init(PreferenceManager.getDefaultSharedPreferences(this));
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.remote);
		bindViews();
		bindListeners();
		setupSeekBars();
		createDialogs();
		AppGuard.checkInstall(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.navigation, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// During a configuration change the activity is recreated, so the Client service is left
		// running.
		if (!configChanging) {
			stopService(new Intent(this, Client.class));
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys step by 10 within 0 to 100. At volume 95, max is 100 and min is 85; at 100,
		// the up key sends nothing.
		final int max = Math.min(100, playerStatus.getVolume() + 10);
		final int min = Math.max(0, playerStatus.getVolume() - 10);

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (max != playerStatus.getVolume())
				Client.setVolume(volumeCallback, max);
			// The key is consumed even when no request is sent, so it is not passed on to the
			// default handling.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (min != playerStatus.getVolume())
				Client.setVolume(volumeCallback, min);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared by onKeyDown and VolumeSeekListener for every volume request.
	 */
	final ResponseCallback volumeCallback = new VolumeCallback(this);

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.fileBrowserAction:
			// Returns false when openFileBrowser refused the request.
			return !openFileBrowser();
		case R.id.serverBrowserAction:
			openServerSettings();
			break;
		case R.id.help:
			showHelp();
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		dismissDialogs();
		// Stops status pushes while hidden; onResume adds the listener back.
		Client.removeListener(statusListener);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Each resume rechecks the server before listening for status again.
		checkServer();
		Client.addListener(statusListener);
		configChanging = false;
		super.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the coming onDestroy belongs to a configuration change.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
}
