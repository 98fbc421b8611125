/*
 * Serializes retained variable data into one little-endian block: a HeaderStruct, a RetainOffsets
 * record, the global bytes, the local bytes and a trailing CRC16. The RetainOffsets record
 * describes where the global and local areas lie. writeObject places the variable areas first so
 * their offsets and the total size are known. It then serializes RetainOffsets and finally the
 * outer header into the space reserved before them, and checksums the result. readObject parses
 * both headers and checks the stored sizes, and the product string passed to the constructors only
 * chooses which header ids are used.
 */
package net.pelmevia.wps.wpscompiler.struct;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpscompilerapi.struct.HeaderStruct;
import net.pelmevia.wps.wpsutilities.communication.CRC;

/**
 * <hr> Struct für das Headerobjekt im Codegenerator
 * <pre>
 * +--------------------------+ <= 0
 * |      HeaderStruct        |
 * +--------------------------+ <=  0 + HeaderStruct.size()
 * |                          | | -
 * |    RetainOffsets         | |
 * |                          | | -
 * +--------------------------+ <=  0 + HeaderStruct.size() + RetainOffsets.size()
 * |                          | | - \
 * |                          | |   \ RetainOffsets.globalVariablesOffset
 * |    GlobalVariables       | |   / = HeaderStruct.size() + RetainOffsets.size()
 * |                          | | - /
 * |                          | |
 * +--------------------------+ <=
 * |                          | |
 * |     LocalVariables       | |
 * |                          | |
 * +--------------------------+ <= HeaderStruct.getSize() - 2
 * |         CRC16       |*)  | |
 * +--------------------------+ <= HeaderStruct.getSize()
 *
 * *) Die CRC16-Prüfsumme beinhaltet den Header, die RetainOffsets, die globalen VRetain Variablen und lokalen VRetain Variablen.
 * </pre>
 * <hr>
 */
public class RetainCodeStruct extends AbstractStruct
{
  /**
   * Bounds both the scratch buffer allocated by writeObject and every size accepted by the
   * readObject methods. A payload that does not fit makes writeObject throw
   * BufferOverflowException.
   */
  public static final int MAX_BUFFER_SIZE = 1500000;

  /**
   * Outer header ids. The constructor picks the PLC200 value only for the exact string "PLC200"
   * and the other value for any other product name.
   */
  protected static final int FILEVARRETAIN_ID_PLC300 = 1381380944;
  protected static final int FILEVARRETAIN_ID_PLC200 = 1381380688;

  /**
   * Fixed-length record written directly after the outer header. The enclosing struct assigns its
   * offset and size fields directly before serializing it.
   */
  public static class RetainOffsets extends AbstractStruct // VARIABLES_RETAIN_OFFSETS (28 Byte => 0x1C)
  {
    /**
     * Header (12 Byte) plus 3 ints and 2 shorts (16 Byte).
     */
    public static final int VARIABLES_RETAIN_CODE_STRUCT_SIZE = 28;

    protected static final int FILEVARRETAININFO_ID_PLC300 = 1397896016;
    protected static final int FILEVARRETAININFO_ID_PLC200 = 1397895760;

    private final short HEADER_REVISION = 1;

    private final HeaderStruct headerStruct = new HeaderStruct();

    protected int	globalVariablesOffset;
    protected int	localVariablesOffset;
    protected int	globalVariablesSize;
    protected short	crc16;

    public RetainOffsets()
    {
        this("PLC300");
    }

    public RetainOffsets(String product)
    {
        // A null product throws NullPointerException here, and any name other than "PLC200" falls
        // through to the PLC300 id.
        if (product.equals("PLC200"))
        {
            headerStruct.setId(FILEVARRETAININFO_ID_PLC200);
        }
        else
        {
            headerStruct.setId(FILEVARRETAININFO_ID_PLC300);
        }
        headerStruct.setRevision(HEADER_REVISION);
        // The header stores the full record length, 28, not just the payload that follows it.
        headerStruct.setSize(VARIABLES_RETAIN_CODE_STRUCT_SIZE);
    }

