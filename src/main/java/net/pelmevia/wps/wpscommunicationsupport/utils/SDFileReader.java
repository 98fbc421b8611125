/*
 * Reads a file of the device's memory card, part by part, as a task; the provider reports a file
 * transfer meanwhile. When it ends, the vetoable change listeners are told (property "receive")
 * and getReceiveFileData gives the content, or null when the read failed.
 */
package net.pelmevia.wps.wpscommunicationsupport.utils;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.ByteArrayOutputStream;

import net.pelmevia.wcomm.modbus.tcp.client.ModbusTCPHelper;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;

public class SDFileReader implements Runnable {

    private final CommunicationSupportProvider provider;
    private final String devicePath;
    private final VetoableChangeSupport support = new VetoableChangeSupport(this);
    private volatile byte[] receiveFileData;

    /**
     * @param devicePath the file's path on the card
     * @param name the name the content is saved under
     */
    public SDFileReader(CommunicationSupportProvider provider, String devicePath, String name) {
        this.provider = provider;
        this.devicePath = devicePath;
    }

    public void addVetoableChangeListener(VetoableChangeListener listener) {
        support.addVetoableChangeListener(listener);
    }

    public byte[] getReceiveFileData() {
        return receiveFileData;
    }

    @Override
    public void run() {
        provider.setFileTransfer(true);
        try {
            CommunicationSupportProvider.ReadResult status = provider.readFileStatus(devicePath);
            if (status.getStatus() == CommunicationSupportProvider.Status.OK) {
                SDCardFileStatusStruct fileStatus = new SDCardFileStatusStruct();
                fileStatus.setByteBuffer(status.getResult());
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                CommunicationSupportProvider.ReadResult part = status;
                while (content.size() < fileStatus.getFileSize() && part.getStatus() == CommunicationSupportProvider.Status.OK) {
                    part = provider.readFile(devicePath, content.size(), ModbusTCPHelper.MAX_MEMORY_BYTES);
                    if (part.getStatus() == CommunicationSupportProvider.Status.OK) {
                        if (part.getResult().length == 0) {
                            break;
                        }
                        content.writeBytes(part.getResult());
                    }
                }
                if (part.getStatus() == CommunicationSupportProvider.Status.OK) {
                    receiveFileData = content.toByteArray();
                }
            }
        } finally {
            provider.setFileTransfer(false);
        }
        try {
            support.fireVetoableChange("receive", null, receiveFileData);
        } catch (PropertyVetoException ex) {
            // the listeners only take note
        }
    }
}
