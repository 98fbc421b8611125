/*
 * Writes a small fixed header into a file's bytes, pads the length up to a multiple of four and
 * stores a CRC16 in the last two bytes, then rewrites the file in place. Header holds three id
 * bytes, a revision byte and a four-byte size, and config or configAsBigEndian fills it. update,
 * updateAsBigEndian and create each build a Header, read the whole file into a ByteBuffer, and lay
 * the header over or in front of the data. Each then computes the checksum and writes everything
 * back. I/O failures go to Exceptions.printStackTrace and are not rethrown, so callers get no
 * error signal.
 */
package net.pelmevia.wps.wpscompiler.struct;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.wpscompilerapi.struct.BaseCodeStruct;
import net.pelmevia.wps.wpsutilities.communication.CRC;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

public class HeaderFile3
{
  public static class Header extends  BaseCodeStruct   // HEADER
  {
    public BYTE  id1      		= new BYTE(this);
    public BYTE  id2      		= new BYTE(this);
    public BYTE  id3      		= new BYTE(this);
    public BYTE  revision 		= new BYTE(this);
    public DWORD size     		= new DWORD(this);
    
    /**
     * Fills a fresh Header from the arguments and hands it to copyData. The size is narrowed to
     * int and each id character to its low byte. An id shorter than three characters throws
     * StringIndexOutOfBoundsException from charAt.
     */
    public void config(long size, String id, byte version)// WICHTIG: id muss 3 Zeichen haben
    {
      Header h = new Header();
      h.size.set((int)size);
      h.id1.set((byte)id.charAt(0));
      h.id2.set((byte)id.charAt(1));
      h.id3.set((byte)id.charAt(2));
      h.revision.set(version);
      copyData(h);
    }
    
    public void configAsBigEndian(long size, String id, byte version)// WICHTIG: id muss 3 Zeichen haben
    {
      Header h = new Header();
        byte[] encodedValue = new byte[4];
        // The size bytes are laid out least significant first and then read back as a big-endian
        // int, which reverses their order: a size of 0x10 becomes 0x10000000 before it reaches the
        // DWORD field.
        encodedValue[3] = (byte) (size >> 24);
        encodedValue[2] = (byte) (size >> 16);
        encodedValue[1] = (byte) (size >> 8);
        encodedValue[0] =  (byte) (size);
        ByteBuffer bb = ByteBuffer.wrap(encodedValue).order(ByteOrder.BIG_ENDIAN);
          
      h.size.set(bb.getInt());
      h.id1.set((byte)id.charAt(0));
      h.id2.set((byte)id.charAt(1));
      h.id3.set((byte)id.charAt(2));
      h.revision.set(version);
      copyData(h);
    }
  }
  
    /**
     * The bytes added after the data, so that the length is a multiple of four and the last two
     * bytes are free for the checksum.
     */
    private static int spaceToCrc16(int fileSize)
    {
        int spaceToCrc16 = 4 - (fileSize % 4); // Evtl. Auffüllen der Bits
        return spaceToCrc16 < Short.BYTES ? spaceToCrc16 + 4 : spaceToCrc16;
    }

