/*
 * Holds force enable words for four groups, DI, AI, DO and AO, each a list of 16-bit values whose
 * length is fixed at construction. The lists are written as one little-endian block in that group
 * order with no length fields. A reader must therefore be built with the same four sizes to split
 * the bytes correctly. Getters return the live lists: setting an element changes what is written,
 * while adding or removing one changes size() and the whole layout.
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

public class InputOutputForceEnableStruct extends AbstractStruct {

    private final List<Short> arrwDI;
    private final List<Short> arrwAI;
    private final List<Short> arrwDO;
    private final List<Short> arrwAO;

    /**
     * Every entry starts at zero, so each list has its final length before any read or write.
     */
    public InputOutputForceEnableStruct(int diSize, int aiSize, int doSize, int aoSize) {
        arrwDI = new ArrayList<>(diSize);
        for (int i = 0; i < diSize; i++) {
            arrwDI.add((short) 0);
        }
        arrwAI = new ArrayList<>(aiSize);
        for (int i = 0; i < aiSize; i++) {
            arrwAI.add((short) 0);
        }
        arrwDO = new ArrayList<>(doSize);
        for (int i = 0; i < doSize; i++) {
            arrwDO.add((short) 0);
        }
        arrwAO = new ArrayList<>(aoSize);
        for (int i = 0; i < aoSize; i++) {
            arrwAO.add((short) 0);
        }
    }

    public List<Short> getArrwDI() {
        return arrwDI;
    }

    public List<Short> getArrwAI() {
        return arrwAI;
    }

    public List<Short> getArrwDO() {
        return arrwDO;
    }

    public List<Short> getArrwAO() {
        return arrwAO;
    }

    @Override
    public int size() {
        // Two bytes per entry; with the sizes 1, 1, 1, 1 used by InputOutputImageAccessStruct's
        // default constructor this is 8 bytes.
        return (arrwDI.size() + arrwAI.size() + arrwDO.size() + arrwAO.size()) * 2;
    }

    @Override
    public void writeObject(OutputStream s) throws IOException {
        // The buffer is exactly size() bytes, so every putShort fits. Offsets follow from group
        // order: with one entry per group, the AI word sits at bytes 2 to 3.
        ByteBuffer buffer = ByteBuffer.allocate(size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (Short wdi : arrwDI) {
            buffer.putShort(wdi);
        }
        for (Short wai : arrwAI) {
            buffer.putShort(wai);
        }
        for (Short wdo : arrwDO) {
            buffer.putShort(wdo);
        }
        for (Short wao : arrwAO) {
            buffer.putShort(wao);
        }
        s.write(buffer.array());
    }

    @Override
    public void readObject(InputStream s) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        new DataInputStream(s).readFully(buffer.array());
        // rewind makes getShort start at offset zero of the array just filled.
        buffer.rewind();
        // Entries are overwritten in the same DI, AI, DO, AO order that writeObject uses.
        for (int i = 0; i < arrwDI.size(); i++) {
            arrwDI.set(i, buffer.getShort());
        }
        for (int i = 0; i < arrwAI.size(); i++) {
            arrwAI.set(i, buffer.getShort());
        }
        for (int i = 0; i < arrwDO.size(); i++) {
            arrwDO.set(i, buffer.getShort());
        }
        for (int i = 0; i < arrwAO.size(); i++) {
            arrwAO.set(i, buffer.getShort());
        }
    }

    @Override
    protected short crc16() {
        return 0;
    }
}
