/*
 * Log events headed by their format revision (16 bits) and count (16 bits).
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LogEventStructR2 extends LogEventStruct {

    private final short revision;

    public LogEventStructR2(short revision) {
        this.revision = revision;
    }

    @Override
    protected byte[] header() {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(revision).putShort((short) count()).array();
    }
}
