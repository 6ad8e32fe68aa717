/*
 * Loads a Typeface from an asset path and fails early with a descriptive NullPointerException when
 * no context is given.
 */
package com.ixmeno.bettingtipspro.util;

import android.content.Context;
import android.graphics.Typeface;

public class TTFaces {

    public static Typeface getFont(Context context, String font_path) {
        if (context == null)
            throwExcNull();

        return Typeface.createFromAsset(context.getAssets(), font_path);
    }

    private static void throwExcNull() {
        throw new NullPointerException("TypeFace Context not set!");
    }

}
