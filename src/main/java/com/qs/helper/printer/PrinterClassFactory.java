/*
 * Picks the printer implementation for a device type and passes the context and both handlers to
 * its constructor.
 */
package com.qs.helper.printer;

import android.content.Context;
import android.os.Handler;

import com.qs.helper.printer.bt.BtService;
import com.qs.helper.printer.wifi.WifiService;

public class PrinterClassFactory {

    // 0：蓝牙，1：WiFi
    public static PrinterClass create(int deviceType, Context context, Handler mHandle, Handler handler2) {
        if (deviceType == 0) {
            return new BtService(context, mHandle, handler2);
        } else if (deviceType == 1) {
            return new WifiService(context, mHandle, handler2);
        }
        // Any type other than 0 or 1 yields null.
        return null;
    }
}
