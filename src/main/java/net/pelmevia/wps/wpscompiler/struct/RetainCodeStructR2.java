/*
 * Revision-2 form of the retain block: the local area comes first and the global area second. The
 * offsets record gains a second view into the globals, the "global with address" region, which
 * starts relativeOffset bytes into the global area. Writing and reading follow the base class's
 * sequence but use HeaderStructR2 and RetainOffsetsR2 held in their own fields, which the
 * overridden getters return instead of the inherited ones. readObject also rebuilds both variable
 * arrays and relativeOffset. setGlobalVariable and getGlobalVariable edit and extract bit-aligned
 * values inside the global array.
 */
package net.pelmevia.wps.wpscompiler.struct;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import net.pelmevia.wps.wpscompilerapi.struct.HeaderStructR2;
import net.pelmevia.wps.wpsutilities.communication.CRC;

/**
 * <hr> Struct für das Headerobjekt im Codegenerator
 * <pre>
 * +--------------------------+ <= 0
 * |      HeaderStructR2      |
 * +--------------------------+ <= HeaderStructR2.size()
 * |    RetainOffsetsR2       |
 * +--------------------------+ <= RetainOffsetsR2.localVariablesOffset
 * |                          |    = HeaderStructR2.size() + RetainOffsetsR2.size()
 * |     LocalVariables       |
 * |                          |
 * +--------------------------+ <= RetainOffsetsR2.globalVariablesOffset
 * |                          |
 * |    GlobalVariables       |    RetainOffsetsR2.globalWithAddressOffset
 * |                          |    = globalVariablesOffset + relative offset
 * |                          |
 * +--------------------------+ <= HeaderStructR2.getSize() - 2
 * |      CRC16               |
 * +--------------------------+ <= HeaderStructR2.getSize()
 *
 * Die CRC16-Prüfsumme beinhaltet den Header, die Retain Offsets, die globalen VRetain Variablen und lokalen VRetain Variablen.
 * </pre>
 * <hr>
 */
public class RetainCodeStructR2 extends RetainCodeStruct
{
  /**
   * 40-byte record made of a HeaderStructR2 image, five ints, a reserved short and its own CRC. It
   * reuses the inherited offset fields, size field and CRC, and adds the two with-address fields.
   */
  public static class RetainOffsetsR2 extends RetainCodeStruct.RetainOffsets // VARIABLES_RETAIN_OFFSETS_R2 (40 Byte => 0x28)
  {

    public static final int VARIABLES_RETAIN_OFFSETS_R2_SIZE = 40;

    private final short HEADER_REVISION = 2;

    protected final HeaderStructR2 headerStructR2;

    protected int	globalWithAddressOffset;
    protected int	globalWithAddressSize;

    public RetainOffsetsR2()
    {
        this("PLC300");
    }

    public RetainOffsetsR2(String product)
    {
        // super() sets up the inherited PLC300 header. The header actually serialized is
        // headerStructR2, whose id depends on product.
        super();
        headerStructR2 = new HeaderStructR2();
        if (product.equals("PLC200"))
        {
            headerStructR2.setId(FILEVARRETAININFO_ID_PLC200);
        }
        else
        {
            headerStructR2.setId(FILEVARRETAININFO_ID_PLC300);
        }

        headerStructR2.setRevision(HEADER_REVISION);

        headerStructR2.setSize(VARIABLES_RETAIN_OFFSETS_R2_SIZE);
    }

    public int getGlobalWithAddressOffset()
    {
        return globalWithAddressOffset;
    }

    public int getGlobalWithAddressSize()
    {
        return globalWithAddressSize;
    }

