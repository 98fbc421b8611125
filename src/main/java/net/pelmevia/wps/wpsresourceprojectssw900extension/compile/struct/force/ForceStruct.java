/*
 * Pairs a force enable block with a force value block and writes them back to back, enable first.
 * Reading follows the same order, so both blocks must be built with the sizes used when the bytes
 * were produced. The size is the sum of the two parts, and the getters return the live objects so
 * values are edited in place.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.compile.struct.force;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;

public class ForceStruct extends AbstractStruct {

    private final InputOutputForceEnableStruct enable;
    private final InputOutputStruct value;

    /**
     * The first four counts shape the enable block and the last four the value block, each counted
     * in 16-bit entries.
     */
    public ForceStruct(int enableDiSize, int enableAiSize, int enableDoSize, int enableAoSize, int valueDiSize, int valueAiSize, int valueDoSize, int valueAoSize) {
        enable = new InputOutputForceEnableStruct(enableDiSize, enableAiSize, enableDoSize, enableAoSize);
        value = new InputOutputStruct(valueDiSize, valueAiSize, valueDoSize, valueAoSize);
    }

    public InputOutputForceEnableStruct getEnable() {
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
