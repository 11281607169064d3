/*
 * Image button whose sendCommand passes the callback unchanged to Client.playNext; its
 * two-argument constructor is the one Android layout inflation calls.
 */
package com.norsavo.mpcremote.mpc.ImageButtons;

import android.content.Context;
import android.util.AttributeSet;

import com.norsavo.mpcremote.ResponseCallback;
import com.norsavo.mpcremote.mpc.Client;

public class NextImageButton extends CommandImageButton {
    public NextImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void sendCommand(ResponseCallback responseCallback) {
        Client.playNext(responseCallback);
    }
}