    @Override
    public int size()
    {
        return VARIABLES_RETAIN_OFFSETS_R2_SIZE;
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException
    {
        // The five ints and two shorts take 24 bytes, leaving 16 of the 40 for the header image.
        // The CRC lands in the final two bytes.
        ByteBuffer buffer = ByteBuffer.allocate(size());

        buffer.order(ByteOrder.LITTLE_ENDIAN);

        try (ByteArrayOutputStream os = new ByteArrayOutputStream())
        {
            headerStructR2.writeObject(os);
            buffer.put(os.toByteArray());
        }

        // Field order differs from the base record: local offset first, then global offset,
        // with-address offset and the two sizes. readObject reads them in exactly this order.
        buffer.putInt(localVariablesOffset);
        buffer.putInt(globalVariablesOffset);
        buffer.putInt(globalWithAddressOffset);

        buffer.putInt(globalVariablesSize);
        buffer.putInt(globalWithAddressSize);

        buffer.putShort((short)0); // reserved

        crc16 = (short)CRC.calculateCRC16(buffer.array(), 0, buffer.position());
        buffer.putShort(crc16);

        outputStream.write(buffer.array());
    }

    @Override
    protected void readObject(InputStream inputStream) throws IOException
    {
        headerStructR2.readObject(inputStream);
        int headerSize = headerStructR2.size();

        int structSize = headerStructR2.getSize();
        // The minimum is the header plus five ints and two shorts, mirroring writeObject.
        if (structSize < headerSize + 5 * Integer.BYTES + 2 * Short.BYTES || structSize > MAX_BUFFER_SIZE)
        {
            throw new IOException("Invalid retain offsets size: " + structSize);
        }

        ByteBuffer buffer = ByteBuffer.allocate(structSize - headerSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        new DataInputStream(inputStream).readFully(buffer.array());

        buffer.rewind();

        localVariablesOffset    = buffer.getInt();
        globalVariablesOffset   = buffer.getInt();
        globalWithAddressOffset = buffer.getInt();

        globalVariablesSize     = buffer.getInt();
        globalWithAddressSize   = buffer.getInt();

        buffer.getShort(); //Reserviert

        // The stored CRC is kept as read and is not verified here.
        crc16 = buffer.getShort();
    }
  }

  private final short HEADER_REVISION = 2;

  // Offsets local variables behind retain offsets.

  private final HeaderStructR2 headerStructR2;
  private final RetainOffsetsR2 retainOffsetsR2;

  /**
   * Distance from the start of the global area to the with-address region. It is set before
   * writeObject through setGlobalWithAddressRelativeOffset and recomputed by readObject.
   */
  private int relativeOffset;

  public RetainCodeStructR2()
  {
        this("PLC300");
  }

  public RetainCodeStructR2(String product)
  {
        // super() builds the inherited PLC300 header and offsets, which the overridden getters
        // hide. The product only affects the R2 objects created below.
        super();
        retainOffsetsR2 = new RetainOffsetsR2(product);

        headerStructR2 = new HeaderStructR2();
        if (product.equals("PLC200"))
        {
            headerStructR2.setId(FILEVARRETAIN_ID_PLC200);
        }
        else
        {
            headerStructR2.setId(FILEVARRETAIN_ID_PLC300);
        }
        headerStructR2.setRevision(HEADER_REVISION);
  }

    @Override
    public final HeaderStructR2 getHeaderStruct()
    {
        return headerStructR2;
    }

    @Override
    public RetainOffsetsR2 getRetainOffsets() {
        return retainOffsetsR2;
    }

    public void setGlobalWithAddressRelativeOffset(int offset)
    {
        relativeOffset = offset;
    }

    public int getGlobalWithAddressOffset()
    {
        return retainOffsetsR2.globalWithAddressOffset;
    }

    public int getGlobalWithAddressSize()
    {
        return retainOffsetsR2.globalWithAddressSize;
    }

    /**
     * The offsets record is written directly after the outer header, so its position equals the
     * header's serialized length.
     */
    public int getRetainOffsetStructPosition()
    {
        return headerStructR2.size();
    }

    /**
     * Stores a value of bitSize bits starting at bitPosition in globalVariables at globVarOffset.
     * The array is created or grown with zero bytes when the value reaches past its end.
     * desiredValue must span exactly the covered bytes. Its first and last bytes are modified in
     * place before copying, so the caller's array changes.
     */
    public void setGlobalVariable(int globVarOffset, byte ibase, byte bitPosition,
                                  short bitSize, final byte[] desiredValue)
    {
        // Checked only when assertions are enabled; otherwise any ibase other than 21 is handled
        // like 3.
        assert ibase == 3 || ibase == 21;

        if (globalVariables == null)
        {
            globalVariables = new byte[0];
        }

        if (ibase == 21)
        { // offset is relative to the global-with-address area; shift it to the global variables area
            // Uses the offsets from the last writeObject or readObject. With globals at 56 and the
            // with-address region at 64, the offset is raised by 8. Before either call both are 0
            // and nothing changes.
            globVarOffset += retainOffsetsR2.globalWithAddressOffset - retainOffsetsR2.globalVariablesOffset;
        }

        {
            if (globalVariables.length < globVarOffset +  desiredValue.length)
            {
                globalVariables = Arrays.copyOf(globalVariables, globVarOffset +  desiredValue.length);
            }

            // Rounds the bit span up to whole bytes, with remainder holding the padding bits:
            // bitPosition 3 and bitSize 10 give 13 bits, remainder 3, 16 bits and 2 bytes.
            int bitMaxSize = bitSize + bitPosition;
            int remainder = (8 - (bitMaxSize%8)) % 8;
            bitMaxSize += remainder;
            int byteSize = bitMaxSize / 8;

            assert byteSize == desiredValue.length;

            if (globalVariables.length < globVarOffset +  desiredValue.length)
            {
                globalVariables = Arrays.copyOf(globalVariables, globVarOffset +  desiredValue.length);
            }
            
            // b holds the bytes currently stored under the target range, read after any growth so
            // the copy stays in bounds.
            byte[] b = new byte[byteSize];
            System.arraycopy(globalVariables, globVarOffset, b, 0, byteSize);
            
            if(bitPosition > 0)
            {
                // With bitPosition 3 the mask is 0xF8 in the low byte. The first byte of
                // desiredValue keeps those bits and takes the lower bits from the stored byte.
                desiredValue[0] = (byte)((desiredValue[0] & (0xFF << bitPosition)) | (b[0] & ~(0xFF << bitPosition)));
            }
                
            if(remainder > 0)
            {
                // With remainder 3 the mask is the low five bits, 0x1F, combined with the stored
                // last byte in the same way.
                desiredValue[desiredValue.length - 1] = (byte)((desiredValue[desiredValue.length - 1] & ~(0xFF << (8 - remainder)))
                        | (b[desiredValue.length - 1] & (0xFF << (8 - remainder))));
            }
            
            System.arraycopy( desiredValue, 0, globalVariables, globVarOffset, desiredValue.length);
        }
    }

    /**
     * Returns a new array with the bytes covering bitSize bits from bitPosition at offset, with
     * bits outside the range masked. An offset past the array end throws IndexOutOfBoundsException
     * from System.arraycopy.
     */
    public byte[] getGlobalVariable(int offset, byte ibase, byte bitPosition, short bitSize)
    {
        assert (globalVariables != null && ibase == 4) || ibase == 22;

        if (ibase == 22)
        { // correction to get original retain offset:
            // The same shift as in setGlobalVariable: with globals at 56 and the with-address
            // region at 64, an offset of 2 becomes 10.
            offset += retainOffsetsR2.globalWithAddressOffset - retainOffsetsR2.globalVariablesOffset;
        }

        byte[] b;

        int bitMaxSize = bitSize + bitPosition;
        // Here remainder counts the used bits in the last byte, not the padding. 13 bits give
        // remainder 5 and round up to 2 bytes.
        int remainder = bitMaxSize%8;
        if(remainder > 0)
        {
            bitMaxSize += 8 - remainder;
        }
        int byteSize = bitMaxSize / 8;
        
        b = new byte[byteSize];
        System.arraycopy(globalVariables, offset, b, 0, byteSize);

        if(bitPosition > 0)
        {
            if(bitSize > 1)
            {
                // Multi-bit values keep their position: bits below bitPosition are cleared without
                // shifting.
                b[0] &= (0xFF << bitPosition);
            }
            else
            { // For bit or byte operations
                // The single bit is shifted down to 0 or 1, so bitPosition 5 with a stored byte of
                // 0x20 yields 1.
                b[0] = (byte)((b[0] >> bitPosition) & 1);
            }
        }

        if(remainder > 0)
        {
            // Keeps the low remainder bits of the last byte, which is 0x1F for remainder 5.
            b[b.length - 1] &= (~(0xFF << remainder));
        }
        return b;
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException
    {
        assert headerStructR2.getId() > 0 && headerStructR2.getRevision() > 0;
        assert retainOffsetsR2.headerStructR2.getId() > 0 && retainOffsetsR2.headerStructR2.getRevision() > 0;

        ByteBuffer buffer = ByteBuffer.allocate(MAX_BUFFER_SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(headerStructR2.size() + retainOffsetsR2.size());

        // Unlike the base class, the locals are placed first, directly after the two headers.
        retainOffsetsR2.localVariablesOffset = buffer.position();
        buffer.put(localVariables);

        retainOffsetsR2.globalVariablesOffset = buffer.position();
        // Example: if HeaderStructR2.size() is 16, there are no locals and relativeOffset is 8,
        // then globals start at 56 and the with-address region at 64. With 20 global bytes the two
        // sizes below become 20 and 12.
        retainOffsetsR2.globalWithAddressOffset = buffer.position() + relativeOffset;
        buffer.put(globalVariables);
        retainOffsetsR2.globalVariablesSize = buffer.position() - retainOffsetsR2.getGlobalVariablesOffset();
        retainOffsetsR2.globalWithAddressSize = buffer.position() - retainOffsetsR2.getGlobalWithAddressOffset();

        // As in the base class, the extra four bytes are two zero bytes followed by the CRC.
        headerStructR2.setSize(buffer.position()  + 4);
        try ( ByteArrayOutputStream os = new ByteArrayOutputStream(retainOffsetsR2.size()) )
        {
            // Must follow the offset assignments above. The outer header is serialized afterwards
            // so it carries the total size.
            retainOffsetsR2.writeObject(os);

            buffer.position(headerStructR2.size());
            buffer.put(os.toByteArray());
            os.write(buffer.array(), headerStructR2.size(), retainOffsetsR2.headerStructR2.size());
        }

        try ( ByteArrayOutputStream os = new ByteArrayOutputStream(headerStructR2.size()) )
        {
            headerStructR2.writeObject(os);

            buffer.position(0);
            buffer.put(os.toByteArray());
            os.write(buffer.array());
        }

        buffer.position(headerStructR2.getSize() - 2);

        // Covers both headers, both areas and the zero bytes, which is everything before the CRC
        // slot.
        crc16 = (short)CRC.calculateCRC16(buffer.array(), 0, headerStructR2.getSize() - 2, false);
        buffer.putShort(crc16);

        buffer.rewind();
        outputStream.write(buffer.array(), 0, headerStructR2.getSize()); /* Allocate buffer = MAX_BUFFER_SIZE padded by 0
                                      but writing only up to header end.*/
    }

    @Override
    public void readObject(InputStream inputStream) throws IOException
    {
        headerStructR2.readObject(inputStream);
        retainOffsetsR2.readObject(inputStream);

        int bufferOffset = headerStructR2.size() + retainOffsetsR2.size();
        int retainSize = headerStructR2.getSize();
        if (retainSize < bufferOffset + Short.BYTES || retainSize > MAX_BUFFER_SIZE)
        {
            throw new IOException("Invalid retain size: " + retainSize);
        }
        ByteBuffer buffer = ByteBuffer.allocate(retainSize - bufferOffset);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        new DataInputStream(inputStream).readFully(buffer.array());
        buffer.rewind();
        // Computed in long so that extreme stored offsets cannot overflow before the range check.
        // The locals are taken from the start of the body, so only the difference between the two
        // offsets matters.
        long localSize = (long)retainOffsetsR2.globalVariablesOffset - retainOffsetsR2.localVariablesOffset;
        if (localSize < 0 || localSize > buffer.remaining())
        {
            throw new IOException("Invalid local retain variables size: " + localSize);
        }
        localVariables = new byte[(int)localSize];
        buffer.get(localVariables);
        // The global length is checked against what is left after the locals, so a size running
        // into or past the CRC is rejected.
        if (retainOffsetsR2.globalVariablesSize < 0 || retainOffsetsR2.globalVariablesSize > buffer.remaining())
        {
            throw new IOException("Invalid global retain variables size: " + retainOffsetsR2.globalVariablesSize);
        }
        globalVariables = new byte[retainOffsetsR2.globalVariablesSize];
        buffer.get(globalVariables);

        // Recovers the value supplied through setGlobalWithAddressRelativeOffset when the block
        // was written, so a later writeObject reproduces the same layout.
        relativeOffset = retainOffsetsR2.globalWithAddressOffset - retainOffsetsR2.globalVariablesOffset;

        // The CRC is taken from the last two bytes no matter how many bytes the areas used. Any
        // bytes between the globals and the CRC are skipped.
        buffer.position(buffer.capacity() - 2);
        crc16 = buffer.getShort();
    }
}
