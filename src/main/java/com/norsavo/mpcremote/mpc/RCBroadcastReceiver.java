/*
 * Receives media-button broadcasts sent through Client's RemoteControlClient and turns four keys
 * into Client service actions. Each accepted key press starts Client with an action string, and
 * onStartCommand dispatches it to the matching command.
 */
package com.norsavo.mpcremote.mpc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class RCBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            // Only key-down events act, so a press and its release send one command, not two.
            if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                String action;
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        action = "com.norsavo.action.TOGGLE_PLAY";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        action = "com.norsavo.action.NEXT";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        action = "com.norsavo.action.PREVIOUS";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        action = "com.norsavo.action.TIME_SKIP";
                        break;
                    // Any other key is ignored, and no service is started.
                    default:
                        return;
                }

                final Intent remoteIntent = new Intent(context, Client.class);
                remoteIntent.setAction(action);
                // Starts the service if it is not running; onCreate then completes setup before
                // the action is handled.
                context.startService(remoteIntent);
            }
        }
    }

    /**
     * Client builds the ComponentName that the media-button intent targets from this name.
     */
    public String getReceiverName() {
        return this.getClass().getName();
    }
}
