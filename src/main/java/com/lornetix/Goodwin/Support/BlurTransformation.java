/*
 * Picasso transformation that returns a new blurred copy and recycles the source, as Picasso
 * expects when a different bitmap is returned. transform copies every pixel into one array, runs
 * blur once per axis and writes the result into a fresh ARGB_8888 bitmap; key changes with the
 * radius so each radius is cached apart.
 */
package com.lornetix.Goodwin.Support;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import java.util.Arrays;

// Blurs the image by the radius: a box blur across the rows, then down the columns
public class BlurTransformation implements Transformation {

    private int radius;

    public BlurTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Length width, step 1 and line start y*width walk each row; the next call, with length
        // height, step width and start x, walks each column of the row-blurred pixels.
        pixels = blur(pixels, width, height, 1, width);
        pixels = blur(pixels, height, width, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        source.recycle();
        return result;
    }

    // Averages each pixel with its neighbours within the radius along lines of the given length
    private int[] blur(int[] pixels, int length, int lines, int step, int lineStep) {
        int[] out = new int[pixels.length];
        int[] sum = new int[4];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                // The window is clipped at the ends, so edge pixels average fewer neighbours: with
                // radius 1 over black, black, black, black, white, the last pixel averages two
                // (255/2 = 127) and the one before it three (255/3 = 85), as integer division
                // truncates.
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                Arrays.fill(sum, 0);
                for (int j = from; j <= to; j++) {
                    int pixel = pixels[start + j * step];
                    for (int channel = 0; channel < 4; channel++) {
                        // Channel 0 is the lowest byte (blue) and channel 3 the alpha byte, so
                        // alpha is averaged too.
                        sum[channel] += (pixel >>> (channel * 8)) & 0xff;
                    }
                }
                int count = to - from + 1;
                int color = 0;
                for (int channel = 0; channel < 4; channel++) {
                    color |= (sum[channel] / count) << (channel * 8);
                }
                out[start + i * step] = color;
            }
        }
        return out;
    }

    @Override
    public String key() {
        return "blur(" + radius + ")";
    }
}
