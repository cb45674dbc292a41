/*
 * Picasso transformation returning a left-to-right mirrored copy and recycling the source; it
 * moves one row at a time through two reused row buffers, so only two rows of pixels are held
 * besides the bitmaps.
 */
package com.lornetix.Goodwin.Support;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

// Mirrors the image left to right
public class MirrorTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] row = new int[width];
        int[] mirrored = new int[width];
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            source.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                // In a row of width 5, output x=0 takes input x=4 and output x=4 takes input x=0.
                mirrored[x] = row[width - 1 - x];
            }
            result.setPixels(mirrored, 0, width, 0, y, width, 1);
        }
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "mirror";
    }
}
