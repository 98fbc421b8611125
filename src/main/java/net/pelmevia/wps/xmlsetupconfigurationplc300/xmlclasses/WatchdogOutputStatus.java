/*
 * The state the watchdog output takes when the watchdog trips. The value written to the device is
 * the ordinal.
 */
package net.pelmevia.wps.xmlsetupconfigurationplc300.xmlclasses;

public enum WatchdogOutputStatus {
    OUTPUT_OFF, OUTPUT_ON;

    public short value() {
        return (short) ordinal();
    }
}
