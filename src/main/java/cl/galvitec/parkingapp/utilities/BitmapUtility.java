/*
 * Converts images between Bitmap and other forms: it saves a Bitmap as a PNG in app-private
 * storage and reads one back by name, draws a QR code with ZXing, decodes Base64 bytes and
 * downloads an image over HTTP. Every method is static and they share no state. Failures are
 * logged or swallowed and come back as false or null rather than being thrown, so callers must
 * check the result.
 */
package cl.galvitec.parkingapp.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

public class BitmapUtility {

    /**
     * Writes at full quality under one fixed file name, replacing any earlier image, and
     * getThumbnail can read it back when given that same name. PNG is lossless, so the quality
     * value of 100 has no effect. Returns false on any exception.
     */
    public static boolean saveImageToInternalStorage(Bitmap image, Context context) {
        try {
            // Use the compress method on the Bitmap object to write image to
            // the OutputStream

            FileOutputStream fos = context.openFileOutput("orsanAdvertising.png", Context.MODE_PRIVATE);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return true;
        } catch (Exception e) {
            Log.e("saveToInternalStorage()", e.getMessage());
            return false;
        }
    }

    /**
     * Resolves the name inside the app's private files directory. A missing file or bytes that are
     * not an image give null.
     */
    public static Bitmap getThumbnail(String fileName, Context context) {
        FileInputStream fis;
        Bitmap thumbnail = null;
        try {
            File filePath = context.getFileStreamPath(fileName);
            fis = new FileInputStream(filePath);
            thumbnail = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception ex) {
            Log.e("getThumbnail()", ex.getMessage());
        }
        return thumbnail;
    }

    public static Bitmap createQRImage(String imageToConvert, int WIDTH, int HEIGTH) {
        try {
            // Null or empty text returns null before any encoding is attempted.
            if (imageToConvert == null || "".equals(imageToConvert) || imageToConvert.length() < 1) {
                return null;
            }

            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 lets text outside ASCII be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            BitMatrix bitMatrix;

            bitMatrix = new QRCodeWriter().encode(
                    imageToConvert,
                    BarcodeFormat.QR_CODE,
                    WIDTH,
                    HEIGTH,
                    hints
            );

            // The buffer is row-major, so module (x, y) lands at y * WIDTH + x; with WIDTH 200,
            // the point (3, 2) is index 403. Set modules become opaque black and all others opaque
            // white.
            int[] pixels = new int[WIDTH * HEIGTH];
            for (int y = 0; y < HEIGTH; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    if (bitMatrix.get(x, y)) pixels[y * WIDTH + x] = 0xff000000;
                    else pixels[y * WIDTH + x] = 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGTH, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGTH);
            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Reached when encoding throws WriterException, for example when the text is too long to
        // fit in a QR code.
        return null;
    }

    public static Bitmap base64ToBitmap(String imgBase64) {
        // Flag 0 is Base64.DEFAULT. A null string throws, and decoded bytes that are not an image
        // give null.
        byte[] decodedBytes = Base64.decode(imgBase64.getBytes(), 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Blocks until the whole body has been read, so it must run off the main thread. Any
     * IOException yields null, including the one getInputStream throws for an HTTP error status.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

}
