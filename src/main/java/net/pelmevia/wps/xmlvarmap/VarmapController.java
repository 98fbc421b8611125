/*
 * The variable map of a resource (where the build put each variable in the device), as a service
 * of the resource's lookup. The parameter editor hands it on to the monitoring of its parameters,
 * which find a drive's parameters by their Modbus registers.
 */
package net.pelmevia.wps.xmlvarmap;

public class VarmapController {
}
