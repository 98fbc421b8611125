/*
 * Header and code of one POU in pous.lps: its name (16 bytes) and password (8 bytes), zero-padded
 * UTF-8; the offsets of its in/out, in and out argument tables in its argument record and their
 * counts; the offsets of its stack and stack indexer; then the length of its object code and the
 * code. Little-endian.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpsutilities.communication.CRC;

public class PouStruct extends AbstractStruct {

    /**
     * Name and password fields keep one byte for the terminating zero, so at most 15 and 7 UTF-8
     * bytes of text are stored; putText cuts longer text.
     */
    private static final int NAME_SIZE = 16;
    private static final int PASSWORD_SIZE = 8;
    /**
     * Bytes before the code: name, password, three table offsets, three counts and a reserved
     * byte, two stack offsets and the code length.
     */
    private static final int FIXED_SIZE = NAME_SIZE + PASSWORD_SIZE + 6 + 4 + 8 + 4;

    private String pouName = "";
    private String pouPassword = "";
    private byte[] pouCodeFile = new byte[0];
    private short tabVarInOutOffset;
    private short tabVarInOffset;
    private short tabVarOutOffset;
    /**
     * Counts go out as single bytes; a Java byte holds 128 to 255 as negative values but writes
     * the same bits.
     */
    private byte numVarInOut;
    private byte numVarIn;
    private byte numVarOut;
    private int stackOffset;
    private int stackIndexOffset;

    public void setPouName(String pouName) {
        this.pouName = pouName;
    }

    public void setPouPassword(String pouPassword) {
        this.pouPassword = pouPassword;
    }

    /**
     * The array is kept as given, not copied, so changing it afterwards changes size(), the image
     * and the CRC. The empty default gives an entry whose code length is zero.
     */
    public void setPouCodeFile(byte[] pouCodeFile) {
        this.pouCodeFile = pouCodeFile;
    }

    public void setTabVarInOutOffset(short offset) {
        this.tabVarInOutOffset = offset;
    }

    public void setTabVarInOffset(short offset) {
        this.tabVarInOffset = offset;
    }

    public void setTabVarOutOffset(short offset) {
        this.tabVarOutOffset = offset;
    }

    public void setNumVarInOut(byte count) {
        this.numVarInOut = count;
    }

    public void setNumVarIn(byte count) {
        this.numVarIn = count;
    }

    public void setNumVarOut(byte count) {
        this.numVarOut = count;
    }

    public void setStackOffset(int offset) {
        this.stackOffset = offset;
    }

    public void setStackIndexOffset(int offset) {
        this.stackIndexOffset = offset;
    }

    /**
     * Bytes between the fixed fields and the code, written by putExtra and read by getExtra.
     */
    protected int extraSize() {
        return 0;
    }

    protected void putExtra(ByteBuffer buffer) {
    }

    protected void getExtra(ByteBuffer buffer) {
    }

    @Override
    public int size() {
        // Worked example: the base header is 46 bytes, so 100 bytes of code give 146, and
        // PouStructR2 adds 4, giving 150. The image buffer is allocated from this value, so
        // putExtra must write exactly extraSize() bytes: more overflows the buffer, fewer moves
        // the code length and leaves trailing zeros.
        return FIXED_SIZE + extraSize() + pouCodeFile.length;
    }

    /**
     * Copies at most length - 1 bytes into a zeroed field, so the last byte always stays zero and
     * getText finds its end; shorter text is padded with zeros.
     */
    private static void putText(ByteBuffer buffer, String text, int length) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] field = new byte[length];
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, length - 1));
        buffer.put(field);
    }

    /**
     * Reads the whole fixed-width field so the buffer advances by length, then decodes only up to
     * the first zero byte, or the whole field when it holds none.
     */
    private static String getText(ByteBuffer buffer, int length) {
        byte[] field = new byte[length];
        buffer.get(field);
        int end = 0;
        while (end < length && field[end] != 0) {
            end++;
        }
        return new String(field, 0, end, StandardCharsets.UTF_8);
    }

    private byte[] image() {
        ByteBuffer buffer = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        putText(buffer, pouName, NAME_SIZE);
        putText(buffer, pouPassword, PASSWORD_SIZE);
        buffer.putShort(tabVarInOutOffset);
        buffer.putShort(tabVarInOffset);
        buffer.putShort(tabVarOutOffset);
        buffer.put(numVarInOut);
        buffer.put(numVarIn);
        buffer.put(numVarOut);
        buffer.put((byte) 0); // reserved
        buffer.putInt(stackOffset);
        buffer.putInt(stackIndexOffset);
        // Extra fields sit between the stack offsets and the code length, matching where
        // readObject looks for them.
        putExtra(buffer);
        buffer.putInt(pouCodeFile.length);
        buffer.put(pouCodeFile);
        return buffer.array();
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(image());
    }

    @Override
    public void readObject(InputStream inputStream) throws IOException {
        DataInputStream input = new DataInputStream(inputStream);
        byte[] fixed = new byte[FIXED_SIZE + extraSize()];
        input.readFully(fixed);
        ByteBuffer buffer = ByteBuffer.wrap(fixed).order(ByteOrder.LITTLE_ENDIAN);
        pouName = getText(buffer, NAME_SIZE);
        pouPassword = getText(buffer, PASSWORD_SIZE);
        tabVarInOutOffset = buffer.getShort();
        tabVarInOffset = buffer.getShort();
        tabVarOutOffset = buffer.getShort();
        numVarInOut = buffer.get();
        numVarIn = buffer.get();
        numVarOut = buffer.get();
        buffer.get(); // reserved
        stackOffset = buffer.getInt();
        stackIndexOffset = buffer.getInt();
        getExtra(buffer);
        // The code length is the last four bytes of the header, after the extra fields: offset 42
        // in the base layout, 46 in PouStructR2. Positioning there explicitly skips extra bytes
        // that getExtra does not consume, such as the three reserved bytes PouStructR2 leaves
        // unread.
        buffer.position(FIXED_SIZE + extraSize() - 4);
        // The header is read first because only this length says how many code bytes follow;
        // readFully then fails with an EOFException if the stream ends before them.
        pouCodeFile = new byte[buffer.getInt()];
        input.readFully(pouCodeFile);
    }

    @Override
    protected short crc16() {
        // The checksum covers both the header and the code, built from the same bytes writeObject
        // sends.
        byte[] bytes = image();
        return (short) CRC.calculateCRC16(bytes, 0, bytes.length);
    }
}
