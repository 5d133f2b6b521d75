// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.printer.ReceiveListener (print-job callback).
package com.epson.epos2.printer;

public interface ReceiveListener {

    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
