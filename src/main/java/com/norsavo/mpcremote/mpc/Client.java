/*
 * Runs as an Android service that keeps a remote player's status current and shows it through a
 * lock-screen remote control and an ongoing notification. Listeners join through addListener,
 * which hands them the current status at once. The first registration starts a one-second timer
 * whose PollTask calls refreshStatus, and StatusDispatcher passes each changed status to every
 * listener and stores it in currentStatus. The static command methods send numbered commands
 * through CommandTask, and onStartCommand maps notification and media-button actions onto them.
 * Removing the last listener stops the timer.
 */
package com.norsavo.mpcremote.mpc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.norsavo.mpcremote.R;
import com.norsavo.mpcremote.RemoteHelper;
import com.norsavo.mpcremote.ResponseCallback;
import com.norsavo.mpcremote.tasks.BitmapDownloadTask;
import com.norsavo.mpcremote.tasks.CommandTask;
import com.norsavo.mpcremote.tasks.ItemSelectedListener;
import com.norsavo.mpcremote.tasks.StatusFetcher;
import com.norsavo.ui.RemoteActivity;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import org.apache.http.message.BasicNameValuePair;

/**
 * This class refreshes the player status at an interval and publishes it to interested listeners.
 */

public class Client extends Service {
    /**
     * Holds the last status that differed from the one before it; StatusDispatcher replaces it,
     * and togglePlay, timeSkip and addListener read it. It starts as a default PlayerStatus in the
     * Unavailable state.
     */
    static PlayerStatus currentStatus = new PlayerStatus();
    /**
     * Since it is a set, adding the same listener twice gives it no extra updates. Polling runs
     * only while the set is non-empty.
     */
    static final Set<ItemSelectedListener<PlayerStatus>> listeners = new HashSet<ItemSelectedListener<PlayerStatus>>();
    /**
     * Counts consecutive Unavailable poll results; StatusDispatcher increments and resets it.
     */
    static int unavailableCount = 0;
    /**
     * True from the start of an artwork download until ArtworkCallback runs; while it is true,
     * updateRemoteControl leaves applying metadata to that callback.
     */
    static boolean artworkPending = false;

    /**
     * Package-private so NotificationUpdater can post through its owning service.
     */
    NotificationManager notificationManager;
    private static ItemSelectedListener<PlayerStatus> notificationUpdater;
    private static RemoteControlClient remoteControl;
    /**
     * Replaced in startPolling, because a cancelled Timer cannot schedule new tasks.
     */
    private static Timer pollTimer = new Timer();
    /**
     * Counts updateRemoteControl calls to pace artwork downloads.
     */
    private static int updateCount = 0;
    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;
    private final static ItemSelectedListener<PlayerStatus> statusUpdater = new RemoteControlUpdater();
    /**
     * Shared by the commands from onStartCommand: after each response it polls again, so the new
     * state shows before the next timer tick.
     */
    private static final ResponseCallback refreshCallback = new RefreshCallback();

    /**
     * Polls the server for the current status.
     */
    public static void refreshStatus() {
        // Each call starts a new asynchronous fetch, and its result goes to a StatusDispatcher,
        // which drops unchanged results.
        new StatusFetcher(new StatusDispatcher()).execute();
    }

    public static void addListener(ItemSelectedListener<PlayerStatus> listener) {
        // The listener gets the current status before it joins the set, so it shows the last known
        // state without waiting for a poll.
        listener.onItemSelected(currentStatus);

        listeners.add(listener);
        // The test is on the size after add, so re-adding the only registered listener also calls
        // startPolling, which cancels and restarts the timer.
        if (listeners.size() == 1) {
            startPolling();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Runs before registerMediaButton, whose addListener call immediately runs
        // updateRemoteControl and starts a download from RemoteHelper.getBaseUrl().
        RemoteHelper.setPreferences(PreferenceManager.getDefaultSharedPreferences(this));

        registerMediaButton();
        showNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int retVal = START_NOT_STICKY;
        // Without an action, as with a null intent, the service returns START_NOT_STICKY; any
        // intent with an action, even one not matched below, makes it sticky.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.norsavo.action.TOGGLE_PLAY")) {
                togglePlay(refreshCallback);
            } else if (intent.getAction().equals("com.norsavo.action.NEXT")) {
                playNext(refreshCallback);
            } else if (intent.getAction().equals("com.norsavo.action.PREVIOUS")) {
                playPrevious(refreshCallback);
            } else if (intent.getAction().equals("com.norsavo.action.TIME_SKIP")) {
                timeSkip(refreshCallback);
            }

            retVal = START_STICKY;
        }

