/*
 * The alarm image (alarm.bin) below firmware 2.3: a header (id, revision 3, size), the alarm table
 * (StAlarmHeaderR3 and its rows) and a CRC16 of all that. Little-endian.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpscompilerapi.struct.HeaderStruct;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerAlarm;
import net.pelmevia.wps.wpsutilities.communication.CRC;

/**
 * The image is rebuilt on every write, so the header size and CRC always match the current
 * alarmData.
 */
public class AlarmStructR3 extends AbstractStruct {

    private final HeaderStruct headerStruct = new HeaderStruct();
    /**
     * With no data set, the image is just the header and the CRC.
     */
    private byte[] alarmData = new byte[0];

    public AlarmStructR3() {
        this((short) 3);
    }

    /**
     * Subclasses pass their own revision. The id is always WpsCompilerAlarm.ID_FILE.
     */
    protected AlarmStructR3(short revision) {
        headerStruct.setId(WpsCompilerAlarm.ID_FILE);
        headerStruct.setRevision(revision);
    }

    public void setAlarmData(byte[] alarmData) {
        this.alarmData = alarmData;
    }

    @Override
    public int size() {
        // The extra 2 bytes are the trailing CRC16. For example, 10 bytes of alarm data give
        // headerStruct.size() + 12.
        return headerStruct.size() + alarmData.length + 2;
    }

    private byte[] image() throws IOException {
        // The size has to be set before the header is serialised, so that the header records the
        // full length, CRC included.
        headerStruct.setSize(size());
        ByteBuffer buffer = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        headerStruct.writeObject(header);
        buffer.put(header.toByteArray());
        buffer.put(alarmData);
        // The CRC covers every byte written so far, meaning all but the last two. It is stored
        // little-endian.
        buffer.putShort((short) CRC.calculateCRC16(buffer.array(), 0, buffer.position()));
        return buffer.array();
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(image());
    }

    @Override
    protected void readObject(InputStream inputStream) throws IOException {
        throw new IOException("the alarm image is only written");
    }

    @Override
    protected short crc16() {
        try {
            byte[] bytes = image();
            // Recomputes the CRC over all bytes except the stored one, so it equals the value in
            // the image. An IOException yields 0.
            return (short) CRC.calculateCRC16(bytes, 0, bytes.length - 2);
        } catch (IOException ex) {
            return 0;
        }
    }
}
