// Stand-in for the Bluetooth receipt-printer SDK class btmanager.Pos (static API), with only the
// members the app calls. It "connects" to a printer the BluetoothAdapter knows (paired) and puts
// what the printer would print into standin.PaperRecord.
package btmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import standin.PaperRecord;

public class Pos {

    private static final String TAG = "Pos";
    private static final String PRINTER = "Bluetooth";

    private static Context appContext;
    private static String connectedMac;

    public static void APP_Init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    /** Opens the printer with this address if Bluetooth is on and the device is paired. */
    public static void POS_Open(String mac) {
        if (appContext == null) {
            Log.w(TAG, "POS_Open before APP_Init");
            return;
        }
        if (isPaired(mac)) {
            connectedMac = mac;
            Log.i(TAG, "connected to " + mac);
        } else {
            connectedMac = null;
            Log.w(TAG, "cannot connect to " + mac + ": Bluetooth off or device not paired");
        }
    }

    /** Connected while the opened printer stays paired and Bluetooth stays on. */
    public static boolean POS_isConnected() {
        if (connectedMac != null && !isPaired(connectedMac)) {
            Log.i(TAG, "lost " + connectedMac);
            connectedMac = null;
        }
        return connectedMac != null;
    }

    /** POS_Open completes at once, so a connection is never pending. */
    public static boolean POS_isConnecting() {
        return false;
    }

    /** Stand-in hook for runs: drops the connection, as switching the printer off would. */
    public static void standInDisconnect() {
        connectedMac = null;
    }

    public static void POS_Reset() {
        Log.d(TAG, "reset");
    }

    public static void POS_FeedLine() {
        if (POS_isConnected()) {
            PaperRecord.endLine();
        }
    }

    public static void POS_S_TextOut(String text, int nOrgx, int nWidthTimes, int nHeightTimes,
                                     int nFontType, int nFontStyle) {
        if (POS_isConnected()) {
            PaperRecord.append(PRINTER, text);
        }
    }

    public static void POS_PrintPicture(Bitmap bitmap, int nWidth, int nBinaryAlgorithm) {
        if (POS_isConnected() && bitmap != null) {
            PaperRecord.image(PRINTER, bitmap);
        }
    }

    public static void POS_S_SetQRcode(String text, int nWidthX, int nErrorCorrectionLevel) {
        if (POS_isConnected()) {
            PaperRecord.marker(PRINTER, "[QR] " + text);
        }
    }

    /**
     * Raw bytes. Raster rows as com.qs.helper.printer.PrintService makes them (each row
     * 1F 10 n 00 followed by n bytes, high bit first, 1 = black) print as an image; any other
     * bytes print as text.
     */
    public static void POS_Write(byte[] data) {
        if (!POS_isConnected() || data == null || data.length == 0) {
            return;
        }
        int width = (data[2] & 0xFF) * 8;
        int rowLength = 4 + width / 8;
        if (data[0] == 0x1F && data[1] == 0x10 && width > 0 && data.length % rowLength == 0) {
            int height = data.length / rowLength;
            int[] px = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int b = data[y * rowLength + 4 + x / 8];
                    boolean black = ((b >> (7 - x % 8)) & 1) == 1;
                    px[y * width + x] = black ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            PaperRecord.image(PRINTER, px, width, height);
        } else {
            PaperRecord.append(PRINTER, new String(data, StandardCharsets.ISO_8859_1));
        }
    }

    private static boolean isPaired(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || mac == null) {
            return false;
        }
        try {
            if (!adapter.isEnabled()) {
                return false;
            }
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    if (mac.equalsIgnoreCase(device.getAddress())) {
                        return true;
                    }
                }
            }
            return BluetoothAdapter.checkBluetoothAddress(mac)
                    && adapter.getRemoteDevice(mac).getBondState() == BluetoothDevice.BOND_BONDED;
        } catch (SecurityException e) {
            Log.w(TAG, "no Bluetooth permission: " + e.getMessage());
            return false;
        }
    }
}
