/*
 * The linked program (ladder.bin): a header (id, revision, size), the firmware format version the
 * image was linked for, the task counts, the offsets of its sections, then the sections: POU
 * argument table, POUs, POU call table, the task configurations of the four task slots (system,
 * 100 us, EINT1, EINT3), the tasks' POU calls and the log-event configuration; a CRC16 of all
 * that ends it. Offsets count from the start of the file. Little-endian.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpscompilerapi.struct.HeaderStruct;
import net.pelmevia.wps.wpsutilities.communication.CRC;

public class LadderCodeStructR5 extends AbstractStruct {

    /**
     * "P3LD" packed little-endian.
     */
    protected static final int LADDER_ID = 0x444C3350;
    protected static final int SECTIONS = 9;
    /**
     * Format version (16 bits), five counts and a reserved byte, and one offset per section.
     */
    private static final int TABLE_SIZE = 2 + 6 + 4 * SECTIONS;

    private final HeaderStruct headerStruct = new HeaderStruct();
    private final short formatVersion;
    /**
     * Argument table, POUs, call table, system, 100 us, EINT1 and EINT3 task configurations, task
     * POU calls, and the last section of the revision (log events in R5).
     */
    protected final byte[][] sections = new byte[SECTIONS][];
    private byte numSysTask;
    private byte numT100usTask;
    private byte numEint1Task;
    private byte numEint3Task;
    private byte numLogEvents;

    public LadderCodeStructR5(float deviceVersion) {
        this(deviceVersion, LADDER_ID, (short) 5);
    }

    protected LadderCodeStructR5(float deviceVersion, int id, short revision) {
        this.formatVersion = (short) Math.round(deviceVersion * 100);
        headerStruct.setId(id);
        headerStruct.setRevision(revision);
        for (int i = 0; i < SECTIONS; i++) {
            sections[i] = new byte[0];
        }
    }

    public void setPouArgTable(byte[] data) {
        sections[0] = data;
    }

    /**
     * Where the POUs start: after the header, the table and the argument table.
     */
    public int getPousOffset() {
        return offsetOf(1);
    }

    public void setPous(byte[] data) {
        sections[1] = data;
    }

    public void setPouCallTable(byte[] data) {
        sections[2] = data;
    }

    public void setSysTaskConfig(byte[] data) {
        sections[3] = data;
    }

    public void setT100usTaskConfig(byte[] data) {
        sections[4] = data;
    }

    public void setEint1TaskConfig(byte[] data) {
        sections[5] = data;
    }

    public void setEint3TaskConfig(byte[] data) {
        sections[6] = data;
    }

    public void setTaskPouCalls(byte[] data) {
        sections[7] = data;
    }

    public void setLogEventsConfig(byte[] data) {
        sections[8] = data;
    }

    public void setNumSysTask(byte count) {
        numSysTask = count;
    }

    public void setNumT100usTask(byte count) {
        numT100usTask = count;
    }

    public void setNumEint1Task(byte count) {
        numEint1Task = count;
    }

    public void setNumEint3Task(byte count) {
        numEint3Task = count;
    }

    public void setNumLogEvents(byte count) {
        numLogEvents = count;
    }

    private int offsetOf(int section) {
        int offset = headerStruct.size() + TABLE_SIZE;
        for (int i = 0; i < section; i++) {
            offset += sections[i].length;
        }
        return offset;
    }

    @Override
    public int size() {
        return offsetOf(SECTIONS) + 2;
    }

    private byte[] image() throws IOException {
        headerStruct.setSize(size());
        ByteBuffer buffer = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        java.io.ByteArrayOutputStream header = new java.io.ByteArrayOutputStream();
        headerStruct.writeObject(header);
        buffer.put(header.toByteArray());
        buffer.putShort(formatVersion);
        buffer.put(numSysTask);
        buffer.put(numT100usTask);
        buffer.put(numEint1Task);
        buffer.put(numEint3Task);
        buffer.put(numLogEvents);
        buffer.put((byte) 0); // reserved
        for (int i = 0; i < SECTIONS; i++) {
            buffer.putInt(offsetOf(i));
        }
        for (byte[] section : sections) {
            buffer.put(section);
        }
        buffer.putShort((short) CRC.calculateCRC16(buffer.array(), 0, buffer.position()));
        return buffer.array();
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(image());
    }

    @Override
    protected void readObject(InputStream inputStream) throws IOException {
        throw new IOException("the linked program is only written");
    }

    @Override
    protected short crc16() {
        try {
            byte[] bytes = image();
            return (short) CRC.calculateCRC16(bytes, 0, bytes.length - 2);
        } catch (IOException ex) {
            return 0;
        }
    }
}
