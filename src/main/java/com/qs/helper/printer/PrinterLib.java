/*
 * Turns a Bitmap into a row-by-row byte stream for a dot printer. encodeYUV420SP thresholds each
 * pixel's luma to a dot, and the dots are packed eight to a byte. The height is padded with blank
 * rows, and every row gets a 4-byte header. The input bitmap is recycled here, so callers must not
 * use it afterwards; a null bitmap returns null.
 */
package com.qs.helper.printer;

import android.graphics.Bitmap;

public class PrinterLib {
    public static byte[] getBitmapData(Bitmap b) {
        if (b != null) {
            //位图宽度
            int width = b.getWidth();
            //位图高度
            int height = b.getHeight();
            int[] px = new int[width * height];
            //获取位图颜色
            b.getPixels(px, 0, width, 0, 0, width, height);
            b.recycle();
            byte[] dots = encodeYUV420SP(px, width, height);

            //每8个点压成一个字节，高位在前
            byte[] data = new byte[(width * height + 7) / 8];
            int shift = 7;
            byte bits = 0;
            int pos = 0;
            for (int k = 0; k < width * height; k++) {
                // Example: dots 1,0,1,0,0,0,0,0 give 0x80 + 0x20 = 0xA0. Set bits never overlap,
                // so adding them is the same as OR.
                bits = (byte) ((byte) (dots[k] << shift) + bits);
                if (--shift < 0) {
                    shift = 7;
                }
                if (k % 8 == 7) {
                    data[pos] = bits;
                    pos++;
                    bits = 0;
                }
            }
            // Only writes when a partial byte is left over, which happens when width * height is
            // not a multiple of 8; data holds one byte more for it.
            if (shift != 7) {
                data[pos] = bits;
            }

            //高度补齐到24的倍数
            int sp = 24 - height % 24;
            byte[] temp = new byte[sp * (width / 8)];
            byte[] dt = new byte[data.length + temp.length];

            System.arraycopy(data, 0, dt, 0, data.length);
            System.arraycopy(temp, 0, dt, data.length, temp.length);

            //每行：4字节指令头 + 一行点阵数据
            int cellHeight = 4 + width / 8;
            byte[] cells = new byte[cellHeight * (height + sp)];
            byte[] sets = {0x1F, 0x10, (byte) (width / 8), 0x00};
            for (int i = 0; i < (height + sp); i++) {
                System.arraycopy(sets, 0, cells, i * cellHeight, 4);
                // Rows are read as width / 8 bytes from one continuous packed stream, so a row
                // lines up with one pixel row only when width is a multiple of 8. For example,
                // width 384 gives 48 data bytes and 52-byte cells.
                System.arraycopy(dt, i * (width / 8), cells, i * cellHeight + 4, width / 8);
            }

            return cells;
        }

        return null;
    }

    public static byte[] encodeYUV420SP(int[] px, int width, int height) {
        final int frameSize = width * height;
        byte[] yuv420sp = new byte[frameSize];
        int[] U, V;

        U = new int[frameSize];
        V = new int[frameSize];
        final int uvWidth = width / 2;
        int r, g, b, y;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                //依次取 红、绿、蓝 三个通道参与亮度计算
                r = (px[index] & 0x00FF0000) >> 16;
                g = (px[index] & 0x0000FF00) >> 8;
                b = px[index] & 0x000000FF;
                // Alpha is ignored; the result is clamped to the range 0 to 255.
                y = (66 * r + 129 * g + 25 * b + 128 >> 8) + 16;
                y = y < 0 ? 0 : (y > 255 ? 255 : y);
                //按有符号字节取阈值：亮度 1~127 视为黑点
                yuv420sp[index] = (byte) y > 0 ? (byte) 1 : (byte) 0;
                index++;
            }
        }
        return yuv420sp;
    }

}
