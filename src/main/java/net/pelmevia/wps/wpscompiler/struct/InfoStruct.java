/*
 * Identity of the application on the controller (info.bin): the header, then the resource name,
 * the compile date and time and the author as fixed-length zero-padded UTF-8 fields, and a CRC16
 * of all bytes before it. Later revisions append fields after the author.
 */
package net.pelmevia.wps.wpscompiler.struct;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpscompilerapi.struct.HeaderStruct;
import net.pelmevia.wps.wpsutilities.communication.CRC;

public class InfoStruct extends AbstractStruct {

    /**
     * "P3IF" packed little-endian.
     */
    protected static final int INFO_ID = 0x46493350;
    /**
     * The four field widths add up to 88 bytes in fieldsSize, each holding at most one byte less
     * of text.
     */
    protected static final int NAME_SIZE = 32;
    protected static final int DATE_SIZE = 12;
    protected static final int TIME_SIZE = 12;
    protected static final int AUTHOR_SIZE = 32;

    private final HeaderStruct headerStruct = new HeaderStruct();
    private String name = "";
    private String date = "";
    private String time = "";
    private String author = "";

    public InfoStruct() {
        this(INFO_ID, (short) 1);
    }

    protected InfoStruct(int id, short revision) {
        headerStruct.setId(id);
        headerStruct.setRevision(revision);
        // size() is called from the constructor, so a subclass's fieldsSize runs before that
        // subclass's fields are set; this works only because fieldsSize reads constants. For
        // revision 1 the recorded size is the header plus 90 bytes.
        headerStruct.setSize(size());
    }

    public HeaderStruct getHeaderStruct() {
        return headerStruct;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getName() {
        return name;
    }

    /**
     * Bytes of the fields after the header, CRC left out.
     */
    protected int fieldsSize() {
        return NAME_SIZE + DATE_SIZE + TIME_SIZE + AUTHOR_SIZE;
    }

    /**
     * The order of these writes is the file layout and must match getFields. Subclasses call super
     * first and then append their own fields.
     */
    protected void putFields(ByteBuffer buffer) {
        putText(buffer, name, NAME_SIZE);
        putText(buffer, date, DATE_SIZE);
        putText(buffer, time, TIME_SIZE);
        putText(buffer, author, AUTHOR_SIZE);
    }

    protected void getFields(ByteBuffer buffer) {
        name = getText(buffer, NAME_SIZE);
        date = getText(buffer, DATE_SIZE);
        time = getText(buffer, TIME_SIZE);
        author = getText(buffer, AUTHOR_SIZE);
    }

    /**
     * The text cut to length - 1 bytes and padded with zeros, so it always ends with one.
     */
    protected static void putText(ByteBuffer buffer, String text, int length) {
        // A null text becomes an all-zero field.
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        byte[] field = new byte[length];
        // At most length - 1 bytes are copied, so the last byte stays zero. For example, a 40-byte
        // name in the 32-byte NAME_SIZE field keeps its first 31 bytes.
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, length - 1));
        buffer.put(field);
    }

    protected static String getText(ByteBuffer buffer, int length) {
        byte[] field = new byte[length];
        buffer.get(field);
        int end = 0;
        // Stops at the first zero byte, or after all length bytes if there is none.
        while (end < length && field[end] != 0) {
            end++;
        }
        return new String(field, 0, end, StandardCharsets.UTF_8);
    }

    @Override
    public int size() {
        return headerStruct.size() + fieldsSize() + 2;
    }

    private byte[] image() throws IOException {
        // The buffer is exactly size() bytes, so putFields must write exactly fieldsSize() bytes.
        // With more, the buffer overflows; with fewer, the CRC lands early and zero bytes follow
        // it.
        ByteBuffer buffer = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        java.io.ByteArrayOutputStream header = new java.io.ByteArrayOutputStream();
        headerStruct.writeObject(header);
        buffer.put(header.toByteArray());
        putFields(buffer);
        // The CRC covers every byte put so far (the header and the fields) and fills the last two
        // bytes, little-endian.
        buffer.putShort((short) CRC.calculateCRC16(buffer.array(), 0, buffer.position()));
        return buffer.array();
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        outputStream.write(image());
    }

    @Override
    public void readObject(InputStream inputStream) throws IOException {
        headerStruct.readObject(inputStream);
        // HeaderStruct has already consumed the header. This reads the fields plus the two CRC
        // bytes; getFields stops before the CRC.
        byte[] bytes = new byte[fieldsSize() + 2];
        new DataInputStream(inputStream).readFully(bytes);
        getFields(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN));
    }

    @Override
    protected short crc16() {
        try {
            // Rebuilds the image and hashes all but its last two bytes, the same range the CRC is
            // written over. It returns 0 if writing the header throws.
            byte[] bytes = image();
            return (short) CRC.calculateCRC16(bytes, 0, bytes.length - 2);
        } catch (IOException ex) {
            return 0;
        }
    }
}
