/*
 * Log-event configuration of the revision 3 images: the R2 fields followed by four reserved bytes.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.nio.ByteBuffer;

public class LogEventConfigStructR3 extends LogEventConfigStructR2 {

    @Override
    public int size() {
        return super.size() + 4;
    }

    @Override
    protected void putFields(ByteBuffer buffer) {
        super.putFields(buffer);
        buffer.putInt(0); // reserved
    }
}
