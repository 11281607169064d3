/*
 * Timer task that Client.startPolling schedules every second; each run starts a status refresh.
 */
package com.norsavo.mpcremote.mpc;

import java.util.TimerTask;

final class PollTask extends TimerTask {
    @Override
    public void run() {
        Client.refreshStatus();
    }
}
