/*
 * Scales the bitmap with its aspect ratio kept and at least one row, then packs eight dots to a
 * byte, leftmost or topmost in the high bit; for example, a 200x100 bitmap at byteWidth 384 gives
 * 192 rows of 48 raster bytes.
 */
package com.zebra.printer.print;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the mobile printer SDK's image conversion. A bitmap is scaled to the width in dots
 * and each pixel darker than the threshold (0-255) becomes a black dot: mode 0 gives raster rows
 * (for GS v 0), mode 24 gives ESC * 33 bands of 24 dots, each ended by a line feed.
 */
public class BitmapManager {

    public static int bytesOfWidth(int byteWidth) {
        return (byteWidth + 7) / 8;
    }

    public static int getBitmapHeight(Bitmap bitmap, int byteWidth) {
        return Math.max(1, Math.round((float) bitmap.getHeight() * byteWidth / bitmap.getWidth()));
    }

    public static byte[] bitmap2printerData(Bitmap bitmap, int byteWidth, int threshold, int mode) {
        int height = getBitmapHeight(bitmap, byteWidth);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, byteWidth, height, false);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (mode == 24) {
            bytes.write(0x1B);
            bytes.write(0x33);
            bytes.write(24);
            for (int top = 0; top < height; top += 24) {
                bytes.write(0x1B);
                bytes.write(0x2A);
                bytes.write(33);
                bytes.write(byteWidth % 256);
                bytes.write(byteWidth / 256);
                for (int x = 0; x < byteWidth; x++) {
                    for (int slice = 0; slice < 3; slice++) {
                        int b = 0;
                        for (int bit = 0; bit < 8; bit++) {
                            int y = top + slice * 8 + bit;
                            if (y < height && isBlack(scaled.getPixel(x, y), threshold)) {
                                b |= 0x80 >> bit;
                            }
                        }
                        bytes.write(b);
                    }
                }
                bytes.write(0x0A);
            }
            bytes.write(0x1B);
            bytes.write(0x32);
        } else {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < bytesOfWidth(byteWidth) * 8; x += 8) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        if (x + bit < byteWidth && isBlack(scaled.getPixel(x + bit, y), threshold)) {
                            b |= 0x80 >> bit;
                        }
                    }
                    bytes.write(b);
                }
            }
        }
        return bytes.toByteArray();
    }

    private static boolean isBlack(int pixel, int threshold) {
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return Color.alpha(pixel) >= 128 && luminance < threshold;
    }
}
