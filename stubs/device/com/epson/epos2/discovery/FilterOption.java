// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.discovery.FilterOption (discovery filter),
// with only the setters the app calls; the stand-in discovery does not filter.
package com.epson.epos2.discovery;

public class FilterOption {

    private int portType;
    private int deviceType;
    private int epsonFilter;

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }
}
