/*
 * Completion callback for the snapshot download that Client.updateRemoteControl starts. It adds
 * the bitmap as artwork when one loaded, applies the held metadata editor, and clears
 * artworkPending so later updates apply their own metadata again.
 */
package com.norsavo.mpcremote.mpc;

import android.graphics.Bitmap;
import android.media.RemoteControlClient;

import com.norsavo.mpcremote.tasks.BitmapCallback;

final class ArtworkCallback implements BitmapCallback {
    final RemoteControlClient.MetadataEditor editor;

    ArtworkCallback(RemoteControlClient.MetadataEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onBitmapLoaded(Bitmap b) {
        if (b != null)
            editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, b);
        editor.apply();
        Client.artworkPending = false;
    }
}
