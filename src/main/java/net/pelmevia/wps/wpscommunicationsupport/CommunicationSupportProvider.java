/*
 * Link to a device through the gateway process. The gateway listens for Modbus TCP on a host and
 * port and reaches the device over TCP or a serial line; the gateway connection client keeps those
 * settings, stores them in the module's preferences and shows them in the customizer panel. The
 * provider also turns a device identification (index 1 name, 2 firmware version, 3 voltage, 4
 * current, 5 frequency) into the names that the device catalogue of EqmtInfo uses.
 * The link is opened on the first request, to the host and port of the settings, and kept until
 * close(); each request blinks the status-bar LED. Requests: the device identification, the
 * memory areas of the controller (POU index, byte offset, size in bits), Modbus registers, and the
 * files of the memory card, in the folder opened last. A device that does not answer gives
 * NO_RESPONSE after the link's timeout.
 */
package net.pelmevia.wps.wpscommunicationsupport;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.pelmevia.wcomm.modbus.exception.ModbusExceptionResponseException;
import net.pelmevia.wcomm.modbus.tcp.client.ModbusTCPHelper;
import net.pelmevia.wcomm.modbus.tcp.client.ModbusTCPMaster;
import net.pelmevia.wcomm.modbus.util.SDCardFileObject;
import net.pelmevia.wps.wpscommunicationsupport.utils.CommunicationStatus;
import net.pelmevia.wps.wpscommunicationsupport.utils.MonitoringFactory;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.openide.awt.StatusLineElementProvider;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ADW300/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ADW300HB/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW09/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW100/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW11_RB/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW320CETH/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW700/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW701/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW900/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CTW04/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CVW500/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/DWE/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ECMI/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ETPM/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/FAW700/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/HSW100/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/LDW900/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/MVW3000/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC1101/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC200/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.50/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.70/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.40/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PSRW/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/RTDW/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/RWE/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SCA-06/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SRW01ETH/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SSW7000/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SSW900/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/THW/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/UMDW/Application/1.00/Lookup")
})
public class CommunicationSupportProvider implements ResourceLookup {

    /**
     * Result of a request: its status and, when it is OK, the bytes read or the entries of a
     * folder.
     */
    public static class ReadResult {

        private final Status status;
        private final byte[] result;
        private final ArrayList<SDCardFileObject> arrFileNameOrDirName;

        ReadResult(Status status, byte[] result, List<SDCardFileObject> entries) {
            this.status = status;
            this.result = result;
            this.arrFileNameOrDirName = new ArrayList<>(entries);
        }

        public Status getStatus() {
            return status;
        }

        public byte[] getResult() {
            return result;
        }

        public ArrayList<SDCardFileObject> getArrFileNameOrDirName() {
            return arrFileNameOrDirName;
        }
    }

    /**
     * Outcome of one request. NO_RESPONSE: no answer (no link, a timeout or a busy device);
     * ILLEGAL_PASSWORD: the device wants the password of its memory card first.
     */
    public enum Status {
        OK, NO_RESPONSE, ILLEGAL_PASSWORD, ILLEGAL_FUNCTION, ILLEGAL_ADDRESS, ERROR
    }

    /**
     * Outcome of reading the device identification: OK, NO_RESPONSE (no gateway or no device at
     * the link's address) or ERROR (an answer that is no identification).
     */
    public enum CommStatus {
        OK, NO_RESPONSE, ERROR
    }

    /** Registers read with one request when monitoring. */
    private static final int MAX_QUANTITY_OF_REGISTERS = 100;
    private static final int MODBUS_SLAVE_DEVICE_BUSY = 6;

    private final GatewayConnectionClient gatewayConnectionClient = new GatewayConnectionClient();
    private final AtomicInteger fileTransfers = new AtomicInteger();
    private final MonitoringFactory monitoringManager = new MonitoringFactory(this);
    private ModbusTCPHelper helper;
    private String linkAddress = "";

    public CommunicationSupportProvider() {
    }

    /**
     * Each resource gets a link of its own, to the gateway of the settings.
     */
    @Override
    public ResourceLookup createResourceLookup() {
        return new CommunicationSupportProvider();
    }

    @Override
    public void setResource(Resource resource) {
        // the link does not depend on the resource
    }

    /**
     * The one client of this provider, so its settings and its panel are shared by every caller.
     */
    public GatewayConnectionClient getGatewayConnectionClient() {
        return gatewayConnectionClient;
    }

    /**
     * Returns a copy with every entry trimmed (a null entry becomes empty) and the version at index
     * 2 written as a firmware folder of the catalogue: a prefix before the first digit is dropped,
     * major and minor give "x.yy", and a device found in the catalogue gets the nearest of its
     * versions, as EqmtInfo.getValidVersion picks it. Example: "V2.1.3" of a device whose
     * catalogue holds 1.00 and 2.00 gives "2.00". A version that does not parse stays as read.
     */
    public List<? extends String> normalizeDeviceIdentification(List<? extends String> identification) {
        List<String> normalized = new ArrayList<>();
        for (String entry : identification) {
            normalized.add(entry == null ? "" : entry.trim());
        }
        if (normalized.size() > 2) {
            normalized.set(2, catalogueVersion(normalized.get(1), normalized.get(2)));
        }
        return normalized;
    }

