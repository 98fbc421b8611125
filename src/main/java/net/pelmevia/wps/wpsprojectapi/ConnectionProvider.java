/*
 * Present in the global context while a device is connected.
 */
package net.pelmevia.wps.wpsprojectapi;

public interface ConnectionProvider {

    void stopConnection();

}
