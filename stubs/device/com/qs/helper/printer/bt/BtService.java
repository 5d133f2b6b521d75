// Stand-in for the QS printer SDK's Bluetooth transport, com.qs.helper.printer.bt.BtService: only
// the constructor PrinterClassFactory calls (nothing in the app calls the factory).
package com.qs.helper.printer.bt;

import android.content.Context;
import android.os.Handler;

import com.qs.helper.printer.PrinterClass;

public class BtService implements PrinterClass {

    public BtService(Context context, Handler mHandler, Handler handler2) {
    }
}
