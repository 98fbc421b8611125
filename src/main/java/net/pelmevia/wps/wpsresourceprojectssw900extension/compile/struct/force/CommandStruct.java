/*
 * Holds the DO and AO command words as two lists of 16-bit values, zero-filled and fixed in length
 * at construction. It serializes the DO list and then the AO list as one little-endian block with
 * no header or length fields. That makes size() two bytes per entry, and readObject expects
 * exactly that order.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.compile.struct.force;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;

public class CommandStruct extends AbstractStruct {

    private final List<Short> arrwDO;
    private final List<Short> arrshAO;

    /**
     * Filling with zeros gives each list its final length before size() or readObject's set calls
     * use it. A size of zero gives an empty list that writes no bytes.
     */
    public CommandStruct(int doSize, int aoSize) {
        arrwDO = new ArrayList<>(doSize);
        for (int i = 0; i < doSize; i++) {
            arrwDO.add((short) 0);
        }
        arrshAO = new ArrayList<>(aoSize);
        for (int i = 0; i < aoSize; i++) {
            arrshAO.add((short) 0);
        }
    }

    public List<Short> getArrwDO() {
        return arrwDO;
    }

    public List<Short> getArrshAO() {
        return arrshAO;
    }

    @Override
    public int size() {
        // For example, 1 DO word and 2 AO words give (1 + 2) * 2 = 6 bytes.
        return (arrwDO.size() + arrshAO.size()) * 2;
    }

    @Override
    public void writeObject(OutputStream s) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        arrwDO.forEach((di) -> buffer.putShort(di));
        arrshAO.forEach((ao) -> buffer.putShort(ao));
        s.write(buffer.array());
    }

    @Override
    public void readObject(InputStream s) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The whole block is read into the buffer's backing array, and values are then taken back
        // in write order.
        new DataInputStream(s).readFully(buffer.array());
        buffer.rewind();
        for (int i = 0; i < arrwDO.size(); i++) {
            arrwDO.set(i, buffer.getShort());
        }
        for (int i = 0; i < arrshAO.size(); i++) {
            arrshAO.set(i, buffer.getShort());
        }
    }

    @Override
    protected short crc16() {
        return 0;
    }
}
