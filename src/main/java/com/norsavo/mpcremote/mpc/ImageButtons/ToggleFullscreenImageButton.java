/*
 * Image button whose sendCommand hands the callback to Client.toggleFullscreen; only the Client
 * method differs from its sibling buttons, so a new command means another CommandImageButton
 * subclass.
 */
package com.norsavo.mpcremote.mpc.ImageButtons;

import android.content.Context;
import android.util.AttributeSet;

import com.norsavo.mpcremote.ResponseCallback;
import com.norsavo.mpcremote.mpc.Client;

public class ToggleFullscreenImageButton extends CommandImageButton {
    public ToggleFullscreenImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void sendCommand(ResponseCallback responseCallback) {
        Client.toggleFullscreen(responseCallback);
    }
}
