/*
 * Stand-in for the maker's communication library (net.pelmevia.wcomm): the requests that the
 * program sends to the gateway and through it to the device, over a ModbusTCPMaster. Standard
 * Modbus functions for registers, coils and the device identification (43/14, objects 0 vendor,
 * 1 device, 2 firmware version, 3 voltage, 4 current, 5 frequency); user-defined functions (the
 * Modbus ranges 65-72 and 100-110) for the gateway's client subscription, the controller's memory
 * areas (a POU index, a byte offset and a size in bits) and the files of its memory card. A memory
 * access larger than one frame is split into frames of MAX_MEMORY_BYTES.
 */
package net.pelmevia.wcomm.modbus.tcp.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wcomm.modbus.NegativeConfirmationException;
import net.pelmevia.wcomm.modbus.exception.ModbusExceptionResponseException;
import net.pelmevia.wcomm.modbus.exception.ModbusUnexpectedResponseException;
import net.pelmevia.wcomm.modbus.util.SDCardFileObject;

public class ModbusTCPHelper {

    public static final byte READ_HOLDING_REGISTERS = 0x03;
    public static final byte READ_INPUT_REGISTERS = 0x04;
    public static final byte WRITE_SINGLE_COIL = 0x05;
    public static final byte WRITE_MULTIPLE_REGISTERS = 0x10;
    public static final byte ENCAPSULATED_INTERFACE = 0x2B;
    public static final byte READ_DEVICE_IDENTIFICATION = 0x0E;
    /** User-defined: the gateway subscribes a named client; answers 1 (accepted) or 0. */
    public static final byte SUBSCRIBE_CLIENT = 0x41;
    /** User-defined: read of a memory area: POU index u16, offset u32, bits u16, flags u8. */
    public static final byte READ_MEMORY = 0x42;
    /** User-defined: write of a memory area: as the read, then a byte count u8 and the bytes. */
    public static final byte WRITE_MEMORY = 0x43;
    /** User-defined: an operation on the memory card: the operation u8, then its arguments. */
    public static final byte FILE_OPERATION = 0x44;

    public static final byte FILE_OPEN_DIR = 1;
    public static final byte FILE_READ_DIR = 2;
    public static final byte FILE_CREATE_DIR = 3;
    public static final byte FILE_DELETE_DIR = 4;
    public static final byte FILE_DELETE = 5;
    public static final byte FILE_RENAME = 6;
    public static final byte FILE_STATUS = 7;
    public static final byte FILE_READ = 8;
    public static final byte FILE_WRITE = 9;

    /** Exception code of a request that needs the password first. */
    public static final int EXCEPTION_ILLEGAL_PASSWORD = 0x80;

    /** Bytes of memory or of a file carried by one frame. */
    public static final int MAX_MEMORY_BYTES = 200;

    private final ModbusTCPMaster master;

    public ModbusTCPHelper(ModbusTCPMaster master) {
        this.master = master;
    }

    public void connect() throws IOException {
        master.connect();
    }

    public void disconnect() {
        master.disconnect();
    }

    public boolean isConnected() {
        return master.isConnected();
    }

    public void subscribeClient(String client)
            throws IOException, NegativeConfirmationException, ModbusExceptionResponseException, ModbusUnexpectedResponseException {
        byte[] response = master.execute(request(SUBSCRIBE_CLIENT, string(client)));
        if (response.length < 2 || response[1] != 1) {
            throw new NegativeConfirmationException("Client " + client + " refused");
        }
    }

    public void writeSingleCoil(short address, boolean value)
            throws IOException, ModbusExceptionResponseException, ModbusUnexpectedResponseException {
        master.execute(ByteBuffer.allocate(5).put(WRITE_SINGLE_COIL).putShort(address)
                .putShort((short) (value ? 0xFF00 : 0)).array());
    }

    /**
     * @return the registers' bytes as they travel, high byte first
     */
    public byte[] readRegisters(int address, int quantity, boolean input)
            throws IOException, ModbusExceptionResponseException, ModbusUnexpectedResponseException {
        byte[] response = master.execute(ByteBuffer.allocate(5)
                .put(input ? READ_INPUT_REGISTERS : READ_HOLDING_REGISTERS)
                .putShort((short) address).putShort((short) quantity).array());
        int count = response[1] & 0xFF;
        if (count != quantity * 2 || response.length != count + 2) {
            throw new ModbusUnexpectedResponseException("Read of " + quantity + " registers gave " + count + " bytes");
        }
        byte[] data = new byte[count];
        System.arraycopy(response, 2, data, 0, count);
        return data;
    }

