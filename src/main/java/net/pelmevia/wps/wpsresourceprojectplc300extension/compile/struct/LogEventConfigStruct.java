/*
 * Configuration of one log event in logEvents.lgevs: its mode, file interval, number of files
 * kept, number of logged variables, sample period in seconds and the address of the variable that
 * enables it. The base revision keeps the number of files in one byte. Little-endian.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpscompilerapi.struct.TVar;
import net.pelmevia.wps.wpsutilities.communication.CRC;

public class LogEventConfigStruct extends AbstractStruct {

    protected byte byType;
    protected byte byDaily;
    protected short byNumSaveFiles;
    protected byte byNumVars;
    protected int dwTs;
    private final TVar tEnableLog = new TVar(0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);

    public void setByType(byte byType) {
        this.byType = byType;
    }

    public void setByDaily(byte byDaily) {
        this.byDaily = byDaily;
    }

    public void setByNumSaveFiles(short byNumSaveFiles) {
        this.byNumSaveFiles = byNumSaveFiles;
    }

    public void setByNumVars(byte byNumVars) {
        this.byNumVars = byNumVars;
    }

    public void setDwTs(int dwTs) {
        this.dwTs = dwTs;
    }

    public TVar getTEnableLog() {
        return tEnableLog;
    }

    /**
     * Type, interval, files and variables (one byte each) and the period.
     */
    @Override
    public int size() {
        return 8 + tEnableLog.size();
    }

    protected void putFields(ByteBuffer buffer) {
        buffer.put(byType);
        buffer.put(byDaily);
        buffer.put((byte) byNumSaveFiles);
        buffer.put(byNumVars);
        buffer.putInt(dwTs);
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(image());
    }

    private byte[] image() throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        putFields(buffer);
        java.io.ByteArrayOutputStream var = new java.io.ByteArrayOutputStream();
        tEnableLog.writeObject(var);
        buffer.put(var.toByteArray());
        return buffer.array();
    }

    @Override
    protected void readObject(InputStream inputStream) throws IOException {
        throw new IOException("a log-event configuration is only written");
    }

    @Override
    protected short crc16() {
        try {
            byte[] bytes = image();
            return (short) CRC.calculateCRC16(bytes, 0, bytes.length);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
