// Stand-in for the Telpo terminal's built-in printer, com.telpo.tps550.api.printer.UsbThermalPrinter,
// with only the members the app calls. No Telpo terminal is present unless a run sets
// UsbThermalPrinter.plugged = true; until then every printer call but stop() throws TelpoException.
// What it prints goes to standin.PaperRecord.
package com.telpo.tps550.api.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.telpo.tps550.api.TelpoException;

import standin.PaperRecord;

public class UsbThermalPrinter {

    private static final String TAG = "UsbThermalPrinter";
    private static final String PRINTER = "Telpo";

    /** Stand-in hook for runs: true when the app runs on a Telpo terminal with its printer. */
    public static volatile boolean plugged = false;

    /** Text added with addString and not printed yet; the device keeps one such buffer. */
    private static final StringBuilder pending = new StringBuilder();

    public UsbThermalPrinter(Context context) {
    }

    public void start(int mode) throws TelpoException {
        checkPlugged();
        Log.d(TAG, "start " + mode);
    }

    public void stop() {
        synchronized (pending) {
            pending.setLength(0);
        }
    }

    public void reset() throws TelpoException {
        checkPlugged();
        synchronized (pending) {
            pending.setLength(0);
        }
    }

    public void setTextSize(int size) throws TelpoException {
        checkPlugged();
    }

    public void setGray(int level) throws TelpoException {
        checkPlugged();
    }

    public void setAlgin(int mode) throws TelpoException {
        checkPlugged();
    }

    public void addString(String text) throws TelpoException {
        checkPlugged();
        synchronized (pending) {
            pending.append(text);
        }
    }

    /** Prints the text added since the last print. */
    public void printString() throws TelpoException {
        checkPlugged();
        flush();
    }

    public void printLogo(Bitmap bitmap, boolean isBuffer) throws TelpoException {
        checkPlugged();
        flush();
        PaperRecord.image(PRINTER, bitmap);
    }

    public void walkPaper(int line) throws TelpoException {
        checkPlugged();
        PaperRecord.endLine();
    }

    private static void flush() {
        String text;
        synchronized (pending) {
            text = pending.toString();
            pending.setLength(0);
        }
        PaperRecord.append(PRINTER, text);
        PaperRecord.endLine();
    }

    private static void checkPlugged() throws TelpoException {
        if (!plugged) {
            throw new TelpoException("no Telpo printer on this device");
        }
    }
}
