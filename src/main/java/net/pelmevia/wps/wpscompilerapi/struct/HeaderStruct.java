/*
 * The 12-byte header in front of the controller's binary files, little-endian: the file id (four
 * ASCII characters packed into an int), the revision (short), two reserved zero bytes and the
 * file's total size in bytes (int).
 */
package net.pelmevia.wps.wpscompilerapi.struct;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.wpsutilities.communication.CRC;

public class HeaderStruct extends AbstractStruct {

    private static final int HEADER_SIZE = 12;

    private int id;
    private short revision;
    private int size;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public short getRevision() {
        return revision;
    }

    public void setRevision(short revision) {
        this.revision = revision;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int size() {
        return HEADER_SIZE;
    }

    /**
     * The header's image, size() bytes.
     */
    protected ByteBuffer toByteBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(id);
        buffer.putShort(revision);
        buffer.putShort((short) 0); // reserved
        buffer.putInt(size);
        return buffer;
    }

    /**
     * Reads the fields of the image; the buffer is positioned after them.
     */
    protected void fromByteBuffer(ByteBuffer buffer) {
        id = buffer.getInt();
        revision = buffer.getShort();
        buffer.getShort(); // reserved
        size = buffer.getInt();
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(toByteBuffer().array());
    }

    @Override
    public void readObject(InputStream inputStream) throws IOException {
        byte[] bytes = new byte[size()];
        new DataInputStream(inputStream).readFully(bytes);
        fromByteBuffer(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN));
    }

    @Override
    protected short crc16() {
        return (short) CRC.calculateCRC16(toByteBuffer().array(), 0, size());
    }
}
