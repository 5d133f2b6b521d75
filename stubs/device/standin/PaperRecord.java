// Stand-in support (not an SDK): the one record of what the receipt-printer stand-ins (btmanager.Pos,
// Telpo UsbThermalPrinter, Epson Printer) would put on paper, for a run to read.
package standin;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Text goes in as printed; a paper feed or a cut ends the current line (no blank lines are
 * added); images become a line "[IMAGE]", or "[QR] data" when the image reads as a QR code;
 * a cut adds a line "[CUT]". Every entry is also logged under the tag "PaperRecord".
 */
public final class PaperRecord {

    private static final String TAG = "PaperRecord";
    private static final StringBuilder paper = new StringBuilder();

    private PaperRecord() {
    }

    /** Text as it reaches paper. */
    public static synchronized void append(String printer, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        paper.append(text);
        Log.i(TAG, printer + ": " + text);
    }

    /** A paper feed: ends the current line, if one is open. */
    public static synchronized void endLine() {
        if (paper.length() > 0 && paper.charAt(paper.length() - 1) != '\n') {
            paper.append('\n');
        }
    }

    /** A marker on a line of its own, e.g. "[QR] 123" or "[CUT]". */
    public static synchronized void marker(String printer, String marker) {
        endLine();
        paper.append(marker).append('\n');
        Log.i(TAG, printer + ": " + marker);
    }

    /** An image given as a bitmap; recorded as "[QR] data" if it reads as a QR code. */
    public static void image(String printer, Bitmap bitmap) {
        int[] px = null;
        int w = 0;
        int h = 0;
        try {
            w = bitmap.getWidth();
            h = bitmap.getHeight();
            px = new int[w * h];
            bitmap.getPixels(px, 0, w, 0, 0, w, h);
        } catch (RuntimeException e) {
            px = null;
        }
        image(printer, px, w, h);
    }

    /** An image given as ARGB pixels (null when they cannot be read). */
    public static void image(String printer, int[] argb, int width, int height) {
        String qr = argb == null ? null : readQr(argb, width, height);
        marker(printer, qr != null ? "[QR] " + qr : "[IMAGE]");
    }

    /** Everything printed since the last clear. */
    public static synchronized String get() {
        return paper.toString();
    }

    /** The printed lines since the last clear. */
    public static synchronized List<String> lines() {
        if (paper.length() == 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(paper.toString().split("\n", -1)));
    }

    public static synchronized void clear() {
        paper.setLength(0);
    }

    private static String readQr(int[] argb, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        int[] opaque = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            // transparent pixels are blank paper
            opaque[i] = (argb[i] >>> 24) < 0x80 ? 0xFFFFFFFF : (argb[i] | 0xFF000000);
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, opaque)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(image, hints).getText();
        } catch (Exception notAQr) {
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                return new QRCodeReader().decode(image, hints).getText();
            } catch (Exception stillNot) {
                return null;
            }
        }
    }
}
