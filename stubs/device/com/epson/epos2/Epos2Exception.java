// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.Epos2Exception (checked exception of the
// discovery and printer calls).
package com.epson.epos2;

public class Epos2Exception extends Exception {

    public Epos2Exception(String message) {
        super(message);
    }
}
