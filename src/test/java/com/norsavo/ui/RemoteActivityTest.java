package com.norsavo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsavo.mpcremote.FileBrowserActivity;
import com.norsavo.mpcremote.R;
import com.norsavo.mpcremote.SettingsActivity;
import com.norsavo.mpcremote.mpc.AppRunner;
import com.norsavo.mpcremote.mpc.Client;
import com.norsavo.mpcremote.mpc.PlaybackState;
import com.norsavo.mpcremote.mpc.PlayerStatus;
import com.norsavo.mpcremote.mpc.Recorder;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.WebInterfaceStandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {
    /**
     * Each test gets a fresh folder, deleted after it. Its files are what the player's next and
     * previous commands step between.
     */
    @Rule
    public TemporaryFolder media = new TemporaryFolder();
    private WebInterfaceStandIn standIn;
    private String server;
    private ActivityController<Activity> controller;
    private RemoteActivity remote;

    @Before
    public void setUp() throws Exception {
        media.newFile("a.mkv");
        media.newFile("b.mkv");
        // Port 0 lets the system pick a free port. The address is built from the port actually
        // bound.
        standIn = new WebInterfaceStandIn(0, media.getRoot());
        server = "http://127.0.0.1:" + standIn.getPort();
    }

    @After
    public void tearDown() throws Exception {
        // controller stays null in a test that never called start, so only launched activities are
        // taken through pause, stop and destroy.
        if (controller != null)
            controller.pause().stop().destroy();
        AppRunner.run(50);
        standIn.stop();
    }

    private void start(String address) throws Exception {
        AppRunner.install(address);
        controller = AppRunner.launch();
        remote = (RemoteActivity) controller.get();
    }

    /**
     * The file is opened in the player before launch, so the activity's first status already
     * reports Playing.
     */
    private void startPlaying() throws Exception {
        AppRunner.openInPlayer(server, new File(media.getRoot(), "a.mkv"));
        start(server);
        AppRunner.runUntil(() -> remote.playerStatus.getState() == PlaybackState.Playing);
    }

    /**
     * Waits on the server's own variables page rather than on the screen, so it proves the command
     * reached the player.
     */
    private void runUntilPlayerShows(String variable) throws Exception {
        AppRunner.runUntilServes(server + "/variables.html", variable);
    }

    private String text(int id) {
        return ((TextView) remote.findViewById(id)).getText().toString();
    }

    @Test
    public void startChecksTheServerThenStartsTheServiceBehindTheGuard() throws Exception {
        start(server);
        // ShadowProcess only records a kill of the app's own pid, so the test goes on running
        // after it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        AppRunner.runUntil(() -> AppRunner.service() != null);
        assertFalse(remote.checkingServerDialog.isShowing());
        assertFalse(remote.serverUnreachableDialog.isShowing());
    }

    @Test
    public void unreachableServerOffersRetrySettingsAndHelp() throws Exception {
        // With the server closed before launch, the first check fails, the unreachable dialog
        // shows and no service starts.
        standIn.stop();
        start(server);
        AppRunner.runUntil(() -> remote.serverUnreachableDialog.isShowing());
        assertNull(AppRunner.service());
        // A click closes the dialog, so it is shown again before each button: positive leads to
        // settings, neutral to help, negative retries.
        remote.serverUnreachableDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(remote).getNextStartedActivity().getComponent().getClassName());
        remote.serverUnreachableDialog.show();
        remote.serverUnreachableDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppRunner.run(0);
        assertEquals(remote.getString(R.string.app_name_help), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        standIn = new WebInterfaceStandIn(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)), media.getRoot());
        remote.serverUnreachableDialog.show();
        remote.serverUnreachableDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.runUntil(() -> AppRunner.service() != null);
        assertFalse(remote.serverUnreachableDialog.isShowing());
    }

    @Test
    public void screenFollowsThePlayerAndDisablesControlsWhileUnavailable() throws Exception {
        start(server);
        AppRunner.runUntil(() -> text(R.id.titleTextView).equals(remote.getString(R.string.no_file_selected)));
        AppRunner.openInPlayer(server, new File(media.getRoot(), "a.mkv"));
        AppRunner.runUntil(() -> text(R.id.titleTextView).equals("a.mkv"));
        assertEquals("00:01:00", text(R.id.totalTimeTextView));
        assertTrue(remote.findViewById(R.id.togglePlayButton).isEnabled());

        // Stopping the server mid-run makes the next poll fail. The title then switches and the
        // controls are disabled until a poll succeeds.
        standIn.stop();
        AppRunner.runUntil(() -> text(R.id.titleTextView).equals(remote.getString(R.string.unable_to_contact_server)));
        assertFalse(remote.findViewById(R.id.togglePlayButton).isEnabled());
        assertFalse(remote.volumeSeekBar.isEnabled());
    }

    @Test
    public void commandButtonsReachThePlayer() throws Exception {
        startPlaying();
        remote.findViewById(R.id.togglePlayButton).performClick();
        // A command button stays unclickable from the click until its command is answered.
        assertFalse(remote.findViewById(R.id.togglePlayButton).isClickable());
        runUntilPlayerShows("<p id=\"state\">1</p>");
        AppRunner.runUntil(() -> remote.findViewById(R.id.togglePlayButton).isClickable());

        remote.findViewById(R.id.nextButton).performClick();
        runUntilPlayerShows("b.mkv");
        // The previous button is waited on because it may still be held by the earlier command.
        AppRunner.runUntil(() -> remote.findViewById(R.id.previousButton).isClickable());
        remote.findViewById(R.id.previousButton).performClick();
        runUntilPlayerShows("a.mkv");
        remote.findViewById(R.id.toggleFullscreenButton).performClick();
        runUntilPlayerShows("<p id=\"fullscreen\">1</p>");
        remote.findViewById(R.id.toggleMuteButton).performClick();
        runUntilPlayerShows("<p id=\"muted\">1</p>");
        AppRunner.runUntil(() -> remote.playerStatus.isMuted());
    }

    @Test
    public void failedCommandIsResentOnceAndItsButtonFreed() throws Exception {
        // Status 500 with an empty body makes every request fail, including each status poll.
        Recorder failing = new Recorder(500, "");
        start(failing.url());
        remote.onClick(remote.findViewById(R.id.nextButton));
        assertFalse(remote.findViewById(R.id.nextButton).isClickable());
        AppRunner.runUntil(() -> remote.findViewById(R.id.nextButton).isClickable());
        // The extra 500 ms after the button is freed gives any further resend time to arrive, so a
        // count of exactly two means one resend.
        AppRunner.run(500);
        // Recorder keeps the posted form as the request text, so each posted next command is
        // recorded as "wm_command=922".
        assertEquals(2, failing.requests.stream().filter("wm_command=922"::equals).count());
        failing.stop();
    }

    @Test
    public void barsSeekAndSetVolumeAndKeysStepIt() throws Exception {
        startPlaying();
        SeekBar progress = (SeekBar) remote.findViewById(R.id.playProgressSeekBar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(progress).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(progress);
        seek.onProgressChanged(progress, 15, true);
        // The label changes while dragging, before anything is sent.
        assertEquals("00:00:30", remote.progressTimeText.getText().toString());
        seek.onStopTrackingTouch(progress);
        AppRunner.runUntil(() -> remote.playerStatus.getPosition() >= 30000);
        // The seek lands at 30000 ms of the 60000 ms file. The upper bound allows up to 3 s of
        // playback between the seek and this check.
        assertTrue(remote.playerStatus.getPosition() < 33000);

        SeekBar.OnSeekBarChangeListener volume = shadowOf(remote.volumeSeekBar).getOnSeekBarChangeListener();
        volume.onStartTrackingTouch(remote.volumeSeekBar);
        remote.volumeSeekBar.setProgress(40);
        volume.onStopTrackingTouch(remote.volumeSeekBar);
        AppRunner.runUntil(() -> remote.playerStatus.getVolume() == 40);
        assertTrue(remote.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // One volume-down press lowers the level by 10, from 40 to 30.
        AppRunner.runUntil(() -> remote.playerStatus.getVolume() == 30);
    }

    @Test
    public void volumeKeysStayWithinZeroToHundred() throws Exception {
        Recorder player = new Recorder(200, "");
        start(player.url());
        // Startup requests are given time to finish and are then cleared, so only the key presses
        // below are counted.
        AppRunner.run(200);
        player.requests.clear();
        remote.playerStatus = new PlayerStatus();
        // The press on a fresh PlayerStatus still reports the key as handled. The asserted list
        // shows that it posts no volume command.
        assertTrue(remote.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // From 95, a step up is capped at 100. From 5, a step down is floored at 0.
        remote.playerStatus.setVolume(95);
        remote.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        remote.playerStatus.setVolume(5);
        remote.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        AppRunner.run(500);
        assertEquals("[wm_command=-2&volume=100, wm_command=-2&volume=0]",
                player.requests.stream().filter(r -> r.startsWith("wm_command")).toList().toString());
        player.stop();
    }

    @Test
    public void timeSkipGoesTenSecondsBack() throws Exception {
        startPlaying();
        // 50 percent of the 60000 ms file is 30000 ms.
        Client.seekToPercent(null, 50f);
        AppRunner.runUntil(() -> remote.playerStatus.getPosition() >= 30000);
        remote.findViewById(R.id.timeSkip).performClick();
        // The skip moves the position back by 10 s. The window from 20000 to 25000 ms allows for
        // the position the seek reached and the playback after it.
        AppRunner.runUntil(() -> remote.playerStatus.getPosition() < 25000);
        assertTrue(remote.playerStatus.getPosition() >= 20000);
    }

    @Test
    public void advancedOptionSendsTheCodeAtItsIndex() throws Exception {
        startPlaying();
        remote.findViewById(R.id.advancedButton).performClick();
        AppRunner.run(0);
        assertTrue(remote.advancedDialog.isShowing());
        remote.advancedDialog.getListView().performItemClick(null, 0, 0);
        // The first option, at index 0, leaves the player stopped, which is state 0.
        runUntilPlayerShows("<p id=\"state\">0</p>");
    }

    @Test
    public void fileBrowserOpensUnlessUnavailableAndMenuLeadsOn() throws Exception {
        start(server);
        // The file browser is opened only after the first status has arrived.
        AppRunner.runUntil(() -> remote.playerStatus.getState() == PlaybackState.N_A);
        remote.findViewById(R.id.fileBrowserButton).performClick();
        remote.findViewById(R.id.fileBrowserArea).performClick();
        assertTrue(remote.onOptionsItemSelected(new RoboMenuItem(R.id.fileBrowserAction)));
        // The button, the area and the menu item each queued one start. getNextStartedActivity
        // removes them in order.
        for (int i = 0; i < 3; i++)
            assertEquals(FileBrowserActivity.class.getName(), shadowOf(remote).getNextStartedActivity().getComponent().getClassName());
        remote.onOptionsItemSelected(new RoboMenuItem(R.id.serverBrowserAction));
        assertEquals(SettingsActivity.class.getName(), shadowOf(remote).getNextStartedActivity().getComponent().getClassName());
        remote.onOptionsItemSelected(new RoboMenuItem(R.id.help));
        assertEquals(remote.getString(R.string.app_name_help), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        standIn.stop();
        AppRunner.runUntil(() -> remote.playerStatus.getState() == PlaybackState.Unavailable);
        remote.findViewById(R.id.fileBrowserArea).performClick();
        // While the player is unavailable, the menu item returns false and shows a toast. The
        // assertNull shows that neither the area nor the menu started anything.
        assertFalse(remote.onOptionsItemSelected(new RoboMenuItem(R.id.fileBrowserAction)));
        assertEquals(remote.getString(R.string.file_browser_denied_server_offline), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(remote).getNextStartedActivity());
    }
}
