/*
 * Image of the communication variable map kept on the controller (varmap.bin): the header, the
 * bytes of the map file (varmap.xvm of the work folder) and a CRC16 of all bytes before it. With
 * no map file the image holds the header and the CRC only.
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

import org.openide.filesystems.FileObject;

public class VarmapStruct extends AbstractStruct {

    private final HeaderStruct headerStruct;
    /**
     * When this is null or no longer valid, the image carries no map bytes.
     */
    private FileObject varmapFile;
    /**
     * Filled by size(), writeObject and readObject; crc16 and getData use whatever the last of
     * these calls left here.
     */
    private byte[] data = new byte[0];

    public VarmapStruct(HeaderStruct headerStruct) {
        this.headerStruct = headerStruct;
    }

    public HeaderStruct getHeaderStruct() {
        return headerStruct;
    }

    public FileObject getVarmapFile() {
        return varmapFile;
    }

    public void setVarmapFile(FileObject varmapFile) {
        this.varmapFile = varmapFile;
    }

    private byte[] read() throws IOException {
        // Returns the current file contents, or an empty array when there is no valid file.
        return varmapFile == null || !varmapFile.isValid() ? new byte[0] : varmapFile.asBytes();
    }

    @Override
    public int size() {
        try {
            // Each call rereads the file, so the size tracks its current contents. On an
            // IOException the size is just the header plus the 2 CRC bytes.
            data = read();
        } catch (IOException ex) {
            data = new byte[0];
        }
        return headerStruct.size() + data.length + 2;
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        data = read();
        // The header records the total image length including the CRC, and it must be set before
        // the header is serialised. For example, a 100-byte map gives headerStruct.size() + 102.
        headerStruct.setSize(headerStruct.size() + data.length + 2);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        headerStruct.writeObject(image);
        image.write(data);
        byte[] bytes = image.toByteArray();
        // The CRC covers the header and the map bytes and is appended as two little-endian bytes.
        int crc = CRC.calculateCRC16(bytes, 0, bytes.length);
        outputStream.write(bytes);
        outputStream.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) crc).array());
    }

    @Override
    public void readObject(InputStream inputStream) throws IOException {
        headerStruct.readObject(inputStream);
        // The map length is the total recorded in the header minus the header and the CRC. A
        // recorded size below headerStruct.size() + 2 gives a negative length, and the array
        // allocation throws.
        data = new byte[headerStruct.getSize() - headerStruct.size() - 2];
        DataInputStream input = new DataInputStream(inputStream);
        input.readFully(data);
        // Consumes the trailing CRC so the stream ends after this image.
        input.readShort();
    }

    public byte[] getData() {
        return data;
    }

    @Override
    protected short crc16() {
        // Hashes the cached data without rereading the file, so it matches the last size, write or
        // read.
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try {
            headerStruct.writeObject(image);
            image.write(data);
        } catch (IOException ex) {
            return 0;
        }
        byte[] bytes = image.toByteArray();
        return (short) CRC.calculateCRC16(bytes, 0, bytes.length);
    }
}
