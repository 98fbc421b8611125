/*
 * Task configuration record from firmware 2.1 on: the base record followed by four reserved
 * bytes that the 2.1 layout keeps free after the variable records.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.nio.ByteBuffer;

public class TaskConfigStructR2 extends TaskConfigStruct {

    @Override
    protected int extraSize() {
        return 4;
    }

    @Override
    protected void putExtra(ByteBuffer buffer) {
        buffer.putInt(0);
    }
}
