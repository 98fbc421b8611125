/*
 * Memory map of a controller's application areas (filesystem.bin): the header, the base address
 * of the first area, the number of areas, then the address and size of each area, and a CRC16 of
 * all bytes before it. The areas lie one after another from the base address, in the order of
 * their sizes, so each address is the base plus the sizes of the areas before it.
 */
package net.pelmevia.wps.wpscompiler.struct;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;
import net.pelmevia.wps.wpscompilerapi.struct.HeaderStruct;
import net.pelmevia.wps.wpsutilities.communication.CRC;

public class FilesystemStruct extends AbstractStruct {

    private final HeaderStruct headerStruct = new HeaderStruct();
    private final int baseAddress;
    private final List<Integer> sizes = new ArrayList<>();
    private final List<Integer> addresses = new ArrayList<>();

    public FilesystemStruct(int baseAddress) {
        this.baseAddress = baseAddress;
    }

    public HeaderStruct getHeaderStruct() {
        return headerStruct;
    }

    public int getBaseAddress() {
        return baseAddress;
    }

    /**
     * Sets the area sizes, in area order, and places the areas from the base address.
     */
    public void setSizes(List<Integer> sizes) {
        this.sizes.clear();
        this.addresses.clear();
        int address = baseAddress;
        for (Integer size : sizes) {
            this.sizes.add(size);
            this.addresses.add(address);
            address += size;
        }
    }

    public List<Integer> getSizes() {
        return sizes;
    }

    public List<Integer> getAddresses() {
        return addresses;
    }

    /**
     * Bytes after the area table, CRC left out.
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
        return headerStruct.size() + 8 + 8 * sizes.size() + extraSize() + 2;
    }

    private byte[] image() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        headerStruct.writeObject(header);
        ByteBuffer buffer = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(header.toByteArray());
        buffer.putInt(baseAddress);
        buffer.putShort((short) sizes.size());
        buffer.putShort((short) 0); // reserved
        for (int i = 0; i < sizes.size(); i++) {
            buffer.putInt(addresses.get(i));
            buffer.putInt(sizes.get(i));
        }
        putExtra(buffer);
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
        DataInputStream input = new DataInputStream(inputStream);
        byte[] head = new byte[8];
        input.readFully(head);
        ByteBuffer buffer = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        buffer.getInt();
        int count = buffer.getShort();
        byte[] rest = new byte[8 * count + extraSize() + 2];
        input.readFully(rest);
        buffer = ByteBuffer.wrap(rest).order(ByteOrder.LITTLE_ENDIAN);
        sizes.clear();
        addresses.clear();
        for (int i = 0; i < count; i++) {
            addresses.add(buffer.getInt());
            sizes.add(buffer.getInt());
        }
        getExtra(buffer);
    }

    @Override
    protected short crc16() {
        try {
            byte[] bytes = image();
            return (short) CRC.calculateCRC16(bytes, 0, bytes.length - 2);
        } catch (IOException ex) {
            return 0;
        }
    }
}
