/*
 * Loads a bitmap from the app's raw resources by name and scales it to a target width while
 * keeping its aspect ratio. It can do this synchronously or on an AsyncTask that hands the result
 * to a listener on the main thread. The forms without a width default to 512, and all of them end
 * in getImageRaw(String, int).
 */
package com.ixmeno.bettingtipspro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ImageHelper {
    Context context;

    /**
     * Passing this as the width returns the decoded bitmap without scaling.
     */
    public final static int DIMEN_ACTUAL = -1;

    public interface ImageListeners {
        void onBitmapExtracted(Bitmap bitmap);
    }

    public ImageHelper(Context context) {
        this.context = context;
    }

    public void getImageRawAsync(final String logoCode, final ImageHelper.ImageListeners listeners) {
        getImageRawAsync(logoCode, 512, listeners);
    }

    /**
     * The listener may receive null when loading fails; with a null listener the result is
     * dropped.
     */
    public void getImageRawAsync(final String logoCode, final int desiredWidth, final ImageHelper.ImageListeners listeners) {
        class ExtractImg extends AsyncTask<String, String, Bitmap> {
            protected Bitmap doInBackground(String... workItem) {
                return getImageRaw(logoCode, desiredWidth);
            }

            // this is run on the main UI thread
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                if (listeners != null)
                    listeners.onBitmapExtracted(result);
            }
        }

        new ExtractImg().execute();
    }

    public Bitmap getImageRaw(String logoCode) {
        return getImageRaw(logoCode, 512);
    }

    public Bitmap getImageRaw(String logoCode, int desiredWidth) {
        String mDrawableName;
        Bitmap artworkBm = null;

        if (logoCode == null) {
            return null;
        }

        if (logoCode.length() == 0) {
            return null;
        }

        // Names are looked up in lowercase, so codes that differ only in case resolve to the same
        // raw file.
        mDrawableName = logoCode.toLowerCase();

        try {
            int resId = context.getResources().getIdentifier(mDrawableName, "raw", context.getPackageName());
            // getIdentifier returns 0 for an unknown name, which falls through to null.
            if (resId != 0) {
                // NOW LOAD THE IMAGE

                InputStream is = context.getResources().openRawResource(resId);

                artworkBm = BitmapFactory.decodeStream(new BufferedInputStream(is));
                is.close();

                if (desiredWidth == DIMEN_ACTUAL)
                    return artworkBm;

                float x1 = desiredWidth;
                float x2 = artworkBm.getWidth();
                // Scale factor is target width over actual width: 1024x768 at width 512 gives 0.5
                // and a 512x384 result.
                float s = x1 / x2;

                int newHeight = (int) (artworkBm.getHeight() * s);
                int newWidth = desiredWidth;

                artworkBm = Bitmap.createScaledBitmap(artworkBm, newWidth, newHeight, true);

                return artworkBm;
            }
        } catch (Exception ignore) {
        }

        // Reached for unknown names and for any exception, such as an undecodable stream leaving
        // artworkBm null or a width of 0 rejected by createScaledBitmap.
        return null;
    }
}
