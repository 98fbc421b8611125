/*
 * Image of the application's source files kept on the controller (source.bin): the header, the
 * files packed as a zip archive with their paths relative to the resource folder, and a CRC16 of
 * all bytes before it. A later reader unpacks the archive to restore the application.
 */
package net.pelmevia.wps.wpscompiler.struct;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpscompilerapi.struct.HeaderStruct;
import net.pelmevia.wps.wpsutilities.communication.CRC;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class SourceCodeStruct extends AbstractStruct {

    private final HeaderStruct headerStruct;
    private FileObject[] sourceCodeFiles = new FileObject[0];
    private FileObject baseFolder;
    private byte[] data = new byte[0];

    public SourceCodeStruct(HeaderStruct headerStruct) {
        this.headerStruct = headerStruct;
    }

    public HeaderStruct getHeaderStruct() {
        return headerStruct;
    }

    public FileObject[] getSourceCodeFiles() {
        return sourceCodeFiles;
    }

    /**
     * The files to pack; their entry names are relative to the folder of the resource they are in,
     * found as the common parent of the files.
     */
    public void setSourceCodeFiles(FileObject[] files) {
        this.sourceCodeFiles = files;
        this.baseFolder = null;
        for (FileObject file : files) {
            FileObject parent = file.getParent();
            if (baseFolder == null) {
                baseFolder = parent;
            }
            while (baseFolder != null && parent != null && !(baseFolder == parent || FileUtil.isParentOf(baseFolder, parent))) {
                baseFolder = baseFolder.getParent();
            }
        }
    }

    /**
     * The packed files, read by size() and writeObject.
     */
    protected byte[] pack() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (FileObject file : sourceCodeFiles) {
                String name = baseFolder == null ? file.getNameExt() : FileUtil.getRelativePath(baseFolder, file);
                zip.putNextEntry(new ZipEntry(name));
                zip.write(file.asBytes());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Override
    public int size() {
        try {
            data = pack();
        } catch (IOException ex) {
            data = new byte[0];
        }
        return headerStruct.size() + data.length + 2;
    }

    @Override
    public void writeObject(OutputStream outputStream) throws IOException {
        data = pack();
        headerStruct.setSize(headerStruct.size() + data.length + 2);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        headerStruct.writeObject(image);
        image.write(data);
        byte[] bytes = image.toByteArray();
        int crc = CRC.calculateCRC16(bytes, 0, bytes.length);
        outputStream.write(bytes);
        outputStream.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) crc).array());
    }

    @Override
    public void readObject(InputStream inputStream) throws IOException {
        headerStruct.readObject(inputStream);
        data = new byte[headerStruct.getSize() - headerStruct.size() - 2];
        DataInputStream input = new DataInputStream(inputStream);
        input.readFully(data);
        input.readShort();
    }

    /**
     * The packed files as last written or read.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    protected short crc16() {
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
