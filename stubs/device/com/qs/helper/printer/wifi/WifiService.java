// Stand-in for the QS printer SDK's Wi-Fi transport, com.qs.helper.printer.wifi.WifiService: only
// the constructor PrinterClassFactory calls (nothing in the app calls the factory).
package com.qs.helper.printer.wifi;

import android.content.Context;
import android.os.Handler;

import com.qs.helper.printer.PrinterClass;

public class WifiService implements PrinterClass {

    public WifiService(Context context, Handler mHandler, Handler handler2) {
    }
}
