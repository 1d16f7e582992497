/*
 * Image helper that renders a view into a bitmap.
 */
package com.lanrenia.sdk.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * File and image helpers.
 */
public final class FileUtil {

    /**
     * Draws the laid-out view into a new ARGB_8888 bitmap of its size.
     */
    public static Bitmap viewToBitmap(View view) {
        // A width or height of 0, as before layout, makes createBitmap throw
        // IllegalArgumentException; the caller owns the returned bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
