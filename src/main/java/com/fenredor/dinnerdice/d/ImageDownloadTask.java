/*
 * Downloads one image URL on a background thread, decodes it into a Bitmap and sets it on the
 * ImageView given at construction once the task finishes.
 */
package com.fenredor.dinnerdice.d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * A task that downloads an image and displays it somewhere.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    ImageView imageView;

    public ImageDownloadTask(ImageView view) {
        this.imageView = view;
    }

    protected Bitmap downloadBitmap(String... urls) {
        // Only urls[0] is read; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String imageUrl = urls[0];
        Bitmap bitmap = null;
        try (InputStream in = new URL(imageUrl).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("DownloadImageTask", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return bitmap;
    }

    protected void showBitmap(Bitmap bitmap) {
        // A null bitmap clears the view's image instead of keeping an older one.
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return downloadBitmap(urls);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }
}
