// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.discovery.Discovery, with only the members the
// app calls. No Epson printer is present unless a run sets Discovery.pluggedTarget (e.g.
// "USB:/dev/bus/usb/001/002"); then start() reports that printer to the listener on the main looper.
package com.epson.epos2.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.epson.epos2.Epos2Exception;

public class Discovery {

    private static final String TAG = "Discovery";

    /** Stand-in hook for runs: the target of the plugged Epson printer, null when there is none. */
    public static volatile String pluggedTarget = null;

    private static DiscoveryListener running;

    public static synchronized void start(Context context, FilterOption filter, final DiscoveryListener listener)
            throws Epos2Exception {
        if (context == null || filter == null || listener == null) {
            throw new Epos2Exception("ERR_PARAM");
        }
        running = listener;
        final String target = pluggedTarget;
        Log.d(TAG, "start, printer: " + target);
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (Discovery.class) {
                        if (running != listener) {
                            return;
                        }
                    }
                    listener.onDiscovery(new DeviceInfo(target));
                }
            });
        }
    }

    public static synchronized void stop() throws Epos2Exception {
        running = null;
        Log.d(TAG, "stop");
    }
}
