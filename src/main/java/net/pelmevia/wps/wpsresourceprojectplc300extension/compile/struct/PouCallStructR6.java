/*
 * POU call entry from firmware 2.3 on: the R5 fields and the index of the entry that calls this
 * one (16 bits, -1 for a POU called by a task) with two reserved bytes.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.nio.ByteBuffer;

public class PouCallStructR6 extends PouCallStructR5 {

    private short parentIndex = -1;

    public void setParentIndex(short parentIndex) {
        this.parentIndex = parentIndex;
    }

    @Override
    protected int extraSize() {
        return super.extraSize() + 4;
    }

    @Override
    protected void putExtra(ByteBuffer buffer) {
        super.putExtra(buffer);
        buffer.putShort(parentIndex);
        buffer.putShort((short) 0);
    }
}
