/*
 * Log events of the revision 3 format: headed by the revision (16 bits), the count (16 bits) and
 * the size of the records (32 bits). It is not an R2: its records carry the R2 control block.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LogEventStructR4 extends LogEventStruct {

    private final short revision;

    public LogEventStructR4(short revision) {
        this.revision = revision;
    }

    @Override
    protected byte[] header() {
        int records = recordsSize();
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(revision).putShort((short) count()).putInt(records).array();
    }
}
