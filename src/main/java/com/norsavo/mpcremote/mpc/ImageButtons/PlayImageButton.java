/*
 * Image button whose sendCommand forwards the callback unchanged to Client.togglePlay, so any
 * response handling is left to that callback.
 */
package com.norsavo.mpcremote.mpc.ImageButtons;

import android.content.Context;
import android.util.AttributeSet;

import com.norsavo.mpcremote.ResponseCallback;
import com.norsavo.mpcremote.mpc.Client;

public class PlayImageButton extends CommandImageButton {
    public PlayImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void sendCommand(ResponseCallback responseCallback) {
        Client.togglePlay(responseCallback);
    }
}