    //Header
    public static void update(FileObject file, String idFile, byte revisionFile)
    {
        try
        {
            int fileSize = (int)file.getSize();
            // For a non-negative length this always adds between two and five bytes. A length of
            // 10 becomes 12, and a length that is already a multiple of four, such as 12, still
            // grows to 16.
            fileSize += spaceToCrc16(fileSize);
            Header header = new Header();
            // The header records the padded length, not the original file length.
            header.config(fileSize, idFile, revisionFile);
            byte[] headerBytes = header.getBytes();
            ByteBuffer readBuf = ByteBuffer.allocate(fileSize);
            try (InputStream is = file.getInputStream())
            {
                // The buffer is at least as long as the file, so any padding bytes after the content
                // stay zero.
                is.read(readBuf.array());
            }
            // The header is written over the first header.size() bytes of the existing content
            // instead of being inserted before them, so the file does not grow by the header's
            // length.
            readBuf.put(headerBytes, 0, header.size());
            readBuf.rewind();
            // The CRC covers everything except the final two bytes. putShort then stores it there
            // in the buffer's default big-endian order.
            short crc16 = (short)CRC.calculateCRC16(readBuf.array(), 0, fileSize - Short.BYTES, true);
            readBuf.putShort(fileSize - Short.BYTES, crc16);
            try (OutputStream os = file.getOutputStream())
            {
                os.write(readBuf.array());
            }
        } catch (IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }
    
    public static void updateAsBigEndian(FileObject file, String idFile, byte revisionFile)
    {
        try
        {
            int fileSize = (int)file.getSize();
            fileSize += spaceToCrc16(fileSize);
            Header header = new Header();
            header.configAsBigEndian(fileSize, idFile, revisionFile);
            byte[] headerBytes = header.getBytes();
            ByteBuffer readBuf = ByteBuffer.allocate(fileSize);
            try (InputStream is = file.getInputStream())
            {
                is.read(readBuf.array());
            }
            ByteBuffer readBufBigEndian = ByteBuffer.wrap(readBuf.array());
            byte[] encodedValue = new byte[4];
            
            int size = 4;
            // Reverses each four-byte group in place. readBufBigEndian wraps the same array, and
            // its relative put writes the swapped group back over the four bytes just read, so
            // bytes 0,1,2,3 end up as 3,2,1,0. Padding keeps the length a multiple of four, so x +
            // 3 stays in range.
            for (int x = 0; x < readBuf.array().length; x++)
            {
                if (x % size == 0)
                {
                    encodedValue[3]  = readBuf.get(x);
                    encodedValue[2]  = readBuf.get(x+1);
                    encodedValue[1]  = readBuf.get(x+2);
                    encodedValue[0]  = readBuf.get(x+3);
                    readBufBigEndian.put(encodedValue);
                }
            }
            // The word swap runs before the header is placed, so the header bytes and the CRC are
            // written unswapped.
            readBuf = ByteBuffer.wrap(readBuf.array()).order(ByteOrder.BIG_ENDIAN);    
            readBuf.put(headerBytes, 0, header.size());
            readBuf.rewind();
            short crc16 = (short)CRC.calculateCRC16(readBuf.array(), 0, fileSize - Short.BYTES, true);
            readBuf.putShort(fileSize - Short.BYTES, crc16);
            try (OutputStream os = file.getOutputStream())
            {
                os.write(readBuf.array());
            }
        } catch (IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }
    
    public static void create(FileObject file, String idFile, byte revisionFile)
    {
        try
        {
            int fileSize = (int)file.getSize();
            fileSize += spaceToCrc16(fileSize);
            Header header = new Header();
            // Unlike update, the header is prepended, so the buffer is the padded length plus
            // header.size(). A 10-byte file pads to 12 and then grows by the header's length.
            fileSize += header.size();
            header.config(fileSize, idFile, revisionFile);
            byte[] headerBytes = header.getBytes();
            ByteBuffer readBuf = ByteBuffer.allocate(fileSize);
            byte [] data;
            try (InputStream is = file.getInputStream())
            {
                // The whole stream is read here. The data follows the header, and the remaining bytes
                // up to the checksum stay zero from the fresh buffer.
                data = is.readAllBytes();
            }
            int numRead = data.length;
            readBuf.put(headerBytes, 0, header.size());
            readBuf.put(data);
            readBuf.rewind();
            // As in update, the CRC covers all but the last two bytes, which receive it in
            // big-endian order.
            short crc16 = (short)CRC.calculateCRC16(readBuf.array(), 0, fileSize - Short.BYTES, true);
            readBuf.putShort(fileSize - Short.BYTES, crc16);
            try (OutputStream os = file.getOutputStream())
            {
                os.write(readBuf.array());
            }
        } catch (IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }
    
    //End Header
}
