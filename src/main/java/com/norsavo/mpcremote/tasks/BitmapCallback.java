/*
 * Receives the result of BitmapDownloadTask on the main thread, which may be null.
 */
package com.norsavo.mpcremote.tasks;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