    /**
     * @param data the registers' bytes, high byte first; an odd count is padded with a zero
     */
    public void writeRegisters(int address, byte[] data)
            throws IOException, ModbusExceptionResponseException, ModbusUnexpectedResponseException {
        int quantity = (data.length + 1) / 2;
        master.execute(ByteBuffer.allocate(6 + quantity * 2).put(WRITE_MULTIPLE_REGISTERS)
                .putShort((short) address).putShort((short) quantity).put((byte) (quantity * 2))
                .put(data).array());
    }

    /**
     * @return the identification objects by id, from 0; an object the device lacks is empty
     */
    public List<String> readDeviceIdentification()
            throws IOException, ModbusExceptionResponseException, ModbusUnexpectedResponseException {
        List<String> objects = new ArrayList<>();
        int next = 0;
        boolean more = true;
        while (more) {
            ByteBuffer response = ByteBuffer.wrap(master.execute(new byte[]{
                ENCAPSULATED_INTERFACE, READ_DEVICE_IDENTIFICATION, 3, (byte) next}));
            response.position(4);
            more = response.get() == (byte) 0xFF;
            next = response.get() & 0xFF;
            int count = response.get() & 0xFF;
            for (int i = 0; i < count; i++) {
                int id = response.get() & 0xFF;
                byte[] value = new byte[response.get() & 0xFF];
                response.get(value);
                while (objects.size() <= id) {
                    objects.add("");
                }
                objects.set(id, new String(value, StandardCharsets.US_ASCII));
            }
        }
        return objects;
    }

    public byte[] readMemory(int pou, int offset, int bits, int flags)
            throws IOException, ModbusExceptionResponseException, ModbusUnexpectedResponseException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        int done = 0;
        do {
            int chunkBits = Math.min(bits - done * 8, MAX_MEMORY_BYTES * 8);
            byte[] response = master.execute(memoryHeader(READ_MEMORY, pou, offset + done, chunkBits, flags, 0).array());
            result.write(response, 2, response[1] & 0xFF);
            done += MAX_MEMORY_BYTES;
        } while (done * 8 < bits);
        return result.toByteArray();
    }

    public void writeMemory(int pou, int offset, int bits, int flags, byte[] data)
            throws IOException, ModbusExceptionResponseException, ModbusUnexpectedResponseException {
        int bytes = (bits + 7) / 8;
        int done = 0;
        do {
            int chunkBits = Math.min(bits - done * 8, MAX_MEMORY_BYTES * 8);
            int chunkBytes = (chunkBits + 7) / 8;
            ByteBuffer request = memoryHeader(WRITE_MEMORY, pou, offset + done, chunkBits, flags, 1 + chunkBytes);
            request.put((byte) chunkBytes);
            for (int i = 0; i < chunkBytes; i++) {
                request.put(done + i < data.length ? data[done + i] : 0);
            }
            master.execute(request.array());
            done += MAX_MEMORY_BYTES;
        } while (done < bytes);
    }

    /**
     * One operation on the memory card.
     *
     * @param operation one of the FILE_ codes
     * @param arguments the operation's arguments: Strings (a length byte and the text) or byte
     * arrays (as they are)
     * @return the data of the answer, after the operation code
     */
    public byte[] fileOperation(byte operation, Object... arguments)
            throws IOException, ModbusExceptionResponseException, ModbusUnexpectedResponseException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(FILE_OPERATION);
        request.write(operation);
        for (Object argument : arguments) {
            request.writeBytes(argument instanceof String ? string((String) argument) : (byte[]) argument);
        }
        byte[] response = master.execute(request.toByteArray());
        byte[] data = new byte[response.length - 2];
        System.arraycopy(response, 2, data, 0, data.length);
        return data;
    }

    /**
     * @param listing the answer of FILE_READ_DIR: per entry the attribute byte and the name
     */
    public static List<SDCardFileObject> parseDirectory(byte[] listing) {
        List<SDCardFileObject> entries = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(listing);
        while (buffer.remaining() >= 2) {
            byte attrib = buffer.get();
            byte[] name = new byte[buffer.get() & 0xFF];
            buffer.get(name);
            entries.add(new SDCardFileObject(new String(name, StandardCharsets.UTF_8), attrib));
        }
        return entries;
    }

    private static ByteBuffer memoryHeader(byte function, int pou, int offset, int bits, int flags, int extra) {
        return ByteBuffer.allocate(10 + extra).put(function).putShort((short) pou).putInt(offset)
                .putShort((short) bits).put((byte) flags);
    }

    private static byte[] request(byte function, byte[] data) {
        return ByteBuffer.allocate(1 + data.length).put(function).put(data).array();
    }

    private static byte[] string(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(1 + bytes.length).put((byte) bytes.length).put(bytes).array();
    }
}
