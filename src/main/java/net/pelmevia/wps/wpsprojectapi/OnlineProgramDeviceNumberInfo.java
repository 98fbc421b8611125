/*
 * Declares a single action named deviceNumber that takes no argument and returns nothing.
 */
package net.pelmevia.wps.wpsprojectapi;

public interface OnlineProgramDeviceNumberInfo {

    public void deviceNumber();
}
