// Stand-in for the Telpo terminal SDK's com.telpo.tps550.api.TelpoException (checked exception the
// printer calls declare).
package com.telpo.tps550.api;

public class TelpoException extends Exception {

    public TelpoException(String message) {
        super(message);
    }
}
