/*
 * The log events of a resource (logEvents.lgevs): a header of the revision, then one record per
 * log event: its control block, its configuration, the log file's name (zero-padded UTF-8) and the
 * addresses of its logged variables. The base revision has no header. No log event gives an empty
 * image. Little-endian.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpscompilerapi.struct.TVar;
import net.pelmevia.wps.wpsutilities.communication.CRC;

public class LogEventStruct extends AbstractStruct {

    /**
     * Room of a log file's name: 150 characters and the terminating zero, even-aligned.
     */
    private static final int NAME_SIZE = 152;

    private final ByteArrayOutputStream records = new ByteArrayOutputStream();
    private final List<String> names = new ArrayList<>();

    /**
     * Appends the record of one log event.
     */
    public void addLogEventList(LogEventControlStruct control, LogEventConfigStruct config, String fileName, List<TVar> tVarList) {
        try {
            control.writeObject(records);
            config.writeObject(records);
            byte[] name = new byte[NAME_SIZE];
            byte[] text = fileName.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(text, 0, name, 0, Math.min(text.length, NAME_SIZE - 1));
            records.write(name);
            for (TVar tVar : tVarList) {
                tVar.writeObject(records);
            }
            names.add(fileName);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Number of log events added.
     */
    public int count() {
        return names.size();
    }

    /**
     * Bytes of the records, without the header.
     */
    protected int recordsSize() {
        return records.size();
    }

    /**
     * Bytes written before the records.
     */
    protected byte[] header() {
        return new byte[0];
    }

    @Override
    public int size() {
        return header().length + records.size();
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(header());
        records.writeTo(outputStream);
    }

    @Override
    protected void readObject(InputStream inputStream) throws IOException {
        throw new IOException("the log events are only written");
    }

    @Override
    protected short crc16() {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try {
            writeObject(image);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        byte[] bytes = image.toByteArray();
        return (short) CRC.calculateCRC16(bytes, 0, bytes.length);
    }
}
