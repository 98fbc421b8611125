/*
 * Base of the code structs: a C-like record laid over a byte buffer, built on Javolution's Struct.
 * Members are declared as fields in order (new BYTE(this), new WORD(this), new DWORD(this), or
 * inner(new ...) for nested records). The image is packed, with no padding between members, and
 * little-endian, as the controllers read it.
 */
package net.pelmevia.wps.wpscompilerapi.struct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javolution.io.Struct;

public abstract class BaseCodeStruct extends Struct {

    /**
     * Unsigned 8-bit member of the struct passed in.
     */
    public static class BYTE extends Struct.Unsigned8 {
        public BYTE(BaseCodeStruct struct) {
            struct.super();
        }
    }

    /**
     * Unsigned 16-bit member of the struct passed in.
     */
    public static class WORD extends Struct.Unsigned16 {
        public WORD(BaseCodeStruct struct) {
            struct.super();
        }
    }

    /**
     * Unsigned 32-bit member of the struct passed in.
     */
    public static class DWORD extends Struct.Unsigned32 {
        public DWORD(BaseCodeStruct struct) {
            struct.super();
        }
    }

    @Override
    public ByteOrder byteOrder() {
        return ByteOrder.LITTLE_ENDIAN;
    }

    @Override
    public boolean isPacked() {
        return true;
    }

    /**
     * A copy of the size() bytes of this struct's image.
     */
    public byte[] getBytes() {
        byte[] bytes = new byte[size()];
        ByteBuffer buffer = getByteBuffer();
        int position = getByteBufferPosition();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = buffer.get(position + i);
        }
        return bytes;
    }

    /**
     * Copies the image of the other struct over this one's, as far as the shorter of the two.
     */
    public void copyData(BaseCodeStruct source) {
        byte[] bytes = source.getBytes();
        ByteBuffer buffer = getByteBuffer();
        int position = getByteBufferPosition();
        for (int i = 0; i < Math.min(bytes.length, size()); i++) {
            buffer.put(position + i, bytes[i]);
        }
    }
}
