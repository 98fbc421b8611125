/*
 * The status of a file of the memory card as readFileStatus gives it: the size (unsigned 32 bits)
 * and the time of its last change (seconds since 1970, unsigned 32 bits), high byte first.
 */
package net.pelmevia.wps.wpscommunicationsupport.utils;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SDCardFileStatusStruct {

    private ByteBuffer buffer = ByteBuffer.allocate(8);

    public void setByteBuffer(byte[] bytes) {
        buffer = ByteBuffer.allocate(Math.max(8, bytes.length)).put(bytes);
    }

    public long getFileSize() {
        return buffer.getInt(0) & 0xFFFFFFFFL;
    }

    public String getFileDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((buffer.getInt(4) & 0xFFFFFFFFL) * 1000));
    }
}