    public final HeaderStruct getHeaderStruct() {
        return headerStruct;
    }

    public int getGlobalVariablesOffset()
    {
        return globalVariablesOffset;
    }

    public int getLocalVariablesOffset()
    {
        return localVariablesOffset;
    }

    public int getGlobalVariablesSize()
    {
        return globalVariablesSize;
    }

    public short getCrc16()
    {
        return crc16;
    }

    public void setCrc16(short value)
    {
        crc16 = value;
    }

    public int size()
    {
        return VARIABLES_RETAIN_CODE_STRUCT_SIZE;
    }

    public void writeObject(OutputStream outputStream) throws IOException
    {
        // The 12-byte header, three ints (12) and the reserved short (2) fill 26 bytes, and the
        // CRC takes bytes 26 and 27, making exactly 28. A header image longer than 12 bytes would
        // overflow this buffer.
        ByteBuffer buffer = ByteBuffer.allocate(size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        try (ByteArrayOutputStream os = new ByteArrayOutputStream())
        {
            headerStruct.writeObject(os);
            buffer.put(os.toByteArray());
        }

        buffer.putInt(globalVariablesOffset);
        buffer.putInt(localVariablesOffset);
        buffer.putInt(globalVariablesSize);
        buffer.putShort((short)0); // reserved

        // This CRC covers only the record's own header and fields, separately from the checksum
        // over the whole block.
        crc16 = (short)CRC.calculateCRC16(buffer.array(), 0, buffer.position());
        buffer.putShort(crc16);

        outputStream.write(buffer.array());
    }

    protected void readObject(InputStream inputStream) throws IOException
    {
        headerStruct.readObject(inputStream);
        int headerSize = headerStruct.size();

        int structSize = headerStruct.getSize();
        // Rejects a stored length too small to hold the header, three ints and two shorts, or
        // above MAX_BUFFER_SIZE, before it is used as an allocation size.
        if (structSize < headerSize + 3 * Integer.BYTES + 2 * Short.BYTES || structSize > MAX_BUFFER_SIZE)
        {
            throw new IOException("Invalid retain offsets size: " + structSize);
        }

        ByteBuffer buffer = ByteBuffer.allocate(structSize - headerSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Fields are parsed from the start of the buffer, so any bytes beyond the expected 16 are
        // consumed from the stream but left unparsed.
        new DataInputStream(inputStream).readFully(buffer.array());

        buffer.rewind();

        globalVariablesOffset = buffer.getInt();
        localVariablesOffset = buffer.getInt();
        globalVariablesSize = buffer.getInt();
        // Skips the reserved short. The stored CRC is kept as read and is not recomputed here.
        buffer.getShort();
        crc16 = buffer.getShort();
    }

    protected short crc16()
    {
        return crc16;
    }
  }

    private final short HEADER_REVISION = 1;

    /**
     * Created once per instance. Each writeObject overwrites their size, offset and CRC fields.
     */
    private final HeaderStruct headerStruct;
    private final RetainOffsets retainOffsets;

    protected byte[] localVariables;
    protected byte[] globalVariables;

    protected short crc16;

    public RetainCodeStruct(String product)
    {
        retainOffsets = new RetainOffsets(product);

        headerStruct = new HeaderStruct();
        if (product.equals("PLC200"))
        {
            headerStruct.setId(FILEVARRETAIN_ID_PLC200);
        }
        else
        {
            headerStruct.setId(FILEVARRETAIN_ID_PLC300);
        }
        headerStruct.setRevision(HEADER_REVISION);
    }

    public RetainCodeStruct()
    {
        this("PLC300");
    }

    public HeaderStruct getHeaderStruct() {
        return headerStruct;
    }

    public RetainOffsets getRetainOffsets() {
        return retainOffsets;
    }

    public byte[] getLocalVariables()
    {
        return localVariables;
    }

    public void setLocalVariables(byte[] value)
    {
        localVariables = value;
    }

    public byte[] getGlobalVariables()
    {
        return globalVariables;
    }

    public void setGlobalVariables(byte[] value)
    {
        globalVariables = value;
    }

    protected int size()
    {
        // Matches the size writeObject stores in the header: both headers, both areas and four
        // trailing bytes, the last two of which hold the CRC. Throws NullPointerException if
        // either variable array was never set.
        return headerStruct.size() + retainOffsets.size() + localVariables.length + globalVariables.length + 4;
    }

    public void writeObject(OutputStream outputStream) throws IOException
    {
        assert headerStruct.getId() > 0 && headerStruct.getRevision() > 0;
        assert retainOffsets.headerStruct.getId() > 0 && retainOffsets.headerStruct.getRevision() > 0;

        ByteBuffer buffer = ByteBuffer.allocate(MAX_BUFFER_SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Leaves room for both headers so the variable areas can be written first. The headers are
        // filled in once their sizes and offsets are known.
        buffer.position(headerStruct.size() + retainOffsets.size());

        // Globals start right after the two headers, at 12 + 28 = 40 when HeaderStruct.size() is
        // 12, and the locals follow them directly.
        retainOffsets.globalVariablesOffset = buffer.position();
        buffer.put(globalVariables);
        retainOffsets.globalVariablesSize = globalVariables.length;

        retainOffsets.localVariablesOffset = buffer.position();
        buffer.put(localVariables);

        // Example: 10 global and 6 local bytes starting at 40 end at 56, so the size becomes 60.
        // Bytes 56 and 57 stay zero from the fresh buffer, and the CRC goes at 58.
        headerStruct.setSize(buffer.position()  + 4); // + crc16
        try (ByteArrayOutputStream os = new ByteArrayOutputStream(retainOffsets.size()))
        {
                // Must run after the offsets above are set, because RetainOffsets serializes them
                // and computes its own CRC over them.
                retainOffsets.writeObject(os);

                buffer.position(headerStruct.size());
                buffer.put(os.toByteArray());
                os.write(buffer.array(), headerStruct.size(), retainOffsets.headerStruct.size());
        }

        try (ByteArrayOutputStream os = new ByteArrayOutputStream(headerStruct.size()))
        {
                // Serialized last so that it carries the total size set above. It goes into the
                // reserved space at position 0.
                headerStruct.writeObject(os);

                buffer.position(0);
                buffer.put(os.toByteArray());
                os.write(buffer.array());
        }

        buffer.position(headerStruct.getSize() - 2); // - crc16

        // The block CRC covers both headers, both variable areas and the two zero bytes, which is
        // everything before the CRC slot.
        crc16 = (short)CRC.calculateCRC16(buffer.array(), 0, headerStruct.getSize() - 2, false);
        buffer.putShort(crc16);

        buffer.rewind();
        // Only the bytes up to the stored size are written. The rest of the MAX_BUFFER_SIZE
        // scratch buffer is discarded.
        outputStream.write(buffer.array(), 0, headerStruct.getSize());
    }

    public void readObject(InputStream inputStream) throws IOException
    {
        // Expects the outer header immediately followed by the RetainOffsets record, the same
        // order writeObject produces.
        headerStruct.readObject(inputStream);
        retainOffsets.readObject(inputStream);

        int bufferOffset = headerStruct.size() + retainOffsets.size();
        int retainSize = headerStruct.getSize();
        // The stored size must leave room for at least the CRC after both headers and must not
        // exceed MAX_BUFFER_SIZE.
        if (retainSize < bufferOffset + Short.BYTES || retainSize > MAX_BUFFER_SIZE)
        {
            throw new IOException("Invalid retain size: " + retainSize);
        }
        ByteBuffer buffer = ByteBuffer.allocate(retainSize - bufferOffset);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        new DataInputStream(inputStream).readFully(buffer.array()); // there should be: Retain-Größe - HeaderStruct-Größe - RetainOffsets-Größe + CRC16:

        buffer.rewind();

        // Only the trailing CRC is taken from the body. localVariables and globalVariables are not
        // filled by this method.
        buffer.position(buffer.capacity() - 2);
        crc16 = buffer.getShort();
    }

    protected short crc16() {
      return crc16;
    }
}
