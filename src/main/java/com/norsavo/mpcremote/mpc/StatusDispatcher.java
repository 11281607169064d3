/*
 * Gets each polled status, counts consecutive Unavailable results, and passes changed statuses to
 * every registered listener.
 */
package com.norsavo.mpcremote.mpc;

import com.norsavo.mpcremote.tasks.ItemSelectedListener;
import com.norsavo.ui.RemoteActivity;

final class StatusDispatcher implements ItemSelectedListener<PlayerStatus> {
    @Override
    public void onItemSelected(PlayerStatus newStatus) {
        if (newStatus.getState() == PlaybackState.Unavailable)
            Client.unavailableCount++;
        else
            Client.unavailableCount = 0;

        // At one poll per second, 300 in a row is about five minutes. The == test fires once, when
        // the count reaches exactly 300.
        if (Client.unavailableCount == 300)
            RemoteActivity.closeApp();

        // Listeners run before currentStatus is replaced, so during their calls it still holds the
        // previous status.
        if (!newStatus.equals(Client.currentStatus)) {
            for (ItemSelectedListener<PlayerStatus> listener : Client.listeners) {
                listener.onItemSelected(newStatus);
            }

            Client.currentStatus = newStatus;
        }
    }
}
