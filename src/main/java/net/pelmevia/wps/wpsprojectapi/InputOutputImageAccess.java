/*
 * Marks a device service of a resource that reads and forces the device's input and output
 * images.
 */
package net.pelmevia.wps.wpsprojectapi;

public interface InputOutputImageAccess {

}
