/*
 * Writes a file to the device's memory card, part by part, as a task; the provider reports a file
 * transfer meanwhile. When it ends, the vetoable change listeners are told (property "send", the
 * status as new value) and getSendStatus gives the outcome.
 */
package net.pelmevia.wps.wpscommunicationsupport.utils;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.Arrays;

import net.pelmevia.wcomm.modbus.tcp.client.ModbusTCPHelper;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;

public class SDFileWriter implements Runnable {

    private final CommunicationSupportProvider provider;
    private final String devicePath;
    private final byte[] data;
    private final VetoableChangeSupport support = new VetoableChangeSupport(this);
    private volatile CommunicationSupportProvider.Status sendStatus;

    /**
     * @param devicePath the file's path on the card
     * @param name the file's name
     * @param data the file's content
     */
    public SDFileWriter(CommunicationSupportProvider provider, String devicePath, String name, byte[] data) {
        this.provider = provider;
        this.devicePath = devicePath;
        this.data = data;
    }

    public void addVetoableChangeListener(VetoableChangeListener listener) {
        support.addVetoableChangeListener(listener);
    }

    public CommunicationSupportProvider.Status getSendStatus() {
        return sendStatus;
    }

    @Override
    public void run() {
        provider.setFileTransfer(true);
        CommunicationSupportProvider.Status status;
        try {
            int offset = 0;
            do {
                byte[] part = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + ModbusTCPHelper.MAX_MEMORY_BYTES));
                status = provider.writeFile(devicePath, offset, part);
                offset += part.length;
            } while (status == CommunicationSupportProvider.Status.OK && offset < data.length);
        } finally {
            provider.setFileTransfer(false);
        }
        sendStatus = status;
        try {
            support.fireVetoableChange("send", null, status);
        } catch (PropertyVetoException ex) {
            // the listeners only take note
        }
    }
}
