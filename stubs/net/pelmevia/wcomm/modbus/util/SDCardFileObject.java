/*
 * Stand-in for the maker's communication library (net.pelmevia.wcomm): one entry of a directory
 * listing of the device's memory card, its name and its attribute byte (ATTRIB_DIRECTORY set for a
 * folder).
 */
package net.pelmevia.wcomm.modbus.util;

public class SDCardFileObject {

    /** The attribute bit of a folder, as in a FAT directory entry. */
    public static final int ATTRIB_DIRECTORY = 0x10;

    private final String fileName;
    private final byte fileAttrib;

    public SDCardFileObject(String fileName, byte fileAttrib) {
        this.fileName = fileName;
        this.fileAttrib = fileAttrib;
    }

    public String getFileName() {
        return fileName;
    }

    public byte getFileAttrib() {
        return fileAttrib;
    }
}
