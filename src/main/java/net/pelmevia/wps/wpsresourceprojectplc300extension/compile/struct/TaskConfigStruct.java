/*
 * Configuration record of one task (task<index>.ltc), below firmware 2.1: mode, priority,
 * watchdog and its sensitivity, counter source and input edge, interval and start delay, the POU
 * count and the offsets of the task's control block and POU-call table; then the addresses of the
 * task's disable, count, preset, restart and single (event) variables as TVar records.
 * Little-endian. The field order is this project's own: the device's document is not at hand.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpscompilerapi.struct.TVar;
import net.pelmevia.wps.wpsutilities.communication.CRC;

public class TaskConfigStruct extends AbstractStruct {

    /**
     * Mode, priority, sensitivity, count source, edge type, POU count (one byte each), two
     * reserved bytes, then watchdog, interval, start delay, control offset and call offset (16
     * bits each) and two reserved bytes.
     */
    private static final int FIXED_SIZE = 8 + 12;
    private static final int TVAR_COUNT = 5;

    private byte mode;
    private byte priority;
    private byte sensitivityWatchdog;
    private byte countSource;
    private byte edgeType;
    private byte numPous;
    private short watchdog;
    private short intervalTime;
    private short startDelay;
    private short taskControl;
    private short pouCall;
    private final TVar taskDisable = new TVar(0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
    private final TVar count = new TVar(0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
    private final TVar preset = new TVar(0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
    private final TVar restart = new TVar(0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
    private final TVar single = new TVar(0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void setWatchdog(short watchdog) {
        this.watchdog = watchdog;
    }

    public void setSensitivityWatchdog(byte sensitivityWatchdog) {
        this.sensitivityWatchdog = sensitivityWatchdog;
    }

    public void setCountSource(byte countSource) {
        this.countSource = countSource;
    }

    public void setEdgeType(byte edgeType) {
        this.edgeType = edgeType;
    }

    public void setIntervalTime(short intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setStartDelay(short startDelay) {
        this.startDelay = startDelay;
    }

    public void setNumPous(byte numPous) {
        this.numPous = numPous;
    }

    public void setTaskControl(short taskControl) {
        this.taskControl = taskControl;
    }

    public void setPouCall(short pouCall) {
        this.pouCall = pouCall;
    }

    public TVar getTaskDisable() {
        return taskDisable;
    }

    public TVar getCount() {
        return count;
    }

    public TVar getPreset() {
        return preset;
    }

    public TVar getRestart() {
        return restart;
    }

    public TVar getSingle() {
        return single;
    }

    /**
     * Bytes after the variable records, written by putExtra.
     */
    protected int extraSize() {
        return 0;
    }

    protected void putExtra(ByteBuffer buffer) {
    }

    @Override
    public int size() {
        return FIXED_SIZE + TVAR_COUNT * taskDisable.size() + extraSize();
    }

    private byte[] image() throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(mode);
        buffer.put(priority);
        buffer.put(sensitivityWatchdog);
        buffer.put(countSource);
        buffer.put(edgeType);
        buffer.put(numPous);
        buffer.putShort((short) 0); // reserved
        buffer.putShort(watchdog);
        buffer.putShort(intervalTime);
        buffer.putShort(startDelay);
        buffer.putShort(taskControl);
        buffer.putShort(pouCall);
        buffer.putShort((short) 0); // reserved
        java.io.ByteArrayOutputStream vars = new java.io.ByteArrayOutputStream();
        for (TVar tVar : new TVar[]{taskDisable, count, preset, restart, single}) {
            tVar.writeObject(vars);
        }
        buffer.put(vars.toByteArray());
        putExtra(buffer);
        return buffer.array();
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(image());
    }

    @Override
    protected void readObject(InputStream inputStream) throws IOException {
        byte[] bytes = new byte[size()];
        new DataInputStream(inputStream).readFully(bytes);
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        mode = buffer.get();
        priority = buffer.get();
        sensitivityWatchdog = buffer.get();
        countSource = buffer.get();
        edgeType = buffer.get();
        numPous = buffer.get();
        buffer.getShort();
        watchdog = buffer.getShort();
        intervalTime = buffer.getShort();
        startDelay = buffer.getShort();
        taskControl = buffer.getShort();
        pouCall = buffer.getShort();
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
