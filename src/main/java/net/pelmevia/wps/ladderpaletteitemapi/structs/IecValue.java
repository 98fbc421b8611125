/*
 * One IEC 61131-3 value as the controllers store it: little-endian, as wide as its data type (a
 * BOOL takes one byte holding 0 or 1), and a STRING as its characters followed by zeros up to its
 * declared length plus the terminating zero.
 */
package net.pelmevia.wps.ladderpaletteitemapi.structs;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class IecValue {

    /**
     * The elementary data types; the ordinal is the type code written into the code variables.
     */
    public enum IECType {
        BOOL(1), BYTE(8), WORD(16), DWORD(32), LWORD(64),
        SINT(8), INT(16), DINT(32), LINT(64),
        USINT(8), UINT(16), UDINT(32), ULINT(64),
        REAL(32), LREAL(64),
        STRING(8);

        private final int bitsize;

        IECType(int bitsize) {
            this.bitsize = bitsize;
        }
    }

    private final IECType type;
    private final double value;
    private final String text;
    private final int length;

    /**
     * A STRING of the declared length; the text is cut at that length.
     */
    public IecValue(String text, int length) {
        this.type = IECType.STRING;
        this.value = 0;
        this.text = text;
        this.length = length;
    }

    /**
     * A number of the named elementary type.
     */
    public IecValue(double value, String datatype) {
        this.type = IECType.valueOf(datatype);
        this.value = value;
        this.text = "";
        this.length = 0;
    }

    public byte[] getBytes() {
        ByteBuffer buffer;
        switch (type) {
            case STRING:
                byte[] bytes = new byte[length + 1];
                byte[] chars = text.getBytes(StandardCharsets.ISO_8859_1);
                System.arraycopy(chars, 0, bytes, 0, Math.min(chars.length, length));
                return bytes;
            case BOOL:
                return new byte[]{(byte) (value != 0 ? 1 : 0)};
            case REAL:
                buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
                buffer.putFloat((float) value);
                return buffer.array();
            case LREAL:
                buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                buffer.putDouble(value);
                return buffer.array();
            default:
                buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                buffer.putLong((long) value);
                byte[] integer = new byte[type.bitsize / 8];
                System.arraycopy(buffer.array(), 0, integer, 0, integer.length);
                return integer;
        }
    }

    /**
     * The bytes of getBytes, little-endian, positioned at 0.
     */
    public ByteBuffer getByteBuffer() throws IOException {
        return ByteBuffer.wrap(getBytes()).order(ByteOrder.LITTLE_ENDIAN);
    }
}
