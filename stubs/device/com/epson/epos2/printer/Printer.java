// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.printer.Printer, with only the members the app
// calls. Commands are buffered; sendData puts the buffer on paper (standin.PaperRecord) and reports
// the job to the ReceiveListener on the main looper. connect works only to the printer a run
// plugged in (com.epson.epos2.discovery.Discovery.pluggedTarget).
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.Discovery;

import java.util.ArrayList;
import java.util.List;

import standin.PaperRecord;

/**
 * Unlike the Epson SDK, where sendData queues the job and returns before it is done, sendData here
 * prints the whole buffer before returning and always reports code 0 with an empty status, and the
 * timeouts of connect and sendData are ignored.
 */
public class Printer {

    private static final String TAG = "EpsonPrinter";
    private static final String PRINTER = "Epson";

    /** One buffered command: what it puts on paper. */
    private interface Command {
        void print();
    }

    private final List<Command> buffer = new ArrayList<>();
    private ReceiveListener receiveListener;
    private String connectedTarget;
    private int jobCount = 0;

    public Printer(int printerSeries, int lang, Context context) throws Epos2Exception {
        if (context == null) {
            throw new Epos2Exception("ERR_PARAM");
        }
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        receiveListener = listener;
    }

    public synchronized void addText(final String text) throws Epos2Exception {
        if (text == null) {
            throw new Epos2Exception("ERR_PARAM");
        }
        buffer.add(new Command() {
            @Override
            public void print() {
                PaperRecord.append(PRINTER, text);
            }
        });
    }

    /**
     * The line count is ignored: a feed ends at most the open line, where the SDK feeds that many
     * lines.
     */
    public synchronized void addFeedLine(int line) throws Epos2Exception {
        buffer.add(new Command() {
            @Override
            public void print() {
                PaperRecord.endLine();
            }
        });
    }

    /**
     * Empty body: the SDK buffers a horizontal-position command, but here nothing is buffered and
     * x is not checked.
     */
    public synchronized void addHPosition(int x) throws Epos2Exception {
    }

    public synchronized void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
                                      int halftone, double brightness, int compress) throws Epos2Exception {
        if (data == null) {
            throw new Epos2Exception("ERR_PARAM");
        }
        // pixels are read now: the app may recycle the bitmap before the buffer is sent
        final int[] px = new int[width * height];
        final int w = width;
        final int h = height;
        try {
            data.getPixels(px, 0, width, x, y, width, height);
        } catch (RuntimeException e) {
            throw new Epos2Exception("ERR_PARAM");
        }
        buffer.add(new Command() {
            @Override
            public void print() {
                PaperRecord.image(PRINTER, px, w, h);
            }
        });
    }

    /**
     * The cut type is ignored, so every cut is recorded the same way.
     */
    public synchronized void addCut(int type) throws Epos2Exception {
        buffer.add(new Command() {
            @Override
            public void print() {
                PaperRecord.marker(PRINTER, "[CUT]");
            }
        });
    }

    /** Drawer kick: nothing reaches paper. */
    public synchronized void addPulse(int drawer, int time) throws Epos2Exception {
        buffer.add(new Command() {
            @Override
            public void print() {
                Log.i(TAG, "drawer pulse");
            }
        });
    }

    public synchronized void clearCommandBuffer() throws Epos2Exception {
        buffer.clear();
    }

    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || !target.equals(Discovery.pluggedTarget)) {
            throw new Epos2Exception("ERR_CONNECT: no printer at " + target);
        }
        connectedTarget = target;
    }

    public synchronized void disconnect() throws Epos2Exception {
        connectedTarget = null;
    }

    public synchronized void beginTransaction() throws Epos2Exception {
        checkConnected();
    }

    public synchronized void endTransaction() throws Epos2Exception {
        checkConnected();
    }

    /** Prints the whole buffer (it stays until clearCommandBuffer) and reports the job. */
    public void sendData(int timeout) throws Epos2Exception {
        final String jobId;
        synchronized (this) {
            checkConnected();
            for (Command command : buffer) {
                command.print();
            }
            jobId = "job" + (++jobCount);
        }
        final ReceiveListener listener = receiveListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onPtrReceive(Printer.this, 0, new PrinterStatusInfo(), jobId);
                }
            });
        }
    }

    private void checkConnected() throws Epos2Exception {
        if (connectedTarget == null || !connectedTarget.equals(Discovery.pluggedTarget)) {
            throw new Epos2Exception("ERR_DISCONNECT");
        }
    }
}
