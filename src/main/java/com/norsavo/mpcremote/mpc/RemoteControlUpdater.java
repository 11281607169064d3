/*
 * Passes each changed status to Client.updateRemoteControl, which updates the lock-screen
 * control's state and metadata.
 */
package com.norsavo.mpcremote.mpc;

import com.norsavo.mpcremote.tasks.ItemSelectedListener;

final class RemoteControlUpdater implements ItemSelectedListener<PlayerStatus> {
    @Override
    public void onItemSelected(PlayerStatus item) {
        Client.updateRemoteControl(item);
    }
}
