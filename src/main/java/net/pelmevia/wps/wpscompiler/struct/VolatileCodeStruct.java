/*
 * The volatile (non-retentive) memory image (volatile.bin): a header (id, revision, size), the size
 * of the volatile area, the offset and size of each section, then the sections: the tasks' control
 * blocks, the initialised global variables, the initialised local variables of the called POUs,
 * their zero-initialised local variables and the constants; a CRC16 of all that ends it. Offsets
 * count from the start of the image. Little-endian.
 */
package net.pelmevia.wps.wpscompiler.struct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpscompilerapi.struct.HeaderStruct;
import net.pelmevia.wps.wpsutilities.communication.CRC;

public class VolatileCodeStruct extends AbstractStruct {

    /**
     * "P3VL" and "P2VL" packed little-endian.
     */
    protected static final int FILEVARVOLATILE_ID_PLC300 = 0x4C563350;
    protected static final int FILEVARVOLATILE_ID_PLC200 = 0x4C563250;
    protected static final int SECTIONS = 5;

    private final HeaderStruct headerStruct = new HeaderStruct();
    private int volatileAreaSize;
    /**
     * Task controls, global variables, local variables, zero-initialised local variables,
     * constants.
     */
    protected final byte[][] sections = new byte[SECTIONS][];

    public VolatileCodeStruct() {
        this("PLC300");
    }

    public VolatileCodeStruct(String product) {
        this(product, (short) 1);
    }

    protected VolatileCodeStruct(String product, short revision) {
        headerStruct.setId("PLC200".equals(product) ? FILEVARVOLATILE_ID_PLC200 : FILEVARVOLATILE_ID_PLC300);
        headerStruct.setRevision(revision);
        for (int i = 0; i < SECTIONS; i++) {
            sections[i] = new byte[0];
        }
    }

    public void setVolatileAreaSize(int size) {
        volatileAreaSize = size;
    }

    public void setTaskControls(byte[] data) {
        sections[0] = data;
    }

    public void setGlobalVariables(byte[] data) {
        sections[1] = data;
    }

    public void setLocalVariables(byte[] data) {
        sections[2] = data;
    }

    public void setLocalZeroInitVariables(byte[] data) {
        sections[3] = data;
    }

    public void setConstantVariables(byte[] data) {
        sections[4] = data;
    }

    /**
     * Bytes of the fields after the section table, written by putExtra.
     */
    protected int extraSize() {
        return 0;
    }

    protected void putExtra(ByteBuffer buffer) {
    }

    /**
     * Where the sections start.
     */
    protected int sectionsOffset() {
        return headerStruct.size() + 4 + 8 * SECTIONS + extraSize();
    }

    protected int offsetOf(int section) {
        int offset = sectionsOffset();
        for (int i = 0; i < section; i++) {
            offset += sections[i].length;
        }
        return offset;
    }

    @Override
    public int size() {
        return offsetOf(SECTIONS) + 2;
    }

    private byte[] image() throws IOException {
        headerStruct.setSize(size());
        ByteBuffer buffer = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        headerStruct.writeObject(header);
        buffer.put(header.toByteArray());
        buffer.putInt(volatileAreaSize);
        for (int i = 0; i < SECTIONS; i++) {
            buffer.putInt(offsetOf(i));
            buffer.putInt(sections[i].length);
        }
        putExtra(buffer);
        for (byte[] section : sections) {
            buffer.put(section);
        }
        buffer.putShort((short) CRC.calculateCRC16(buffer.array(), 0, buffer.position()));
        return buffer.array();
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(image());
    }

    @Override
    protected void readObject(InputStream inputStream) throws IOException {
        throw new IOException("the volatile image is only written");
    }

    @Override
    protected short crc16() {
        try {
            byte[] bytes = image();
            return (short) CRC.calculateCRC16(bytes, 0, bytes.length - 2);
        } catch (IOException ex) {
            return 0;
        }
    }
}
