/*
 * Abstract image button; each subclass's sendCommand picks which call receives the caller's
 * ResponseCallback.
 */
package com.norsavo.mpcremote.mpc.ImageButtons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.norsavo.mpcremote.ResponseCallback;

public abstract class CommandImageButton extends ImageButton {
    /**
     * Package-private, so only classes in this package can subclass it.
     */
    CommandImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void sendCommand(ResponseCallback callback);
}
