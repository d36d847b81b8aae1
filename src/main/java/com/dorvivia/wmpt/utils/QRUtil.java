/*
 * Renders a string as a Code 128 barcode bitmap. ZXing encodes it into a BitMatrix, each set
 * module becomes a black pixel and each clear one a white pixel, and the pixel array is copied
 * into a new ARGB bitmap. Null contents or an encoding failure give null.
 */
package com.dorvivia.wmpt.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QRUtil {
    /** A Code 128 barcode of the contents, or null when there are none. */
    public static Bitmap getBarcode(String contents, int width, int height) {
        if (contents == null) {
            return null;
        }
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, width, height);
        } catch (WriterException e) {
            return null;
        }
        // The sizes come from the matrix rather than the arguments, so the pixel array and the
        // bitmap always match what was encoded.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index: pixel (x, y) sits at y * w + x, which matches the stride w
                // passed to setPixels.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