    private static String catalogueVersion(String device, String version) {
        int[] intVersion = EqmtInfo.versionStringToInt(version.replaceFirst("^\\D+", ""));
        if (intVersion.length < 2) {
            return version;
        }
        String shortVersion = EqmtInfo.versionIntToString(new int[]{intVersion[0], intVersion[1]});
        // getValidVersion needs the device folder and at least one version folder with a device
        // file.
        if (!device.isEmpty() && EqmtInfo.devices().getFileObject(device) != null
                && EqmtInfo.listIfHas(EqmtInfo.versions(device), true, EqmtInfo.DEVICE_FILE, null).length > 0) {
            return EqmtInfo.getValidVersion(device, shortVersion);
        }
        return shortVersion;
    }

    /**
     * Reads the identification of the device at the end of the link into a list: index 1 device,
     * 2 firmware version, 3 voltage, 4 current, 5 frequency (index 0 the vendor).
     *
     * @param identification cleared and filled when the status is OK
     * @param host the gateway host, or null for the one of the settings
     * @param port the gateway port, or null for the one of the settings
     */
    public synchronized CommStatus readDeviceCommStatus(List<String> identification, String host, Integer port) {
        if (host != null || port != null) {
            close();
            helper = newHelper(host == null ? gatewayConnectionClient.getHost() : host,
                    port == null ? gatewayConnectionClient.getPort() : port);
        }
        try {
            List<String> objects = request(link -> link.readDeviceIdentification());
            if (objects.size() < 3) {
                return CommStatus.ERROR;
            }
            identification.clear();
            identification.addAll(objects);
            return CommStatus.OK;
        } catch (IOException ex) {
            return CommStatus.NO_RESPONSE;
        } catch (Exception ex) {
            return CommStatus.ERROR;
        }
    }

    public static String getCommStatusMessage(CommStatus status) {
        return NbBundle.getMessage(CommunicationSupportProvider.class, "CommStatus." + status.name());
    }

    /**
     * @return the gateway address of the link last opened, "host:port"
     */
    public synchronized String getLinkAddress() {
        return linkAddress;
    }

    /** Closes the link; the next request opens it again. */
    public synchronized void close() {
        if (helper != null) {
            helper.disconnect();
            helper = null;
        }
    }

    public synchronized ReadResult readData(short pou, int offset, short bits, byte flags) {
        try {
            byte[] data = request(link -> link.readMemory(pou & 0xFFFF, offset, bits & 0xFFFF, flags));
            return new ReadResult(Status.OK, data, List.of());
        } catch (Exception ex) {
            return new ReadResult(status(ex), null, List.of());
        }
    }

    public synchronized Status writeData(short pou, int offset, short bits, byte flags, byte[] data) {
        try {
            request(link -> {
                link.writeMemory(pou & 0xFFFF, offset, bits & 0xFFFF, flags, data);
                return null;
            });
            return Status.OK;
        } catch (Exception ex) {
            return status(ex);
        }
    }

    /**
     * @return the registers' bytes, each register low byte first, as the controller's memory
     * holds them
     */
    public synchronized ReadResult readRegisters(int address, int quantity, boolean input) {
        try {
            byte[] data = swapBytes(request(link -> link.readRegisters(address, quantity, input)));
            return new ReadResult(Status.OK, data, List.of());
        } catch (Exception ex) {
            return new ReadResult(status(ex), null, List.of());
        }
    }

    /**
     * @param data the registers' bytes, each register low byte first
     */
    public synchronized Status writeRegisters(int address, byte[] data) {
        try {
            request(link -> {
                link.writeRegisters(address, swapBytes(Arrays.copyOf(data, (data.length + 1) / 2 * 2)));
                return null;
            });
            return Status.OK;
        } catch (Exception ex) {
            return status(ex);
        }
    }

    /** Turns registers from the wire's byte order (high byte first) to low byte first, and back. */
    private static byte[] swapBytes(byte[] registers) {
        byte[] swapped = registers.clone();
        for (int i = 0; i + 1 < swapped.length; i += 2) {
            swapped[i] = registers[i + 1];
            swapped[i + 1] = registers[i];
        }
        return swapped;
    }

    /**
     * @return the polling of the variables of this link, which runs while the device is connected
     */
    public MonitoringFactory getMonitoringManager() {
        return monitoringManager;
    }

    public int getMaxQuantityOfRegisters() {
        return MAX_QUANTITY_OF_REGISTERS;
    }

    /**
     * @return whether a file of the memory card is being read or written
     */
    public boolean isFileTransfer() {
        return fileTransfers.get() > 0;
    }

