/*
 * Holds one image of DI, AI, DO and AO values as four lists of 16-bit entries whose lengths are
 * fixed at construction. It serves both as the status block and as the force value block. It is
 * serialized as one little-endian block in DI, AI, DO, AO order with no length fields, so reader
 * and writer must agree on all four sizes.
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

public class InputOutputStruct extends AbstractStruct {

    private final List<Short> arrwDI;
    private final List<Short> arrshAI;
    private final List<Short> arrwDO;
    private final List<Short> arrshAO;

    /**
     * Zero-filling sets each list to its final length, so size() and readObject's index loops
     * match the constructor counts.
     */
    public InputOutputStruct(int diSize, int aiSize, int doSize, int aoSize) {
        arrwDI = new ArrayList<>(diSize);
        for (int i = 0; i < diSize; i++) {
            arrwDI.add((short) 0);
        }
        arrshAI = new ArrayList<>(aiSize);
        for (int i = 0; i < aiSize; i++) {
            arrshAI.add((short) 0);
        }
        arrwDO = new ArrayList<>(doSize);
        for (int i = 0; i < doSize; i++) {
            arrwDO.add((short) 0);
        }
        arrshAO = new ArrayList<>(aoSize);
        for (int i = 0; i < aoSize; i++) {
            arrshAO.add((short) 0);
        }
    }

    public List<Short> getArrwDI() {
        return arrwDI;
    }

    /**
     * getArrwAI and getArrwAO return the arrshAI and arrshAO lists; both hold the same 16-bit
     * shorts, and only the field names differ.
     */
    public List<Short> getArrwAI() {
        return arrshAI;
    }

    public List<Short> getArrwDO() {
        return arrwDO;
    }

    public List<Short> getArrwAO() {
        return arrshAO;
    }

    @Override
    public int size() {
        // With sizes 1, 2, 1, 2 as in the default image, this is (1 + 2 + 1 + 2) * 2 = 12 bytes,
        // and the first AI word lies at bytes 2 and 3.
        return (arrwDI.size() + arrshAI.size() + arrwDO.size() + arrshAO.size()) * 2;
    }

    @Override
    public void writeObject(OutputStream s) throws IOException {
        // Each entry is written low byte first, so 0x0102 becomes the bytes 02 01.
        ByteBuffer buffer = ByteBuffer.allocate(size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (Short wdi : arrwDI) {
            buffer.putShort(wdi);
        }
        for (Short shai : arrshAI) {
            buffer.putShort(shai);
        }
        for (Short wdo : arrwDO) {
            buffer.putShort(wdo);
        }
        for (Short shao : arrshAO) {
            buffer.putShort(shao);
        }
        s.write(buffer.array());
    }

    @Override
    public void readObject(InputStream s) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The buffer's backing array is read in full, and the lists are then refilled in the order
        // writeObject used.
        new DataInputStream(s).readFully(buffer.array());
        buffer.rewind();
        for (int i = 0; i < arrwDI.size(); i++) {
            arrwDI.set(i, buffer.getShort());
        }
        for (int i = 0; i < arrshAI.size(); i++) {
            arrshAI.set(i, buffer.getShort());
        }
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
