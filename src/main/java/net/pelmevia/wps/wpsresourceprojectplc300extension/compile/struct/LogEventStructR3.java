/*
 * Log events of firmware 1.9: headed by their count (16 bits) and two reserved bytes.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LogEventStructR3 extends LogEventStruct {

    @Override
    protected byte[] header() {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) count()).putShort((short) 0).array();
    }
}
