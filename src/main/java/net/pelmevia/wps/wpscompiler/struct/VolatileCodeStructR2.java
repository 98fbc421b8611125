/*
 * Revision 2 of the volatile image (firmware 2.3 on): the constants move to ladder.bin, and after
 * the section table come the offset of the "global with address" region (the global variables that
 * have a direct address, relative to the global section) and the CRC16s of the task area and of
 * the POU argument names, by which the controller sees whether the image still fits its program.
 */
package net.pelmevia.wps.wpscompiler.struct;

import java.nio.ByteBuffer;

public class VolatileCodeStructR2 extends VolatileCodeStruct {

    private int globalWithAddressRelativeOffset;
    private short taskConfigsCrc;
    private short pouCallCrc;

    public VolatileCodeStructR2() {
        this("PLC300");
    }

    public VolatileCodeStructR2(String product) {
        super(product, (short) 2);
    }

    public void setGlobalWithAddressRelativeOffset(int offset) {
        globalWithAddressRelativeOffset = offset;
    }

    public void setTaskConfigsCrc(short crc) {
        taskConfigsCrc = crc;
    }

    public void setPouCallCrc(short crc) {
        pouCallCrc = crc;
    }

    @Override
    protected int extraSize() {
        return 8;
    }

    @Override
    protected void putExtra(ByteBuffer buffer) {
        buffer.putInt(offsetOf(1) + globalWithAddressRelativeOffset);
        buffer.putShort(taskConfigsCrc);
        buffer.putShort(pouCallCrc);
    }
}
