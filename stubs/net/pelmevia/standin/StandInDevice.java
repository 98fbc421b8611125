/*
 * Stand-in for a device behind the gateway (a controller or a drive), which is not rebuilt. One
 * process that listens on 127.0.0.1 at the gateway's Modbus TCP port (34502) and keeps in memory
 * what a device keeps: holding and input registers, coils, the memory of its POU indexes and
 * sections (a download writes its binaries there) and the files of its memory card. It reports
 * the device identification given on its command line and answers the requests of
 * ModbusTCPHelper; every write is printed. Start it with
 *   java -cp target/classes net.pelmevia.standin.StandInDevice DEVICE VERSION [VOLTAGE CURRENT FREQUENCY] [--port N] [--password P]
 * A drive's program is controlled by holding registers: a command written to register 98 (0
 * stop, 1 run, 2 delete) sets its status in register 99 (0, 1, 5).
 * A drive's auto-tuning: a 1 written to register 580 (P0580) sets its state in register 6 (P0006)
 * to 4, auto-tuning, and a second later to 1, done.
 * A password digest (16 bytes) written to a POU index followed by a command word with one byte 1
 * or 2 is a copy to or from the memory card: with --password it needs the digest of that password.
 * The scope server of the device (ScopeServer, port 63000) is another listener of this process,
 * opened beside the Modbus one in start().
 */
package net.pelmevia.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import net.pelmevia.wcomm.modbus.tcp.client.ModbusTCPHelper;
import net.pelmevia.wcomm.modbus.util.SDCardFileObject;

public final class StandInDevice {

    public static final int GATEWAY_PORT = 34502;

    /** A drive's program: a command 0 stop, 1 run, 2 delete sets the status 0, 1 or 5. */
    private static final int DRIVE_COMMAND = 98;
    private static final int DRIVE_STATUS = 99;
    /** A drive's auto-tuning: a 1 written here puts the drive state into 4 for a second, then 1. */
    private static final int AUTO_TUNING_COMMAND = 580;
    private static final int DRIVE_STATE = 6;

    private static final int ILLEGAL_FUNCTION = 1;
    private static final int ILLEGAL_DATA_ADDRESS = 2;
    private static final int ILLEGAL_DATA_VALUE = 3;

    private final int port;
    private final List<String> identification;
    private final byte[] passwordDigest;

    private final short[] holdingRegisters = new short[65536];
    private final short[] inputRegisters = new short[65536];
    private final BitSet coils = new BitSet();
    /** Memory by POU index and section (the flags of a request). */
    private final Map<Integer, byte[]> memory = new HashMap<>();
    /** Files of the memory card by path ("DIR/NAME"); folders are kept apart. */
    private final Map<String, byte[]> files = new TreeMap<>();
    private final TreeSet<String> folders = new TreeSet<>(List.of(""));
    /** Time of the last change of each file, in seconds since 1970. */
    private final Map<String, Integer> fileTimes = new HashMap<>();
    /** The password digest last written to a POU index, which the card's copy operations need. */
    private byte[] lastDigest = new byte[0];
    private Integer digestPou;

    private ServerSocket modbusServer;

