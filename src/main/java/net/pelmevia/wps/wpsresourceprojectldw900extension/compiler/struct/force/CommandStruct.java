/*
 * Holds a fixed command record of 16-bit words that start at zero. It converts the record to and
 * from little-endian bytes through the AbstractStruct size, write and read contract. getArrwDO
 * returns the live list, so callers change words in place. Each list must keep its constructor
 * length, because size() and the loops get the byte layout from those lengths.
 */
package net.pelmevia.wps.wpsresourceprojectldw900extension.compiler.struct.force;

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

    private final List<Short> arrwDO = new ArrayList<>(4);
    private final List<Short> arrwAO;

    private final List<Short> _nu;

    public CommandStruct() {
        arrwDO.add((short) 0);
        arrwDO.add((short) 0);
        arrwDO.add((short) 0);
        arrwDO.add((short) 0);

        arrwAO = new ArrayList<>(2);
        arrwAO.add((short) 0);
        arrwAO.add((short) 0);

        _nu = new ArrayList<>(2);
        _nu.add((short) 0);
        _nu.add((short) 0);
    }

    public List<Short> getArrwDO() {
        return arrwDO;
    }

    @Override
    public int size() {
        // Two bytes per word: (4 + 2 + 2) * 2 = 16 bytes.
        return (arrwDO.size() + arrwAO.size() + _nu.size()) * 2;
    }

    @Override
    public void writeObject(OutputStream s) throws IOException {
        // The buffer has size() bytes and its whole backing array is written, so the output is
        // always exactly size() bytes long.
        ByteBuffer buffer = ByteBuffer.allocate(size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        for(Short di : arrwDO) {
            buffer.putShort(di);
        }

        for(Short ao : arrwAO) {
            buffer.putShort(ao);
        }

        for(Short ai : _nu) {
            buffer.putShort(ai);
        }

        s.write(buffer.array());
    }

    @Override
    public void readObject(InputStream s) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        new DataInputStream(s).readFully(buffer.array());

        // Relative getShort calls start from position 0 and read arrwDO first, then arrwAO, then
        // _nu, which is the order writeObject uses.
        buffer.rewind();
        for(int i = 0; i < arrwDO.size(); i++) {
            arrwDO.set(i, buffer.getShort());
        }

        for(int i = 0; i < arrwAO.size(); i++) {
            arrwAO.set(i, buffer.getShort());
        }

        for(int i = 0; i < _nu.size(); i++) {
            _nu.set(i, buffer.getShort());
        }
    }

    @Override
    protected short crc16() {
        return 0;
    }
}
