package com.qs.helper.printer;

import android.graphics.Bitmap;

/**
 * Turns bitmaps into the raster bytes a QS Bluetooth printer prints (see PrinterLib).
 */
public class PrintService {

    /** Print width of a 58 mm head, in dots. */
    public static final int PRINTER_WIDTH = 384;

    /**
     * Returns the raster rows for the bitmap (each row 1F 10 n 00 and n bytes of dots), or null
     * for a null bitmap. The bitmap is left untouched: it is copied onto white paper, shrunk to the
     * print width when wider, and its width padded to a multiple of 8, as PrinterLib needs.
     * Transparent pixels count as paper.
     */
    public byte[] getImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int[] src = new int[srcWidth * srcHeight];
        bitmap.getPixels(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);

        int width = srcWidth;
        int height = srcHeight;
        if (width > PRINTER_WIDTH) {
            height = Math.max(1, srcHeight * PRINTER_WIDTH / srcWidth);
            width = PRINTER_WIDTH;
        }
        int paddedWidth = (width + 7) / 8 * 8;

        int[] dots = new int[paddedWidth * height];
        for (int y = 0; y < height; y++) {
            int sy = y * srcHeight / height;
            for (int x = 0; x < paddedWidth; x++) {
                int pixel = 0xFFFFFFFF;
                if (x < width) {
                    int p = src[sy * srcWidth + x * srcWidth / width];
                    // PrinterLib reads a transparent pixel as black, so flatten onto white first
                    pixel = (p >>> 24) < 0x80 ? 0xFFFFFFFF : (p | 0xFF000000);
                }
                dots[y * paddedWidth + x] = pixel;
            }
        }
        Bitmap paper = Bitmap.createBitmap(dots, paddedWidth, height, Bitmap.Config.ARGB_8888);
        // getBitmapData recycles the bitmap it is given, which is this private copy
        return PrinterLib.getBitmapData(paper);
    }
}
