/*
 * Pairs two InputOutputStruct images, enable first and then value, into one record whose bytes are
 * the first image followed directly by the second. Both members are created once and reached
 * through their getters, so callers fill them in place before writing.
 */
package net.pelmevia.wps.wpsresourceprojectldw900extension.compiler.struct.force;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;

public class ForceStruct extends AbstractStruct {

    private final InputOutputStruct enable = new InputOutputStruct();
    private final InputOutputStruct value = new InputOutputStruct();

    public InputOutputStruct getEnable() {
        return enable;
    }

    public InputOutputStruct getValue() {
        return value;
    }

    @Override
    public int size() {
        return enable.size() + value.size();
    }

    @Override
    public void writeObject(OutputStream s) throws IOException {
        // This order must match readObject so that the enable image comes first in the stream.
        enable.writeObject(s);
        value.writeObject(s);
    }

    @Override
    public void readObject(InputStream s) throws IOException {
        enable.readObject(s);
        value.readObject(s);
    }

    @Override
    protected short crc16() {
        return 0;
    }
}
