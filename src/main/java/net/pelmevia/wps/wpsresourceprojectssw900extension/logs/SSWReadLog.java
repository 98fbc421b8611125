/*
 * Reads the event log of a soft starter into a log file. The device keeps its log as
 * semicolon-separated text lines, the first one the header, in holding registers: the register at
 * the log address holds the length of the text in bytes, the following ones the text, two bytes a
 * register in the order of the device's memory (low byte first, as the communication support
 * hands registers). The text is written to the log file, and "LogsLoad" with that file tells the
 * log window to show its lines.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.logs;

import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public final class SSWReadLog {

    private final PropertyChangeSupport support;
    private final FileObject file;

    private SSWReadLog(PropertyChangeSupport support, FileObject file) {
        this.support = support;
        this.file = file;
    }

    public static SSWReadLog of(PropertyChangeSupport support, FileObject file) {
        return new SSWReadLog(support, file);
    }

    /** Reads the log kept at the address in the background and loads it into the file. */
    public void readEvent(short address) {
        RequestProcessor.getDefault().post(() -> {
            CommunicationSupportProvider comm = Resource.fileOwnerQuery(file).getLookup().lookup(CommunicationSupportProvider.class);
            byte[] text = read(comm, address);
            if (text == null) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                        NbBundle.getMessage(SSWReadLog.class, "SSWReadLog.readFailed"), NotifyDescriptor.WARNING_MESSAGE));
                return;
            }
            try (OutputStream out = file.getOutputStream()) {
                out.write(text);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
                return;
            }
            support.firePropertyChange("LogsLoad", null, file);
        });
    }

    /**
     * @return the text of the log, or null when the device does not answer
     */
    static byte[] read(CommunicationSupportProvider comm, short address) {
        CommunicationSupportProvider.ReadResult length = comm.readRegisters(address, 1, false);
        if (length.getStatus() != CommunicationSupportProvider.Status.OK) {
            return null;
        }
        int size = (length.getResult()[0] & 0xFF) | ((length.getResult()[1] & 0xFF) << 8);
        ByteArrayOutputStream text = new ByteArrayOutputStream(size + 1);
        int register = address + 1;
        while (text.size() < size) {
            int quantity = Math.min(comm.getMaxQuantityOfRegisters(), (size - text.size() + 1) / 2);
            CommunicationSupportProvider.ReadResult block = comm.readRegisters(register, quantity, false);
            if (block.getStatus() != CommunicationSupportProvider.Status.OK) {
                return null;
            }
            text.write(block.getResult(), 0, Math.min(block.getResult().length, size - text.size()));
            register += quantity;
        }
        return new String(text.toByteArray(), StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.UTF_8);
    }
}
