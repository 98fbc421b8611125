/*
 * Holds one snapshot of I/O words: four digital inputs, two analog inputs, four digital outputs,
 * two analog outputs and two trailing words, all starting at zero. writeObject packs them
 * little-endian in that field order, and readObject unpacks them in the same order. Any change to
 * a list's length or position must therefore be made in both methods and in size(). The getters
 * return the live lists so callers can set words by index, and the lists must keep their lengths.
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

public class InputOutputStruct extends AbstractStruct {

    private final List<Short> arrwDI = new ArrayList<>(4);
    private final List<Short> arrwAI;
    private final List<Short> arrwDO;
    private final List<Short> arrwAO;

    private final List<Short> _nu;

    public InputOutputStruct() {
        arrwDI.add((short) 0);
        arrwDI.add((short) 0);
        arrwDI.add((short) 0);
        arrwDI.add((short) 0);

        arrwAI = new ArrayList<>(2);
        arrwAI.add((short) 0);
        arrwAI.add((short) 0);

        arrwDO = new ArrayList<>(4);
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
        // 4 + 2 + 4 + 2 + 2 = 14 words at 2 bytes each gives 28 bytes.
        return (arrwDI.size() + arrwAI.size() + arrwDO.size() + arrwAO.size() + _nu.size()) * 2;
    }

    @Override
    public void writeObject(OutputStream s) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size());
        // Little-endian order writes the low byte of each word first; the value 0x0102 becomes
        // bytes 02 then 01.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        for(Short wdi : arrwDI) {
            buffer.putShort(wdi);
        }

        for(Short wai : arrwAI) {
            buffer.putShort(wai);
        }

        for(Short wdo : arrwDO) {
            buffer.putShort(wdo);
        }

        for(Short wao : arrwAO) {
            buffer.putShort(wao);
        }

        for(Short nu : _nu) {
            buffer.putShort(nu);
        }

        // Every list is put into the buffer, so this single write emits exactly size() bytes.
        s.write(buffer.array());
    }

    @Override
    public void readObject(InputStream s) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        new DataInputStream(s).readFully(buffer.array());

        // Relative reads start from position 0, and the loops below follow writeObject's order so
        // each word returns to its own field.
        buffer.rewind();
        for(int i = 0; i < arrwDI.size(); i++) {
            arrwDI.set(i, buffer.getShort());
        }

        for(int i = 0; i < arrwAI.size(); i++) {
            arrwAI.set(i, buffer.getShort());
        }

        for(int i = 0; i < arrwDO.size(); i++) {
            arrwDO.set(i, buffer.getShort());
        }

        for(int i = 0; i < arrwAO.size(); i++) {
            arrwAO.set(i, buffer.getShort());
        }

        // The trailing words are read back as well, so they round-trip even though no getter
        // exposes them.
        for(int i = 0; i < _nu.size(); i++) {
            _nu.set(i, buffer.getShort());
        }
    }

    @Override
    protected short crc16() {
        return 0;
    }
}
