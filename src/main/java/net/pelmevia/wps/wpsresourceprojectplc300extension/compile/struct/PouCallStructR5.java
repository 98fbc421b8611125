/*
 * POU call entry below firmware 2.3: the fixed fields and the index of the POU's code among the
 * called POUs (16 bits, then two reserved bytes).
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.nio.ByteBuffer;

public class PouCallStructR5 extends PouCallStruct {

    private short codeIndex;

    public void setCodeIndex(short codeIndex) {
        this.codeIndex = codeIndex;
    }

    @Override
    protected int extraSize() {
        return 4;
    }

    @Override
    protected void putExtra(ByteBuffer buffer) {
        buffer.putShort(codeIndex);
        buffer.putShort((short) 0);
    }
}
