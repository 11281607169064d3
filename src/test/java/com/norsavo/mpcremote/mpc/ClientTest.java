/*
 * Exercises the Client service with the app running as on a device. A WebInterfaceStandIn serves a
 * folder holding a.mkv and b.mkv, and a.mkv is opened in the player before the app starts. Each
 * test begins once the service exists and the polled status shows Playing. The tests drive the
 * service through its notification, the lock-screen control and media-button broadcasts. They also
 * check StatusDispatcher's change filtering and unavailable count directly, along with the status
 * types.
 */
package com.norsavo.mpcremote.mpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.RemoteControlClient;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norsavo.mpcremote.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.WebInterfaceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();
    private WebInterfaceStandIn standIn;
    private String server;
    private ActivityController<Activity> controller;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        media.newFile("a.mkv");
        media.newFile("b.mkv");
        standIn = new WebInterfaceStandIn(0, media.getRoot());
        server = "http://127.0.0.1:" + standIn.getPort();
        // Asks the player directly, not through the app, to open a.mkv.
        AppRunner.openInPlayer(server, new File(media.getRoot(), "a.mkv"));
        // install also resets Client's shared static state left by an earlier test.
        AppRunner.install(server);
        controller = AppRunner.launch();
        AppRunner.runUntil(() -> Client.currentStatus.getState() == PlaybackState.Playing && AppRunner.service() != null);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Gives the app time to stop its service before the server goes away.
        AppRunner.run(50);
        standIn.stop();
    }

    private void runUntilPlaying(String name) throws Exception {
        AppRunner.runUntil(() -> name.equals(Client.currentStatus.getFileName()));
    }

    @Test
    public void notificationShowsTheTitleAndItsButtonsReachTheService() throws Exception {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates notification 1's remote view the way the status bar would, so its controls can
        // be read and pressed.
        View controls = shadowOf(manager).getNotification(1).contentView.apply(context, new FrameLayout(context));
        assertEquals("a.mkv", ((TextView) controls.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, controls.findViewById(R.id.nextButton).getVisibility());

        // Next is expected to open b.mkv, the folder's other file.
        controls.findViewById(R.id.nextButton).performClick();
        runUntilPlaying("b.mkv");
        controls.findViewById(R.id.togglePlayButton).performClick();
        AppRunner.runUntil(() -> Client.currentStatus.getState() == PlaybackState.Paused);
    }

    @Test
    public void lockScreenControlShowsStateTitleProgressAndSnapshot() throws Exception {
        // Reads the service's static RemoteControlClient and, by reflection, the metadata and play
        // state it last received.
        RemoteControlClient remoteControl = ReflectionHelpers.getStaticField(Client.class, "remoteControl");
        // Waits until both the title and the art bitmap have been set.
        AppRunner.runUntil(() -> {
            MediaMetadata metadata = ReflectionHelpers.getField(remoteControl, "mMediaMetadata");
            return metadata != null && metadata.getBitmap(MediaMetadata.METADATA_KEY_ART) != null
                    && "a.mkv".equals(metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        });
        assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(remoteControl, "mPlaybackState"));
        MediaMetadata metadata = ReflectionHelpers.getField(remoteControl, "mMediaMetadata");
        assertTrue(metadata.getString(MediaMetadata.METADATA_KEY_ALBUM).endsWith(" / 00:01:00"));
    }

    private void press(int action, int key) {
        // A media-button broadcast limited to this app's package, carrying the key event.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(context.getPackageName());
        context.sendBroadcast(intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
    }

    @Test
    public void mediaButtonsBecomeServiceActions() throws Exception {
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        runUntilPlaying("b.mkv");
        // A key-up press: the later check that b.mkv is still the file shows it caused no move
        // back.
        press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        AppRunner.runUntil(() -> Client.currentStatus.getState() == PlaybackState.Paused);
        assertEquals("b.mkv", Client.currentStatus.getFileName());
    }

    @Test
    public void appClosesAfterThreeHundredUnavailablePolls() throws Exception {
        // One failed poll brings the count to 299, which leaves the app open; the next, the 300th
        // in a row, finishes it.
        Client.unavailableCount = 298;
        standIn.stop();
        AppRunner.runUntil(() -> Client.unavailableCount == 299);
        assertFalse(controller.get().isFinishing());
        AppRunner.runUntil(() -> controller.get().isFinishing());
    }

    @Test
    public void dispatcherForwardsOnlyChangesAndCountsUnavailableInARow() throws Exception {
        // Removes the service's own listeners, so only the counting listener added below observes
        // what the dispatcher forwards.
        Client.removeListener(ReflectionHelpers.getStaticField(Client.class, "statusUpdater"));
        Client.removeListener(ReflectionHelpers.getStaticField(Client.class, "notificationUpdater"));
        controller.pause();
        standIn.stop();
        final int[] received = {0};
        Client.listeners.add(status -> received[0]++);
        StatusDispatcher dispatcher = new StatusDispatcher();
        PlayerStatus paused = new PlayerStatus();
        paused.setState(PlaybackState.Paused);
        // The same status twice is forwarded once, and a known state leaves the unavailable count
        // at zero.
        dispatcher.onItemSelected(paused);
        dispatcher.onItemSelected(paused);
        assertEquals(1, received[0]);
        assertEquals(0, Client.unavailableCount);

        // The first default status differs from paused and is forwarded; the other 298 equal it
        // and are not, while each adds to the count, reaching 299.
        for (int i = 0; i < 299; i++)
            dispatcher.onItemSelected(new PlayerStatus());
        assertEquals(2, received[0]);
        assertFalse(controller.get().isFinishing());
        // The 300th unavailable status in a row finishes the activity.
        dispatcher.onItemSelected(new PlayerStatus());
        assertTrue(controller.get().isFinishing());
        // A paused status resets the run to zero.
        dispatcher.onItemSelected(paused);
        assertEquals(0, Client.unavailableCount);
    }

    @Test
    public void playerCodesAndStatusEquality() {
        // Codes -1 to 3 map in order to N_A, Stopped, Paused, Playing and Unavailable.
        assertEquals(PlaybackState.N_A, PlaybackState.fromCode(-1));
        assertEquals(PlaybackState.Stopped, PlaybackState.fromCode(0));
        assertEquals(PlaybackState.Paused, PlaybackState.fromCode(1));
        assertEquals(PlaybackState.Playing, PlaybackState.fromCode(2));
        assertEquals(PlaybackState.Unavailable, PlaybackState.fromCode(3));

        PlayerStatus status = new PlayerStatus();
        PlayerStatus other = new PlayerStatus();
        other.setError(new Exception());
        // An error alone does not make statuses differ, while file name and position text do.
        assertEquals(status, other);
        other.setFileName("a.mkv");
        assertNotEquals(status, other);
        status.setFileName("a.mkv");
        status.setPositionText("00:00:01");
        assertNotEquals(status, other);
        assertNotEquals(status, null);
    }

    @Test
    public void playIsSentInsteadOfToggleWhenNoFileIsOpen() throws Exception {
        // Pauses the activity and points the app at a Recorder, so the commands togglePlay sends
        // can be read from its requests.
        controller.pause();
        Recorder player = new Recorder(200, "");
        AppRunner.install(player.url());
        Client.currentStatus.setState(PlaybackState.N_A);
        // With state N_A togglePlay sends wm_command=887; with Stopped it sends 889.
        Client.togglePlay(null);
        AppRunner.runUntil(() -> player.requests.contains("wm_command=887"));
        Client.currentStatus.setState(PlaybackState.Stopped);
        Client.togglePlay(null);
        AppRunner.runUntil(() -> player.requests.contains("wm_command=889"));
        player.stop();
    }
}
