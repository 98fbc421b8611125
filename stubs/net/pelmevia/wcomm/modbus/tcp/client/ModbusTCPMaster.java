/*
 * Stand-in for the maker's communication library (net.pelmevia.wcomm): the Modbus TCP client end
 * of a link to the gateway. It frames each request PDU with the MBAP header (transaction id,
 * protocol 0, length, unit id), sends it over one TCP connection and returns the PDU of the
 * matching response; an exception response becomes ModbusExceptionResponseException. A link that
 * does not answer within the timeout ends in an IOException.
 */
package net.pelmevia.wcomm.modbus.tcp.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.pelmevia.wcomm.modbus.exception.ModbusExceptionResponseException;
import net.pelmevia.wcomm.modbus.exception.ModbusUnexpectedResponseException;

public class ModbusTCPMaster {

    private static final int DEFAULT_TIMEOUT = 3000;

    private final String hostAddress;
    private final int port;
    private final int timeout;
    private final int unitId;

    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private int transactionId;

    private ModbusTCPMaster(Builder builder) {
        this.hostAddress = builder.hostAddress;
        this.port = builder.port;
        this.timeout = builder.timeout;
        this.unitId = builder.unitId;
    }

    public synchronized void connect() throws IOException {
        if (isConnected()) {
            return;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(hostAddress, port), timeout);
            s.setSoTimeout(timeout);
            s.setTcpNoDelay(true);
        } catch (IOException ex) {
            s.close();
            throw ex;
        }
        socket = s;
        in = new DataInputStream(s.getInputStream());
        out = new DataOutputStream(s.getOutputStream());
    }

    public synchronized boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    public synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ex) {
                // closed anyway
            }
        }
        socket = null;
    }

    /**
     * Sends one request and waits for its response.
     *
     * @param pdu function code and data
     * @return the response PDU, function code first
     */
    public synchronized byte[] execute(byte[] pdu)
            throws IOException, ModbusExceptionResponseException, ModbusUnexpectedResponseException {
        if (!isConnected()) {
            throw new IOException("Not connected to " + hostAddress + ":" + port);
        }
        int id = transactionId = (transactionId + 1) & 0xFFFF;
        try {
            out.writeShort(id);
            out.writeShort(0);
            out.writeShort(pdu.length + 1);
            out.writeByte(unitId);
            out.write(pdu);
            out.flush();
            int responseId = in.readUnsignedShort();
            int protocol = in.readUnsignedShort();
            int length = in.readUnsignedShort();
            in.readUnsignedByte();
            if (length < 2 || length > 254) {
                throw new ModbusUnexpectedResponseException("Bad length " + length);
            }
            byte[] response = new byte[length - 1];
            in.readFully(response);
            if (responseId != id || protocol != 0) {
                throw new ModbusUnexpectedResponseException("Response to transaction " + responseId + ", expected " + id);
            }
            if ((response[0] & 0x7F) != pdu[0]) {
                throw new ModbusUnexpectedResponseException("Response to function " + (response[0] & 0x7F) + ", expected " + pdu[0]);
            }
            if ((response[0] & 0x80) != 0) {
                throw new ModbusExceptionResponseException(pdu[0], response.length > 1 ? response[1] & 0xFF : 0);
            }
            return response;
        } catch (IOException ex) {
            // a broken or silent link: the next request opens a new one
            disconnect();
            throw ex;
        }
    }

    public static class Builder {

        private String hostAddress = "127.0.0.1";
        private int port = 502;
        private int timeout = DEFAULT_TIMEOUT;
        private int unitId = 1;

        public Builder hostAddress(String hostAddress) {
            this.hostAddress = hostAddress;
            return this;
        }

        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public ModbusTCPMaster build() {
            return new ModbusTCPMaster(this);
        }
    }
}
