/*
 * The 16-byte revision-2 file header: the 12 bytes of HeaderStruct followed by four reserved zero
 * bytes.
 */
package net.pelmevia.wps.wpscompilerapi.struct;

import java.nio.ByteBuffer;

public class HeaderStructR2 extends HeaderStruct {

    private static final int HEADER_R2_SIZE = 16;

    @Override
    public int size() {
        return HEADER_R2_SIZE;
    }

    @Override
    protected ByteBuffer toByteBuffer() {
        ByteBuffer buffer = super.toByteBuffer();
        buffer.putInt(0); // reserved
        return buffer;
    }

    @Override
    protected void fromByteBuffer(ByteBuffer buffer) {
        super.fromByteBuffer(buffer);
        buffer.getInt(); // reserved
    }
}
