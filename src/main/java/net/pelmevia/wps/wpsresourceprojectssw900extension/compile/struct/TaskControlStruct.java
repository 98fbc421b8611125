/*
 * Control block of one SSW900 task at the start of its task<index>.vtc image: the task's state,
 * its current nesting level in the program counter stack that follows, and its last and longest
 * cycle times, all zero at download (12 bytes, little-endian).
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.compile.struct;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpsutilities.communication.CRC;

public class TaskControlStruct extends AbstractStruct {

    private short state;
    private short level;
    private int cycleTime;
    private int maxCycleTime;

    @Override
    protected int size() {
        return 12;
    }

    private ByteBuffer image() {
        ByteBuffer buffer = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(state).putShort(level).putInt(cycleTime).putInt(maxCycleTime);
        return buffer;
    }

    public void write(OutputStream outputStream) throws IOException {
        writeObject(outputStream);
    }

    @Override
    protected void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(image().array());
    }

    @Override
    protected void readObject(InputStream inputStream) throws IOException {
        byte[] bytes = new byte[size()];
        new DataInputStream(inputStream).readFully(bytes);
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        state = buffer.getShort();
        level = buffer.getShort();
        cycleTime = buffer.getInt();
        maxCycleTime = buffer.getInt();
    }

    @Override
    protected short crc16() {
        byte[] bytes = image().array();
        return (short) CRC.calculateCRC16(bytes, 0, bytes.length);
    }
}
