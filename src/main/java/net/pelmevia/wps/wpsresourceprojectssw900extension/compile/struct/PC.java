/*
 * One nesting level of the SSW900 program counter stack in a task's work area: the index of the
 * POU that runs at that level and its program counter (8 bytes, little-endian).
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

public class PC extends AbstractStruct {

    private short pouIndex;
    private int counter;

    @Override
    public int size() {
        return 8;
    }

    private ByteBuffer image() {
        ByteBuffer buffer = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(pouIndex).putShort((short) 0).putInt(counter);
        return buffer;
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
        pouIndex = buffer.getShort();
        buffer.getShort();
        counter = buffer.getInt();
    }

    @Override
    protected short crc16() {
        byte[] bytes = image().array();
        return (short) CRC.calculateCRC16(bytes, 0, bytes.length);
    }
}
