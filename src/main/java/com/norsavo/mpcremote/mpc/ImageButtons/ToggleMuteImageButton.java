/*
 * Image button whose sendCommand forwards the callback to Client.sendMute; its constructor only
 * delegates upward, so layout attributes are applied by ImageButton itself.
 */
package com.norsavo.mpcremote.mpc.ImageButtons;

import android.content.Context;
import android.util.AttributeSet;

import com.norsavo.mpcremote.ResponseCallback;
import com.norsavo.mpcremote.mpc.Client;

public class ToggleMuteImageButton extends CommandImageButton {
    public ToggleMuteImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void sendCommand(ResponseCallback responseCallback) {
        Client.sendMute(responseCallback);
    }
}
