/*
 * Log-event configuration with the number of files kept in 16 bits (up to 65535 files): type,
 * interval, files (16 bits), variables, period, enable variable.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.nio.ByteBuffer;

public class LogEventConfigStructR2 extends LogEventConfigStruct {

    @Override
    public int size() {
        return super.size() + 2;
    }

    @Override
    protected void putFields(ByteBuffer buffer) {
        buffer.put(byType);
        buffer.put(byDaily);
        buffer.putShort(byNumSaveFiles);
        buffer.put(byNumVars);
        buffer.put((byte) 0); // reserved
        buffer.putInt(dwTs);
    }
}