        return retVal;
    }

    @Override
    public void onDestroy() {
        // If these were the only listeners, removing them stops polling. Id 1 is the id
        // NotificationUpdater posts under.
        removeListener(statusUpdater);
        removeListener(notificationUpdater);
        notificationManager.cancel(1);
        audioManager.unregisterRemoteControlClient(remoteControl);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        audioManager.abandonAudioFocus(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void removeListener(ItemSelectedListener<PlayerStatus> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            stopPolling();
        }
    }

    public static void sendMute(final ResponseCallback callback) {
        CommandTask.send(909, callback);
    }

    public static void toggleFullscreen(final ResponseCallback callback) {
        CommandTask.send(830, callback);
    }

    public static void setVolume(final ResponseCallback callback, int value) {
        CommandTask.send(-2, callback, new BasicNameValuePair("volume", Integer.toString(value)));
    }

    public static void seekToPercent(final ResponseCallback callback, float percent) {
        CommandTask.send(-1, callback, new BasicNameValuePair("percent", Float.toString(percent)));
    }

    public static void togglePlay(final ResponseCallback callback) {
        // In the N_A state the command from sendPlay is sent instead of the toggle command.
        if (currentStatus.getState() == PlaybackState.N_A)
            sendPlay(callback);
        else
            CommandTask.send(889, callback);
    }

    public static void playNext(final ResponseCallback callback) {
        CommandTask.send(922, callback);
    }

    public static void playPrevious(final ResponseCallback callback) {
        CommandTask.send(921, callback);
    }

    public static void timeSkip(final ResponseCallback callback) {
        // Steps 10000 back in position units, clamped at 0. The seek is sent as a percentage of
        // duration. Example: position 70000, duration 200000 gives 60000 / 200000 * 100 = 30.0.
        // With no duration known there is nothing to seek in, so nothing is sent.
        if (currentStatus.getDuration() == 0)
            return;
        // Positions of 10000 or less go to 0; for example, position 5000 with duration 200000
        // seeks to 0.0 percent.
        int targetPosition = currentStatus.getPosition() > 10000 ? currentStatus.getPosition() - 10000: 0;
        // The cast to float comes before the division, since in int arithmetic 60000 / 200000
        // would be 0.
        float targetPercent = ((float) targetPosition) / currentStatus.getDuration() * 100f;
        seekToPercent(callback, targetPercent);
    }

    @SuppressWarnings("deprecation")
    static void updateRemoteControl(PlayerStatus newStatus) {
        // Passing true starts from empty metadata, so each update rewrites every key it sets.
        RemoteControlClient.MetadataEditor metaData = remoteControl.editMetadata(true);

        // Only Playing maps to PLAYSTATE_PLAYING, so Paused, Stopped, N_A and Unavailable all show
        // as paused.
        remoteControl.setPlaybackState(newStatus.getState() == PlaybackState.Playing ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);

        // The album field carries the time text, for example "00:00:00 / 00:00:00" for the default
        // status.
        metaData.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
                newStatus.getPositionText() + " / " + newStatus.getDurationText());
        metaData.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, newStatus.getTitle());

        // Only refresh the album cover on every fifth update
        if (updateCount++ % 5 == 0) {
            // The post-increment test passes on the first call and then every fifth one (counts 0,
            // 5, 10). The flag is set before the task starts so that the check below skips apply.
            artworkPending = true;
            // ArtworkCallback gets this editor and applies title, time and artwork together.
            new BitmapDownloadTask(RemoteHelper.getBaseUrl() + "/snapshot.jpg", new ArtworkCallback(metaData)).execute();
        }
        // While any download is pending, including one an earlier update started, this update's
        // editor is not applied here.
        if (!artworkPending)
            metaData.apply();
    }

    @SuppressWarnings("deprecation")
    private void registerMediaButton() {
        // This instance only supplies its class name for the component.
        RCBroadcastReceiver receiver = new RCBroadcastReceiver();
        mediaButtonReceiver = new ComponentName(getPackageName(), receiver.getReceiverName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonReceiver);
        remoteControl = new RemoteControlClient(PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0));

        // These four flags match the four keys RCBroadcastReceiver handles; REWIND becomes
        // TIME_SKIP.
        final int flags = RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_REWIND;
        remoteControl.setTransportControlFlags(flags);

        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        audioManager.registerRemoteControlClient(remoteControl);
        // Audio focus is requested without a focus listener, and abandoned in onDestroy.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // remoteControl is assigned above before this call, because addListener runs
        // updateRemoteControl at once.
        Client.addListener(statusUpdater);
    }

    private void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        final Intent notificationIntent = new Intent(this, RemoteActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_controls);

        // Each button gets a service intent with its own action. All use request code 0, and the
        // different actions keep the PendingIntents from replacing one another.
        final Intent timeSkipIntent = new Intent(this, Client.class);
        timeSkipIntent.setAction("com.norsavo.action.TIME_SKIP");
        final Intent previousIntent = new Intent(this, Client.class);
        previousIntent.setAction("com.norsavo.action.PREVIOUS");
        final Intent togglePlayIntent = new Intent(this, Client.class);
        togglePlayIntent.setAction("com.norsavo.action.TOGGLE_PLAY");
        final Intent nextIntent = new Intent(this, Client.class);
        nextIntent.setAction("com.norsavo.action.NEXT");

        remoteViews.setOnClickPendingIntent(R.id.timeSkipButton,
                PendingIntent.getService(this, 0, timeSkipIntent, 0));
        remoteViews.setOnClickPendingIntent(R.id.previousButton, PendingIntent.getService(this, 0, previousIntent, 0));
        remoteViews.setOnClickPendingIntent(R.id.togglePlayButton, PendingIntent.getService(this, 0, togglePlayIntent, 0));
        remoteViews.setOnClickPendingIntent(R.id.nextButton, PendingIntent.getService(this, 0, nextIntent, 0));
        // This is the first icon; NotificationUpdater sets the play icon whenever the state is not
        // Playing.
        remoteViews.setImageViewResource(R.id.togglePlayButton, android.R.drawable.ic_media_pause);

        Notification statusNotification;
        // From Honeycomb on, the compat builder takes the custom RemoteViews; older versions get
        // the fields set directly on a Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder.setOngoing(true)
                    .setContent(remoteViews)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_name))
                    .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, 0));

            statusNotification = builder.getNotification();
        } else {
            statusNotification = new Notification();
            statusNotification.contentView = remoteViews;
            statusNotification.flags |= Notification.FLAG_ONGOING_EVENT;
            statusNotification.icon = R.drawable.ic_launcher;
            statusNotification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }

        // The notification is not posted here: addListener calls NotificationUpdater at once, and
        // that posts it with the current status.
        notificationUpdater = new NotificationUpdater(this, remoteViews, statusNotification);
        Client.addListener(notificationUpdater);
    }

    private static void startPolling() {
        pollTimer.cancel();
        pollTimer = new Timer();
        // Runs first at once, then every 1000 ms on the timer's own thread.
        pollTimer.schedule(new PollTask(), 0, 1000L);
    }

    private static void stopPolling() {
        // startPolling creates a new Timer, so this cancelled one is never reused.
        pollTimer.cancel();
    }

    private static void sendPlay(final ResponseCallback callback) {
        CommandTask.send(887, callback);
    }
}
