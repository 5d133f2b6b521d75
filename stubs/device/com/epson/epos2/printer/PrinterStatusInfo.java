// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.printer.PrinterStatusInfo; the app reads none
// of its members.
package com.epson.epos2.printer;

public class PrinterStatusInfo {
}
