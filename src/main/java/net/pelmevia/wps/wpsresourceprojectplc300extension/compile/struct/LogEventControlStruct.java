/*
 * Run-time control block of one log event in logEvents.lgevs: the controller keeps there the state
 * of the log, its current file and line count. The compiler writes it zeroed. Little-endian.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpsutilities.communication.CRC;

public class LogEventControlStruct extends AbstractStruct {

    private byte[] data = new byte[size()];

    /**
     * State and file number (16 bits each) and the line count (32 bits).
     */
    @Override
    public int size() {
        return 8;
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(data);
    }

    @Override
    protected void readObject(InputStream inputStream) throws IOException {
        data = new byte[size()];
        new DataInputStream(inputStream).readFully(data);
    }

    @Override
    protected short crc16() {
        return (short) CRC.calculateCRC16(data, 0, data.length);
    }
}
