/*
 * A device whose memory card the Modbus file manager browses, through the link of its resource.
 */
package net.pelmevia.wps.wpscommunicationsupport;

public interface ModbusFileManagerProvider {

    CommunicationSupportProvider getCommunicationSupportProvider();
}
