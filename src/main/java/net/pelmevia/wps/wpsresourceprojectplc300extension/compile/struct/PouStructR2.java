/*
 * POU header of the firmware versions with intermediate BOOL results: the number of VX results of
 * the POU (one byte, then three reserved) comes before the code length.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.nio.ByteBuffer;

public class PouStructR2 extends PouStruct {

    private byte vxSize;

    public void setVxSize(byte vxSize) {
        this.vxSize = vxSize;
    }

    @Override
    protected int extraSize() {
        return 4;
    }

    @Override
    protected void putExtra(ByteBuffer buffer) {
        buffer.put(vxSize);
        buffer.put(new byte[3]); // reserved
    }

    @Override
    protected void getExtra(ByteBuffer buffer) {
        vxSize = buffer.get();
    }
}
