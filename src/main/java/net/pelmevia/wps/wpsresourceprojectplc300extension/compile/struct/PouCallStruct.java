/*
 * One entry of the POU call table (pouCallTable.bin): where the code of the called POU and its
 * argument record lie in ladder.bin, and the offsets of the instance's local variables (initialised
 * volatile, zeroed volatile, retentive). The revisions add fields after these. Little-endian.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpsutilities.communication.CRC;

public abstract class PouCallStruct extends AbstractStruct {

    private static final int FIXED_SIZE = 5 * 4;

    private int codeOffset;
    private int argOffset;
    private int localVolIniOffset;
    private int localVol0Offset;
    private int localRetOffset;

    public void setCodeOffset(int codeOffset) {
        this.codeOffset = codeOffset;
    }

    public void setArgOffset(int argOffset) {
        this.argOffset = argOffset;
    }

    public void setLocalVolIniOffset(int localVolIniOffset) {
        this.localVolIniOffset = localVolIniOffset;
    }

    public void setLocalVol0Offset(int localVol0Offset) {
        this.localVol0Offset = localVol0Offset;
    }

    public void setLocalRetOffset(int localRetOffset) {
        this.localRetOffset = localRetOffset;
    }

    /**
     * Bytes after the fixed fields, written by putExtra.
     */
    protected abstract int extraSize();

    protected abstract void putExtra(ByteBuffer buffer);

    @Override
    public int size() {
        return FIXED_SIZE + extraSize();
    }

    private byte[] image() {
        ByteBuffer buffer = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(codeOffset);
        buffer.putInt(argOffset);
        buffer.putInt(localVolIniOffset);
        buffer.putInt(localVol0Offset);
        buffer.putInt(localRetOffset);
        putExtra(buffer);
        return buffer.array();
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(image());
    }

    @Override
    protected void readObject(InputStream inputStream) throws IOException {
        throw new IOException("the POU call table is only written");
    }

    @Override
    protected short crc16() {
        byte[] bytes = image();
        return (short) CRC.calculateCRC16(bytes, 0, bytes.length);
    }
}
