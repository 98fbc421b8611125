/*
 * A firmware file of the first header format. The file is read whole; a subclass for each device
 * reads the header fields to tell whether the firmware is meant for a device and whether the file
 * is complete.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

public abstract class FirmwareDataHeaderV1 {

    /** The content of the firmware file; empty when the file cannot be read. */
    protected final byte[] fileBytes;

    public FirmwareDataHeaderV1(FileObject file) {
        byte[] bytes;
        try {
            bytes = file.asBytes();
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            bytes = new byte[0];
        }
        this.fileBytes = bytes;
    }

    /**
     * @param device the name of a device
     * @return {@code true} if the firmware is meant for that device
     */
    public abstract boolean checkFirmwareDevice(String device);

    /**
     * @return {@code true} if the file is complete and undamaged
     */
    public abstract boolean checkFirmwareFiles();

}
