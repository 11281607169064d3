/*
 * Redraws the ongoing notification from each changed status and posts it again. It edits the
 * RemoteViews and Notification built in Client.showNotification, then posts through its owning
 * service's NotificationManager.
 */
package com.norsavo.mpcremote.mpc;

import android.app.Notification;
import android.view.View;
import android.widget.RemoteViews;

import com.norsavo.mpcremote.R;
import com.norsavo.mpcremote.tasks.ItemSelectedListener;

class NotificationUpdater implements ItemSelectedListener<PlayerStatus> {
    final Client owner;
    final Notification notification;
    final RemoteViews views;

    NotificationUpdater(Client owner, RemoteViews views, Notification notification) {
        this.owner = owner;

        this.views = views;
        this.notification = notification;
    }

    @Override
    public void onItemSelected(PlayerStatus newStatus) {
        views.setTextViewText(R.id.titleTextView, newStatus.getTitle());
        // All three transport buttons hide while the state is Unavailable and show for any other
        // state.
        views.setViewVisibility(R.id.togglePlayButton,
                newStatus.getState() == PlaybackState.Unavailable ? View.INVISIBLE : View.VISIBLE);
        views.setViewVisibility(R.id.previousButton,
                newStatus.getState() == PlaybackState.Unavailable ? View.INVISIBLE : View.VISIBLE);
        views.setViewVisibility(R.id.nextButton,
                newStatus.getState() != PlaybackState.Unavailable ? View.VISIBLE : View.INVISIBLE);
        // Playing shows a pause icon, and every other state shows play.
        views.setImageViewResource(R.id.togglePlayButton, newStatus.getState() == PlaybackState.Playing ?
                android.R.drawable.ic_media_pause :
                android.R.drawable.ic_media_play);

        // Posting again under id 1 replaces the notification, and Client cancels that same id in
        // onDestroy.
        owner.notificationManager.notify(1, notification);

    }
}
