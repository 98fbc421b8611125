/*
 * A value of the device that the program reads and writes over the provider's link: a Modbus
 * variable (registers, see VarmapModbus) or a memory variable (controller memory, see
 * VarmapMemory). It keeps the last value and whether the last transfer succeeded, and tells its
 * change listeners when either changes (or once after checkDataChangedOnce is set, for one-time
 * reads). A write can be sent at once (writeData) or staged (sendBytes, which tells the write
 * listeners, such as the monitoring loop, that sends it with writeBytes). Values are kept low byte
 * first, as the controller holds them; T is a Short, Integer, Long, Byte, Boolean, Float or Double.
 */
package net.pelmevia.wps.wpscommunicationsupport.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapMemory;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapModbus;

import org.openide.util.ChangeSupport;

public abstract class CommVariable<T> {

    /** Tells the listeners after the next transfer even when nothing changed. */
    boolean checkDataChangedOnce;

    protected final Class<T> clazz;
    protected final CommunicationSupportProvider provider;
    private final ChangeSupport changeSupport = new ChangeSupport(this);
    private final ChangeSupport writeSupport = new ChangeSupport(this);
    private volatile T data;
    private volatile boolean status;
    private volatile byte[] staged;

    protected CommVariable(Class<T> clazz, CommunicationSupportProvider provider) {
        this.clazz = clazz;
        this.provider = provider;
    }

    /** @return the bytes of the value read from the device, and the status */
    protected abstract CommunicationSupportProvider.ReadResult read();

    /** Writes the bytes of a value to the device. */
    protected abstract CommunicationSupportProvider.Status write(byte[] bytes);

    /** @return the size of the value in bits */
    protected abstract int bitSize();

    public T getData() {
        return data;
    }

    /** @return whether the last transfer succeeded */
    public boolean getStatus() {
        return status;
    }

    public void readData() {
        CommunicationSupportProvider.ReadResult result = read();
        updateData(result.getResult(), result.getStatus());
    }

    public void writeData(T value) {
        byte[] bytes = toBytes(value);
        accept(bytes, write(bytes));
    }

    /** Stages a value to write and tells the write listeners, which send it with writeBytes. */
    public void sendBytes(T value) {
        synchronized (this) {
            staged = toBytes(value);
        }
        writeSupport.fireChange();
    }

    /** Sends the value staged by sendBytes. */
    public void writeBytes() {
        byte[] bytes;
        synchronized (this) {
            bytes = staged;
            staged = null;
        }
        if (bytes != null) {
            accept(bytes, write(bytes));
        }
    }

    /** The value until one is read. */
    public void setInitialData(T value) {
        if (data == null) {
            data = value;
        }
    }

    /**
     * Takes the outcome of a read: the bytes as the device gave them, and the status.
     */
    public void updateData(byte[] bytes, CommunicationSupportProvider.Status transferStatus) {
        accept(bytes == null ? null : value(bytes), transferStatus);
    }

    /** @return the bytes of the value (low byte first) in the bytes read from the device */
    protected byte[] value(byte[] transferred) {
        return transferred;
    }

    private void accept(byte[] bytes, CommunicationSupportProvider.Status transferStatus) {
        boolean ok = transferStatus == CommunicationSupportProvider.Status.OK && bytes != null;
        boolean changed = ok != status;
        status = ok;
        if (ok) {
            T value = fromBytes(bytes);
            changed |= !Objects.equals(value, data);
            data = value;
        }
        if (changed || checkDataChangedOnce) {
            checkDataChangedOnce = false;
            changeSupport.fireChange();
        }
    }

    public boolean hasListeners() {
        return changeSupport.hasListeners();
    }

    public void addChangeListener(ChangeListener listener) {
        changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeSupport.removeChangeListener(listener);
    }

    public void addWriteChangeListener(ChangeListener listener) {
        writeSupport.addChangeListener(listener);
    }

    public void removeWriteChangeListener(ChangeListener listener) {
        writeSupport.removeChangeListener(listener);
    }

    private byte[] toBytes(T value) {
        long bits;
        if (value instanceof Boolean) {
            bits = (Boolean) value ? 1 : 0;
        } else if (value instanceof Float) {
            bits = Float.floatToIntBits((Float) value);
        } else if (value instanceof Double) {
            bits = Double.doubleToLongBits((Double) value);
        } else {
            bits = ((Number) value).longValue();
        }
        return Arrays.copyOf(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(bits).array(), (bitSize() + 7) / 8);
    }

    private T fromBytes(byte[] bytes) {
        long bits = ByteBuffer.wrap(Arrays.copyOf(bytes, 8)).order(ByteOrder.LITTLE_ENDIAN).getLong();
        int size = Math.min(bitSize(), 64);
        if (size < 64) {
            bits &= (1L << size) - 1;
            if (clazz != Boolean.class && clazz != Float.class && clazz != Double.class && size > 1 && (bits >> (size - 1)) != 0) {
                bits |= -1L << size;
            }
        }
        Object value;
        if (clazz == Boolean.class) {
            value = bits != 0;
        } else if (clazz == Float.class) {
            value = Float.intBitsToFloat((int) bits);
        } else if (clazz == Double.class) {
            value = Double.longBitsToDouble(bits);
        } else if (clazz == Byte.class) {
            value = (byte) bits;
        } else if (clazz == Short.class) {
            value = (short) bits;
        } else if (clazz == Integer.class) {
            value = (int) bits;
        } else {
            value = bits;
        }
        return clazz.cast(value);
    }

