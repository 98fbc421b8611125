/*
 * Gives access to the clients provider and names the folders and file extensions used for profile
 * and device files.
 */
package net.pelmevia.wps.xmlmodbustcpapi;

public interface ModbusTcpProvider {
    String MODBUS_TCP_FOLDER = "modbustcp";
    String MODBUS_TCP_PROFILES_FOLDER = "profiles";
    String MODBUS_TCP_PROFILES_EXTENSION = ".xmt";
    String MODBUS_TCP_DEVICE_FILE = "ModbusTcpDevice";
    String MODBUS_TCP_DEVICE_FOLDER = "devices";
    String MODBUS_TCP_DEVICE_EXTENSION = ".xmd";

    ModbusTcpClientsProvider getClientsProvider();
}
