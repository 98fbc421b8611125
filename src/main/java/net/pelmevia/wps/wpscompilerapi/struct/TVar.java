/*
 * The 8-byte address of a variable in the controller's memory, little-endian: offset (int), ibase
 * (memory base), bit position, type and length, one byte each, in the order of CodeStruct's
 * CODEVAR.
 */
package net.pelmevia.wps.wpscompilerapi.struct;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.wpsutilities.communication.CRC;

/**
 * Holds the five fields of a variable's address and produces its 8-byte little-endian image on
 * demand. toBytes builds the image, and writeObject and crc16 both use it, so the written bytes
 * and the checksum match. readObject reads exactly eight bytes back in the same field order, and
 * the setters change single fields between writes.
 */
public class TVar extends AbstractStruct {

    /**
     * A 4-byte int offset plus four single-byte fields.
     */
    private static final int TVAR_SIZE = 8;

    private int offset;
    private byte ibase;
    private byte position;
    private byte type;
    private byte len;

    public TVar(int offset, byte ibase, byte position, byte type, byte len) {
        this.offset = offset;
        this.ibase = ibase;
        this.position = position;
        this.type = type;
        this.len = len;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setIbase(byte ibase) {
        this.ibase = ibase;
    }

    public void setPosition(byte position) {
        this.position = position;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setLen(byte len) {
        this.len = len;
    }

    /**
     * Builds a new buffer on every call, so a setter called between two writes shows up in the
     * next image and CRC; an offset of 0x100 starts the image with the bytes 00 01 00 00.
     */
    private byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(TVAR_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(offset);
        buffer.put(ibase);
        buffer.put(position);
        buffer.put(type);
        buffer.put(len);
        return buffer.array();
    }

    @Override
    public int size() {
        return TVAR_SIZE;
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(toBytes());
    }

    @Override
    protected void readObject(InputStream inputStream) throws IOException {
        byte[] bytes = new byte[TVAR_SIZE];
        // readFully blocks until all eight bytes arrive and throws EOFException if the stream ends
        // first; the fields are assigned only after that, so a short read leaves them unchanged.
        new DataInputStream(inputStream).readFully(bytes);
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        offset = buffer.getInt();
        ibase = buffer.get();
        position = buffer.get();
        type = buffer.get();
        len = buffer.get();
    }

    @Override
    protected short crc16() {
        // The CRC covers the same eight bytes that writeObject sends; the cast keeps the low 16
        // bits of the result.
        return (short) CRC.calculateCRC16(toBytes(), 0, TVAR_SIZE);
    }
}