    /** Swaps the order of the 16-bit registers of a value (the varmap's msb order). */
    private static byte[] swapRegisters(byte[] bytes) {
        byte[] swapped = new byte[bytes.length];
        for (int i = 0; i + 1 < bytes.length; i += 2) {
            swapped[bytes.length - 2 - i] = bytes[i];
            swapped[bytes.length - 1 - i] = bytes[i + 1];
        }
        return bytes.length % 2 == 0 ? swapped : bytes;
    }

    /** A value in the device's Modbus registers. */
    public static class ModbusVariable<T> extends CommVariable<T> {

        private final VarmapModbus varmapModbus;

        /**
         * @param monitored whether the monitoring loop polls it
         */
        public ModbusVariable(Class<T> clazz, CommunicationSupportProvider provider, VarmapModbus varmapModbus, boolean monitored) {
            super(clazz, provider);
            this.varmapModbus = varmapModbus;
        }

        public VarmapModbus getVarmapModbus() {
            return varmapModbus;
        }

        private int registers() {
            return Math.max(1, (varmapModbus.getBitsize() + 15) / 16);
        }

        @Override
        protected int bitSize() {
            return varmapModbus.getBitsize();
        }

        @Override
        protected CommunicationSupportProvider.ReadResult read() {
            return provider.readRegisters(varmapModbus.getAddress() & 0xFFFF, registers(), Boolean.TRUE.equals(varmapModbus.isIsInput()));
        }

        @Override
        protected byte[] value(byte[] transferred) {
            return varmapModbus.isMsb() ? swapRegisters(transferred) : transferred;
        }

        @Override
        protected CommunicationSupportProvider.Status write(byte[] bytes) {
            byte[] registers = Arrays.copyOf(bytes, registers() * 2);
            return provider.writeRegisters(varmapModbus.getAddress() & 0xFFFF, varmapModbus.isMsb() ? swapRegisters(registers) : registers);
        }
    }

    /** A value in the controller's memory. */
    public static class MemoryVariable<T> extends CommVariable<T> {

        private final VarmapMemory varmapMemory;

        public MemoryVariable(Class<T> clazz, CommunicationSupportProvider provider, VarmapMemory varmapMemory, boolean monitored) {
            super(clazz, provider);
            this.varmapMemory = varmapMemory;
        }

        @Override
        protected int bitSize() {
            return varmapMemory.getBitsize();
        }

        private int bytes() {
            return (varmapMemory.getBit() + varmapMemory.getBitsize() + 7) / 8;
        }

        private CommunicationSupportProvider.ReadResult readBytes() {
            return provider.readData((short) varmapMemory.getPoucallindex(), (int) varmapMemory.getOffset(), (short) (bytes() * 8), (byte) 0);
        }

        @Override
        protected CommunicationSupportProvider.ReadResult read() {
            return readBytes();
        }

        @Override
        protected byte[] value(byte[] transferred) {
            long bits = ByteBuffer.wrap(Arrays.copyOf(transferred, 8)).order(ByteOrder.LITTLE_ENDIAN).getLong() >>> varmapMemory.getBit();
            return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(bits).array();
        }

        @Override
        protected CommunicationSupportProvider.Status write(byte[] bytes) {
            if (varmapMemory.getBit() == 0 && varmapMemory.getBitsize() % 8 == 0) {
                return provider.writeData((short) varmapMemory.getPoucallindex(), (int) varmapMemory.getOffset(),
                        (short) (bytes() * 8), (byte) 0, bytes);
            }
            // bits inside bytes: read, change the variable's bits, write back
            CommunicationSupportProvider.ReadResult current = readBytes();
            if (current.getStatus() != CommunicationSupportProvider.Status.OK) {
                return current.getStatus();
            }
            long word = ByteBuffer.wrap(Arrays.copyOf(current.getResult(), 8)).order(ByteOrder.LITTLE_ENDIAN).getLong();
            long mask = ((1L << varmapMemory.getBitsize()) - 1) << varmapMemory.getBit();
            long value = ByteBuffer.wrap(Arrays.copyOf(bytes, 8)).order(ByteOrder.LITTLE_ENDIAN).getLong() << varmapMemory.getBit();
            word = word & ~mask | value & mask;
            return provider.writeData((short) varmapMemory.getPoucallindex(), (int) varmapMemory.getOffset(), (short) (bytes() * 8), (byte) 0,
                    Arrays.copyOf(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(word).array(), bytes()));
        }
    }

    /**
     * Registers of several Modbus variables read with one request by the monitoring loop, which
     * hands each variable its part.
     */
    public static class ModbusSequentialVariable<T> extends CommVariable<Object> {

        private final VarmapModbus varmapModbus;
        private final List<CommVariable<?>> commVariableSequentialList = new ArrayList<>();
        private int quantityOfRegisters = 1;

        public ModbusSequentialVariable(Class<?> clazz, CommunicationSupportProvider provider, VarmapModbus varmapModbus) {
            super(Object.class, provider);
            this.varmapModbus = varmapModbus;
        }

        public int getStartingAddress() {
            return varmapModbus.getAddress() & 0xFFFF;
        }

        public void setQuantityOfRegisters(int quantityOfRegisters) {
            this.quantityOfRegisters = quantityOfRegisters;
        }

        public List<CommVariable<?>> getCommVariableSequentialList() {
            return commVariableSequentialList;
        }

        public CommunicationSupportProvider.ReadResult readCommData() {
            return read();
        }

        @Override
        protected int bitSize() {
            return quantityOfRegisters * 16;
        }

        @Override
        protected CommunicationSupportProvider.ReadResult read() {
            return provider.readRegisters(getStartingAddress(), quantityOfRegisters, Boolean.TRUE.equals(varmapModbus.isIsInput()));
        }

        @Override
        protected CommunicationSupportProvider.Status write(byte[] bytes) {
            return provider.writeRegisters(getStartingAddress(), bytes);
        }
    }
}
