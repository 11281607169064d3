/*
 * Image button whose sendCommand forwards the caller's callback unchanged to Client.playPrevious;
 * it keeps no state, so each sendCommand makes exactly one Client call.
 */
package com.norsavo.mpcremote.mpc.ImageButtons;

import android.content.Context;
import android.util.AttributeSet;

import com.norsavo.mpcremote.ResponseCallback;
import com.norsavo.mpcremote.mpc.Client;

public class PreviousImageButton extends CommandImageButton {
    public PreviousImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void sendCommand(ResponseCallback responseCallback) {
        Client.playPrevious(responseCallback);
    }
}