    /** Marks the start (true) or the end (false) of a file transfer. */
    public void setFileTransfer(boolean transfer) {
        if (transfer) {
            fileTransfers.incrementAndGet();
        } else {
            fileTransfers.decrementAndGet();
        }
    }

    /** Opens a folder of the memory card ("" the root), which the other file requests work in. */
    public Status openDir(String path) {
        return fileStatus(ModbusTCPHelper.FILE_OPEN_DIR, path);
    }

    public Status createDir(String path) {
        return fileStatus(ModbusTCPHelper.FILE_CREATE_DIR, path);
    }

    public Status deleteDir(String path) {
        return fileStatus(ModbusTCPHelper.FILE_DELETE_DIR, path);
    }

    public Status deleteFile(String path) {
        return fileStatus(ModbusTCPHelper.FILE_DELETE, path);
    }

    public Status renameFileOrDir(String from, String to) {
        return fileStatus(ModbusTCPHelper.FILE_RENAME, from, to);
    }

    /**
     * @return the entries of the open folder
     */
    public synchronized ReadResult readDir() {
        try {
            byte[] listing = request(link -> link.fileOperation(ModbusTCPHelper.FILE_READ_DIR));
            return new ReadResult(Status.OK, listing, ModbusTCPHelper.parseDirectory(listing));
        } catch (Exception ex) {
            return new ReadResult(status(ex), null, List.of());
        }
    }

    /**
     * @return the status of a file, as SDCardFileStatusStruct reads it
     */
    public ReadResult readFileStatus(String path) {
        return fileRead(ModbusTCPHelper.FILE_STATUS, path);
    }

    /**
     * @return up to length bytes of a file from an offset; fewer at its end
     */
    public ReadResult readFile(String path, int offset, int length) {
        return fileRead(ModbusTCPHelper.FILE_READ, path, ByteBuffer.allocate(6).putInt(offset).putShort((short) length).array());
    }

    /**
     * Writes a part of a file; the part at offset 0 makes the file anew.
     */
    public Status writeFile(String path, int offset, byte[] data) {
        return fileStatus(ModbusTCPHelper.FILE_WRITE, path, ByteBuffer.allocate(4).putInt(offset).array(), data);
    }

    private synchronized Status fileStatus(byte operation, Object... arguments) {
        try {
            request(link -> link.fileOperation(operation, arguments));
            return Status.OK;
        } catch (Exception ex) {
            return status(ex);
        }
    }

    private synchronized ReadResult fileRead(byte operation, Object... arguments) {
        try {
            byte[] data = request(link -> link.fileOperation(operation, arguments));
            return new ReadResult(Status.OK, data, List.of());
        } catch (Exception ex) {
            return new ReadResult(status(ex), null, List.of());
        }
    }

    /** One request over the link. */
    private interface Request<T> {

        T send(ModbusTCPHelper link) throws Exception;
    }

    /**
     * Sends a request, once more on a new link when the link kept from before is found broken
     * (the gateway or the device restarted since).
     */
    private synchronized <T> T request(Request<T> request) throws Exception {
        boolean kept = helper != null && helper.isConnected();
        T result;
        try {
            result = request.send(link());
        } catch (IOException ex) {
            close();
            if (!kept) {
                throw ex;
            }
            result = request.send(link());
        }
        blink();
        return result;
    }

    private ModbusTCPHelper link() throws IOException {
        if (helper == null) {
            helper = newHelper(gatewayConnectionClient.getHost(), gatewayConnectionClient.getPort());
        }
        helper.connect();
        return helper;
    }

    private ModbusTCPHelper newHelper(String host, int port) {
        linkAddress = host + ":" + port;
        return new ModbusTCPHelper(new ModbusTCPMaster.Builder().hostAddress(host).port(port).build());
    }

    private Status status(Exception ex) {
        if (ex instanceof ModbusExceptionResponseException) {
            int code = ((ModbusExceptionResponseException) ex).getExceptionCode();
            switch (code) {
                case 1:
                    return Status.ILLEGAL_FUNCTION;
                case 2:
                    return Status.ILLEGAL_ADDRESS;
                case MODBUS_SLAVE_DEVICE_BUSY:
                    return Status.NO_RESPONSE;
                case ModbusTCPHelper.EXCEPTION_ILLEGAL_PASSWORD:
                    return Status.ILLEGAL_PASSWORD;
                default:
                    return Status.ERROR;
            }
        }
        if (ex instanceof IOException) {
            close();
            return Status.NO_RESPONSE;
        }
        return Status.ERROR;
    }

    /** The status-bar LED shows each answered request. */
    private static void blink() {
        for (StatusLineElementProvider element : Lookup.getDefault().lookupAll(StatusLineElementProvider.class)) {
            if (element instanceof CommunicationStatus) {
                ((CommunicationStatus) element).read();
            }
        }
    }
}
