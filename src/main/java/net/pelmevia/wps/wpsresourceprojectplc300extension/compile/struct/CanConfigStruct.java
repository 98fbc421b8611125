/*
 * Image of a validated CAN configuration written as canopen.bin by the 4.30 compiler.
 * Little-endian. Header: release, enable, format and type (one byte each), timeout and message
 * count (WORD each). Then one 16-byte record per message: COB-ID (DWORD, from its hexadecimal
 * text), direction (BYTE: 1 transmit, 0 receive), one byte of padding, period (WORD) and the four
 * data words (WORD each). Missing attributes are written as 0.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpsresourceprojectplc300extension.canconfig.xmlclasses.CanConfig;
import net.pelmevia.wps.wpsresourceprojectplc300extension.canconfig.xmlclasses.Tmsg;
import net.pelmevia.wps.wpsutilities.communication.CRC;

public class CanConfigStruct extends AbstractStruct {

    static final int HEADER_SIZE = 8;
    static final int MSG_SIZE = 16;

    private final CanConfig config;

    public CanConfigStruct(CanConfig config) {
        this.config = config;
    }

    @Override
    public int size() {
        return HEADER_SIZE + MSG_SIZE * config.getMsg().size();
    }

    private static int valueOf(Integer value) {
        return value == null ? 0 : value;
    }

    /** "tx", "transmit" or "1" (any case) mean transmit; anything else receive. */
    static byte directionOf(String rxTx) {
        if (rxTx == null) {
            return 0;
        }
        String text = rxTx.trim().toLowerCase();
        return (byte) (text.equals("tx") || text.equals("transmit") || text.equals("1") ? 1 : 0);
    }

    byte[] image() {
        List<Tmsg> messages = config.getMsg();
        ByteBuffer buffer = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) valueOf(config.getRelease()));
        buffer.put((byte) (Boolean.TRUE.equals(config.isEnable()) ? 1 : 0));
        buffer.put((byte) valueOf(config.getFormat()));
        buffer.put((byte) valueOf(config.getType()));
        buffer.putShort((short) valueOf(config.getTimeout()));
        buffer.putShort((short) messages.size());
        for (Tmsg msg : messages) {
            buffer.putInt(Integer.parseUnsignedInt(msg.getCobid(), 16));
            buffer.put(directionOf(msg.getRxTx()));
            buffer.put((byte) 0);
            buffer.putShort((short) valueOf(msg.getPeriod()));
            buffer.putShort((short) valueOf(msg.getWord1()));
            buffer.putShort((short) valueOf(msg.getWord2()));
            buffer.putShort((short) valueOf(msg.getWord3()));
            buffer.putShort((short) valueOf(msg.getWord4()));
        }
        return buffer.array();
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(image());
    }

    @Override
    protected void readObject(InputStream inputStream) throws IOException {
        throw new IOException("a CAN configuration image is only written");
    }

    @Override
    protected short crc16() {
        byte[] bytes = image();
        return (short) CRC.calculateCRC16(bytes, 0, bytes.length);
    }
}