    /**
     * @param port the Modbus TCP port, 0 for any free one
     * @param identification device, firmware version, voltage, current, frequency
     * @param password the memory card's password; empty for none
     */
    public StandInDevice(int port, List<String> identification, String password) {
        this.port = port;
        this.identification = new ArrayList<>(List.of("WPS stand-in"));
        this.identification.addAll(identification);
        this.passwordDigest = password.isEmpty() ? null : md5(password);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = GATEWAY_PORT;
        String password = "";
        List<String> identification = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[++i]);
            } else if ("--password".equals(args[i])) {
                password = args[++i];
            } else {
                identification.add(args[i]);
            }
        }
        if (identification.size() < 2) {
            System.err.println("usage: StandInDevice DEVICE VERSION [VOLTAGE CURRENT FREQUENCY] [--port N] [--password P]");
            System.exit(2);
        }
        StandInDevice device = new StandInDevice(port, identification, password);
        device.start();
        System.out.println("Stand-in " + identification + " listening on 127.0.0.1:" + device.getPort());
        // the listeners are daemon threads: the process lives until it is stopped
        Thread.currentThread().join();
    }

    /**
     * Opens the listeners and serves each client on a thread of its own: the Modbus TCP server
     * and the scope server (port 63000; any free one when the Modbus port is).
     */
    public void start() throws IOException {
        modbusServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!modbusServer.isClosed()) {
                try {
                    Socket client = modbusServer.accept();
                    Thread handler = new Thread(() -> serve(client), "stand-in client");
                    handler.setDaemon(true);
                    handler.start();
                } catch (IOException ex) {
                    // closed by stop()
                }
            }
        }, "stand-in Modbus TCP");
        acceptor.setDaemon(true);
        acceptor.start();
        new ScopeServer(this, port == 0 ? 0 : ScopeServer.PORT).start();
    }

    public void stop() throws IOException {
        modbusServer.close();
    }

    public int getPort() {
        return modbusServer.getLocalPort();
    }

    /** @return a copy of the memory of a POU index and section from offset 0 */
    public synchronized byte[] getMemory(int pou, int section) {
        byte[] area = memory.get(memoryKey(pou, section));
        return area == null ? new byte[0] : area.clone();
    }

    /** @return the first 16 bytes of a long write in hex, so that a download can be followed */
    private static String hexHead(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            text.append(String.format("%02x ", data[i] & 0xFF));
        }
        return text.append("...").toString();
    }

    private static int memoryKey(int pou, int section) {
        return (pou & 0xFFFF) | (section & 0xFF) << 16;
    }

    private void finishAutoTuning() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            return;
        }
        synchronized (this) {
            holdingRegisters[DRIVE_STATE] = 1;
        }
        log("auto-tuning done: register %d = 1", DRIVE_STATE);
    }

    public synchronized short getHoldingRegister(int address) {
        return holdingRegisters[address];
    }

    private void serve(Socket client) {
        String folder = "";
        try (Socket socket = client;
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
            while (true) {
                int transaction = in.readUnsignedShort();
                in.readUnsignedShort();
                int length = in.readUnsignedShort();
                int unit = in.readUnsignedByte();
                byte[] pdu = new byte[length - 1];
                in.readFully(pdu);
                byte[] response;
                try {
                    if (pdu[0] == ModbusTCPHelper.FILE_OPERATION && pdu[1] == ModbusTCPHelper.FILE_OPEN_DIR) {
                        folder = openDir(text(ByteBuffer.wrap(pdu, 2, pdu.length - 2)), folder);
                        response = new byte[]{pdu[0], pdu[1]};
                    } else {
                        response = answer(ByteBuffer.wrap(pdu), folder);
                    }
                } catch (DeviceException ex) {
                    response = new byte[]{(byte) (pdu[0] | 0x80), (byte) ex.code};
                } catch (RuntimeException ex) {
                    response = new byte[]{(byte) (pdu[0] | 0x80), ILLEGAL_DATA_VALUE};
                }
                out.writeShort(transaction);
                out.writeShort(0);
                out.writeShort(response.length + 1);
                out.writeByte(unit);
                out.write(response);
                out.flush();
            }
        } catch (EOFException | SocketException ex) {
            // client gone
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private synchronized byte[] answer(ByteBuffer pdu, String folder) throws DeviceException {
        byte function = pdu.get();
        ByteBuffer response = ByteBuffer.allocate(253);
        response.put(function);
        switch (function) {
            case ModbusTCPHelper.READ_HOLDING_REGISTERS:
            case ModbusTCPHelper.READ_INPUT_REGISTERS: {
                short[] registers = function == ModbusTCPHelper.READ_INPUT_REGISTERS ? inputRegisters : holdingRegisters;
                int address = pdu.getShort() & 0xFFFF;
                int quantity = pdu.getShort() & 0xFFFF;
                if (quantity < 1 || quantity > 125 || address + quantity > registers.length) {
                    throw new DeviceException(ILLEGAL_DATA_ADDRESS);
                }
                response.put((byte) (quantity * 2));
                for (int i = 0; i < quantity; i++) {
                    response.putShort(registers[address + i]);
                }
                break;
            }
            case ModbusTCPHelper.WRITE_SINGLE_COIL: {
                int address = pdu.getShort() & 0xFFFF;
                short value = pdu.getShort();
                coils.set(address, value != 0);
                log("coil %d = %b", address, value != 0);
                response.putShort((short) address).putShort(value);
                break;
            }
            case ModbusTCPHelper.WRITE_MULTIPLE_REGISTERS: {
                int address = pdu.getShort() & 0xFFFF;
                int quantity = pdu.getShort() & 0xFFFF;
                pdu.get();
                if (address + quantity > holdingRegisters.length) {
                    throw new DeviceException(ILLEGAL_DATA_ADDRESS);
                }
                for (int i = 0; i < quantity; i++) {
                    holdingRegisters[address + i] = pdu.getShort();
                }
                if (address <= DRIVE_COMMAND && DRIVE_COMMAND < address + quantity) {
                    short command = holdingRegisters[DRIVE_COMMAND];
                    holdingRegisters[DRIVE_STATUS] = (short) (command == 1 ? 1 : command == 2 ? 5 : 0);
                }
                if (address <= AUTO_TUNING_COMMAND && AUTO_TUNING_COMMAND < address + quantity && holdingRegisters[AUTO_TUNING_COMMAND] == 1) {
                    holdingRegisters[DRIVE_STATE] = 4;
                    Thread tuning = new Thread(this::finishAutoTuning, "stand-in auto-tuning");
                    tuning.setDaemon(true);
                    tuning.start();
                }
                log("registers %d..%d = %s", address, address + quantity - 1,
                        Arrays.toString(Arrays.copyOfRange(holdingRegisters, address, address + quantity)));
                response.putShort((short) address).putShort((short) quantity);
                break;
            }
            case ModbusTCPHelper.ENCAPSULATED_INTERFACE: {
                if (pdu.get() != ModbusTCPHelper.READ_DEVICE_IDENTIFICATION) {
                    throw new DeviceException(ILLEGAL_FUNCTION);
                }
                byte code = pdu.get();
                int first = pdu.get() & 0xFF;
                response.put(ModbusTCPHelper.READ_DEVICE_IDENTIFICATION).put(code).put((byte) 0x83)
                        .put((byte) 0).put((byte) 0).put((byte) (identification.size() - first));
                for (int id = first; id < identification.size(); id++) {
                    byte[] value = identification.get(id).getBytes(StandardCharsets.US_ASCII);
                    response.put((byte) id).put((byte) value.length).put(value);
                }
                break;
            }
            case ModbusTCPHelper.SUBSCRIBE_CLIENT:
                log("client %s subscribed", text(pdu));
                response.put((byte) 1);
                break;
            case ModbusTCPHelper.READ_MEMORY: {
                int pou = pdu.getShort() & 0xFFFF;
                int offset = pdu.getInt();
                int bytes = ((pdu.getShort() & 0xFFFF) + 7) / 8;
                byte[] area = memory.getOrDefault(memoryKey(pou, pdu.get()), new byte[0]);
                response.put((byte) bytes);
                for (int i = 0; i < bytes; i++) {
                    response.put(offset + i < area.length ? area[offset + i] : 0);
                }
                break;
            }
            case ModbusTCPHelper.WRITE_MEMORY: {
                int pou = pdu.getShort() & 0xFFFF;
                int offset = pdu.getInt();
                int bits = pdu.getShort() & 0xFFFF;
                int section = pdu.get();
                byte[] data = new byte[pdu.get() & 0xFF];
                pdu.get(data);
                if (data.length == 16) {
                    lastDigest = data;
                    digestPou = pou;
                } else if (digestPou != null && digestPou == pou && data.length == 4 && isCardCopy(data)) {
                    // the command word that follows the password: a copy to or from the card,
                    // done at once; the device reports 3 (done) in the command's byte
                    digestPou = null;
                    if (passwordDigest != null && !Arrays.equals(lastDigest, passwordDigest)) {
                        throw new DeviceException(ModbusTCPHelper.EXCEPTION_ILLEGAL_PASSWORD);
                    }
                    for (int i = 0; i < data.length; i++) {
                        data[i] = data[i] == 0 ? 0 : (byte) 3;
                    }
                }
                byte[] area = memory.getOrDefault(memoryKey(pou, section), new byte[0]);
                if (area.length < offset + data.length) {
                    area = Arrays.copyOf(area, offset + data.length);
                    memory.put(memoryKey(pou, section), area);
                }
                System.arraycopy(data, 0, area, offset, data.length);
                log("memory %d/%d @%d: %d bytes%s", pou, section, offset, data.length,
                        data.length <= 16 ? " " + Arrays.toString(data) : " " + hexHead(data));
                response.putShort((short) pou).putInt(offset).putShort((short) bits);
                break;
            }
            case ModbusTCPHelper.FILE_OPERATION:
                response.put(pdu.get(pdu.position()));
                fileOperation(pdu, folder, response);
                break;
            default:
                throw new DeviceException(ILLEGAL_FUNCTION);
        }
        return Arrays.copyOf(response.array(), response.position());
    }

    /**
     * A copy command word of the memory card (backup or restore of resource, setup or firmware):
     * one byte 1 or 2, the others 0.
     */
    private static boolean isCardCopy(byte[] command) {
        int set = 0;
        for (byte b : command) {
            if (b == 1 || b == 2) {
                set++;
            } else if (b != 0) {
                return false;
            }
        }
        return set == 1;
    }

    private String openDir(String path, String folder) throws DeviceException {
        // "" is the root of the card
        String target = path.isEmpty() ? "" : resolve(folder, path);
        synchronized (this) {
            if (!folders.contains(target)) {
                throw new DeviceException(ILLEGAL_DATA_ADDRESS);
            }
        }
        return target;
    }

    private void fileOperation(ByteBuffer pdu, String folder, ByteBuffer response) throws DeviceException {
        byte operation = pdu.get();
        switch (operation) {
            case ModbusTCPHelper.FILE_READ_DIR: {
                String prefix = folder.isEmpty() ? "" : folder + "/";
                for (String sub : folders) {
                    if (!sub.isEmpty() && parent(sub).equals(folder)) {
                        entry(response, SDCardFileObject.ATTRIB_DIRECTORY, sub.substring(prefix.length()));
                    }
                }
                for (String file : files.keySet()) {
                    if (parent(file).equals(folder)) {
                        entry(response, 0, file.substring(prefix.length()));
                    }
                }
                break;
            }
            case ModbusTCPHelper.FILE_CREATE_DIR: {
                String path = resolve(folder, text(pdu));
                if (!folders.contains(parent(path)) || folders.contains(path) || files.containsKey(path)) {
                    throw new DeviceException(ILLEGAL_DATA_ADDRESS);
                }
                folders.add(path);
                log("folder %s created", path);
                break;
            }
            case ModbusTCPHelper.FILE_DELETE_DIR: {
                String path = resolve(folder, text(pdu));
                if (path.isEmpty() || !folders.contains(path) || folders.higher(path) != null && folders.higher(path).startsWith(path + "/")
                        || files.keySet().stream().anyMatch(f -> f.startsWith(path + "/"))) {
                    throw new DeviceException(ILLEGAL_DATA_ADDRESS);
                }
                folders.remove(path);
                log("folder %s deleted", path);
                break;
            }
            case ModbusTCPHelper.FILE_DELETE: {
                String path = resolve(folder, text(pdu));
                if (files.remove(path) == null) {
                    throw new DeviceException(ILLEGAL_DATA_ADDRESS);
                }
                fileTimes.remove(path);
                log("file %s deleted", path);
                break;
            }
            case ModbusTCPHelper.FILE_RENAME: {
                String from = resolve(folder, text(pdu));
                String to = resolve(folder, text(pdu));
                if (files.containsKey(from) && !files.containsKey(to)) {
                    files.put(to, files.remove(from));
                    fileTimes.put(to, fileTimes.remove(from));
                } else if (folders.contains(from) && !from.isEmpty() && !folders.contains(to)) {
                    for (String sub : new ArrayList<>(folders.tailSet(from))) {
                        if (sub.equals(from) || sub.startsWith(from + "/")) {
                            folders.remove(sub);
                            folders.add(to + sub.substring(from.length()));
                        }
                    }
                    for (String file : new ArrayList<>(files.keySet())) {
                        if (file.startsWith(from + "/")) {
                            files.put(to + file.substring(from.length()), files.remove(file));
                            fileTimes.put(to + file.substring(from.length()), fileTimes.remove(file));
                        }
                    }
                } else {
                    throw new DeviceException(ILLEGAL_DATA_ADDRESS);
                }
                log("%s renamed to %s", from, to);
                break;
            }
            case ModbusTCPHelper.FILE_STATUS: {
                String path = resolve(folder, text(pdu));
                byte[] data = files.get(path);
                if (data == null) {
                    throw new DeviceException(ILLEGAL_DATA_ADDRESS);
                }
                response.putInt(data.length).putInt(fileTimes.get(path));
                break;
            }
            case ModbusTCPHelper.FILE_READ: {
                byte[] data = files.get(resolve(folder, text(pdu)));
                int offset = pdu.getInt();
                int length = pdu.getShort() & 0xFFFF;
                if (data == null || offset > data.length) {
                    throw new DeviceException(ILLEGAL_DATA_ADDRESS);
                }
                int count = Math.min(Math.min(length, ModbusTCPHelper.MAX_MEMORY_BYTES), data.length - offset);
                response.put(data, offset, count);
                break;
            }
            case ModbusTCPHelper.FILE_WRITE: {
                String path = resolve(folder, text(pdu));
                int offset = pdu.getInt();
                byte[] chunk = new byte[pdu.remaining()];
                pdu.get(chunk);
                if (!folders.contains(parent(path)) || folders.contains(path)) {
                    throw new DeviceException(ILLEGAL_DATA_ADDRESS);
                }
                byte[] data = offset == 0 ? new byte[0] : files.getOrDefault(path, new byte[0]);
                if (offset > data.length) {
                    throw new DeviceException(ILLEGAL_DATA_ADDRESS);
                }
                ByteArrayOutputStream joined = new ByteArrayOutputStream();
                joined.write(data, 0, offset);
                joined.writeBytes(chunk);
                files.put(path, joined.toByteArray());
                fileTimes.put(path, (int) (System.currentTimeMillis() / 1000));
                log("file %s: %d bytes", path, joined.size());
                break;
            }
            default:
                throw new DeviceException(ILLEGAL_FUNCTION);
        }
    }

    private static void entry(ByteBuffer response, int attrib, String name) {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        response.put((byte) attrib).put((byte) bytes.length).put(bytes);
    }

    /** A path given to an operation: absolute from "/", else inside the open folder. */
    private static String resolve(String folder, String path) {
        String joined = path.startsWith("/") || path.startsWith("\\") ? path : folder + "/" + path;
        List<String> parts = new ArrayList<>();
        for (String part : joined.split("[/\\\\]")) {
            if ("..".equals(part)) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !".".equals(part)) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    private static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    private static String text(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.get() & 0xFF];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] md5(String password) {
        try {
            return MessageDigest.getInstance("MD5").digest(password.getBytes());
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void log(String format, Object... arguments) {
        System.out.println("stand-in: " + String.format(format, arguments));
    }

    private static final class DeviceException extends Exception {

        private final int code;

        DeviceException(int code) {
            this.code = code;
        }
    }
}
