/*
 * The digital output the controller's watchdog drives, if any. The value written to the device is
 * the ordinal.
 */
package net.pelmevia.wps.xmlsetupconfigurationplc300.xmlclasses;

public enum WatchdogOutput {
    NONE, DO1, DO2, DO3, DO4, DO5, DO6;

    public short value() {
        return (short) ordinal();
    }
}
