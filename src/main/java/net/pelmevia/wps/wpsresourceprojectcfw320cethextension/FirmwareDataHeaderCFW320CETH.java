/*
 * Checks a firmware image held in the inherited fileBytes by verifying a device-name field, a
 * little-endian CRC16 stored in the first two bytes, and a little-endian length field.
 */
package net.pelmevia.wps.wpsresourceprojectcfw320cethextension;

import java.util.Arrays;

import net.pelmevia.wps.wpsprojectapi.FirmwareDataHeaderV1;
import net.pelmevia.wps.wpsutilities.communication.CRC;

import org.openide.filesystems.FileObject;

public class FirmwareDataHeaderCFW320CETH extends FirmwareDataHeaderV1 {

    public FirmwareDataHeaderCFW320CETH(FileObject file) {
        super(file);
    }

    @Override
    public boolean checkFirmwareDevice(String device) {
        // Bytes 0x12 to 0x1c (11 bytes) must equal the name's bytes exactly, so a name of any
        // other length never matches.
        byte[] bytes = Arrays.copyOfRange(fileBytes, 0x12, 0x1d);
        return Arrays.equals(bytes, device.getBytes());
    }

    @Override
    public boolean checkFirmwareFiles() {
        byte[] bytesCrc = Arrays.copyOfRange(fileBytes, 0, 2);
        // Bytes {0x34, 0x12} give 0x1234.
        int firmwareCrc = ((bytesCrc[1] << 8) & 0xff00);
        firmwareCrc |= ((bytesCrc[0]) & 0x00ff);

        // The checksum skips the first four bytes.
        if (CRC.calculateCRC16(fileBytes, 4, fileBytes.length) != firmwareCrc) {
            return false;
        }

        // Must equal the whole file's length.
        byte[] bytes = Arrays.copyOfRange(fileBytes, 0x0c, 0x10);
        long value = ((bytes[3] << 24) & 0xff000000);
        value |= ((bytes[2] << 16) & 0x00ff0000);
        value |= ((bytes[1] << 8) & 0x0000ff00);
        value |= (bytes[0] & 0x000000ff);
        return value == fileBytes.length;
    }

}
