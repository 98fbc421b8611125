/*
 * Base of the binary records that write and read themselves field by field (file headers, memory
 * images, force images): their size in bytes, their serialization and their CRC16.
 */
package net.pelmevia.wps.wpscompilerapi.struct;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractStruct {

    protected abstract int size();

    protected abstract void writeObject(OutputStream outputStream) throws IOException;

    protected abstract void readObject(InputStream inputStream) throws IOException;

    protected abstract short crc16();
}
