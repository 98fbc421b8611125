/*
 * Run-time control block of one task (task<index>.vtc): the controller keeps the task's state and
 * its scan times there. The compiler writes it zeroed; only its size places the next task's block.
 * The revisions differ in the number of 32-bit counters the firmware keeps per task. Little-endian.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpsutilities.communication.CRC;

public abstract class TaskControlStruct extends AbstractStruct {

    /**
     * State, flags and two reserved bytes before the counters.
     */
    private static final int HEADER_SIZE = 4;

    private byte[] data = new byte[size()];

    /**
     * Number of 32-bit counters (scan times, watchdog counts) of this revision.
     */
    protected abstract int counters();

    @Override
    public int size() {
        return HEADER_SIZE + 4 * counters();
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
