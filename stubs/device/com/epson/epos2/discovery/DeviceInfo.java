// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.discovery.DeviceInfo (a discovered printer).
package com.epson.epos2.discovery;

public class DeviceInfo {

    private final String target;

    DeviceInfo(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }
}
