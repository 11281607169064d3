/*
 * Downloads an image over HTTP on a background thread and decodes it into a Bitmap, then hands the
 * result to a BitmapCallback on the main thread. doInBackground and onPostExecute only delegate to
 * downloadBitmap and deliverBitmap.
 */
package com.norsavo.mpcremote.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapDownloadTask extends AsyncTask<Void, Bitmap, Bitmap> {
    private final String url;
    private final BitmapCallback callback;

    public BitmapDownloadTask(String url, BitmapCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * Returns null on any IOException, including a malformed URL; BitmapFactory may also return
     * null for data it cannot decode.
     */
    protected Bitmap downloadBitmap(Void... params) {
        HttpURLConnection urlConnection = null;
        try {
            URL imageUrl = new URL(url);
            urlConnection = (HttpURLConnection) imageUrl.openConnection();
            urlConnection.connect();
            return BitmapFactory.decodeStream(urlConnection.getInputStream());
        } catch (IOException e) {
            return null;
        } finally {
            // The connection is released whether decoding succeeded or failed.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    protected void deliverBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The callback is optional; without one the bitmap is dropped.
        if (callback != null) {
            callback.onBitmapLoaded(bitmap);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return downloadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverBitmap(bitmap);
    }
}
