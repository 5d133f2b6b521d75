package cl.galvitec.parkingapp.utilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.Set;

import static android.content.Context.MODE_PRIVATE;

/**
 * The Bluetooth receipt printer is the device paired with the phone (PrinterSetupActivity pairs
 * and unpairs it), so its address and name are read from the adapter's bonded devices rather than
 * stored. Only the printer-on flag lives in the preferences file PREFS_PRINTER.
 */
public class PrintPreferenceUtility {

    private final static String
        TAG = PrintPreferenceUtility.class.getSimpleName(),
        PREFS_PRINTER = "PREFERENCES_PRINTER",
        PRINTER_ON = "PRINTER_ON";

    /**
     * MAC address of the paired printer, or "" when none is paired, Bluetooth is missing or its
     * permission is not granted. Callers test isEmpty() before opening it.
     */
    public static String getMacDevice() {
        BluetoothDevice device = getPairedPrinter();
        if (device == null || device.getAddress() == null) {
            return "";
        }
        return device.getAddress();
    }

    /**
     * Name of the paired printer, or "" when there is none or it has no name. Callers look for
     * "QS" in it to pick the raster image path.
     */
    public static String getName() {
        BluetoothDevice device = getPairedPrinter();
        if (device == null) {
            return "";
        }
        try {
            String name = device.getName();
            return name == null ? "" : name;
        } catch (SecurityException e) {
            Log.e(TAG, "Bluetooth permission missing: " + e.getMessage());
            return "";
        }
    }

    public static boolean isPrinterOn(Context context) {
        return context.getSharedPreferences(PREFS_PRINTER, MODE_PRIVATE).getBoolean(PRINTER_ON, false);
    }

    public static void setPrinterOn(boolean printerOn, Context context) {
        context.getSharedPreferences(PREFS_PRINTER, MODE_PRIVATE).edit().putBoolean(PRINTER_ON, printerOn).apply();
    }

    /**
     * First device bonded with the adapter, or null.
     */
    private static BluetoothDevice getPairedPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        try {
            Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            if (bondedDevices == null || bondedDevices.isEmpty()) {
                return null;
            }
            return bondedDevices.iterator().next();
        } catch (SecurityException e) {
            Log.e(TAG, "Bluetooth permission missing: " + e.getMessage());
            return null;
        }
    }
}
