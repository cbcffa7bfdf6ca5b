/*
 * Plain holder for one battery reading: plug-type flags, charging state and charge percentage.
 */
package com.velleren.easytimelapse.status;

public class BatteryStatusData {
    public boolean AcPlug;
    public boolean UsbPlug;
    public boolean WirelessPlug;
    public boolean Charging;

    public int Level;
    public int Scale;
    public int ChargePlug;
    public float Percent;
}
