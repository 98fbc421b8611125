/*
 * Lists the client providers and declares constants for a revision number, a file name and a
 * folder name.
 */
package net.pelmevia.wps.xmlmodbustcpapi;

import java.util.List;

public interface ModbusTcpClientsProvider {
    int REVISION_1 = 1;
    String BIN = "modbusTcp.bin";
    String MODBUS_TCP_FOLDER = "ModbusTcp";

    List<ModbusTcpClientProvider> getClients();
}
