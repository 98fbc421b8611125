/*
 * Supplies one client's settings as Properties, keyed by the constants declared here.
 */
package net.pelmevia.wps.xmlmodbustcpapi;

import java.util.Properties;

public interface ModbusTcpClientProvider {
    String PROP_CLIENT_ENABLED = "enabled";
    String PROP_CLIENT_CYCLE = "cycle";

    Properties getClientModel();
}
