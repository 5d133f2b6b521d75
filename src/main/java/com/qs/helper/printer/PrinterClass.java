package com.qs.helper.printer;

/**
 * A printer transport, as PrinterClassFactory builds it (Bluetooth or Wi-Fi). Nothing in the app
 * calls a transport, so the type declares no operations.
 */
public interface PrinterClass {
}
